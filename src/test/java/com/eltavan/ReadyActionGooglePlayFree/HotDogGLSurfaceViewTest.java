package com.eltavan.ReadyActionGooglePlayFree;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotDogGLSurfaceViewTest {

	@Test
	public void rendererCallbacksReachTheEngine() {
		ReadyActionGooglePlayFree app = ReadyActionGooglePlayFreeTest.open();
		ViewGroup layout = (ViewGroup) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		// setRenderer stored the view itself in GLSurfaceView's private mRenderer field, so
		// reading that field gives the view acting as its own renderer.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(layout.getChildAt(0), "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
		renderer.onDrawFrame(null);
		// Entry 0 is the Start call made when the activity opens; onSurfaceChanged has an empty
		// body, so only two entries follow it.
		assertEquals(List.of("GLDrawInit", "GLDrawFrame"), ReadyActionGooglePlayFreeTest.engine().subList(1, 3));
	}
}
