package com.eltavan.jni;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game engine libReadyAction.so, which can't be had here: a Robolectric
 * shadow of Natives (registered in robolectric.properties) that only reports, under the tag
 * "Engine", each native call that the app makes. It plays no game and draws nothing.
 */
@Implements(Natives.class)
public class ShadowNatives {
	public static final String TAG = "Engine";

	@Implementation
	protected static void onHotDogStart(int w, int h) {
		Log.i(TAG, "Start " + w + " " + h);
	}

	@Implementation
	protected static void onHotDogPause() {
		Log.i(TAG, "Pause");
	}

	@Implementation
	protected static void onHotDogTouchEvent(int type, int pos, float x, float y) {
		Log.i(TAG, "Touch " + type + " " + pos + " " + x + " " + y);
	}

	@Implementation
	protected static void onHotDogSensorEvent(float ax, float ay, float az) {
		Log.i(TAG, "Sensor " + ax + " " + ay + " " + az);
	}

	@Implementation
	protected static void onHotDogBack() {
		Log.i(TAG, "Back");
	}

	@Implementation
	protected static void onHotDogGLDrawInit() {
		Log.i(TAG, "GLDrawInit");
	}

	@Implementation
	protected static void onHotDogGLDrawFrame() {
		Log.i(TAG, "GLDrawFrame");
	}
}
