package com.eltavan.ReadyActionGooglePlayFree;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.eltavan.jni.Natives;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's screen: a GLSurfaceView that is its own renderer and hands GL's callbacks to the
 * native engine, which does the drawing.
 */
public class HotDogGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

	public HotDogGLSurfaceView(Context context) {
		super(context);
		setRenderer(this);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Natives.onHotDogGLDrawInit();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		Natives.onHotDogGLDrawFrame();
	}
}
