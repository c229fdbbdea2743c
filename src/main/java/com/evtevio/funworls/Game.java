/*
 * Runs one round of a timed word game with Cyrillic letters. Letters drawn from a
 * frequency-weighted pool are dealt into a row on a timer, the player taps them into a word, and
 * WordsDAO judges the word and stores the final score. A background thread fills the progress bar
 * once per cycle and posts to two Handlers: one tints the oldest letter, the other deals a letter
 * or, once the 72-letter supply is spent, expires the oldest letter with a penalty. Clicks build,
 * trim and submit the word and pause or resume the timer through popups; after endOfGame they
 * share the score. The timer thread, the Handlers and onClick share go, progressCount,
 * lettersCount and the letter views.
 */
package com.evtevio.funworls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.evtevio.funworls.Twitter.TwitterApp;
import com.evtevio.funworls.Twitter.TwitterApp.TwDialogListener;
import com.evtevio.funworls.dao.WordsDAO;

import java.util.ArrayList;
import java.util.Random;

/**
 * The activity is its own click listener: the buttons, the popup controls and each dealt letter
 * all route to onClick.
 */
public class Game extends Activity implements OnClickListener {
	
	private View stopGame;
	private View addLetter;
	private View removeLetter;

	private TextView wordText;
    private TextView pointsText;
    private TextView letterCountText;
    
    private TableRow lettersRow;

    private TableRow lettersValueRow;
    
    private TextView letter;
    
    private View popupBtnYes;
    private View popupBtnNo;
    
    private TextView letterValue;
    
	/**
	 * Log of accepted words and penalties, written through fillInList.
	 */
	private LinearLayout attemptList;
    private  TableLayout main;

	private LayoutInflater inflater;
	
	/**
	 * The popup currently on screen, either the pause confirmation or the end-of-game panel; the
	 * stopGame branch dismisses it before building a new one.
	 */
	private PopupWindow pw;
	
	/**
	 * Letters currently dealt, in row order. Entry k is lettersRow child k+1, because child 0 of
	 * the row is not a letter; each removal from lettersRow is mirrored here to keep that offset.
	 */
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	
	/**
	 * Letters tapped for the current word, in tap order; removeLetter pops the last one and
	 * addWord removes them all from the row.
	 */
	private ArrayList<TextView> wordTextViews = new ArrayList<TextView>();
	
	/**
	 * Kept in parallel with values and percent; getValue maps a letter to its index in this array.
	 */
	private final String[] lettersArray = {"о", "е", "а", "и", "т", "н", "с", "р", "в", "л", "к", "м"
											,"д", "п", "у", "я", "ы", "з", "ь", "б", "г", "ч", "й", "х", 
											"ж", "ю", "ш", "ц", "щ", "э", "ф"};
	
	/**
	 * Points per letter. onCreate multiplies each entry by dificult on normal and hard, so the row
	 * shows the scaled value while word sums and penalties divide by dificult to get the base
	 * value back; for example "т" is 2 and is shown as 4 on normal.
	 */
	private final int[] values = {1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 4,
									5, 3, 4, 5, 6, 7, 6, 8, 8, 9, 9, 13, 15, 11, 15, 23, 24, 73, 29};
	
	/**
	 * vocal and consonant together cover all 31 letters of lettersArray, so compare can classify
	 * every dealt letter as one or the other.
	 */
	private String vocal = "оеаиуяыэю";
	
	private String consonant = "тнсрвлкмдпзьбгчйхжшцщф";
	
	// Relative frequency of each letter in lettersArray, used to build the weighted pool
	private final int[] percent = {90, 72, 62, 62, 53, 53, 45, 40, 38, 35, 28, 26,
									25, 23, 21, 18, 16, 16, 14, 14, 13, 12, 
									10, 9, 7, 6, 6, 4, 3, 3, 2};
	
