/*
 * Runs one round of a letter-based word game inside a custom TableLayout. A worker thread fills a
 * progress bar over speed milliseconds per sweep, then posts to handler, which deals a weighted
 * random letter into the row or, once lettersCount reaches zero, drops the oldest letter until the
 * row empties and the game ends. Taps build a word through letterPress and removeLetter. addWord
 * pauses the worker, checks the word with WordsDAO, updates the score and attempt log, removes the
 * used letters and starts a fresh worker. The same loop drives the host GameAction's ad show and
 * hide timer.
 */
package com.evtevio.funworls.state;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evtevio.funworls.EndOfGameActivity;
import com.evtevio.funworls.GameAction;
import com.evtevio.funworls.R;
import com.evtevio.funworls.dao.WordsDAO;

import java.util.ArrayList;
import java.util.Random;

public class Game extends TableLayout{

	public static int STATE_COUNT = 0;
	private GameAction context;
	private TableLayout main;
	private PopupWindow pw;
	private View	form,
					stopGame,
					addLetter,
					removeLetter, 
					popupBtnYes, 
					popupBtnNo,			
					popupbgr;
	
	private TextView 	wordText,
						pointsText,
						letterCountText,
						letterValue,
						letter;
	private ProgressBar bar;
	private Thread thread;
	
	private LayoutInflater inflater;
	private TableRow lettersRow;
	private TableRow lettersValueRow;
	private LinearLayout attemptList;
	
	/**
	 * Loop flag read by the worker; cleared by pauseGame and endOfGame and set again before each
	 * new worker starts.
	 */
	private boolean go = true;

	/**
	 * Letter views in row order; row child 0 is not a letter, so textViews index = row index - 1.
	 */
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Letter views chosen for the current word, in tap order.
	 */
	private ArrayList<TextView> wordTextViews = new ArrayList<TextView>();
	
	boolean isAd = false;
	
	/**
	 * Ad cycle: first shown after 10 s, then timeToShow = now + 50000; hiding fires once
	 * timeToShow <= now + 40000, i.e. 10 s later, and the next show comes 40 s after that.
	 */
	long timeToShow = System.currentTimeMillis() + 10000;
	
	/**
	 * dificult is 1, 2 or 4 by level, speed is milliseconds per sweep, lettersCount is letters
	 * still to deal, and wordPoints is the unscaled value of the word being built.
	 */
	private int 	dificult, 
					lettersCount = 72, 
					speed, 
					gamePoints, 
					wordPoints;
 
	/**
	 * lettersArray, values and percent are parallel by index: letter i is worth values[i] and
	 * appears percent[i] times in lettersLine (31 entries each).
	 */
	private final String[] lettersArray = new String[]{"о", "е", "а", "и", "т", 
			"н", "с", "р", "в", "л", "к", "м", "д", "п", "у", "я", "ы", "з", "ь", 
			"б", "г", "ч", "й", "х", "ж", "ю", "ш", "ц", "щ", "э", "ф"};
		
	private final int[] 	   		values = new int[]{1, 1, 1, 2, 2, 2, 
		 	2, 2, 3, 3, 3, 4, 5, 3, 4, 5, 6, 7, 6, 8, 8, 9, 9, 13, 15, 11, 15, 23, 24, 73, 29};
	
	private String vocal = "оеаиуяыэю";
	private String consonant = "тнсрвлкмдпзьбгчйхжшцщф";
	private final int[] percent = new int[]{90, 72, 62, 62, 53, 53, 45, 40, 38, 35, 28, 26, 25, 23, 21, 18, 16, 16, 14, 14, 13, 12, 10, 9, 7, 6, 6, 4, 3, 3, 2};
	private String lettersLine = "";

	private String 	errorColor = "#FF4D4D",
					aceptColor = "#1AC6FF";
	/**
	 * Steps done in the current sweep; 0 marks a fresh sweep. It is shared by the worker,
	 * chengeTextColor and addWord.
	 */
	private int progressCount; 
	
