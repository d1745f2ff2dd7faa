/*
 * Base for Robolectric tests that walk the app through its real intents. start resolves an intent
 * to an activity class through the package manager, brings that activity to the resumed state and
 * records its controller. next replays the intent a screen started, and returnTo delivers a
 * finished child's result. The host does none of these steps on its own, so every step is driven
 * explicitly, and idle advances the main looper so that posted work and animations run. tearDown
 * destroys every started activity and resets the static Util state that would otherwise carry over
 * into the next test.
 */
package jp.co.obraria.android.myphoto;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as a user does: from the launcher activity through the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Controllers in start order, which tearDown destroys one by one.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();
	/**
	 * Set by launch; subclasses use it as the app's main menu.
	 */
	protected MainMenuActivity main;

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity that the package manager resolves for the intent. */
	protected <T extends Activity> T start(Intent intent) throws Exception {
		ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
		// resolveActivity gives null when no manifest entry takes the intent, so a wrong intent
		// fails here with its description.
		assertNotNull("no activity takes " + intent, info);
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(info.activityInfo.name);
		// setup() runs create, start, post-create, resume and makes the activity visible.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** Launches the app from the launcher and waits for the first-start setup to end. */
	protected MainMenuActivity launch() throws Exception {
		return launch(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
	}

	protected MainMenuActivity launch(Intent intent) throws Exception {
		main = start(intent);
		// First-start setup runs in the background, so launch waits for both signs of its end: the
		// stored setting preference, and the closed progress dialog.
		waitUntil(() -> Util.getPrefData(main, Util.PREFNAME_SETTING, Util.PREF_INIT_SETTING) != null);
		waitForProgress();
		return main;
	}

	/** Starts the next activity that the given one started, as the host would. */
	protected <T extends Activity> T next(Activity from) throws Exception {
		// The shadow removes the intent it returns, so each started screen can be taken only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", next);
		return start(next);
	}

	/** Hands the finished child's result back to the activity that started it. */
	protected void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The child's own intent is passed as the request so the shadow can match it to the
		// parent's startActivityForResult call.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle(100);
	}

	/** Runs the main looper for the given time, letting animations finish. */
	protected void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for background threads, running what they post to the main looper. */
	protected void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms real sleep plus 20 ms of looper time, about 10 seconds. The
		// sleep lets background threads progress, and the idle runs what they posted.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(20);
		}
		// Checked once more after the loop so that running out of rounds fails the test instead of
		// returning.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Waits until the progress dialog of a background job is closed. */
	protected void waitForProgress() throws InterruptedException {
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps a view and lets its press animation end. */
	protected void tap(Activity activity, int viewId) {
		// performClick returns true only when a click listener ran, so tapping a view without one
		// fails.
		assertTrue(activity.findViewById(viewId).performClick());
		idle(1000);
	}

	/** Touches the view, which opens the options menu, and picks an item of it. */
	protected void pickMenu(Activity activity, View touched, int itemId) {
		Menu menu = openMenu(activity, touched);
		assertTrue(menu.findItem(itemId).isEnabled());
		menu.performIdentifierAction(itemId, 0);
		idle(100);
	}

	protected Menu openMenu(Activity activity, View touched) {
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_DOWN at (1, 1) with no meta state is enough for the screen to open its
		// menu.
		touched.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle(100);
		return shadowOf(activity).getOptionsMenu();
	}

	/** The text that the activity's text view with the id shows. */
	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void writePng(File file, Bitmap bitmap) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument is ignored and pixels read back exactly,
			// even from files named .jpg.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	protected static Bitmap decode(File file) throws Exception {
		try (FileInputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	protected int countSettings() {
		try (Cursor c = Util.getPhotoEditData()) {
			return c.getCount();
		}
	}

	/** The host knows every sound, so runs with sound switched on can play them. */
	@Before
	public void knowSounds() {
		// Every data source gets a 100 ms duration and no preparation delay; without info, the
		// shadow player fails on unknown sources.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
		// The static Util state lives across tests in one JVM, so the stop flag, music, database
		// and photo flag are reset here.
		Util.onStopFlag = Util.ON_STOP_FLAG_HOME;
		Util.chkStopBGM();
		Util.closeDatabase();
		Util.updatePhotoFlag = false;
	}
}