	/**
	 * Weighted draw pool built by makeLettersLine: each letter repeated percent[i] times, 826
	 * characters in all.
	 */
	private String lettersLine = "";
	
	/**
	 * Text colours for penalty lines and for accepted-word lines in the attempt list.
	 */
	private String errorColor = "#FF4D4D";
	
	private String aceptColor = "#1AC6FF";
	
	/**
	 * Steps of the current timer cycle already shown. It is kept across a pause so the bar resumes
	 * where it stopped, and it is reset to 0 when a word is submitted.
	 */
	private int progressCount;
	
	/**
	 * gamePoints is the running score, wordPoints the base-value sum of the tapped letters,
	 * dificult the 1, 2 or 4 multiplier, and speed the milliseconds of one full bar.
	 */
	private int  gamePoints, wordPoints, dificult, speed;
	
	private ProgressBar bar;
	
	/**
	 * Letters still to be dealt. Each completed timer cycle decrements it; at 0, cycles expire
	 * dealt letters instead of adding new ones.
	 */
	private int lettersCount = 72;
	
	private Thread thread;
	
	/**
	 * Loop flag of the timer thread. It is cleared before each interrupt, so the interrupted loop
	 * exits without posting a deal.
	 */
	private boolean go = true;
	
	/**
	 * Set by endOfGame so that onPause does not open the pause dialog over the final score.
	 */
	private boolean isEndOfGame;
	
	private View popUpBackBtn;
	
	private View facebook;
	
	private View twitter;
	
	private View gameCenter;
	
	private TwitterApp mTwitter;
	
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	
	/**
	 * Source and outcome of a Twitter action; postAsToast combines the two to choose the toast
	 * text.
	 */
	private enum FROM{
		TWITTER_POST,
		TWITTER_LOGIN
	}
	private enum MESSAGE{
		SUCCESS,
		DUPLICATE,
		FAILED,
		CANCELLED
	}
	
