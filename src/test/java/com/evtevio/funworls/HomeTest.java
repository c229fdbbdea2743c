/*
 * Robolectric tests of the home screen: the start screen and the menu wiring, where each menu
 * button leads, the records and word list surviving a second start, and the update prompt. The
 * prompt depends on a store page the tests hand to Home through its url field. Home compares the
 * installed versionName with the page's softwareVersion entry part by part and offers the update
 * when the page's version is higher.
 */
package com.evtevio.funworls;

import static com.evtevio.funworls.Screens.click;
import static com.evtevio.funworls.Screens.startHome;
import static com.evtevio.funworls.Screens.startNext;
import static com.evtevio.funworls.Screens.storePage;
import static com.evtevio.funworls.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtevio.funworls.dao.WordsDAO;
import com.google.ads.AdView;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.ui.Dashboard;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static final int[] BUTTONS = { R.id.newGame, R.id.records, R.id.friends, R.id.estimate,
			R.id.openFeint, R.id.info };

	@Test
	public void startShowsStartScreenThenWiresTheMenu() throws Exception {
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class);
		// The url field is set before setup so the check made during startup already reads the
		// given page.
		Screens.set(controller.get(), "url", Screens.STORE_PAGE);
		Home home = controller.setup().get();
		View main = home.findViewById(R.id.mainBgr);
		assertEquals(R.drawable.startbgr, shadowOf(main.getBackground()).getCreatedFromResId());
		// At first the start background shows and the menu has no listeners, and the newGame
		// listener marks the end of startup.
		assertFalse(home.findViewById(R.id.newGame).hasOnClickListeners());

		waitFor(() -> home.findViewById(R.id.newGame).hasOnClickListeners());
		assertEquals(R.drawable.mainbgr, shadowOf(main.getBackground()).getCreatedFromResId());
		for (int id : BUTTONS) {
			assertTrue(home.findViewById(id).hasOnClickListeners());
		}
		assertTrue(((ViewGroup) home.findViewById(R.id.adMobBanner)).getChildAt(0) instanceof AdView);
		// Startup leaves both the copied wordlist.db and the words database on disk.
		assertTrue(home.getDatabasePath("wordlist.db").exists());
		assertTrue(home.getDatabasePath("words").exists());
	}

	@Test
	public void infoOpensTheRules() throws Exception {
		Home home = startHome();
		click(home, R.id.info);
		Info info = startNext(home, Info.class).get();
		TextView text = Screens.find(info.getWindow().getDecorView(), TextView.class);
		assertEquals(info.getString(R.string.info_text), text.getText().toString());
	}

	@Test
	public void estimateOpensTheStore() throws Exception {
		Home home = startHome();
		click(home, R.id.estimate);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.evtevio.funworls", intent.getDataString());
	}

	@Test
	public void friendsMenuSendsTheGameByEmail() throws Exception {
		Home home = startHome();
		click(home, R.id.friends);
		// Friends opens a menu, and its email item starts a chooser wrapping an ACTION_SEND with
		// the game text.
		assertTrue(shadowOf(home).clickMenuItem(R.id.email));
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("FunWords - новинка"));
	}

	@Test
	public void openFeintLogsInAndOpensTheDashboard() throws Exception {
		Home home = startHome();
		click(home, R.id.openFeint);
		assertTrue(OpenFeint.isUserLoggedIn());
		assertTrue(Dashboard.isOpened());
	}

	@Test
	public void secondStartKeepsTheRecords() throws Exception {
		startHome();
		// A record saved between two starts must survive the second start, and the word list must
		// still answer.
		WordsDAO.saveRecord(42);
		startHome();
		Cursor records = WordsDAO.getRecordsList();
		assertTrue(records.moveToFirst());
		assertEquals(42, records.getInt(0));
		assertTrue(WordsDAO.compareWord("слово"));
	}

	@Test
	public void failedSaveEndsItsTransaction() throws Exception {
		startHome();
		Field field = WordsDAO.class.getDeclaredField("db");
		field.setAccessible(true);
		SQLiteDatabase db = (SQLiteDatabase) field.get(null);
		// Dropping the records table makes the save fail, and the transaction it opened must still
		// be ended afterwards.
		db.execSQL("drop table records");
		WordsDAO.saveRecord(42);
		assertFalse(db.inTransaction());
	}

	@Test
	public void newerStoreVersionOffersTheUpdate() throws Exception {
		Home home = startHome();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Доступна новая версия,хотите обновить текущую версию?",
				shadowOf(dialog).getMessage().toString());
		// The page at STORE_PAGE leads to the prompt, and its positive button opens the market
		// page.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.evtevio.funworls",
				shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void versionsCompareNumberByNumber() throws Exception {
		// 1.10 is newer than 1.9 only when compared number by number (10 > 9) rather than as text,
		// and 1.0.1 is newer than 1.0 because of its extra part.
		for (String[] versions : new String[][] { { "1.9", "1.10" }, { "1.0", "1.0.1" } }) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.getInternalMutablePackageInfo("com.evtevio.funworls").versionName = versions[0];
			ShadowAlertDialog.reset();
			startHome(storePage("<dd itemprop=\"softwareVersion\">" + versions[1] + "</dd>"));
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		}
	}

	@Test
	public void sameVersionOrNoVersionOffersNothing() throws Exception {
		// The same version, an entry without the softwareVersion attribute and a non-numeric
		// version must each leave no prompt.
		for (String html : new String[] { "<dd itemprop=\"softwareVersion\">1.0</dd>", "<dd>1.1</dd>",
				"<dd itemprop=\"softwareVersion\">Varies with device</dd>" }) {
			startHome(storePage(html));
			// No event marks the end of the check, so the test waits a fixed 1.5 s before looking.
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(html, ShadowAlertDialog.getLatestAlertDialog());
		}
	}
}
