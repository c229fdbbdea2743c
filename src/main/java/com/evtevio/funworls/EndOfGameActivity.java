/*
 * Shows the end-of-game screen: a titled table of up to 100 stored scores with the player's result
 * highlighted, an ad banner, and buttons to share the score on Twitter or Facebook, submit it to
 * an OpenFeint leaderboard, or close the screen. The title and score arrive as the "TITLE" and
 * "POINTS" intent extras. The WordsDAO database is opened in onCreate and onResume and closed in
 * onPause, so record reads happen while it is open. A Twitter post is sent at once when a token is
 * held, or after authorize() through mTwLoginDialogListener, and both paths report through
 * postAsToast.
 */
package com.evtevio.funworls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.evtevio.funworls.Twitter.TwitterApp;
import com.evtevio.funworls.dao.WordsDAO;

public class EndOfGameActivity extends Activity implements OnClickListener  {

	/**
	 * Outcomes that postAsToast turns into a toast; CANCELLED has no case there, so it shows
	 * nothing.
	 */
	private enum MESSAGE { 
		SUCCESS,
		DUPLICATE,
		FAILED,
		CANCELLED
	};
	
	/**
	 * Where an outcome came from, which picks the set of messages postAsToast uses.
	 */
	private enum FROM {
		TWITTER_POST,
		TWITTER_LOGIN
	};
	