	/**
	 * Order matters here: the database opens and the draw pool is built before any letter is
	 * dealt, and values are scaled by difficulty before the first four letters, so their shown
	 * values are already scaled.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.game);
        
        WordsDAO.openDatabase(this);
        
        makeLettersLine();
        
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        initialize();
           
        bar = (ProgressBar)findViewById(R.id.progressBar);
        bar.setMax(100);
        
        // The SPEED extra picks difficulty and timing. Each bar step sleeps speed/100 ms, so one
        // cycle takes about 10 s on easy, 5 s on normal and 2 s on hard, plus a 100 ms pause
        // between cycles.
        if(getIntent().getStringExtra("SPEED").equals("normal")){
        	dificult = 2;
        	
        	for(int i = 0; i < values.length; i++){
        		values[i] = values[i]*dificult;
        	}
        	speed = 5000;
        }
        
        if(getIntent().getStringExtra("SPEED").equals("easy")){
        	speed = 10000;
        	dificult = 1;
        }
        
        if(getIntent().getStringExtra("SPEED").equals("hard")){
        	dificult = 4;
        	
        	for(int i = 0; i < values.length; i++){
        		values[i] = values[i]*dificult;
        	}
        	speed = 2000;
        }
        	
        	
        // The four starting letters do not touch lettersCount, so the counter afterwards reads 71.
        addLetter();
        addLetter();
        addLetter();
        addLetter();
       
        progressCount = 0;
    	thread =  new Thread(){
    		public void run() {
    			try {
    				// The first cycle begins after a two-second delay; threads created by
    				// newThread start without it.
    				sleep(2000);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}

    			while(go){
    				try{
    					// Starting at progressCount lets a resumed thread continue the bar from
    					// the step where it was paused; each step first asks chengeTextColor to
    					// retint the oldest letter.
    					for(int i = progressCount; i <= 100; i++){
    						chengeTextColor.sendEmptyMessage(i);
    						if(!go) break;
    							
    						else{
    							if(progressCount == 0){
    								i = 0;
    							}
    							progressCount++;
    							bar.setProgress(i);
    							
    							sleep(speed/100);
    						}
    					}
    					sleep(100);
    				}catch(InterruptedException e){
    					e.printStackTrace();
    				}
    				// Only a cycle that ran out on its own, with go still set, resets the step
    				// count and posts to handler. When lettersCount is 1, this decrement takes it
    				// to 0, so the handler expires the oldest letter instead of dealing one.
    				if(go){
    					progressCount = 0;
    					if(lettersCount > 0)	lettersCount--;
    					handler.sendEmptyMessage(0);
    				}
    			}
    		}
    	};
    			
    	thread.start();
    }
	
	// Tints the oldest letter as its time runs out
	private Handler chengeTextColor = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// At the start of a cycle, while letters remain to be dealt, the oldest letter (child
			// 1) is reset to white. It is tinted only when the row is at its ten-child limit or no
			// letters remain, because only then does the cycle's end remove it. The green channel
			// is 255 minus twice the step, so the colour moves from yellow toward rgb(255, 55, 0)
			// at step 100.
			if(progressCount == 0 && lettersCount > 0 ){
				if(lettersRow.getChildCount() != 1)
				((TextView)lettersRow.getChildAt(1)).setTextColor(Color.WHITE);
			}else
				if(lettersRow.getChildCount() == 10 | lettersCount == 0){	
		    			if(lettersRow.getChildCount() != 1)
		    			((TextView)lettersRow.getChildAt(1)).setTextColor(Color.rgb(255, 255-(progressCount*2 ), 0));
				}
		}
			
	};
	
	private Handler handler = new Handler(){
		 @Override
		  public void handleMessage(Message msg) {
			 // While letters remain, a new letter is dealt, and addLetter itself evicts the oldest
			 // one if the row overflows. Otherwise the oldest letter expires at the cost of its
			 // base value, and the game ends once the row holds only its non-letter child 0.
			 if(lettersCount > 0) {
				 addLetter();
			 }else{
				 
				 if(lettersRow.getChildCount() > 1 ){
					 fillInList("-" + values[getValue(((TextView)lettersRow.getChildAt(1)).getText().toString())]/dificult +" Буква не была использованна", 
			    				Color.parseColor(errorColor));
				 
					 gamePoints = gamePoints - (values[getValue(((TextView)lettersRow.getChildAt(1)).getText().toString())]/dificult);
					 pointsText.setText(gamePoints+" ");
					 textViews.remove(0);
					 lettersRow.removeViewAt(1);
					 lettersValueRow.removeViewAt(1);
					 if(lettersRow.getChildCount() == 1){
						 
						 endOfGame();
					 }
				 }
				 
			 }
		 }
		
	};
	
	/**
	 * Stops the timer loop and stores gamePoints through WordsDAO. The final panel's back button
	 * and its three share buttons are found by child position in linear_popup_endofgame; the panel
	 * takes half the width and three fifths of the height of the game table.
	 */
	protected void endOfGame() {
		isEndOfGame = true;
		go = false;
		bar.setProgress(0);
		
        WordsDAO.saveRecord(gamePoints);
        
		View popupbgr = inflater.inflate(R.layout.linear_popup_endofgame, null, false);
		
		LinearLayout l = (LinearLayout)popupbgr;
		LinearLayout l2 = (LinearLayout)l.getChildAt(1);
		TextView text = (TextView)l2.getChildAt(0);
		text.setText("Вы набрали " + gamePoints + "\n баллов");
		RelativeLayout relativeLayout = (RelativeLayout) l.getChildAt(0);
		popUpBackBtn = relativeLayout.getChildAt(0);
		popUpBackBtn.setOnClickListener(this);
		LinearLayout l3 = (LinearLayout) l.getChildAt(2);
		facebook = l3.getChildAt(0);
		facebook.setOnClickListener(this);
		twitter = l3.getChildAt(1);
		twitter.setOnClickListener(this);
		gameCenter = l3.getChildAt(2);
		gameCenter.setOnClickListener(this);
		pw = new PopupWindow(popupbgr, (main.getWidth()/6)*3, (main.getHeight()/5)*3, true);
		pw.showAtLocation((View) findViewById(R.id.gameMain), Gravity.CENTER, 0, 0);
	}