	// colors the oldest letter in the row while the line is full or no letters are left
	private Handler chengeTextColor = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// At the start of a sweep the oldest letter (row index 1) is reset to white.
			// Otherwise, when the row holds 10 children (full, since addLetter trims at 11) or the
			// deck is empty, green falls by 2 per step: at step 60 the colour is rgb(255, 135, 0).
			if(progressCount == 0 && lettersCount > 0) {
				if(lettersRow.getChildCount() !=1) {
					((TextView)lettersRow.getChildAt(1)).setTextColor(Color.WHITE);
				}
			} else if(lettersRow.getChildCount() == 10 | lettersCount == 0) {
				if(lettersRow.getChildCount() !=1) {
					((TextView)lettersRow.getChildAt(1)).setTextColor(Color.rgb(255, 255-(progressCount*2), 0));
				}
			}
		}
	};

	// handler that adds new letters after a set time
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While letters remain, each finished sweep deals one; after that each sweep drops the
			// oldest letter, and emptying the row down to its leading child ends the game.
			if(lettersCount > 0) {
				addLetter();
			} else {
				//delete letter here
				if(lettersRow.getChildCount() > 1) {
					textViews.remove(0);
					lettersRow.removeViewAt(1);
					lettersValueRow.removeViewAt(1);
					if(lettersRow.getChildCount() == 1) {
						endOfGame();	
					}
				}
			}
		}
	};

	private Animation animation;
	
   private boolean isEndOfGame;

	/**
	 * Leaves all game state unset; only the AttributeSet constructor builds the game.
	 */
	public Game (Context context) {
		super(context);
	}
	
	public Game(Context context, AttributeSet attrs) { 
		super(context, attrs);
        // The hosting Context must be a GameAction, or this cast throws.
        this.context = (GameAction) context;
		inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		form = inflater.inflate(R.layout.game, null);
		// Order matters: lettersLine, the views and speed must exist before addLetter and the
		// worker use them.
		makeLettersLine();
		initialize();
        initPopUpWindow();
        initProgressBar();
        
        animation = AnimationUtils.loadAnimation(context, R.anim.latteranim);

        
        // These four opening letters do not lower lettersCount, which drops only when a sweep
        // ends.
        addLetter();
        addLetter();
        addLetter();
        addLetter();
        this.addView(form);
        progressCount = 0;
        thread = new Thread (){
        	@Override
			public void run() {
        		try {
					// A 2 s head start before the first sweep; newThread's loop skips it.
					sleep(2000);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
        		
        		
				while (go) {
					if(!isAd && timeToShow <= System.currentTimeMillis()) {
						isAd = true;
						timeToShow = System.currentTimeMillis() + 50000;
						Game.this.context.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Game.this.context.showAd();
								
							}
							
						});
					}
					if(isAd && timeToShow <= System.currentTimeMillis() + 40000) {
						isAd = false;
						Game.this.context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Game.this.context.hideAd();
							}
						});
					}

					try {
						// Starting at progressCount lets a new worker continue a sweep a paused
						// one left; each step sleeps speed/100 ms, so normal (5000) gives 50 ms
						// steps and about 5 s per sweep.
						for (int i = progressCount; i <= 100; i++) {
							
							chengeTextColor.sendEmptyMessage(i);
							
							if(!go) {
								break;
							}
							
							if(progressCount == 0) {
								i = 0;
							}
							progressCount++;
							bar.setProgress(i);
							sleep(speed/100);
						}
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Only a sweep that was not stopped counts as a tick: reset progress, spend
					// one deck letter and let handler deal or drop on the UI thread. With
					// lettersCount at 1 it goes to 0 here, so handler drops instead of dealing.
					if (go) {
						progressCount = 0;
						if (lettersCount > 0) {
							lettersCount--;
						}
						handler.sendEmptyMessage(0);
					}
				}
			}

        };
        thread.start();
	}
	
	public void showPopUpStopGame(){
		if(pw != null && pw.isShowing()) {
			pw.dismiss();
		}
		// Any earlier popup is dismissed first. The size is 3/5 of main with integer division
		// first: a width of 1003 gives 1003/5*3 = 600.
		pw = new PopupWindow(popupbgr, main.getWidth()/5*3, main.getHeight()/5*3, true);
		pw.showAtLocation(this, Gravity.CENTER, 0, 0);
		
	}
	
	/**
	 * Expects the dialog root to be a LinearLayout whose second child holds the yes and no buttons
	 * at 0 and 1; both report clicks to context.
	 */
	private void initPopUpWindow() {
		popupbgr = inflater.inflate(R.layout.linear_dialog, null, false);
		
		LinearLayout l = (LinearLayout) popupbgr;
		
		LinearLayout btnl = (LinearLayout) l.getChildAt(1);
		
		popupBtnYes = btnl.getChildAt(0);
		popupBtnYes.setOnClickListener(context);
		
		popupBtnNo = btnl.getChildAt(1);
		popupBtnNo.setOnClickListener(context);
	}
	
	//preparation of progress bar. Sets limit, speed and letter values by dificult which player chose. 
	private void initProgressBar () {
		
        bar = (ProgressBar)form.findViewById(R.id.progressBar);
        bar.setMax(100);
        // The SPEED extra must be present; if it is missing, getStringExtra returns null and
        // equals throws.
        if(context.getIntent().getStringExtra("SPEED").equals("normal")) {
        	dificult = 2;
        	// values is scaled in place, so shown letter values include dificult while letterPress
        	// divides it back out: on normal, "б" shows 16 and adds 8 to wordPoints.
        	for(int i = 0; i < values.length; i++) {
        		values[i] = values[i] * dificult;
        	}
        	
        	speed = 5000;
        }
        if(context.getIntent().getStringExtra("SPEED").equals("easy")) {
        	speed = 10000;
        	dificult = 1;
        }
        if(context.getIntent().getStringExtra("SPEED").equals("hard")) {
        	dificult = 4;
        	for(int i = 0; i < values.length; i++) {
        		values[i] = values[i] * dificult;
        	}
        	speed = 2000;
        }
	}
	
	// builds a string with each letter repeated by its frequency, used to draw random letters
	private void makeLettersLine () {
		// lettersLine ends up 826 characters long, so "о" is drawn with odds 90/826.
		for(int i = 0; i < percent.length; i++) {
			for(int y = 0; y < percent[i]; y++) {
				lettersLine = lettersLine.concat(lettersArray[i]);
			}
		}
	}
	
	// initialize
	private void initialize() {
		
        // form must already be inflated; every control sends its clicks to context.
        stopGame = form.findViewById(R.id.stopGame);
        stopGame.setOnClickListener(context);
        
        addLetter = form.findViewById(R.id.addWord);
        addLetter.setOnClickListener(context);
        
        removeLetter = form.findViewById(R.id.removeLetter);
        removeLetter.setOnClickListener(context);
        
        wordText = (TextView) form.findViewById(R.id.wordText);
        pointsText = (TextView) form.findViewById(R.id.pointsText);
        letterCountText = (TextView) form.findViewById(R.id.lettersCountText);
        lettersRow = (TableRow) form.findViewById(R.id.lettersRow);
        lettersValueRow = (TableRow) form.findViewById(R.id.lettersValueRow);
        attemptList = (LinearLayout) form.findViewById(R.id.attemptList);
        main = (TableLayout) form.findViewById(R.id.gameMain);
	}
	
	// Adds a random letter and its value to the game rows, dropping the oldest one when the row is full.
	private void addLetter () {
		String l;
		 // Redraws until compare accepts the letter's vowel or consonant share.
		 do {
			 l = getLetter();
		 } while (!compare(l));
		 letter = (TextView)inflater.inflate(R.layout.textview_letterbtn, null);
		 letter.setOnClickListener(context);
		 letter.setText(l);
		 lettersRow.addView(letter);
		 letter.startAnimation(animation);
		 letterValue = (TextView)inflater.inflate(R.layout.textview_lettervalue, null);
		 letterValue.setText(String.valueOf(values[getValue(l)]));
		 lettersValueRow.addView(letterValue);
		 textViews.add(letter);
		 // 11 children means the leading child plus 10 letters, so the oldest letter is dropped to
		 // keep at most nine.
		 if(lettersRow.getChildCount() == 11) {
			 textViews.remove(0);
			 lettersRow.removeViewAt(1);
			 lettersValueRow.removeViewAt(1);
		 }
		 // Shows the deck count less one.
		 letterCountText.setText(String.valueOf((lettersCount -1)) + " ");
	}
	
	private String getLetter() {
		int counter = 0;
		Random r = new Random();
		while (true) {
			// A uniform index into lettersLine picks letters in proportion to percent. A letter
			// already shown four or more times in the row is rejected and redrawn; with three
			// copies a fourth is accepted.
			int i = r.nextInt(lettersLine.length());
			for (int y = 0; y < lettersRow.getChildCount(); y++) {
				if(((TextView)lettersRow.getChildAt(y)).getText().toString().equals(String.valueOf(lettersLine.charAt(i)))) {
					counter++;	
				}
			}
			if(counter > 3) {
				counter = 0;
			} else {
				return String.valueOf(lettersLine.charAt(i));
			}
			
		}	
	}
	
	private String getLineText(){
		String s = "";
		// Includes row child 0's text, so compare and getLetter also count it.
		for(int i = 0; i < lettersRow.getChildCount(); i++) {
			s += ((TextView)lettersRow.getChildAt(i)).getText().toString();
		}
		return s;
	}
	
	// rejects the letter if letters of its kind (vowel or consonant) already fill more than 60% of the line
	private boolean compare(String l) {
		String s = getLineText();
		if(!s.equals("")) {
			// Each character counts for an integer share of 100: with 7 characters it is 14, so 5
			// of the same kind (70 > 60) rejects another, while 4 (56) accepts. An empty line
			// accepts any letter.
			int		counter = 0,
					onLetter = 100 / s.length();
			
	        if(vocal.contains(l)) {
	                for(int i = 0; i < s.length(); i++) {
	                        if(vocal.contains(String.valueOf(s.charAt(i)))) {
	                                counter++;
	                        }
	                }
	                
	                
	        } else {
	                for(int i = 0; i < s.length(); i++) {
	                        if(consonant.contains(String.valueOf(s.charAt(i)))) {
	                                counter++;
	                        }
	                }
	                
	        }
			
			if((onLetter * counter) > 60 ) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the shared index into lettersArray, values and percent, or -1 when l is none of the
	 * letters.
	 */
	private int getValue(String l) {	
		for(int i = 0; i < lettersArray.length; i++) {
			if(lettersArray[i].equals(l)) {
				return i;
			}
		}
		return -1;	
	}
	
	protected void endOfGame() {
		// Stops the worker loop without joining, stores the score, opens the end screen with the
		// points and finishes the host.
		isEndOfGame = true;
		go = false;
		bar.setProgress(0);
		WordsDAO.saveRecord(gamePoints);
    	Intent i = new Intent (context, EndOfGameActivity.class);
    	i.putExtra("TITLE", "Вы набрали " + gamePoints + " баллов");
    	i.putExtra("POINTS", gamePoints);
        context.startActivity(i);
        context.finish();
	}
	
	/**
	 * Same loop as the constructor's worker but with no 2 s delay, so a resumed game ticks at
	 * once.
	 */
	private Thread newThread(){
		return new Thread (){
        	@Override
			public void run() {
				while (go) {
                    if(!isAd && timeToShow <= System.currentTimeMillis()) {
                        isAd = true;
                        timeToShow = System.currentTimeMillis() + 50000;
                        Game.this.context.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                Game.this.context.showAd();
                                
                            }
                            
                        });
                    }
                    if(isAd && timeToShow <= System.currentTimeMillis() + 40000) {
                        isAd = false;
                        Game.this.context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Game.this.context.hideAd();
                            }
                        });
                    }

					try {
						for (int i = progressCount; i <= 100; i++) {
							
							chengeTextColor.sendEmptyMessage(i);
							
							if(!go) {
								break;
							}
							
							if(progressCount == 0) {
								i = 0;
							}
							progressCount++;
							bar.setProgress(i);
							sleep(speed/100);
						}
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (go) {
						progressCount = 0;
						if (lettersCount > 0) {
							lettersCount--;
						}
						handler.sendEmptyMessage(0);
					}
				}
			}

		};
	}
	
	/**
	 * pauseGame ends the ticking thread while the row changes. Children are removed from the highest
	 * index down so unvisited indices keep their place. textViews is offset by one from the row. A
	 * correct word earns wordPoints*dificult and a wrong one loses plain wordPoints: on hard, a
	 * word worth 5 gives +20 or -5.
	 */
	public void addWord() {
		// An empty word is ignored.
		if(!wordText.getText().toString().equals("")) {
			if(isLegal()) {
				try {
					// Joining the worker first keeps it from ticking while the row and counts
					// change.
					pauseGame();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The restarted worker begins a fresh sweep.
				progressCount = 0;
				if(WordsDAO.compareWord(wordText.getText().toString())) {
					for(int i = lettersRow.getChildCount(); i >= 0; i--) {
						if(wordTextViews.contains(lettersRow.getChildAt(i))) {
							lettersRow.removeViewAt(i);
							lettersValueRow.removeViewAt(i);
							textViews.remove(i - 1);
						}
					}
					fillInList("+"+wordPoints*dificult + " Правильное слово", Color.parseColor(aceptColor));
					wordTextViews.clear();
					gamePoints += wordPoints*dificult;
					pointsText.setText(String.valueOf(gamePoints) + " ");
					wordPoints = 0;
					wordText.setText("");
					if(lettersRow.getChildCount() == 1) {		//if there are no letters in line!
						if(lettersCount > 0) {					//if letters still in game!!
							lettersCount--;						//take one of them and add to line!
							if(lettersCount != 0) {				//if this is last letter - dont't add it to line!!!
								addLetter();
							}
						}
					}
				} else {
					for(int i = lettersRow.getChildCount(); i >= 0; i--) {
						if(wordTextViews.contains(lettersRow.getChildAt(i))) {
							lettersRow.removeViewAt(i);
							lettersValueRow.removeViewAt(i);
							textViews.remove(i - 1);
						}
					}
					fillInList("-"+wordPoints + " Не правильное слово", Color.parseColor(errorColor));
					wordTextViews.clear();
					gamePoints -= wordPoints;
					pointsText.setText(String.valueOf(gamePoints) + " ");
					wordPoints = 0;
					wordText.setText("");
					if(lettersRow.getChildCount() == 1) {		//if there are no letters in line!
						if(lettersCount > 0) {					//if there is some letters in game!
							lettersCount--;						//add one of the letters to line
							if(lettersCount != 0) {				//if this is not the last letter
								addLetter();
							}
						}
					}
				}
				// The round ends when both the row and the deck are empty; otherwise a fresh
				// worker resumes ticking.
				if(lettersRow.getChildCount() == 1 && lettersCount == 0) {

						endOfGame();
				} else {
					go = true;
					thread = newThread();
					thread.start();
				}
			} else {
				// word uses letters that are no longer in the line - reset the selection
				for(int i = 0; i < lettersRow.getChildCount(); i++) {
					lettersRow.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.lettercirc));
				}
				wordText.setText("");
				wordTextViews.clear();
				wordPoints = 0;
			}
		}
	}
	
	// fills game log
	private void fillInList(String lineToFill, int color) {	
		// Writes into the first empty TextView, if any.
		for(int i = 0; i < attemptList.getChildCount(); i++) {
			if(attemptList.getChildAt(i) instanceof TextView) {
				if(((TextView)attemptList.getChildAt(i)).getText().equals("")) {
					((TextView)attemptList.getChildAt(i)).setTextColor(color);
					((TextView)attemptList.getChildAt(i)).setText(lineToFill);
					return;
				}
			}
		}
		
		TextView textViewTemp;
		// With no empty TextView, each TextView from index 2 on copies its text and colour two
		// places back, and the one at childCount - 2 takes the new line. With 6 children, 2→0 and
		// 3→1, 4→2 and 4 then gets lineToFill, and 5→3.
		for(int y = 2; y < attemptList.getChildCount(); y++) {
			if(attemptList.getChildAt(y) instanceof TextView) {
				textViewTemp = (TextView) attemptList.getChildAt(y);
				((TextView)attemptList.getChildAt(y - 2)).setTextColor(textViewTemp.getTextColors());
				((TextView)attemptList.getChildAt(y - 2)).setText(textViewTemp.getText());
				if(y == (attemptList.getChildCount() - 2)) {
					((	TextView)attemptList.getChildAt(y)).setTextColor(color);
					((	TextView)attemptList.getChildAt(y)).setText(lineToFill);
				}
			}
		}
	}
	
	private boolean isLegal() {
		// A chosen letter may have been dropped by handler while the word was built; single-letter
		// words are also refused.
		for(TextView t : wordTextViews) {
			if(!textViews.contains(t)){
				return false;
			}	
		}
		if(wordText.getText().length() == 1) {
			return false;
		}
		return true;
	}
	

	
	public void letterPress(View v) {
		
				// Tapping a letter already in the word does nothing.
				if(!wordTextViews.contains(v)) {
			
					 v.setBackgroundDrawable(getResources().getDrawable(R.drawable.lettercircsel));
					 wordText.setText(wordText.getText().toString() + ((TextView)v).getText());
					 wordTextViews.add( (TextView)v);
					 // Adds the unscaled value: on hard, a letter shown as 12 adds 3.
					 wordPoints += values[getValue(((TextView)v).getText().toString())]/dificult;
			}
	}

	public void pauseGame() throws InterruptedException {
		go = false;
		// Blocks until the worker exits: at most one step sleep plus the final 100 ms sleep.
		thread.join();
	}
	
	public void removeLetter() {
		if(!wordText.getText().equals("")) {
			// Removes the last character, clears the highlight of the last chosen view and
			// subtracts its unscaled value.
			wordText.setText(wordText.getText().toString().substring(0, wordText.getText().toString().length() - 1));
			for(int i=0; i < lettersRow.getChildCount(); i++) {
				if(lettersRow.getChildAt(i) == wordTextViews.get(wordTextViews.size()-1)) {
					lettersRow.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.lettercirc));
				}
			}
			
			wordPoints -= values[getValue(wordTextViews.get(wordTextViews.size()-1).getText().toString())]/dificult;
			wordTextViews.remove(wordTextViews.size()-1);
		}
		
	}

	public void stopGame() {
		try {
			pw.dismiss();
			// join returns only after the worker loop exits, which needs go to be false already.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void resumeGame() {
		if(pw != null && pw.isShowing()) {
			pw.dismiss();
		}
		go = true;
		// A finished Thread cannot be restarted, so a new one is made; it continues from
		// progressCount.
		thread = newThread();
		thread.start();
	}

	public boolean isEndOfGame() {
		return isEndOfGame;
	}

	public void setContext(GameAction context) {
		this.context = context;
		// Rebuilds the popup so its buttons report to the new host.
		initPopUpWindow();
	}

}
