package com.eltavan.ReadyActionGooglePlayFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.eltavan.jni.Natives;
import com.eltavan.jni.ShadowNatives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReadyActionGooglePlayFreeTest {

	static ReadyActionGooglePlayFree open() {
		// setup() runs the whole launch sequence through to a resumed, visible activity.
		return Robolectric.buildActivity(ReadyActionGooglePlayFree.class).setup().get();
	}

	// what the engine stand-in received, call by call
	static List<String> engine() {
		// ShadowNatives logs each native call under its tag, so reading back that tag gives the
		// engine's calls in the order they were made.
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowNatives.TAG))
			calls.add(item.msg);
		return calls;
	}

	// touch event with pointer ids 5, 6, ... at the given x, y pairs
	private static MotionEvent touch(int action, float... xy) {
		// Integer division pairs the values; a trailing odd value is dropped.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Ids start at 5 so that they differ from the pointer indexes 0, 1, ..., which shows
			// whether the engine receives ids or indexes.
			props[i].id = 5 + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times are 0, meta and button state are 0, precision is 1, and device,
		// edge flags, source and flags are all 0.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void startHandsTheDisplaySizeToTheEngine() {
		ReadyActionGooglePlayFree app = open();
		Display display = app.getWindowManager().getDefaultDisplay();
		assertEquals(List.of("Start " + display.getWidth() + " " + display.getHeight()), engine());
	}

	@Test
	public void android3TakesFiftyOffTheHeightAndTheTouchY() {
		// With release "3.2", a display of height h starts the engine at h - 50, and a touch at y
		// = 100 arrives as 50.0.
		ShadowBuild.setVersionRelease("3.2");
		ReadyActionGooglePlayFree app = open();
		Display display = app.getWindowManager().getDefaultDisplay();
		app.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 100));
		assertEquals(List.of("Start " + display.getWidth() + " " + (display.getHeight() - 50),
				"Touch 2 5 10.0 50.0"), engine());
	}

	@Test
	public void pauseReachesTheEngine() {
		Robolectric.buildActivity(ReadyActionGooglePlayFree.class).setup().pause();
		assertEquals("Pause", engine().get(1));
	}

	@Test
	public void touchesReachTheEngineByTypeAndPointer() {
		ReadyActionGooglePlayFree app = open();
		// Pointer index 1 shifted into the action's index bits marks the second pointer, id 6, as
		// the one that went down or up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		app.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		app.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
		app.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		app.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
		app.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
		// Engine types are 2 for down, 1 for move and 3 for up. A pointer down or up reports only
		// the pointer that changed, and a move reports every pointer.
		assertEquals(List.of("Touch 2 5 10.0 20.0", "Touch 2 6 30.0 40.0", "Touch 1 5 11.0 21.0",
				"Touch 1 6 31.0 41.0", "Touch 3 6 31.0 41.0", "Touch 3 5 12.0 22.0"),
				engine().subList(1, 7));
	}

	@Test
	public void tiltReachesTheEngineWhileTheGameRuns() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The shadow SensorManager has no accelerometer unless one is added, so it is added before
		// the activity opens.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<ReadyActionGooglePlayFree> app = Robolectric.buildActivity(ReadyActionGooglePlayFree.class).setup();
		tilt(sensors, accelerometer, 1);
		app.pause();
		tilt(sensors, accelerometer, 2);
		app.resume();
		tilt(sensors, accelerometer, 3);
		// Each axis arrives negated, so x = 1 becomes -1.0. The tilt sent while paused never
		// appears, and after resume x = 3 arrives as -3.0.
		assertEquals(List.of("Sensor -1.0 -2.0 -3.0", "Pause", "Sensor -3.0 -2.0 -3.0"), engine().subList(1, engine().size()));
	}

	private static void tilt(SensorManager sensors, Sensor accelerometer, float x) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, 2, 3}).build());
	}

	@Test
	public void backGoesToTheEngineAndTheGameStaysOpen() {
		ReadyActionGooglePlayFree app = open();
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The back key reaches the engine as one Back call, and the activity stays open.
		assertEquals("Back", engine().get(1));
		assertFalse(app.isFinishing());
	}

	@Test
	public void theEngineVibratesTheDevice() {
		ReadyActionGooglePlayFree app = open();
		// The second argument is the duration: 300 here becomes 300 ms of vibration.
		ReflectionHelpers.callStaticMethod(Natives.class, "onMediaVibrator",
				ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 300));
		assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void fullVersionOpensTheMarketAndFinishes() {
		// onLite and onPlus must both send a browser view intent for the full version's market
		// page and then finish the activity.
		for (String call : new String[] {"onLite", "onPlus"}) {
			ReadyActionGooglePlayFree app = open();
			ReflectionHelpers.callStaticMethod(Natives.class, call);
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("http://market.android.com/details?id=com.eltavan.ReadyActionGoogleKorPlus", intent.getDataString());
			assertEquals("com.android.browser.BrowserActivity", intent.getComponent().getClassName());
			assertTrue(app.isFinishing());
		}
	}

	@Test
	public void languageIsOneForKoreanOnly() {
		open();
		// The locale is changed after opening, so onLanguage reads the default locale on each
		// call: Korea gives 1, France gives 0.
		Locale.setDefault(Locale.KOREA);
		assertEquals(1, (int) ReflectionHelpers.callStaticMethod(Natives.class, "onLanguage"));
		Locale.setDefault(Locale.FRANCE);
		assertEquals(0, (int) ReflectionHelpers.callStaticMethod(Natives.class, "onLanguage"));
	}
}
