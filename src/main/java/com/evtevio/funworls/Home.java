/*
 * Runs the start screen. It shows a splash background, makes sure the word database exists, and
 * after a short pause swaps in the main menu and checks the store page for a newer version.
 * Network work runs on plain background threads, and the results come back through two Handlers,
 * so the dialog and view changes happen on the thread that created this activity. The buttons lead
 * to the game, records, rating page, info screen and leaderboard dashboard. The options menu
 * shares a promo text through Facebook, Twitter or email.
 */
package com.evtevio.funworls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.ui.Dashboard;
import com.evtevio.funworls.Twitter.TwitterApp;
import com.evtevio.funworls.Twitter.TwitterApp.TwDialogListener;
import com.evtevio.funworls.dao.WordsDAO;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class Home extends Activity implements OnClickListener{
	
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	
	private View friends;
	private View newGame;
	private View records;
	private View estimate;
	private View info;
	private View openFeint;
	private LinearLayout mainBgr;
	private AdView adView;
	/**
	 * Set once in onCreate and false only after 20 failed createDB attempts; it decides whether
	 * the new game button opens the difficulty picker or shows an error toast.
	 */
	private boolean isDbCreated;
	
	private TwitterApp mTwitter;
	private Context context;
	/**
	 * Created with the activity, so handleMessage runs on the UI thread; the startup thread sends
	 * it one empty message to build the menu after the splash pause.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			inicialize();
		}
	};
	/**
	 * Gets one message after the store page has been read, and runs the comparison on the UI
	 * thread so that the dialog can be shown from there.
	 */
	private Handler versionCheckHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				// The versions are compared number by number: installed "1.9" against store "1.10"
				// or "1.9.1" is older, so the update dialog is shown. A null version means the store
				// page had no matching tag, and no dialog is shown; nor is one for a version that
				// is not made of numbers.
				if(version != null && isOlder(getCurrentVersion(), version.toString())){
					changeVersionDialog();
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Written by the version-check thread just before it messages versionCheckHandler; it is null
	 * until then, or when the page has no matching tag.
	 */
	private StringBuffer version;
	private String url = "https://market.android.com/details?id=com.evtevio.funworls";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.home);
        mainBgr = (LinearLayout)findViewById(R.id.mainBgr); 
        mainBgr.setBackgroundDrawable(getResources().getDrawable(R.drawable.startbgr));
        
        context = this;
    	// Calls createDB until it returns true, at most 20 times; a success on the 4th call leaves
    	// counter at 3, while 20 failures bring counter to 20 and break the loop.
    	int counter = 0;
		while(WordsDAO.createDB(context)==false){
			counter++;
			if(counter==20){
				break;
			}
		}
		// counter equals 20 only when every attempt failed, so a success on the last allowed try,
		// with counter at 19, still counts as created.
		if(counter==20){
			isDbCreated = false;
		}else{
			isDbCreated = true;
		}
		
        // Sleeps 1.5 s while the splash background shows, then starts the version check only when
        // a network is connected. It always posts to handler afterwards, even when interrupted, so
        // the menu is built either way.
        new Thread(){
			@Override
			public void run() {
				try {
					sleep(1500);
					if(haveInternet()){//internet
						// A separate thread, so the page download does not hold up the menu; on a
						// network or URL error versionCheckHandler gets no message and no dialog
						// appears.
						new Thread(){
							@Override
							public void run() {
								try {
									version = getVersion("itemprop");
									versionCheckHandler.sendEmptyMessage(0);
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
    }
    
	/**
	 * Returns the versionName the PackageManager reports for this app's own package.
	 */
	protected String getCurrentVersion() throws NameNotFoundException {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		return info.versionName;
	}

	/**
	 * True when current is below store, compared number by number; a missing number counts as 0.
	 */
	private static boolean isOlder(String current, String store) {
		// Splits on literal dots. For example, "2.0" against "1.12" returns false at index 0
		// because 2 > 1. "1.9" against "1.9.0" pads index 2 with 0 on the left, finds every part
		// equal and returns false.
		String[] a = current.trim().split("\\."), b = store.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// parseInt throws NumberFormatException on a part such as "1b", or on the empty part
			// that "1..2" yields; the handler that calls this method catches it.
			int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) return x < y;
		}
		return false;
	}

	/**
	 * The dialog cannot be cancelled with back, so the user must choose: Yes opens this app's
	 * store page, and No only closes the dialog.
	 */
	protected void changeVersionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Доступна новая версия,хотите обновить текущую версию?")
			   .setCancelable(false)
			   .setPositiveButton("Да", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						Intent browse = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.evtevio.funworls"));
						startActivity(browse);
				   }})
			   .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				}});
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("Обновления:");
		alertDialog.show();
	}

	/**
	 * Returns the text of the first dd element whose attribute named attributeName equals
	 * "softwareVersion", or null when no element matches.
	 */
	private StringBuffer getVersion(String attributeName) throws MalformedURLException, IOException {
		StringBuffer resultText = null;
		HtmlCleaner cleaner = new HtmlCleaner();
        // HtmlCleaner downloads the page and parses it into a tree; passing true to
        // getElementsByName searches all descendants for dd tags, not just direct children.
        TagNode node = cleaner.clean(new URL(url));
        TagNode[] ddNodes = node.getElementsByName("dd", true);
        for (int i = 0; ddNodes!=null&&i < ddNodes.length; i++) {
            String attributeValue = ddNodes[i].getAttributeByName(attributeName);
            if (attributeValue != null && attributeValue.equals("softwareVersion")) {
            	// Stops at the first match, so a later dd with the same attribute is ignored; the
            	// caller turns the StringBuffer into a String before comparing.
            	resultText = ddNodes[i].getText();
            	break;
            }
        }
		return resultText;
	}

    @Override
    protected void onResume() {
    	// The database is opened on every resume and closed on every pause, so it is held only
    	// while this screen is in the foreground.
    	WordsDAO.openDatabase(context);
    	super.onResume();
    }
    @Override
    protected void onPause() {
    	WordsDAO.closeDatabase();
    	super.onPause();
    }
    
    /**
     * Runs once, from handler, after the splash pause. It swaps in the main background, gives each
     * button its image and this activity as click listener, then loads a banner ad into the
     * adMobBanner container. Until it runs the buttons have no listener, so taps during the splash
     * do nothing.
     */
    private void inicialize(){
    	mainBgr.setBackgroundDrawable(getResources().getDrawable(R.drawable.mainbgr));
    	
        newGame= findViewById(R.id.newGame);
        newGame.setBackgroundDrawable(getResources().getDrawable(R.drawable.gamebtn));
        newGame.setOnClickListener(this);
        records= findViewById(R.id.records);
        records.setBackgroundDrawable(getResources().getDrawable(R.drawable.recordsbtn));
        records.setOnClickListener(this);
        friends= findViewById(R.id.friends);
        friends.setBackgroundDrawable(getResources().getDrawable(R.drawable.friendsbtn));
        friends.setOnClickListener(this);
        estimate= findViewById(R.id.estimate);
        estimate.setBackgroundDrawable(getResources().getDrawable(R.drawable.estimatebtn));
        estimate.setOnClickListener(this);
        //openfeint
        openFeint = findViewById(R.id.openFeint);
        openFeint.setBackgroundDrawable(getResources().getDrawable(R.drawable.openfeint_icon));
        openFeint.setOnClickListener(this);
        info= findViewById(R.id.info);
        info.setBackgroundDrawable(getResources().getDrawable(R.drawable.info));
        info.setOnClickListener(this);
        
        // Create the AdView
        LinearLayout line = (LinearLayout) findViewById(R.id.adMobBanner);
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        // Initiate a generic request to load it with an ad
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        // Add the AdView to the view hierarchy.
        line.addView(adView);
    }
    @Override
    public void onBackPressed() {
    	// Moves the whole task to the background instead of finishing this activity, so the app
    	// keeps its state when back is pressed here.
    	moveTaskToBack(true);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// OpenFeint is initialized again on every tap of this button; login is requested only when
		// no user is logged in, and then the dashboard opens.
		case R.id.openFeint:
			OpenFeintSettings settings = new OpenFeintSettings("Fun Words", "YOUR_OPENFEINT_PRODUCT_KEY", 
					"YOUR_OPENFEINT_PRODUCT_SECRET", "YOUR_OPENFEINT_APP_ID");
			OpenFeint.initialize(getApplicationContext(), settings, new OpenFeintDelegate() {});
			if (!OpenFeint.isUserLoggedIn())
				OpenFeint.login();
			Dashboard.open();
			break;
		case R.id.newGame:
			// Without a database the game cannot start, so a toast asks the player to reinstall
			// instead of opening the picker.
			if(isDbCreated){
				Intent menu = new Intent(this,MenuDialog.class);
				startActivity(menu);
			}else{
			    Toast.makeText(this, "Произошла ошибка при установке."+
			    		"Пожалуйста,переустановите игру.",Toast.LENGTH_LONG).show();
			}
			
			
			break;
		case R.id.records:
			Intent records = new Intent(this,Records.class);
			startActivity(records);
			break;
		case R.id.friends:
			// Opens this screen's options menu; its share items are handled in
			// onOptionsItemSelected.
			openOptionsMenu();
			break;
		case R.id.estimate:
        	Intent browse = new Intent(Intent.ACTION_VIEW,
        			Uri.parse("market://details?id=com.evtevio.funworls"));
        	startActivity(browse);
            break;
		case R.id.info:
			Intent info = new Intent(this,Info.class);
			startActivity(info);
			break;
		}
		
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.menuFacebook:
        	if(haveInternet()){
        		Intent facebook = new Intent(this,FacebookAction.class);
        		facebook.putExtra("DESCRIPTION", "\nFunWords - новинка" +
        			" среди интеллектуальных игр. Стоит попробовать каждому," +
        			" проверьте свой словарный запас и скорость своего мышления!");
        		startActivity(facebook);
        	}else{
        		Toast.makeText(this,
				"Нет подключения к интернету...",Toast.LENGTH_LONG).show();
        	}
        	
            break;
        case R.id.menuTwitter:
        	if(haveInternet()){
        		// A fresh TwitterApp is made on each tap, with the login listener attached and the
        		// message stored on it. When hasAccessToken is false, authorize starts the login,
        		// and the listener posts the stored message once login completes.
        		mTwitter = new TwitterApp(this,CONSUMER_KEY,CONSUMER_SECRET);
        		mTwitter.setListener(mTwLoginDialogListener);
        		mTwitter.resetAccessToken();
        		mTwitter.setMESSAGE("FunWords - новинка среди интеллектуальных игр. "+
        				"Стоит попробовать каждому, проверьте свой словарный запас"+
        				" и скорость своего мышления!");
        		if (mTwitter.hasAccessToken() == true) {
        			try {
        				mTwitter.updateStatus(mTwitter.getMESSAGE());
        				postAsToast(FROM.TWITTER_POST,MESSAGE.SUCCESS);
        				Toast.makeText(this,
        						"Текст был успешно отправлен", Toast.LENGTH_LONG).show();
        			} catch (Exception e) {
        				// A failure whose message contains "duplicate" is reported as a repeated
        				// post; any other failure as a post that was not sent.
        				if(String.valueOf(e.getMessage()).contains("duplicate")){
        					postAsToast(FROM.TWITTER_POST,MESSAGE.DUPLICATE);
        				}else{
        					postAsToast(FROM.TWITTER_POST,MESSAGE.FAILED);
        				}
        				e.printStackTrace();
        			}
        			mTwitter.resetAccessToken();
        		}else {
        			mTwitter.authorize();
        		}
        	}else{
        		Toast.makeText(this,"Нет подключения к интернету...",Toast.LENGTH_LONG).show();
        	}
        	
            break;
            
            
            case R.id.email:
            	Intent i = new Intent(Intent.ACTION_SEND);
                // The recipient is left empty so the user types it, and the chooser lets the user
                // pick which app sends it.
                i.setType("plain/text").putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
                i.putExtra(Intent.EXTRA_TEXT, "FunWords - новинка среди интеллектуальных игр. "+
        				"Стоит попробовать каждому, проверьте свой словарный запас"+
        				" и скорость своего мышления!");
            	startActivity(Intent.createChooser(i, "Send mail..."));
            	
                break;
        }
        return true;
    }
    /**
     * Selects which group of toasts postAsToast uses.
     */
    private enum FROM{
    	TWITTER_POST,
    	TWITTER_LOGIN
    }
    /**
     * Result of a Twitter action; in this class it is only passed to postAsToast.
     */
    private enum MESSAGE{
    	SUCCESS,
    	DUPLICATE,
    	FAILED,
    	CANCELLED
    }
    /**
     * Maps a source and a result to a toast. Pairs with no case, such as a login DUPLICATE or any
     * CANCELLED, show nothing.
     */
    private void postAsToast(FROM from, MESSAGE message) {
    	switch(from){
    	case TWITTER_LOGIN:
    		switch(message){
    		case SUCCESS:
    			Toast.makeText(this,
    					"Login Successful", Toast.LENGTH_LONG).show();
    			break;
    		case FAILED:
    			Toast.makeText(this,
    					"Login Failed", Toast.LENGTH_LONG).show();
    			break;
    		}
    		break;
    		
    	case TWITTER_POST:
    		switch(message){
    		case SUCCESS:
    			Toast.makeText(this,
    					"Текст был успешно отправлен", Toast.LENGTH_LONG).show();
    			break;
    		case DUPLICATE:
    			Toast.makeText(this,
    					"Текст не был отправлен, повторение содержимого...",
    					Toast.LENGTH_LONG).show();
    			break;
    		case FAILED:
    			Toast.makeText(this,
    					"Текст не был отправлен", Toast.LENGTH_LONG).show();
    			break;
    		}
    		break;
    	}
	}

	/**
	 * True when an active network exists and reports itself connected; false when there is no
	 * active network at all.
	 */
	private boolean haveInternet(){
    	boolean have = false;
    	ConnectivityManager cm = 
    		(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			if (netInfo.isRoaming()) {// если roming - решите,что 
													// возвращать из метода
				have = true;
			}else{
				have =  true;
			}
		}
    	return have;
    }
    
    /**
     * Used when authorize was needed. A login error shows "Login Failed", logs the value and
     * resets the token. A completed login posts the message stored before authorize, with the same
     * duplicate check as the menu path.
     */
    private TwDialogListener mTwLoginDialogListener = new TwDialogListener() {

		public void onError(String value) {
			postAsToast(FROM.TWITTER_LOGIN,MESSAGE.FAILED);
			Log.e("TWITTER", value);
			mTwitter.resetAccessToken();

		}

		public void onComplete(String value) {
			try {
				mTwitter.updateStatus(mTwitter.getMESSAGE());
				postAsToast(FROM.TWITTER_POST,MESSAGE.SUCCESS);
			} catch (Exception e) {
				if(String.valueOf(e.getMessage()).contains("duplicate")){
					postAsToast(FROM.TWITTER_POST,MESSAGE.DUPLICATE);
				}else{
					postAsToast(FROM.TWITTER_POST,MESSAGE.FAILED);
				}
				e.printStackTrace();
			}
			mTwitter.resetAccessToken();

		}
	};

}
