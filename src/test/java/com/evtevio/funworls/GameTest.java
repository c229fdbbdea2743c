/*
 * Robolectric tests that drive the game screen through its views. Each test creates the word
 * database, starts GameAction with a SPEED extra and pauses the game's timer, so letters arrive
 * only when tick forces them. It then gives tapped letters faces of its choosing and checks the
 * word, score, log and row. The helpers read Game's private fields handler, thread, go and
 * lettersCount by name through Screens. Every game started through startGame is kept in games so
 * stopTimers can halt its timer after the test.
 */
package com.evtevio.funworls;

import static com.evtevio.funworls.Screens.click;
import static com.evtevio.funworls.Screens.startHome;
import static com.evtevio.funworls.Screens.startNext;
import static com.evtevio.funworls.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evtevio.funworls.dao.WordsDAO;
import com.evtevio.funworls.state.Game;
import com.openfeint.api.resource.Leaderboard;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private final List<Game> games = new ArrayList<>();

	@After
	public void stopTimers() throws InterruptedException {
		for (Game game : games) {
			game.pauseGame();
		}
	}

	private ActivityController<GameAction> startGame(String speed) {
		WordsDAO.createDB(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameAction.class).putExtra("SPEED", speed);
		ActivityController<GameAction> controller = Robolectric.buildActivity(GameAction.class, intent).setup();
		games.add(game(controller.get()));
		return controller;
	}

	/**
	 * The cast relies on the Game view being the first child of the activity's content frame.
	 */
	private static Game game(GameAction activity) {
		return (Game) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static ViewGroup row(Activity activity) {
		return activity.findViewById(R.id.lettersRow);
	}

	private static String text(GameAction activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String logLine(GameAction activity, int line) {
		ViewGroup log = activity.findViewById(R.id.attemptList);
		return ((TextView) log.getChildAt(line * 2)).getText().toString();
	}

	/** Stops the timer and delivers what it already sent. */
	private static void pause(GameAction activity) throws InterruptedException {
		game(activity).pauseGame();
		// Idling runs the messages the timer posted before it stopped, so no stray letter lands
		// later in the test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One tick of the timer's handler: a new letter, or with the pool empty the oldest dropped. */
	private static void tick(GameAction activity) throws Exception {
		((Handler) Screens.get(game(activity), "handler")).sendEmptyMessage(0);
		// Idling makes the handler act on the message before tick returns, instead of after the
		// timer's own delay.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives the row's first letters these faces and taps them, as if the draw had dealt them. */
	private static void tap(GameAction activity, String... letters) throws Exception {
		// Letters start at child 1, so three letters need at least four children, and tick draws
		// new ones until the row has them.
		while (row(activity).getChildCount() <= letters.length) {
			tick(activity);
		}
		for (int i = 0; i < letters.length; i++) {
			// Faces are overwritten after the draw so the word is fixed whatever letters were
			// dealt.
			TextView letter = (TextView) row(activity).getChildAt(i + 1);
			letter.setText(letters[i]);
			letter.performClick();
		}
	}

	private static void addWord(GameAction activity, String... letters) throws Exception {
		tap(activity, letters);
		click(activity, R.id.addWord);
		// Pausing again after the add keeps letters arriving only through tick in the steps that
		// follow.
		pause(activity);
	}

	@Test
	public void newGameOffersThreeDifficulties() throws Exception {
		Home home = startHome();
		click(home, R.id.newGame);
		// The same picker intent is reused so every speed is checked from one starting request.
		Intent picker = shadowOf(home).getNextStartedActivity();
		String[] speeds = { "easy", "normal", "hard" };
		int[] buttons = { R.id.easy, R.id.normal, R.id.hard };
		for (int i = 0; i < speeds.length; i++) {
			// A fresh dialog is built per speed because each button finishes the dialog it is on.
			MenuDialog dialog = Robolectric.buildActivity(MenuDialog.class, picker).setup().get();
			click(dialog, buttons[i]);
			Intent game = shadowOf(dialog).getNextStartedActivity();
			assertEquals(GameAction.class.getName(), game.getComponent().getClassName());
			assertEquals(speeds[i], game.getStringExtra("SPEED"));
			assertTrue(dialog.isFinishing());
		}
		MenuDialog dialog = Robolectric.buildActivity(MenuDialog.class, picker).setup().get();
		click(dialog, R.id.cancel);
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void playBuildsAndScoresWords() throws Exception {
		GameAction activity = startGame("hard").get();
		// Hard starts with child 0 plus four letters, and the wait shows the running timer adding
		// a fifth.
		assertEquals(5, row(activity).getChildCount());
		waitFor(() -> row(activity).getChildCount() == 6);
		pause(activity);

		tap(activity, "к", "о", "т", "с");
		assertEquals("котс", text(activity, R.id.wordText));
		// Removing takes the last tapped letter off the word and gives its tile, child 4, the
		// lettercirc background again.
		click(activity, R.id.removeLetter);
		assertEquals("кот", text(activity, R.id.wordText));
		assertEquals(R.drawable.lettercirc,
				shadowOf(row(activity).getChildAt(4).getBackground()).getCreatedFromResId());
		click(activity, R.id.addWord);
		pause(activity);
		// Three letters score 6 on easy, 12 on normal and 24 here on hard, so hard counts four
		// times easy.
		assertEquals("+24 Правильное слово", logLine(activity, 0));
		assertEquals("24 ", text(activity, R.id.pointsText));
		// The three used letters leave the row: six children before the add, three after.
		assertEquals(3, row(activity).getChildCount());

		addWord(activity, "к", "к");
		// An unknown two-letter word costs 6 on hard, taking the total from 24 down to 18.
		assertEquals("-6 Не правильное слово", logLine(activity, 1));
		assertEquals("18 ", text(activity, R.id.pointsText));

		// A single letter is not taken as a word: the add clears it and restores the tile's
		// lettercirc background without scoring or logging.
		tap(activity, "к");
		click(activity, R.id.addWord);
		assertEquals("", text(activity, R.id.wordText));
		assertEquals(R.drawable.lettercirc,
				shadowOf(row(activity).getChildAt(1).getBackground()).getCreatedFromResId());
		click(activity, R.id.addWord);
		assertEquals("18 ", text(activity, R.id.pointsText));
		assertEquals("", logLine(activity, 2));
	}

	@Test
	public void stopAsksBeforeEndingTheGame() throws Exception {
		ActivityController<GameAction> controller = startGame("easy");
		GameAction activity = controller.get();
		Game game = game(activity);
		// Stop sets go to false and opens the confirm popup, and No closes it and sets go back to
		// true.
		click(activity, R.id.stopGame);
		assertFalse((Boolean) Screens.get(game, "go"));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.exitConfNo).performClick();
		assertFalse(popup.isShowing());
		assertTrue((Boolean) Screens.get(game, "go"));

		// Leaving the activity pauses the game and asks the same question, and Yes then finishes
		// the activity.
		controller.pause();
		assertFalse((Boolean) Screens.get(game, "go"));
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.exitConfYes).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void turningTheScreenKeepsTheGame() throws Exception {
		ActivityController<GameAction> controller = startGame("easy");
		Game game = game(controller.get());
		View letter = row(controller.get()).getChildAt(1);
		// Recreation hands the same Game view and letter views to the new activity instead of
		// building new ones.
		controller.recreate();
		assertSame(game, game(controller.get()));
		assertSame(letter, row(controller.get()).getChildAt(1));
	}

	@Test
	public void gameEndSavesAndRanksTheScore() throws Exception {
		GameAction activity = startGame("easy").get();
		// An earlier record of 10 puts this game's 6 points second, shown as "2." in the highlight
		// color.
		WordsDAO.saveRecord(10);
		pause(activity);
		addWord(activity, "к", "о", "т");
		// With lettersCount at 0 the pool is empty, so each tick drops the oldest letter until the
		// activity finishes.
		Screens.set(game(activity), "lettersCount", 0);
		while (!activity.isFinishing()) {
			tick(activity);
		}
		EndOfGameActivity end = startNext(activity, EndOfGameActivity.class).get();
		assertEquals("Вы набрали 6 баллов", ((TextView) end.findViewById(R.id.title)).getText().toString());
		TableLayout records = end.findViewById(R.id.recordsList);
		assertEquals(2, records.getChildCount());
		TextView second = records.getChildAt(1).findViewById(R.id.countText);
		assertEquals("2.", second.getText().toString());
		assertEquals(Color.parseColor("#FFCC33"), second.getCurrentTextColor());
		assertEquals("6", ((TextView) records.getChildAt(1).findViewById(R.id.pointsText)).getText().toString());

		// The leaderboard button submits the score, which becomes that leaderboard's best.
		click(end, R.id.openFeint);
		assertEquals(Long.valueOf(6), new Leaderboard("920997").getBest());
		click(end, R.id.backBtn);
		assertTrue(end.isFinishing());
	}

	@Test
	public void recordsListsTheBestHundred() throws Exception {
		Home home = startHome();
		// Saving the 101 scores 0 to 100 and finding 100 rows, from 100 at row 0 to 1 at row 99,
		// shows that 0 falls off the list.
		for (int score = 0; score <= 100; score++) {
			WordsDAO.saveRecord(score);
		}
		click(home, R.id.records);
		Records records = startNext(home, Records.class).get();
		TableLayout list = records.findViewById(R.id.recordsList);
		assertEquals(100, list.getChildCount());
		assertEquals("1.", ((TextView) list.getChildAt(0).findViewById(R.id.countText)).getText().toString());
		assertEquals("100", ((TextView) list.getChildAt(0).findViewById(R.id.pointsText)).getText().toString());
		assertEquals("1", ((TextView) list.getChildAt(99).findViewById(R.id.pointsText)).getText().toString());
		click(records, R.id.backBtn);
		assertTrue(records.isFinishing());
	}

	@Test
	public void scoringFollowsTheDifficulty() throws Exception {
		// Each pair is a speed and the gain expected for the three-letter word.
		for (String[] speed : new String[][] { { "easy", "+6" }, { "normal", "+12" } }) {
			GameAction activity = startGame(speed[0]).get();
			pause(activity);
			addWord(activity, "к", "о", "т");
			assertEquals(speed[1] + " Правильное слово", logLine(activity, 0));
		}
	}

	@Test
	public void droppedLetterMakesTheWordIllegal() throws Exception {
		GameAction activity = startGame("easy").get();
		pause(activity);
		tap(activity, "к", "о", "т");
		// The tapped letters are children 1 to 3, and with the pool empty one tick drops child 1,
		// so the word loses a letter and the add is refused.
		Screens.set(game(activity), "lettersCount", 0);
		tick(activity);
		click(activity, R.id.addWord);
		assertEquals("", text(activity, R.id.wordText));
		assertEquals("0 ", text(activity, R.id.pointsText));
		assertEquals("", logLine(activity, 0));
	}

	@Test
	public void rowKeepsVowelsAndConsonantsBalancedAndAtMostTen() throws Exception {
		GameAction activity = startGame("easy").get();
		pause(activity);
		ViewGroup row = row(activity);
		// Four vowel faces on the four letters mean the next draw must be a consonant, checked at
		// child 5.
		for (int i = 1; i < row.getChildCount(); i++) {
			((TextView) row.getChildAt(i)).setText("оеаи".substring(i - 1, i));
		}
		tick(activity);
		assertTrue("тнсрвлкмдпзьбгчйхжшцщф".contains(((TextView) row.getChildAt(5)).getText()));

		// At ten children one more tick drops the oldest letter and shifts the rest left, so the
		// count stays ten.
		while (row.getChildCount() < 10) {
			tick(activity);
		}
		View oldest = row.getChildAt(1);
		View next = row.getChildAt(2);
		tick(activity);
		assertEquals(10, row.getChildCount());
		assertNotSame(oldest, row.getChildAt(1));
		assertSame(next, row.getChildAt(1));
	}

	@Test
	public void logScrollsUpWhenFull() throws Exception {
		GameAction activity = startGame("easy").get();
		pause(activity);
		String[] letters = { "к", "б", "д", "ж", "щ", "ф" };
		for (String letter : letters) {
			addWord(activity, letter, letter);
		}
		assertEquals("-16 Не правильное слово", logLine(activity, 0));
		assertEquals("-58 Не правильное слово", logLine(activity, 4));
	}

	@Test
	public void addingAWordKeepsOneTimer() throws Exception {
		GameAction activity = startGame("hard").get();
		Thread timer = (Thread) Screens.get(game(activity), "thread");
		tap(activity, "к", "о", "т");
		click(activity, R.id.addWord);
		// The timer thread that ran before the add has ended by the time the click returns.
		assertFalse(timer.isAlive());
	}

	@Test
	public void olderGameScreenKeepsOneTimerAndOneStopPopup() throws Exception {
		WordsDAO.createDB(RuntimeEnvironment.getApplication());
		// The same checks run on the other activity named Game, which keeps its own thread field
		// and letter row.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.evtevio.funworls.Game.class)
				.putExtra("SPEED", "hard");
		ActivityController<com.evtevio.funworls.Game> controller =
				Robolectric.buildActivity(com.evtevio.funworls.Game.class, intent).setup();
		com.evtevio.funworls.Game activity = controller.get();
		Thread timer = (Thread) Screens.get(activity, "thread");
		for (int i = 1; i <= 3; i++) {
			TextView letter = (TextView) row(activity).getChildAt(i);
			letter.setText("кот".substring(i - 1, i));
			letter.performClick();
		}
		click(activity, R.id.addWord);
		assertFalse(timer.isAlive());

		activity.onBackPressed();
		PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Pausing and resuming with the popup open closes that popup, and Yes is answered on the
		// newest one.
		controller.pause().resume();
		assertFalse(first.isShowing());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.exitConfYes).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingWithTheStopPopupOpenAsksAgain() throws Exception {
		ActivityController<GameAction> controller = startGame("easy");
		click(controller.get(), R.id.stopGame);
		PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Pausing with the popup up closes it, the resume shows a new one, and No on that one sets
		// go to true again.
		controller.pause().resume();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertFalse(first.isShowing());
		popup.getContentView().findViewById(R.id.exitConfNo).performClick();
		assertTrue((Boolean) Screens.get(game(controller.get()), "go"));
	}

	@Test
	public void afterTurningTheScreenYesFinishesTheShownGame() throws Exception {
		ActivityController<GameAction> controller = startGame("easy");
		// After two recreations, Yes must finish the screen now shown, not an earlier instance.
		controller.recreate();
		controller.recreate();
		click(controller.get(), R.id.stopGame);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.exitConfYes).performClick();
		assertTrue(controller.get().isFinishing());
	}
}
