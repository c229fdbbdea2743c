/*
 * Callers build it with the consumer keys, set a listener, and either post at once with
 * updateStatus when hasAccessToken is true or run authorize first. Sign-in moves between threads
 * in a fixed order: a worker fetches the request token, the UI thread shows the web dialog,
 * another worker trades the verifier, and the listener hears back on the UI thread. The token pair
 * in the preferences file outlives the object; message is only a slot that callers set and read.
 */
package com.evtevio.funworls.Twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs in to Twitter with OAuth through twitter4j and posts statuses. The access token is kept in
 * the app's SharedPreferences. Network calls of the sign-in run off the UI thread; the listener is
 * called on the UI thread.
 */
public class TwitterApp {

	/**
	 * onComplete receives the signed-in screen name, and onError receives the exception message,
	 * or the text "null" when there is none.
	 */
	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	private static final String CALLBACK_URL = "funworls://twitter";
	private static final String PREFERENCES = "twitter";
	private static final String TOKEN = "access_token";
	private static final String TOKEN_SECRET = "access_token_secret";

	private Activity activity;
	private Twitter twitter;
	private SharedPreferences preferences;
	private TwDialogListener listener;
	private String message;

	public TwitterApp(Activity activity, String consumerKey, String consumerSecret) {
		this.activity = activity;
		preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecret);
		// A stored token means an earlier sign-in, so requests are signed with it without calling
		// authorize again.
		if (hasAccessToken()) {
			twitter.setOAuthAccessToken(new AccessToken(preferences.getString(TOKEN, null),
					preferences.getString(TOKEN_SECRET, null)));
		}
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		// Only the token key is checked; the secret is always written and removed together with
		// it.
		return preferences.getString(TOKEN, null) != null;
	}

	public void resetAccessToken() {
		preferences.edit().remove(TOKEN).remove(TOKEN_SECRET).commit();
		// Clearing the live client as well stops later updateStatus calls from using the old
		// sign-in.
		twitter.setOAuthAccessToken(null);
	}

	public void setMESSAGE(String message) {
		this.message = message;
	}

	public String getMESSAGE() {
		return message;
	}

	public void updateStatus(String status) throws Exception {
		twitter.updateStatus(status);
	}

	/**
	 * Gets a request token, then shows Twitter's authorization page in a dialog. When the page
	 * goes to the callback URL, its oauth_verifier is traded for the access token, which is
	 * stored before the listener's onComplete runs.
	 */
	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					// The callback URL is sent with the request so the authorization page later
					// redirects to it, which the dialog's web client watches for.
					final RequestToken requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showAuthorizationDialog(requestToken);
						}
					});
				} catch (Exception e) {
					postError(e);
				}
			}
		}.start();
	}

	private void showAuthorizationDialog(final RequestToken requestToken) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other page, including the login form itself, loads normally inside the web
				// view.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				dialog.dismiss();
				getAccessToken(requestToken, Uri.parse(url).getQueryParameter("oauth_verifier"));
				return true;
			}
		});
		webView.loadUrl(requestToken.getAuthorizationURL());
		dialog.setContentView(webView);
		dialog.show();
	}

	private void getAccessToken(final RequestToken requestToken, final String verifier) {
		new Thread() {
			@Override
			public void run() {
				try {
					final AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					// commit writes synchronously on this worker thread, so the token is stored
					// before onComplete runs.
					preferences.edit().putString(TOKEN, accessToken.getToken())
							.putString(TOKEN_SECRET, accessToken.getTokenSecret()).commit();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							listener.onComplete(accessToken.getScreenName());
						}
					});
				} catch (Exception e) {
					postError(e);
				}
			}
		}.start();
	}

	private void postError(final Exception e) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				listener.onError(String.valueOf(e.getMessage()));
			}
		});
	}
}
