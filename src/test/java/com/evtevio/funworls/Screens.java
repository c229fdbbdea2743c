/*
 * Lets the tests launch screens as the app would, wait for work on background threads, and reach
 * views and private fields. Field access goes through getDeclaredField on the owner's own class,
 * so a field declared on a superclass is not found.
 */
package com.evtevio.funworls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the tests: starting screens as the app does, and waiting on its threads. */
final class Screens {

	/**
	 * The default store page is a file relative to the working directory, given as a file URI.
	 */
	static final String STORE_PAGE = new File("stubs/store/details.html").toURI().toString();

	private Screens() {
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds with a 50 ms sleep make the 10 s limit, and the looper is idled before each
		// check so posted results get delivered.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Starts Home with its store page at storePage and waits for the start screen to pass. */
	static Home startHome(String storePage) throws Exception {
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class);
		set(controller.get(), "url", storePage);
		Home home = controller.setup().get();
		// Home wires newGame's listener only after its start screen, so that listener is the sign
		// that Home is ready.
		waitFor(() -> home.findViewById(R.id.newGame).hasOnClickListeners());
		return home;
	}

	static Home startHome() throws Exception {
		return startHome(STORE_PAGE);
	}

	/** Starts the activity that from asked for last, as Android would. */
	static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static String storePage(String html) throws IOException {
		File page = File.createTempFile("store", ".html");
		page.deleteOnExit();
		// The given html is placed inside a dl so that the dd entries the tests pass sit in a
		// definition list.
		Files.writeString(page.toPath(), "<html><body><dl>" + html + "</dl></body></html>");
		return page.toURI().toString();
	}

	static <T extends View> T find(View root, Class<T> type) {
		// The search is depth-first, root first and then children in order, and it returns null
		// when nothing matches.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Object get(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}
}