	/**
	 * Concatenates every row child, including child 0, so compare counts child 0's text as part of
	 * the row length.
	 */
	private String getLineText(){
		String s = "";
		for(int i = 0; i < lettersRow.getChildCount(); i++){
			s = s + ((TextView)lettersRow.getChildAt(i)).getText().toString();
		}
		return s;
	}
	
	/**
	 * Draws until compare accepts the letter's kind. Since part times the row length is at most
	 * 100, vowels and consonants cannot both exceed 60, so one kind is always acceptable and the
	 * loop terminates with probability 1.
	 */
	protected void addLetter() {
		String l;
		
		do{
			l = getLetter();
			}while(!compare(getLineText(), l));
		
			letter = (TextView)inflater.inflate(R.layout.textview_letterbtn, null);
			letter.setOnClickListener(this);
			letter.setText(l);
			lettersRow.addView(letter);
			
			letterValue = (TextView)inflater.inflate(R.layout.textview_lettervalue, null);
			letterValue.setText(String.valueOf(values[getValue(l)]));
			lettersValueRow.addView(letterValue);
			
			textViews.add(letter);
			// An eleventh child means ten letters. The oldest, child 1, is dropped at the cost of
			// its base value, so the row keeps at most nine letters; on hard, a dropped "о" shows
			// 4 but costs 1.
			if(lettersRow.getChildCount() == 11){
	    		
	    		fillInList("-" + values[getValue(((TextView)lettersRow.getChildAt(1)).getText().toString())]/dificult +" Буква не была использованна", 
	    				Color.parseColor(errorColor));
			
	    		gamePoints = gamePoints - (values[getValue(((TextView)lettersRow.getChildAt(1)).getText().toString())]/dificult);
	    		pointsText.setText(gamePoints+" ");
				textViews.remove(0);
				lettersRow.removeViewAt(1);
				lettersValueRow.removeViewAt(1);
				
			}
			letterCountText.setText(String.valueOf(lettersCount-1) + " ");
			}

	/**
	 * Linear search that returns the letter's index into lettersArray and values, or -1 for a
	 * string that is not in lettersArray.
	 */
	private int getValue(String l) {
			
		for(int i = 0; i < lettersArray.length; i++){
			if(lettersArray[i].equals(l)){
				
				return i;
			}
		}
		
		return -1;
	}

	// Accepts the letter unless letters of its kind (vowel or consonant) already exceed 60% of the row
	private boolean compare(String lineText, String l) {
		
		if(lineText.equals("")){
			
			return true;
		}else{
			
			int count = 0;
			// part is each character's integer share of 100, and the candidate letter itself is
			// not counted. With a five-character line, part is 20: three vowels (60) still admit a
			// vowel, but four (80) do not.
			int part = (100/lineText.length());
			
			
			if(vocal.contains(l)){
				for(int i = 0; i < lineText.length(); i++){
					if(vocal.contains(String.valueOf(lineText.charAt(i)))){
						count++;
					}
				}
			}else{
				
				for(int i = 0; i < lineText.length(); i++){
					if(consonant.contains(String.valueOf(lineText.charAt(i)))){
						count++;
					}
				}
			}
			if(part * count <= 60){
				return true;
			}else return false;
		}
	}

	private String getLetter() {
		
		Random random = new Random();
		
		// Picks a uniform index into the weighted pool, so a letter's chance is percent[i]/826;
		// "о" comes up about 11% of the time.
		return String.valueOf(lettersLine.charAt(random.nextInt(lettersLine.length())));
	}
	