	private LayoutInflater inflater;
	private TextView top;
	private	TableLayout records;
	/**
	 * Created anew on each Twitter click; the login listener reads this field, so it must be set
	 * before authorize() runs.
	 */
	private TwitterApp mTwitter;
	private AdView adView;
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.endofgame);
		// Opened before fillInRecords, which queries the database.
		WordsDAO.openDatabase(this);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		top = (TextView)findViewById(R.id.title);
		top.setTypeface(Typeface.createFromAsset(getAssets(), "amsterda.ttf"));
		top.setText(getIntent().getStringExtra("TITLE"));
		records = (TableLayout)findViewById(R.id.recordsList);
		fillInRecords();
		LinearLayout line = (LinearLayout)findViewById(R.id.adMobBanner);
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		AdRequest request = new AdRequest();
		adView.loadAd(request);
		line.addView(adView);
	}
	
	/**
	 * Adds one inflated row per cursor row, numbered from 1, and stops after 100 rows or at the
	 * end of the cursor. Column 0 is read as the score, and a row equal to the POINTS extra (0
	 * when absent) is drawn gold in both cells, so equal scores all highlight: with POINTS 50 and
	 * two stored 50s, both rows light up. A null cursor adds no rows.
	 */
	private void fillInRecords() {
		Cursor c = WordsDAO.getRecordsList();
		int counter = 1;		
		if (c != null) {
			// moveToNext is evaluated before the counter test, so on the 101st pass the cursor
			// still advances once before the loop ends.
			while (c.moveToNext() && (counter <= 100)) {
				LinearLayout ll = 
					(LinearLayout)inflater.inflate(R.layout.tablerow_recordsline, null);				
				TextView countText = (TextView)ll.findViewById(R.id.countText);
				countText.setTypeface(Typeface.createFromAsset(getAssets(), "amsterda.ttf"));
				if (c.getInt(0) == getIntent().getIntExtra("POINTS", 0)) {
					countText.setTextColor(Color.parseColor("#FFCC33"));
				}
				countText.setText(String.valueOf(counter) + ".");				
				TextView pointsText = (TextView)ll.findViewById(R.id.pointsText);
				pointsText.setTypeface(Typeface.createFromAsset(getAssets(), "amsterda.ttf"));
				if (c.getInt(0) == getIntent().getIntExtra("POINTS", 0)) {
					pointsText.setTextColor(Color.parseColor("#FFCC33"));
				}
				pointsText.setText(String.valueOf(c.getInt(0)));				
				records.addView(ll);
				counter++;
			}
			// The cursor is closed only in the non-null branch, after all rows are added.
			c.close();
		} else {
			return;
		}
	}		

	 @Override
	 public void onBackPressed() {
		 // Sends the task to the background instead of finishing, so Back leaves this screen in
		 // place.
		 moveTaskToBack(true);
	 };
	 
	 /**
	  * True only when there is an active network that reports connected; with no active network
	  * the info is null and the result is false.
	  */
	 private boolean haveInternet() {
		 ConnectivityManager conManager =
			 (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo info = conManager.getActiveNetworkInfo();
		 if (info != null && info.isConnected()) {
			 return true;
		 } else {
			 return false;
		 }
	 }
	 
	 @Override
	 protected void onResume() {
		 WordsDAO.openDatabase(this);
		 super.onResume();
	 }
	 
	 @Override
	 protected void onPause() {
		 // Pairs with openDatabase in onResume, so the database is closed whenever the screen is
		 // not in front.
		 WordsDAO.closeDatabase();
		 super.onPause();
	 }

	 @Override
	 public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.twitter: {
			 if (haveInternet()) {
				 mTwitter = new TwitterApp(this, CONSUMER_KEY , CONSUMER_SECRET);
				 mTwitter.setListener(mTwLoginDialogListener);
				 mTwitter.resetAccessToken();
				 // The text is stored on mTwitter so the login listener can post the same message
				 // once authorize completes.
				 mTwitter.setMESSAGE("Я набрал в Fun Words " + 
						 getIntent().getIntExtra("POINTS", 0) + " баллов");
				 // With a token, the post is sent straight away and the token is cleared
				 // afterwards; without one, authorize() starts a login and posting continues in
				 // mTwLoginDialogListener.onComplete.
				 if (mTwitter.hasAccessToken()) {
					 try {
						 mTwitter.updateStatus(mTwitter.getMESSAGE());
						 postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
						 Toast.makeText(EndOfGameActivity.this, "Текст был успешно отправлен", Toast.LENGTH_LONG).show();
					 }
					 catch(Exception ex) {
						 // Errors whose message contains "duplicate" get the duplicate toast, any
						 // other failure the failed one.
						 if (String.valueOf(ex.getMessage()).contains("duplicate"))											
							 postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
						 else
							 postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
						 ex.printStackTrace();
					 }								
					 mTwitter.resetAccessToken();
				 } else {	    				
					 mTwitter.authorize();
				 }					
			 } else 
				 Toast.makeText(EndOfGameActivity.this, "Нет подключения к интернету...", Toast.LENGTH_LONG).show();		

		 } break;
		 case R.id.facebook: {
			 if (haveInternet()) {
				 // Facebook posting is handed to FacebookAction, which gets the score text as
				 // "DESCRIPTION" with a leading newline.
				 Intent faceb = new Intent(EndOfGameActivity.this, FacebookAction.class);
				 faceb.putExtra("DESCRIPTION", "\n" + 
						 "Я набрал в Fun Words " + getIntent().getIntExtra("POINTS", 0) +
						 " баллов");
				 startActivity(faceb);
			 } else 
				 Toast.makeText(EndOfGameActivity.this, "Нет подключения к интернету...", Toast.LENGTH_LONG).show();

		 } break;
		 case R.id.backBtn: {
			 finish();

		 } break;
		 case R.id.openFeint: {
			 // OpenFeint is initialized on every click, then POINTS is submitted as a long score
			 // to a fixed leaderboard; both submit callbacks are empty, so the player sees no
			 // result.
			 OpenFeintSettings settings = new OpenFeintSettings("Fun Words", 
					 "YOUR_OPENFEINT_PRODUCT_KEY",
					 "YOUR_OPENFEINT_PRODUCT_SECRET",
					 "YOUR_OPENFEINT_APP_ID");
			 OpenFeint.initialize(getApplicationContext(), settings, new OpenFeintDelegate() {		            
			 });	        
			 long sc = getIntent().getIntExtra("POINTS", 0);
			 Score s = new Score(sc, null);
			 Leaderboard lider = new Leaderboard("920997");
			 s.submitTo(lider, new Score.SubmitToCB(){
				 @Override
					public void onSuccess(boolean newHighScore) {
					
					}
				
					@Override
					public void onFailure(String exceptionMessage) {
					}
	        	});
	        break;}
		 }
		}

		 /**
		  * Shows one long toast for the given pair; pairs without a case, such as CANCELLED or a
		  * login DUPLICATE, show nothing.
		  */
		 private void postAsToast(FROM from_where, MESSAGE message) {
			 switch (from_where) {
			 case TWITTER_POST:
				 switch (message) {
				 case SUCCESS:
					 Toast.makeText(EndOfGameActivity.this, "Текст был успешно отправлен", Toast.LENGTH_LONG).show();
				 break;
				 case DUPLICATE: 
					 Toast.makeText(EndOfGameActivity.this, "Текст не был отправлен, повторение содержимого", Toast.LENGTH_LONG).show();
				 break;
				 case FAILED: {
					 Toast.makeText(EndOfGameActivity.this, "Текст не был отправлен", Toast.LENGTH_LONG).show();
				 	}
				 break;
				 }
			 break;
			 case TWITTER_LOGIN:
				 switch (message) {
				 case SUCCESS: 
					 Toast.makeText(EndOfGameActivity.this, "Login Successful", Toast.LENGTH_LONG).show();
				 break;
				 case FAILED: 
					 Toast.makeText(EndOfGameActivity.this, "Login Failed", Toast.LENGTH_LONG).show();
				 break;
				 }
			 break;
			 }
		 }
		 
		 /**
		  * Callbacks from TwitterApp's authorization. onError reports a login failure, logs the
		  * value and clears the token; onComplete posts the stored message, maps any exception to
		  * a duplicate or failed toast in the same way as the direct path, then clears the token.
		  */
		 private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
				
				public void onError(String value) {
					postAsToast(FROM.TWITTER_LOGIN, MESSAGE.FAILED);
					Log.e("TWITTER", value);
	    			 mTwitter.resetAccessToken();
				}

				public void onComplete(String value) {
					try {
						mTwitter.updateStatus(mTwitter.getMESSAGE());
						postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
					}
					catch(Exception ex) {
						if (String.valueOf(ex.getMessage()).contains("duplicate"))									
							postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
						else
							postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
					    ex.printStackTrace();
					}
					mTwitter.resetAccessToken();
				}
			};
}
