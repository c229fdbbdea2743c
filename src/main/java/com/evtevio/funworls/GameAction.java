/*
 * Hosts a full-screen Game view, routes button clicks to it, and keeps the same Game object across
 * configuration changes such as rotation. onRetainNonConfigurationInstance pauses the game and
 * hands it over; onCreate then detaches it from its old parent, rebinds its context and sets it as
 * content. The WordsDAO database is opened on create and resume, and closed on pause and destroy.
 * showAd and hideAd add and remove a banner in the game's ad layout, which is looked up once the
 * content is set.
 */
package com.evtevio.funworls;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.evtevio.funworls.dao.WordsDAO;
import com.evtevio.funworls.state.Game;

public class GameAction extends Activity implements OnClickListener {

	private Game game;
	/**
	 * Ad container inside the game view; showAd and hideAd need it, so it is found at the end of
	 * onCreate.
	 */
	RelativeLayout line;
	private AdView adView;
	 	 	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		WordsDAO.openDatabase(this);		
		
		/** Если есть попытка воссоздания активности - "поворот" */
		if (getLastNonConfigurationInstance() != null) {
			// Game.STATE_COUNT is a static toggle: when it is 0 it becomes 1 and the game is
			// reattached still paused, otherwise it resets to 0 and the game is resumed after
			// reattaching. For example, a first recreation goes 0 to 1 and stays paused, and the
			// next goes 1 to 0 and resumes.
			if (Game.STATE_COUNT == 0) {
				Game.STATE_COUNT++;
				game = (Game)getLastNonConfigurationInstance();
				// A view can have only one parent, so it is removed from the old activity's layout
				// before setContentView adds it again.
				ViewGroup vg = (ViewGroup)(game.getParent());
				vg.removeView(game);
				game.setContext(this);
				setContentView(game, new LayoutParams(LayoutParams.FILL_PARENT,
		        		LayoutParams.FILL_PARENT));				
			} else {
				Game.STATE_COUNT = 0;
				game = (Game)getLastNonConfigurationInstance();
				ViewGroup vg = (ViewGroup)(game.getParent());
			 	vg.removeView(game);	
			 	game.setContext(this);
			 	setContentView(game, new LayoutParams(LayoutParams.FILL_PARENT,
		        		LayoutParams.FILL_PARENT));
			 	game.resumeGame();
			 }
		} else { /** Идет создание новой активности "с нуля" */
			// Fresh start: a new Game is built with null attributes and becomes the whole content.
			game = new Game(this, null);	        
			setContentView(game, new LayoutParams(LayoutParams.FILL_PARENT,
		        		LayoutParams.FILL_PARENT));			
		}
		line = (RelativeLayout)game.findViewById(R.id.adRelLayInGame);						
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {		
		try {
			game.pauseGame();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		return game;
	}
	
	 @Override
	 public void onBackPressed() {
		 moveTaskToBack(true);
	 };
	 
	 @Override
	 protected void onDestroy() {
		 WordsDAO.closeDatabase();
		 super.onDestroy();
	 }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.letterBtn: {
			game.letterPress(v);
		} break;
		case R.id.removeLetter: {
			game.removeLetter();
		} break;
		case R.id.addWord: {
			game.addWord();
		} break;
		case R.id.stopGame: {
			try {
				game.pauseGame();
				game.showPopUpStopGame();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} break;
		case R.id.exitConfNo: {
			game.resumeGame();
		} break;
		case R.id.exitConfYes: {
			// The game is stopped before finish so that it does not keep running after the
			// activity closes.
			game.stopGame();		
			finish();
		} break;
		default: break;
		}
	}
	
	public void showAd() {
		 adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		 AdRequest request = new AdRequest();
		 adView.loadAd(request);
		 line.addView(adView);		 
	}
	
	public void hideAd() {
		 line.removeView(adView);
	}

	 @Override
	 protected void onResume() {
		 WordsDAO.openDatabase(this);		 
		 super.onResume();
	 }
	 
	 @Override
	 protected void onPause() {
		 // Only a running game is paused and shows the stop pop-up on leaving; a finished game
		 // skips this.
		 if (!game.isEndOfGame()) {
			 try {
				 game.pauseGame();
				 game.showPopUpStopGame();
			 } catch (InterruptedException e) {
				 e.printStackTrace();
		 	}
		 }
		 // The database is closed here as well as in onDestroy, and reopened in onResume.
		 WordsDAO.closeDatabase();
		 super.onPause();
	 }
	 
}
