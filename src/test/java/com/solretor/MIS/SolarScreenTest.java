/*
 * Checks SolarScreen by driving it through Robolectric's shadow sensor manager, main looper clock
 * and vibrator, and by sampling pixels of the bitmaps in its image views. start adds the light
 * sensor only when asked, read hands one lux value to every registered listener, and idle moves
 * the looper clock so delayed redraws run. shownLevel, litBars and labelReads turn the scroller
 * and charging bitmaps back into a level, a bar count and a label, so the assertions are about
 * drawn output. Timing rules are tested by spacing reads with idle.
 */
package com.solretor.MIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystem;

/** What SolarScreen shows and does, read off the bitmaps it draws (480 px wide, so at scale 1). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solretor.MIS", qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SolarScreenTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	/**
	 * A fresh light sensor per test; it reaches the sensor manager only through addSensor, and its
	 * maximum range can be changed mid-test.
	 */
	private final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
	private SolarScreen screen;

	private SolarScreen start(boolean withLightSensor) {
		if (withLightSensor) {
			// Added before the activity is built, so the screen can find it while starting.
			shadowOf(sensors).addSensor(light);
		}
		screen = Robolectric.buildActivity(SolarScreen.class).setup().get();
		return screen;
	}

	private void read(float lux) {
		// The timestamp stays 1, so the 100 ms spacing the tests rely on follows the looper clock
		// moved by idle, not this value.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(light).setValues(new float[] {lux}).setTimestamp(1).build());
	}

	private static void idle(long ms) {
		// Moves the paused main looper's clock by ms and runs each task that falls due on the way,
		// which is what advances the scroller and the blinking.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Reads lux, lets the scroller settle and returns the level it shows. */
	private int levelFor(float lux) {
		read(lux);
		// 600 ms is the span scrollerSteps samples over, long enough for the steps seen there to
		// finish.
		idle(600);
		return shownLevel();
	}

	private Bitmap shown(int id) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
	}

	/** The highest lit scroller segment; segments above the level are dimmed. */
	private int shownLevel() {
		Bitmap scroller = shown(R.id.ivSolarScroller);
		int level = -1;
		for (int segment = 0; segment <= 9; segment++) {
			// Segment i is sampled at x = 18 + 27·i, y = 23, so segment 0 at x 18 and segment 9 at
			// x 261; only full alpha counts as lit, the last lit one wins and -1 means none.
			if (Color.alpha(scroller.getPixel(18 + 27 * segment, 23)) == 255) {
				level = segment;
			}
		}
		return level;
	}

	/** How many of the charging indicator's four bars are lit. */
	private int litBars() {
		Bitmap charging = shown(R.id.ivSolarCharging);
		int lit = 0;
		for (int bar = 0; bar <= 3; bar++) {
			// Bar b is sampled 13 px in from the right edge at y = 12 + (3 − b)·9, so bar 0 sits
			// lowest at y 39 and bar 3 highest at y 12.
			if (Color.alpha(charging.getPixel(charging.getWidth() - 13, 12 + (3 - bar) * 9)) == 255) {
				lit++;
			}
		}
		return lit;
	}

	/** Whether the scroller's label, right of its segments, inks the same pixels as the given text. */
	private boolean labelReads(String text) {
		Bitmap scroller = shown(R.id.ivSolarScroller);
		Bitmap expected = Bitmap.createBitmap(scroller.getWidth(), scroller.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#C1C1C1"));
		paint.setTextSize(24);
		paint.setTextAlign(Paint.Align.RIGHT);
		// Right-aligned, so the text ends at x 411 whatever its length, with its baseline at y 34.
		new Canvas(expected).drawText(text, 411, 34, paint);
		// Only whether a pixel has any ink is compared, not its colour, over the full height from
		// x 300 rightwards; one stray or missing edge pixel makes it false.
		for (int x = 300; x < scroller.getWidth(); x++) {
			for (int y = 0; y < scroller.getHeight(); y++) {
				if ((Color.alpha(scroller.getPixel(x, y)) > 0) != (Color.alpha(expected.getPixel(x, y)) > 0)) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean vibrating() {
		return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	@Test
	public void startDrawsLevelZeroFullScreenAndCountsStarts() {
		// The manifest's launcher must be SolarScreen, the same lookup StartApp relies on.
		assertEquals(SolarScreen.class.getName(), context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
		// Moves the clock on first, so the start second saved below is not 0, the default getInt
		// returns for a missing key, and the later check means something.
		idle(5000);
		start(false);
		assertTrue(screen.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// FLAG_FULLSCREEN is one bit of the flags mask, so it is tested with & rather than
		// equality.
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(0, shownLevel());
		assertTrue(labelReads("0.0 V"));
		assertEquals(0, litBars());
		Bitmap panel = shown(R.id.ivSolarPanel);
		// Three panel pixels pin the drawing: one fully opaque, one at least partly visible, one
		// fully transparent.
		assertEquals(255, Color.alpha(panel.getPixel(25, 51)));
		assertTrue(Color.alpha(panel.getPixel(25, 11)) > 0);
		assertEquals(0, Color.alpha(panel.getPixel(15, 15)));

		// "app_prefs" is a separate file from the default preferences that hold the settings and
		// rating flags.
		SharedPreferences prefs = context.getSharedPreferences("app_prefs", 0);
		assertEquals(1, prefs.getInt("appStartCounter", 0));
		int first = prefs.getInt("appStartFirst", 0);
		assertEquals(ShadowSystem.currentTimeMillis() / 1000, first);
		// Five more seconds, so a second start would save a different second if it rewrote
		// appStartFirst; it may only raise the counter.
		idle(5000);
		start(false);
		assertEquals(2, prefs.getInt("appStartCounter", 0));
		assertEquals(first, prefs.getInt("appStartFirst", 0));
		// Without a light sensor no reading reaches the screen.
		read(3000);
		idle(600);
		assertEquals(0, shownLevel());
	}

	@Test
	public void lightReadingSetsLevelAndVoltage() {
		start(true);
		// 3000 lux lies in level 8 of the fallback range, between 2600 and 10239, and the label
		// then reads 3.2 V.
		assertEquals(8, levelFor(3000));
		assertTrue(labelReads("3.2 V"));
	}

	@Test
	public void levelThresholdsFollowTheSensorRange() {
		start(true);
		// Fallback range 0x2800: the thresholds are the constants themselves.
		assertEquals(0, levelFor(39));
		assertEquals(1, levelFor(40));
		assertEquals(7, levelFor(2599));
		assertEquals(8, levelFor(2600));
		assertEquals(8, levelFor(10239));
		assertEquals(9, levelFor(10240));
		// A sensor's own range of 1024 scales them down tenfold.
		shadowOf(light).setMaximumRange(1024);
		// The new range is handed to the screen through onAccuracyChanged before the next reading.
		screen.onAccuracyChanged(light, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
		// Tenfold lower: 4, 260 and 1024 are the fallback 40, 2600 and 10240 divided by ten.
		assertEquals(0, levelFor(3));
		assertEquals(1, levelFor(4));
		assertEquals(8, levelFor(260));
		assertEquals(9, levelFor(1024));
		// A range below 100 falls back to 0x2800 again.
		shadowOf(light).setMaximumRange(50);
		screen.onAccuracyChanged(light, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
		// 1280 is below 2600, so level 7 shows the fallback thresholds are back.
		assertEquals(7, levelFor(1280));
	}

	@Test
	public void readingsOnlyCountWhenTheirWholeNumberChangesAndAt100msApart() {
		start(true);
		assertEquals(8, levelFor(3000));
		// With range 1024, 3000 would be level 9, but the whole number has not changed.
		shadowOf(light).setMaximumRange(1024);
		screen.onAccuracyChanged(light, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
		assertEquals(8, levelFor(3000.6f));
		// 3001 is a new whole number, so it is judged under range 1024, where 1024 and up is level
		// 9.
		assertEquals(9, levelFor(3001));

		// 3000 comes 50 ms after 50 and is dropped.
		read(50);
		idle(50);
		assertEquals(5, levelFor(3000));
		// A dropped reading does not move the next slot: 3000 again 100 ms after 50 counts.
		read(50);
		idle(50);
		read(3000);
		idle(50);
		assertEquals(9, levelFor(3000));
	}

	/** The values shown over the given samples, ms apart, each listed once per change. */
	private static List<Integer> changes(IntSupplier shown, int samples, long ms) {
		List<Integer> values = new ArrayList<>();
		for (int sample = 0; sample < samples; sample++) {
			// The supplier is read twice when a value changes; equal samples in a row collapse
			// into one entry, so the list is the sequence of distinct values shown.
			if (values.isEmpty() || values.get(values.size() - 1) != shown.getAsInt()) {
				values.add(shown.getAsInt());
			}
			idle(ms);
		}
		return values;
	}

	private List<Integer> scrollerSteps(float lux) {
		read(lux);
		// Runs only what is already due without moving the clock, so the first sample still shows
		// the level from before the reading.
		ShadowLooper.idleMainLooper();
		return changes(this::shownLevel, 12, 50);
	}

	@Test
	public void scrollerCountsUpAndDownOneLevelAStep() {
		start(true);
		assertEquals(2, levelFor(100));
		// From 2, a reading of 350 lux ends at 5 through 3 and 4; the drop from 7 to 3 likewise
		// passes every level between.
		assertEquals(Arrays.asList(2, 3, 4, 5), scrollerSteps(350));
		assertEquals(7, levelFor(1500));
		assertEquals(Arrays.asList(7, 6, 5, 4, 3), scrollerSteps(200));
	}

	@Test
	public void chargingBlinksAndVibratesOnARiseFromLevelFour() {
		start(true);
		// Rising from level 0 to 8 vibrates at once, before any idling.
		read(3000);
		assertTrue(vibrating());
		// Sampled every 100 ms for 4 s: the bars fill one at a time, then start over empty, and
		// the vibration has ended by then.
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 0), changes(this::litBars, 40, 100).subList(0, 6));
		assertFalse(vibrating());
		// No vibration without a rise: the same whole number, the same level, then a lower one.
		read(3000.5f);
		assertFalse(vibrating());
		// Each idle(100) keeps the next reading clear of the 100 ms rule, so only its whole number
		// and level decide; 5000 stays in level 8, 1000 is lower.
		idle(100);
		read(5000);
		assertFalse(vibrating());
		idle(100);
		read(1000);
		assertFalse(vibrating());
		idle(100);
		// Below level 4 the indicator stops with no bar lit.
		levelFor(100);
		// After the drop to level 2 at 100 lux, 1.2 s more lets the blinking stop before the bars
		// are checked.
		idle(1200);
		assertEquals(0, litBars());
	}

	@Test
	public void pauseStopsReadingsAndBlinkingUntilResumed() {
		shadowOf(sensors).addSensor(light);
		// Its own controller instead of start, so the same activity can be paused and resumed.
		ActivityController<SolarScreen> controller = Robolectric.buildActivity(SolarScreen.class).setup();
		screen = controller.get();
		read(3000);
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(screen));
		// For 1.2 s after pausing no bar lights, so the blinking set off by 3000 lux does not run
		// while paused.
		assertEquals(Arrays.asList(0), changes(this::litBars, 12, 100));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(screen));
		// After resume the blinking goes on to 1 and 2 bars with no new reading.
		assertEquals(Arrays.asList(1, 2), changes(this::litBars, 12, 100));
	}

	@Test
	public void noVibrationWhenTurnedOffInSettings() {
		// commit writes synchronously, so the setting is in place before the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("settings_general_vibrate", false).commit();
		start(true);
		read(3000);
		assertFalse(vibrating());
	}

	@Test
	public void interstitialIsShownOnceReceived() {
		start(false);
		// The loaded ad arrives through a main looper post, so this run delivers it and the screen
		// logs "oshow".
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowLog.getLogsForTag("ads--").stream().anyMatch(log -> log.msg.equals("oshow")));
	}

	@Test
	public void noInterstitialWhenDestroyedBeforeItArrives() {
		ActivityController<SolarScreen> controller = Robolectric.buildActivity(SolarScreen.class).create();
		// Destroyed before the looper runs, so nothing is logged under "ads--".
		controller.destroy();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowLog.getLogsForTag("ads--").isEmpty());
	}

	@Test
	public void backBeforeRatingOpensExitActivity() {
		start(false);
		// With neither rating flag saved, back hands over to ExitActivity and finishes.
		screen.onBackPressed();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ExitActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backAfterRatingAsksBeforeExiting() {
		// Pref_NeverRate alone is enough to skip ExitActivity, so back shows the exit dialog
		// instead.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(ExitActivity.Pref_NeverRate, true).commit();
		start(false);
		screen.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(dialog).getTitle().toString());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The neutral button opens SolarScreen's own MoreApps_URL as a VIEW intent.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(SolarScreen.MoreApps_URL, store.getDataString());

		screen.onBackPressed();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the dialog and leaves the activity running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(screen.isFinishing());
	}
}
