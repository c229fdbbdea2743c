/*
 * Lets the player choose a difficulty before a game. Each of three buttons starts GameAction with
 * a "SPEED" extra of "easy", "normal" or "hard", and the cancel button only closes this screen.
 */
package com.evtevio.funworls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

public class MenuDialog extends Activity implements OnClickListener{
	
	private View easy,normal,hard,cancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.linear_pop);
	
		easy = findViewById(R.id.easy);
		easy.setOnClickListener(this);
		normal = findViewById(R.id.normal);
		normal.setOnClickListener(this);
		hard = findViewById(R.id.hard);
		hard.setOnClickListener(this);
		cancel = findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Every game case finishes this screen after starting the game, so leaving the game goes
		// back past the picker to the screen beneath it.
		switch(v.getId()){
		case R.id.easy:
			Intent easy = new Intent(this,GameAction.class);
			easy.putExtra("SPEED", "easy");
			startActivity(easy);
			this.finish();
			break;
		case R.id.normal:
			Intent normal = new Intent(this,GameAction.class);
			normal.putExtra("SPEED", "normal");
			startActivity(normal);
			this.finish();
			break;
		case R.id.hard:
			Intent hard = new Intent(this,GameAction.class);
			hard.putExtra("SPEED", "hard");
			startActivity(hard);
			this.finish();
			break;
		case R.id.cancel:
			this.finish();
			break;
		}
		
	}
}
