/*
 * Shows a full-screen, untitled screen listing at most 100 score rows read from WordsDAO, numbered
 * from 1, with a banner ad under them. The database is opened in onCreate so fillInList can read
 * it, then closed in onPause and reopened in onResume. The on-screen back button finishes this
 * screen, while the device back key sends the whole task to the background.
 */
package com.evtevio.funworls;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.evtevio.funworls.dao.WordsDAO;

public class Records extends Activity implements OnClickListener{
	private AdView adView;

	private View back;
	
	private LayoutInflater inflater;
	private TableLayout list;
	
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// This must run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.records);
		   
		// It is opened here because fillInList reads the records now, before onResume opens the
		// database.
		WordsDAO.openDatabase(this);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		back = findViewById(R.id.backBtn);
		back.setOnClickListener(this);
		list = (TableLayout) findViewById(R.id.recordsList);
		
		fillInList();
		LinearLayout line = (LinearLayout) findViewById(R.id.adMobBanner);
		
    	// Create an ad.
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		
		// Create an ad request.
		AdRequest request = new AdRequest();
    	adView.loadAd(request);
    	line.addView(adView);
	}
	
	@Override
    protected void onResume() {
	    WordsDAO.openDatabase(this);
	    super.onResume();
    }
	
	@Override
    protected void onPause() {
	    WordsDAO.closeDatabase();
	    super.onPause();
    }
	
	@Override
    public void onBackPressed() {
        // Replaces the default finish(), so this activity stays alive in the background.
        moveTaskToBack(true);
    }
    
    /**
     * Fills TableLayout in by rows from DB (at most 100)
     * */
	private void fillInList(){
		Cursor cursor = WordsDAO.getRecordsList();
		LinearLayout tablerow;
		TextView countText;
		TextView pointsText;
		String amsterdam = "amsterda.ttf";

		if(cursor != null){
			int count = 1;
			// The limit is checked after moveToNext: with 250 rows, count reaches 101 on the 101st
			// advance and the list shows entries 1. through 100.
			while(cursor.moveToNext() && count<=100){
				tablerow = (LinearLayout) inflater.inflate(R.layout.tablerow_recordsline, null);
				countText = (TextView) tablerow.findViewById(R.id.countText);
				countText.setTypeface(Typeface.createFromAsset(getAssets(), amsterdam));
				countText.setText(String.valueOf(count)+".");
				pointsText = (TextView) tablerow.findViewById(R.id.pointsText);
				pointsText.setTypeface(Typeface.createFromAsset(getAssets(), amsterdam));
				// Only column 0 is shown, as the points value, in the cursor's row order.
				pointsText.setText(String.valueOf(cursor.getInt(0)));
				list.addView(tablerow);
				count++;
			}
			// A null cursor skips the loop and close, leaving the table empty.
			cursor.close();
		}
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
			case R.id.backBtn: {
				finish();
			} break;
		}
	}
}