	/**
	 * Appends to the existing lettersLine, so it must run only once, before the first draw.
	 */
	private void makeLettersLine(){
        
        
        for(int i = 0; i < percent.length; i++){
        	for(int y = 0; y < percent[i]; y++){
        		lettersLine += lettersArray[i];
        	}
        }
        
	}
	
	private void initialize() {
		stopGame = findViewById(R.id.stopGame);
		stopGame.setOnClickListener(this);
		
		addLetter = findViewById(R.id.addWord);
		addLetter.setOnClickListener(this);
		
		removeLetter = findViewById(R.id.removeLetter);
		removeLetter.setOnClickListener(this);
		
		wordText = (TextView)findViewById(R.id.wordText);
		
		pointsText = (TextView)findViewById(R.id.pointsText);
		
		letterCountText = (TextView)findViewById(R.id.lettersCountText);
		
		lettersRow = (TableRow)findViewById(R.id.lettersRow);
		
		lettersValueRow = (TableRow)findViewById(R.id.lettersValueRow);
		
		attemptList = (LinearLayout)findViewById(R.id.attemptList);
		
		main = (TableLayout)findViewById(R.id.gameMain);
		
	}
	
	/**
	 * Sends the activity to the background, then pauses the game through the stopGame branch.
	 */
	public void onBackPressed() {
		moveTaskToBack(true);
		 onClick(stopGame);
		 
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stopGame:{
			
			go = false;
			thread.interrupt();
			// Back opens this dialog and the pause that follows opens it again; only one stays.
			if(pw != null && pw.isShowing()) pw.dismiss();
			
			// Pause confirmation dialog, sized at three fifths of the table's width and height;
			// its yes and no buttons are the children of the layout's second child.
			View popupbgr = inflater.inflate(R.layout.linear_dialog, null, false);
			
			LinearLayout l = (LinearLayout)popupbgr;
			LinearLayout l2 = (LinearLayout)l.getChildAt(1);
			popupBtnYes = l2.getChildAt(0);
			popupBtnYes.setOnClickListener(this);
			popupBtnNo = l2.getChildAt(1);
			popupBtnNo.setOnClickListener(this);
			
			pw = new PopupWindow(popupbgr, (main.getWidth()/5)*3, (main.getHeight()/5)*3, true);
			pw.showAtLocation((View) findViewById(R.id.gameMain), Gravity.CENTER, 0, 0);
		
			break;
		}
		case R.id.addWord:{
			
			// An empty word does nothing.
			if(!wordText.getText().toString().equals("")){
				
				if(isLegal()){
					// The timer stops while the word is judged, and the old thread ends before it
					// restarts from zero through newThread, unless the game ends.
					go = false;
					thread.interrupt();
					try {
						thread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					this.progressCount = 0;
					
					// Both branches remove the tapped letters from the row, so a wrong word still
					// spends them. The loops run downward so each removal leaves the lower indices
					// still to be visited unchanged, and textViews.remove(i-1) preserves the child
					// offset. A correct word scores wordPoints*dificult ("то" on normal gives
					// (2+1)*2 = 6); a wrong one costs only wordPoints (3).
					if(WordsDAO.compareWord(wordText.getText().toString())){
			    		
						for(int i = lettersRow.getChildCount(); i >= 0; i--){
							if(wordTextViews.contains(lettersRow.getChildAt(i))){
								
								lettersRow.removeViewAt(i);
								lettersValueRow.removeViewAt(i);
								textViews.remove(i-1);
							}
						}
			    		
						fillInList("+"+ wordPoints*dificult +" Правильное слово", Color.parseColor(aceptColor));
						
						
						wordTextViews.clear();
						
						gamePoints = gamePoints +(wordPoints*dificult);
						pointsText.setText(gamePoints+" ");
						
						wordPoints = 0;
						
						wordText.setText("");
						
						// If the word emptied the row while letters remain, one is dealt at once
						// from the supply, so the row does not stay empty until the next cycle.
						if(lettersRow.getChildCount() == 1 && lettersCount > 0 ){
							
							lettersCount--;
			    			addLetter();
			    		}
					
			    	}else{
			    		
			    		for(int i = lettersRow.getChildCount(); i >= 0; i--){
			    			
			    			if(wordTextViews.contains(lettersRow.getChildAt(i))){
			    				
			    				lettersRow.removeViewAt(i);
			    				lettersValueRow.removeViewAt(i);
								textViews.remove(i-1);
			    			}
			    		}
			    		
			    		fillInList("-"+ wordPoints +" Не правильное слово", Color.parseColor(errorColor));
			    		
			    		
			    		wordTextViews.clear();
			    		
			    		gamePoints = gamePoints -wordPoints;
						pointsText.setText(gamePoints+" ");
						
						wordPoints = 0;
						
						wordText.setText("");
						
						if(lettersRow.getChildCount() == 1 && lettersCount > 0 ){
							lettersCount--;
			    			addLetter();
			    		}
			    		
					}
					// The game ends only when the row is empty and the supply is spent; otherwise
					// a fresh timer thread starts from step 0.
					if(lettersRow.getChildCount() == 1 && lettersCount == 0){
						
						endOfGame();
						
						break;
					}else{									
						go = true;
						thread = newThread();
						thread.start();
					}
				}else{
					// For an illegal word, every row child gets the unselected background back,
					// and the selection is cleared without scoring and without stopping the timer.
					for(int i = 0; i < lettersRow.getChildCount(); i++){
	    				
	    				lettersRow.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.lettercirc));
	    			}
					
					wordText.setText("");
					wordTextViews.clear();
					wordPoints = 0;
				}
			}
			
			break;
		}
		// Undoes the last tap: drops the last character, removes the highlight from the last
		// selected view and subtracts its base value, which is read before that entry leaves
		// wordTextViews.
		case R.id.removeLetter:{
			if(!wordText.getText().equals("")){
				wordText.setText(wordText.getText().toString().substring(0, wordText.getText().toString().length() - 1));
				
				for(int i = 0; i < lettersRow.getChildCount(); i++){
					if(lettersRow.getChildAt(i) == wordTextViews.get(wordTextViews.size()-1)){
						lettersRow.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.lettercirc));
					}
				}
				
