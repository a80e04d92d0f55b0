/*
 * Robolectric tests of the launcher activity, found through the package's launch intent. With
 * window focus it hides splash_rushhour and shows splash_bigtad after 2 seconds, then opens
 * RushHourMenu and finishes after 2 more. Without focus it only finishes.
 */
package com.valnevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valnevel.setup.RushHourMenu;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RushHourTest {

	/* Starts the launcher activity the way the manifest names it. */
	@SuppressWarnings("unchecked")
	private ActivityController<Activity> launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.valnevel");
		// The class comes from the manifest's launcher entry, so the tests follow whichever
		// activity is declared there.
		Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	@Test
	public void splashShowsTadThenOpensMenu() throws Exception {
		ActivityController<Activity> controller = launch();
		Activity splash = controller.get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_rushhour).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.splash_bigtad).getVisibility());
		// The timed steps that follow depend on this focus; the no-focus test shows the other
		// path.
		controller.windowFocusChanged(true);

		// idleFor advances the main looper's clock and runs the messages that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, splash.findViewById(R.id.splash_rushhour).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_bigtad).getVisibility());
		assertFalse(splash.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(RushHourMenu.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWithoutFocusJustCloses() throws Exception {
		Activity splash = launch().get();
		// The same 4 seconds pass with no focus: the activity finishes and no activity is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
