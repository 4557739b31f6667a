/*
 * Robolectric tests that drive the app through its screens: they click settings rows, feed a
 * picked image, draw patterns and send a screen-off broadcast so MyService launches MainActivity.
 * They then check views, shared preferences, started intents, toasts and vibration. All helpers
 * share the application context and its default preferences, so lockScreen is called after a test
 * changes preferences, because the lock screen is built at that point. poll pumps the main looper
 * until a condition holds, for results such as clock text or icons that are not set when setup
 * returns.
 */
package com.CyreVan.pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.net.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * This makes up to 250 rounds of idling the main looper and sleeping 20 ms, giving a condition
	 * about 5 seconds before the final assert fails the test.
	 */
	private void poll(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private SettingsActivity settings() {
		// setup() drives the activity through create, start, resume and visible in one call.
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private <T extends Activity> T open(Activity from, int row, Class<T> type) {
		// This clicks the row on the source activity, then builds the target type from the intent
		// that click started, so the new activity gets exactly that intent.
		from.findViewById(row).performClick();
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** As on a phone: the battery's sticky broadcast, then the service shows the lock screen when the screen turns off. */
	private MainActivity lockScreen(int battery) {
		// The broadcast is sticky, so a receiver registered afterwards still receives it. With
		// scale 100 the tests expect the level itself as the percentage, so 80 shows as 80%.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, battery).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// The service is only created, not started; creating it registers its screen-off receiver.
		Robolectric.buildService(MyService.class).create();
		return Robolectric.buildActivity(MainActivity.class, screenOff()).setup().get();
	}

	/** Turns the screen off; returns what the running lock service started. */
	private Intent screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling delivers the broadcast to MyService's receiver before the started intent is read;
		// without it no activity would have been recorded yet.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private void swipeRight(Activity a) {
		// Down, move and up events are sent 10 ms apart, with x at 20, 120 and 220 and y fixed at
		// 200, which makes a 200-pixel drag to the right.
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 20 + 100 * i, 200, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a finger over the nodes, numbered 1 to 9 row by row. */
	private void draw(Activity a, String nodes) {
		View v = a.findViewById(R.id.lock_9_view);
		// Each node gets one event, plus one more: i runs to nodes.length, so the final UP repeats
		// the last node's position. For "1235" that gives DOWN on 1, MOVE on 2, 3 and 5, then UP
		// on 5. nodes must not be empty, or charAt(-1) throws.
		for (int i = 0, last = nodes.length(); i <= last; i++) {
			int n = nodes.charAt(Math.min(i, last - 1)) - '1';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The zero-based index n sits at column n % 3 and row n / 3, centred at (2c+1)/6 of
			// the view's size. Node 5 is index 4, column 1 and row 1, so it lands at half the
			// width and half the height.
			v.dispatchTouchEvent(MotionEvent.obtain(0, i, action, v.getWidth() * (n % 3 * 2 + 1) / 6f, v.getHeight() * (n / 3 * 2 + 1) / 6f, 0));
		}
	}

	/** A row of the more-apps list, once its icon has loaded. */
	private View appRow(SettingsActivity s, int i) throws InterruptedException {
		ListView list = (ListView) s.findViewById(R.id.listApps);
		// The view is requested straight from the adapter instead of from the ListView's layout,
		// then the test waits until the logo drawable is set.
		View row = list.getAdapter().getView(i, null, list);
		poll(() -> ((ImageView) row.findViewById(R.id.imgAdAppLogo)).getDrawable() != null);
		return row;
	}

	private long vibrated() {
		// This gives the milliseconds of the last vibration recorded by Robolectric's vibrator
		// shadow. The tests expect 30 after an unlock and 0 when vibrate is switched off.
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	private int imageOf(Activity a, int id) {
		// This returns the resource id the current drawable was created from, as recorded by
		// Robolectric, so it can be compared with R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void lockScreenShowsClockDateBatteryAndBackground() throws Exception {
		MainActivity a = lockScreen(80);
		poll(() -> a.txtTime.length() > 0);
		// With default settings the time is HH:MM-shaped and the second field is a space and one
		// or two digits. Compare settingsRowsChangeTheLockScreen, where the format flag is off.
		assertTrue((a.txtTime.getText() + "/" + a.txtTimeAm.getText()).matches("\\d\\d:\\d\\d/ \\d\\d?"));
		assertTrue(a.txtDate.getText().toString().matches("\\w+day, \\w{3} \\d\\d?"));
		assertEquals(View.VISIBLE, a.txtDate.getVisibility());
		assertEquals("80%", a.txtBattry.getText().toString());
		assertEquals(R.drawable.b_1, imageOf(a, R.id.imgBattery));
		assertEquals(R.drawable.bg_38, shadowOf(a.findViewById(R.id.relativeLayout).getBackground()).getCreatedFromResId());
		assertTrue(a.imgSlide.getBackground() instanceof AnimationDrawable);
		// Preferences are empty here, so the test expects the pattern view to stay hidden.
		assertEquals(View.GONE, a.findViewById(R.id.lock_9_view).getVisibility());
	}

	@Test
	public void swipeRightUnlocksAndVibrates() throws Exception {
		MainActivity a = lockScreen(50);
		swipeRight(a);
		assertEquals(0, a.page.getDisplayedChild());
		assertTrue(a.isFinishing());
		assertEquals(30, vibrated());
		// onDestroy is called by hand so the test can see myThread stop.
		a.onDestroy();
		poll(() -> !a.myThread.isAlive());
	}

	@Test
	public void onlyTheSavedPatternUnlocks() {
		// SAVED_PATTERN holds node digits in drawing order, and CHK_ENABLE_P = 1 switches the
		// pattern on, so the swipe alone is expected not to unlock.
		prefs.edit().putString("SAVED_PATTERN", "1235").putInt("CHK_ENABLE_P", 1).commit();
		MainActivity a = lockScreen(50);
		swipeRight(a);
		assertFalse(a.isFinishing());
		// This pattern shares the first three nodes with the saved one and must still be rejected;
		// only the exact sequence finishes the activity.
		draw(a, "1236");
		assertFalse(a.isFinishing());
		draw(a, "1235");
		assertTrue(a.isFinishing());
		assertEquals(30, vibrated());
	}

	@Test
	public void homeAndBackKeysStayOnLockScreen() {
		MainActivity a = lockScreen(50);
		for (int key : new int[] {KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BACK}) {
			// Each key gets a full down/up pair, and neither may finish the lock screen.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertFalse(a.isFinishing());
	}

	@Test
	public void settingsRowsChangeTheLockScreen() throws Exception {
		SettingsActivity s = settings();
		assertEquals(R.drawable.chek, imageOf(s, R.id.imgDate));
		// Each click flips a stored default of 1 to 0, turning date, vibrate and time format off.
		for (int row : new int[] {R.id.relDate, R.id.relVibrate, R.id.relFormat}) {
			s.findViewById(row).performClick();
		}
		assertEquals(R.drawable.unchek, imageOf(s, R.id.imgDate));

		// The changed preferences are read when this lock screen is built. Battery level 10 is
		// expected to show a different battery image than 80 did.
		MainActivity a = lockScreen(10);
		poll(() -> a.txtTime.length() > 0);
		// With the format flag at 0, the hour is 01 to 12 and the second field is AM or PM.
		assertTrue((a.txtTime.getText() + "/" + a.txtTimeAm.getText()).matches("(0\\d|1[012]):\\d\\d/ (AM|PM)"));
		assertEquals(View.GONE, a.txtDate.getVisibility());
		assertEquals(R.drawable.b_4, imageOf(a, R.id.imgBattery));
		swipeRight(a);
		assertTrue(a.isFinishing());
		// Vibrate is off, so no vibration is recorded.
		assertEquals(0, vibrated());
	}

	@Test
	public void settingsPicksBackgroundAndOpensLinks() throws Exception {
		SettingsActivity s = settings();
		s.findViewById(R.id.relBg).performClick();
		Intent pick = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 PNG is served as the picked image's content; onActivityResult re-encodes it as
		// JPEG.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri image = Uri.parse("content://media/external/images/media/1");
		shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
		// receiveResult calls onActivityResult with the pick's request code, which stores BIT_BG.
		// A lock screen built afterwards is expected to use a bitmap background instead of the
		// default resource.
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		assertTrue(lockScreen(50).findViewById(R.id.relativeLayout).getBackground() instanceof BitmapDrawable);

		s.findViewById(R.id.relMoreApps).performClick();
		assertEquals(AppUtils.MORE_APPS_LINK, shadowOf(s).getNextStartedActivity().getDataString());
	}

	@Test
	public void lockServiceFollowsTheSwitch() {
		SettingsActivity s = settings();
		assertEquals(R.drawable.unchek, imageOf(s, R.id.imgEnable));
		// The enable row defaults to 0, so this first click stores 1 and starts MyService.
		// Robolectric only records the start, so the service is then built from that intent by
		// hand.
		s.findViewById(R.id.relEnable).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
		Intent lock = screenOff();
		assertEquals(MainActivity.class.getName(), lock.getComponent().getClassName());
		// This checks the NEW_TASK flag that MyService adds when it starts the activity.
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The second click stores 0 and must stop the same service component.
		s.findViewById(R.id.relEnable).performClick();
		assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
	}

	@Test
	public void setPatternNeedsFourNodesTwice() {
		PatternActivity p = open(settings(), R.id.relSetPattern, PatternActivity.class);
		// Three nodes are rejected with a toast. Four nodes are accepted as the first draw, and a
		// different second draw gives the mismatch toast.
		draw(p, "123");
		assertEquals("Not valid. Try again..", ShadowToast.getTextOfLatestToast());
		draw(p, "1236");
		assertEquals(View.VISIBLE, p.btnRetry.getVisibility());
		draw(p, "1239");
		assertEquals("Pattern not matched. Try again.", ShadowToast.getTextOfLatestToast());
		// Retry hides its button and starts again from the first draw, so drawing 7415 twice saves
		// it and enables the pattern.
		p.btnRetry.performClick();
		assertEquals(View.GONE, p.btnRetry.getVisibility());
		draw(p, "7415");
		assertEquals("Draw pattern again to confirm", p.txtPatternTitle.getText().toString());
		draw(p, "7415");
		assertEquals("Pattern Set Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("7415", prefs.getString("SAVED_PATTERN", null));
		assertEquals(1, prefs.getInt("CHK_ENABLE_P", 0));
		assertTrue(p.isFinishing());
	}

	@Test
	public void patternSwitchNeedsASavedPattern() {
		PatternActivity p = open(settings(), R.id.relSetPattern, PatternActivity.class);
		// With no SAVED_PATTERN the switch refuses with a toast and leaves CHK_ENABLE_P at 0. Once
		// a pattern exists, each click flips it.
		p.relEnabled.performClick();
		assertEquals("Set Pattern to Active!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, prefs.getInt("CHK_ENABLE_P", 0));
		prefs.edit().putString("SAVED_PATTERN", "7415").commit();
		p.relEnabled.performClick();
		assertEquals(1, prefs.getInt("CHK_ENABLE_P", 0));
		assertEquals(R.drawable.chek, imageOf(p, R.id.btnPEnaOnOff));
		p.relEnabled.performClick();
		assertEquals(0, prefs.getInt("CHK_ENABLE_P", 0));
		assertEquals(R.drawable.unchek, imageOf(p, R.id.btnPEnaOnOff));
	}

	@Test
	public void bannerShowsOnlyOnline() {
		SettingsActivity s = settings();
		assertNotNull(SettingsActivity.interstitial);
		assertEquals(View.VISIBLE, open(s, R.id.relSetPattern, PatternActivity.class).findViewById(R.id.adView).getVisibility());
		// Robolectric reports a connected network by default; clearing it is expected to make the
		// pattern screen hide its banner.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(View.GONE, open(s, R.id.relSetPattern, PatternActivity.class).findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void moreAppsListShowsAppsWithIconsAndStoreLinks() throws Exception {
		SettingsActivity s = settings();
		// These are the expected title, package and button label for each row of the bundled list.
		// Only the row whose package equals this app's reads Rate Us.
		String[][] apps = {{"Pattern Lock Screen", "com.CyreVan.pattern", "Rate Us"}, {"Photo Lock Screen", "com.CyreVan.photolock", "Install"}};
		for (int i = 0; i < 2; i++) {
			View row = appRow(s, i);
			assertEquals(apps[i][0], text(row, R.id.txtAdAppTitle));
			assertEquals(apps[i][1], text(row, R.id.txtAdAppPackage));
			assertEquals(apps[i][2], text(row, R.id.btnAdAppInstall));
			row.findViewById(R.id.btnAdAppInstall).performClick();
			// Each button is expected to open the store page for that row's package.
			assertEquals("https://play.google.com/store/apps/details?id=" + apps[i][1], shadowOf(app).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void menuClearsImageCaches() throws Exception {
		SettingsActivity s = settings();
		appRow(s, 0);
		// Loading one icon is expected to fill both the memory cache and the disk cache directory.
		assertFalse(s.imageLoader.getMemoryCache().keys().isEmpty());
		assertTrue(s.imageLoader.getDiskCache().getDirectory().list().length > 0);
		// Each menu item clears one cache, so each assert checks only the cache its item cleared.
		shadowOf(s).getOptionsMenu().performIdentifierAction(R.id.item_clear_memory_cache, 0);
		assertTrue(s.imageLoader.getMemoryCache().keys().isEmpty());
		shadowOf(s).getOptionsMenu().performIdentifierAction(R.id.item_clear_disc_cache, 0);
		assertEquals(0, s.imageLoader.getDiskCache().getDirectory().list().length);
	}
}
