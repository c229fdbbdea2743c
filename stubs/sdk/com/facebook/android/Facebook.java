// Stand-in for Facebook's Android SDK: no server and no sign-in screen. Sign-in completes at once,
// and the wall is a list kept here; each post is answered with the new post's id.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
	}

	private static final List<String> WALL = new ArrayList<String>();

	private String accessToken;

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = "token-" + System.nanoTime();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/** Posts parameters' "message" to the wall at graphPath "me/feed" and answers {"id":...}. */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		if (!isSessionValid() || !"me/feed".equals(graphPath) || !"POST".equals(httpMethod)) {
			throw new IOException("not supported by the stand-in: " + httpMethod + " " + graphPath);
		}
		synchronized (WALL) {
			WALL.add(parameters.getString("message"));
			return "{\"id\":\"" + WALL.size() + "\"}";
		}
	}

	public static List<String> getWall() {
		synchronized (WALL) {
			return new ArrayList<String>(WALL);
		}
	}
}
