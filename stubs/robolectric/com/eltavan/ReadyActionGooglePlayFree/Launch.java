package com.eltavan.ReadyActionGooglePlayFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for the phone: opens the app as Android's launcher does, with Robolectric as the host,
 * prints the app's log (the engine stand-in's calls among it), then closes it.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		ShadowLog.stream = System.out;
		ActivityController<ReadyActionGooglePlayFree> app =
				Robolectric.buildActivity(ReadyActionGooglePlayFree.class).create().start().resume().visible();
		app.pause().stop().destroy();
	}
}