				wordPoints = wordPoints - (values[getValue(wordTextViews.get(wordTextViews.size()-1).getText().toString())]/dificult);
				
				wordTextViews.remove(wordTextViews.size()-1);
				
			}
			break;
		}
		// Initializes OpenFeint and submits gamePoints to a leaderboard; both callbacks are empty,
		// so the player is not told the outcome.
		case R.id.openFeint : {
			OpenFeintSettings settings = new OpenFeintSettings(
					"Fun Words", "YOUR_OPENFEINT_PRODUCT_KEY",
					"YOUR_OPENFEINT_PRODUCT_SECRET",
					"YOUR_OPENFEINT_APP_ID");

			OpenFeint.initialize(getApplicationContext(),
					settings, new OpenFeintDelegate() {
					});

			long scoreValue = gamePoints;
			Score s = new Score(scoreValue, null);
			Leaderboard lider = new Leaderboard("920997");
			
			s.submitTo(lider, new Score.SubmitToCB() {
				@Override
				public void onSuccess(boolean newHighScore) {
				}

				@Override
				public void onFailure(String exceptionMessage) {
				}
			});
			break;
		}
		// The back button on the end panel and yes on the pause dialog both dismiss the popup,
		// interrupt the timer and finish the activity.
		case R.id.backBtn:{
			pw.dismiss();
			thread.interrupt();
			finish();
			break;
		}
	
		case R.id.exitConfYes:{
			pw.dismiss();
			thread.interrupt();
			finish();
			break;
		}
		// Resume: the new thread starts at the saved progressCount, so the bar continues from the
		// point of the pause.
		case R.id.exitConfNo:{
			pw.dismiss();
			go = true;
			thread = newThread();
			thread.start();
			break;
		}
		// Needs an active connection; the score text goes to FacebookAction as the DESCRIPTION
		// extra.
		case R.id.facebook:{
			
			if(haveInternet()){
				Intent facebook = new Intent(this,
						FacebookAction.class);
				facebook.putExtra("DESCRIPTION", "\nЯ набрал в Fun Words "+gamePoints+" баллов");
				startActivity(facebook);
			}else Toast.makeText(Game.this, "Нет подключения к интернету...", Toast.LENGTH_LONG).show();
			
			break;
		}
		// With a token, the message is posted at once and the outcome is shown as a toast;
		// otherwise authorize runs, and mTwLoginDialogListener.onComplete posts the message stored
		// through setMESSAGE. The token is reset after each attempt.
		case R.id.twitter:{
			
			if(haveInternet()){
				mTwitter = new TwitterApp(this, CONSUMER_KEY,CONSUMER_SECRET);
				mTwitter.setListener(mTwLoginDialogListener);
				mTwitter.resetAccessToken();
				
				mTwitter.setMESSAGE("Я набрал в Fun Words "+gamePoints+" баллов");
				
				if(mTwitter.hasAccessToken()){
					try
					{
						mTwitter.updateStatus(mTwitter.getMESSAGE());
						postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
						Toast.makeText(Game.this, "Текст был успешно отправлен", Toast.LENGTH_LONG).show();
					}catch(Exception ex)
					{
						// A failure whose message contains "duplicate" gets the duplicate toast,
						// any other failure the failed one.
						if(String.valueOf(ex.getMessage()).contains("duplicate"))
							postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
						else
							postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
						ex.printStackTrace();
					}
					mTwitter.resetAccessToken();
				}else{
					mTwitter.authorize();
				}
			}else Toast.makeText(Game.this, "Нет подключения к интернету...", Toast.LENGTH_LONG).show();
			
			break;
		}
		// Tapping a letter already in the word is ignored, so each letter counts at most once;
		// otherwise the letter is highlighted, appended and its base value is added.
		case R.id.letterBtn :{
				
			if(!wordTextViews.contains(v)){
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.lettercircsel));
				
	    		wordText.setText(wordText.getText().toString()+((TextView)v).getText());
	    		
	    		wordTextViews.add((TextView)v);
	    		
	    		wordPoints = wordPoints + (values[getValue(((TextView)v).getText().toString())]/dificult);
	    	}
			
			
			break;
		}
		default:
			break;
		}
		
	}
	
	/**
	 * Listener for authorize: onError shows a login-failure toast and logs the value, and
	 * onComplete posts the stored message with the same duplicate check as the direct path; both
	 * reset the token.
	 */
	private TwDialogListener mTwLoginDialogListener = new TwDialogListener() {
		@Override
		public void onError(String value) {
			
			postAsToast(FROM.TWITTER_LOGIN, MESSAGE.FAILED);
			
			Log.e("TWITTER", value);
			
			mTwitter.resetAccessToken();
		}
 		@Override
		public void onComplete(String value) {
 			 try
 			 {
 				mTwitter.updateStatus(mTwitter.getMESSAGE());
 				postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
 			 }catch(Exception ex)
 			 {
 				if(String.valueOf(ex.getMessage()).contains("duplicate"))
					postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
				else
					postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
 				ex.printStackTrace();
 			 }
 			 mTwitter.resetAccessToken();
		}
	};
	
	/**
	 * Only combinations with a case show a toast; a login DUPLICATE or CANCELLED and a post
	 * CANCELLED show nothing.
	 */
	private void postAsToast(FROM fromTo, MESSAGE returnMessage)
	{
		switch (fromTo) {
		case TWITTER_POST:
			
			switch (returnMessage)
			{
			case SUCCESS:
				Toast.makeText(this, "Текст был успешно отправлен", Toast.LENGTH_LONG).show();
				break;
			case DUPLICATE:
				Toast.makeText(this, "Текст не был отправлен, повторение содержимого", Toast.LENGTH_LONG).show();
				break;
			case FAILED:
				Toast.makeText(this, "Текст не был отправлен", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			
			break;

		case TWITTER_LOGIN:
			
			switch (returnMessage)
			{
			case SUCCESS:
				Toast.makeText(this, "Login Successful", Toast.LENGTH_LONG).show();
				break;
			case FAILED:
				Toast.makeText(this, "Login Failed", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Same loop as the one started in onCreate but without the initial delay; callers set go to
	 * true before starting it.
	 */
	private  Thread newThread(){
		return 	new Thread(){
    		public void run() {

    			while(go){
    				try{
    					for(int i = progressCount; i <= 100; i++){
    						chengeTextColor.sendEmptyMessage(i);
    						if(!go) break;
    							
    						else{
    							if(progressCount == 0){
    								i = 0;
    							}
    							progressCount++;
    							bar.setProgress(i);
    							
    							sleep(speed/100);
    						}
    					}
    					sleep(100);
    				}catch(InterruptedException e){
    					e.printStackTrace();
    				}
    				if(go){
    					progressCount = 0;
    					if(lettersCount > 0)	lettersCount--;
    					handler.sendEmptyMessage(0);
    				}
    			}
    		}
    	};
	}
	
	// Writes into the first empty line, otherwise scrolls the list up and writes into the last one
	private void fillInList(String line, int color){
		for(int i = 0; i < attemptList.getChildCount(); i++){
    		
    		if(attemptList.getChildAt(i) instanceof TextView){
    			if(((TextView)attemptList.getChildAt(i)).getText().equals("")){
    				((TextView)attemptList.getChildAt(i)).setTextColor(color);
                	((TextView)attemptList.getChildAt(i)).setText(line);
                	return;
    			}
    		}
    	}
		
		TextView textViewTemp;
    	// The shift copies each TextView at position y (from 2 on) two positions up, discarding
    	// what was there, and writes the new line at position childCount-2; it relies on the child
    	// two positions above each TextView also being a TextView.
    	for(int y = 2; y < attemptList.getChildCount(); y++){
    		if(attemptList.getChildAt(y) instanceof TextView){
    			
    			textViewTemp = ((TextView)attemptList.getChildAt(y));
    			
    			((TextView)attemptList.getChildAt(y-2)).setTextColor(textViewTemp.getTextColors());
    			((TextView)attemptList.getChildAt(y-2)).setText(textViewTemp.getText());
    			
    			if(y == attemptList.getChildCount()-2){
                    
    				((TextView)attemptList.getChildAt(y)).setTextColor(color);
                	((TextView)attemptList.getChildAt(y)).setText(line);
                	
            	}
    		}
    	}
	}
	
	/**
	 * Reopens the database that onPause closes.
	 */
	protected void onResume() {
		WordsDAO.openDatabase(this);
		super.onResume();
	}
	
	/**
	 * Rejects the word if any tapped letter has since left the row, expired or evicted by the
	 * timer, or if the word is a single letter.
	 */
	private boolean isLegal() {
		for(TextView v : wordTextViews){
			if(!textViews.contains(v)) return false;
		}
		if(wordText.getText().length() == 1){
			return false;
		}else return true;
	}
	
	/**
	 * True only when an active network exists and is connected.
	 */
	private boolean haveInternet()
    {
        NetworkInfo info = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (info == null || !info.isConnected())
        {
            return false;
        }
        return true;
    }

	/**
	 * Unless the game is over, leaving the activity pauses it through the stopGame branch, which
	 * opens the confirmation dialog; the database is closed before super.onPause.
	 */
	protected void onPause() {
		if(!isEndOfGame) onClick(stopGame);
		WordsDAO.closeDatabase();
		super.onPause();
	}
}
