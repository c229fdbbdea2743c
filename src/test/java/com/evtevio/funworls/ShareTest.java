/*
 * Robolectric tests of sharing the game or a score on Twitter and on Facebook, from the home menu
 * and from the end-of-game screen. Twitter calls go to a TwitterServer started once for the class,
 * whose posted statuses are cleared before each test. Facebook posts are read back through
 * Facebook.getWall. Without a network, both menu items show a toast and send nothing.
 */
package com.evtevio.funworls;

import static com.evtevio.funworls.Screens.click;
import static com.evtevio.funworls.Screens.startHome;
import static com.evtevio.funworls.Screens.startNext;
import static com.evtevio.funworls.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.evtevio.funworls.dao.WordsDAO;
import com.facebook.android.Facebook;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * It is kept static so the server starts once and serves every test, and only its statuses
	 * list is reset.
	 */
	private static TwitterServer twitter;

	private static final String GAME_TEXT = "FunWords - новинка среди интеллектуальных игр. "
			+ "Стоит попробовать каждому, проверьте свой словарный запас и скорость своего мышления!";

	@Before
	public void startTwitter() throws Exception {
		if (twitter == null) {
			twitter = TwitterServer.start();
		}
		twitter.statuses.clear();
	}

	/** Approves the sign-in on the page the dialog shows, as the user would, and waits for a toast. */
	private static void approveTwitterSignIn() throws Exception {
		ShadowToast.reset();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView page = Screens.find(dialog.getWindow().getDecorView(), WebView.class);
		// The authorization URL is opened without following redirects, so the test receives the
		// callback redirect that the approval sends.
		HttpURLConnection approval = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		approval.setInstanceFollowRedirects(false);
		assertEquals(302, approval.getResponseCode());
		// Handing the Location URL to the web client acts as the browser would, and it returns
		// true for the callback and starts the token exchange.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, approval.getHeaderField("Location")));
		// The toast shows that posting, which runs after sign-in on other threads, has finished.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	private static EndOfGameActivity endOfGame(int points) {
		WordsDAO.createDB(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndOfGameActivity.class)
				.putExtra("TITLE", "Вы набрали " + points + " баллов").putExtra("POINTS", points);
		return Robolectric.buildActivity(EndOfGameActivity.class, intent).setup().get();
	}

	private static void postOnFacebook(Intent request) throws Exception {
		FacebookAction action = Robolectric.buildActivity(FacebookAction.class, request).setup().get();
		// FacebookAction finishes itself once the post is done, which is the signal to check the
		// toast and the wall.
		waitFor(action::isFinishing);
		assertEquals("Текст был успешно отправлен", ShadowToast.getTextOfLatestToast());
		assertTrue(Facebook.getWall().contains(request.getStringExtra("DESCRIPTION")));
	}

	@Test
	public void homeSharesTheGameOnTwitter() throws Exception {
		Home home = startHome();
		click(home, R.id.friends);
		shadowOf(home).clickMenuItem(R.id.menuTwitter);
		approveTwitterSignIn();
		assertEquals("Текст был успешно отправлен", ShadowToast.getTextOfLatestToast());
		assertEquals(GAME_TEXT, twitter.statuses.get(0));
	}

	@Test
	public void endOfGameSharesTheScoreOnTwitterOnce() throws Exception {
		EndOfGameActivity end = endOfGame(17);
		click(end, R.id.twitter);
		approveTwitterSignIn();
		assertEquals("Я набрал в Fun Words 17 баллов", twitter.statuses.get(0));

		click(end, R.id.twitter);
		// A second sign-in and post of the same text is refused as a duplicate, so the server
		// keeps one status.
		approveTwitterSignIn();
		assertEquals("Текст не был отправлен, повторение содержимого", ShadowToast.getTextOfLatestToast());
		assertEquals(1, twitter.statuses.size());
	}

	@Test
	public void homeSharesTheGameOnFacebook() throws Exception {
		Home home = startHome();
		click(home, R.id.friends);
		shadowOf(home).clickMenuItem(R.id.menuFacebook);
		Intent request = shadowOf(home).getNextStartedActivity();
		// The Facebook description puts a newline ahead of the game text.
		assertTrue(request.getStringExtra("DESCRIPTION").startsWith("\nFunWords - новинка"));
		postOnFacebook(request);
	}

	@Test
	public void endOfGameSharesTheScoreOnFacebook() throws Exception {
		EndOfGameActivity end = endOfGame(23);
		click(end, R.id.facebook);
		Intent request = shadowOf(end).getNextStartedActivity();
		assertEquals("\nЯ набрал в Fun Words 23 баллов", request.getStringExtra("DESCRIPTION"));
		postOnFacebook(request);
	}

	@Test
	public void withoutNetworkNothingIsShared() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, both menu items toast at once and do nothing else.
		shadowOf(network).setActiveNetworkInfo(null);
		Home home = startHome();
		for (int item : new int[] { R.id.menuTwitter, R.id.menuFacebook }) {
			ShadowToast.reset();
			shadowOf(home).clickMenuItem(item);
			assertEquals("Нет подключения к интернету...", ShadowToast.getTextOfLatestToast());
		}
		// The pause lets any late background work appear before the test checks that nothing was
		// posted or started.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(twitter.statuses.isEmpty());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
