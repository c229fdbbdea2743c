package com.evtevio.funworls;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Posts the "DESCRIPTION" extra to the user's Facebook wall through a FacebookConnector, which
 * shows the outcome and finishes this activity.
 */
public class FacebookAction extends Activity {

	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String[] PERMISSIONS = new String[] { "publish_stream" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		FacebookConnector connector = new FacebookConnector(APP_ID, this, getApplicationContext(),
				PERMISSIONS);
		connector.postMessageOnWall(getIntent().getStringExtra("DESCRIPTION"));
	}
}
