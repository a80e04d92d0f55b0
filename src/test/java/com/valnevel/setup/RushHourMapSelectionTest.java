/*
 * Exercises the bike and map chooser: each test seeds the stored cash, opens the screen with
 * window focus and lets its entry animation finish on the main looper. Two tables each show one
 * row at a time; arrows and horizontal swipes step through them with wrap-around, and images of
 * unbought items carry a buy overlay drawn into their bitmap. Buying takes cash and sets a
 * per-bike preference, while Play stores the chosen map, colour and handling values and starts the
 * game after a delay.
 */
package com.valnevel.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnevel.R;
import com.valnevel.game.RushHourGame;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RushHourMapSelectionTest {
	private SharedPreferences prefs;
	private RushHourMapSelection screen;

	@Before
	public void setUp() {
		RushHourSound.mSoundPool = null; // static: fresh per test
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("RushHour", 0);
	}

	private void open(long cash) {
		prefs.edit().putLong("cash", cash).commit();
		// Window focus starts the slide-in, which idle(1100) lets finish before the test touches
		// anything.
		screen = Robolectric.buildActivity(RushHourMapSelection.class).setup().windowFocusChanged(true).get();
		idle(1100);
	}

	private static void idle(long ms) {
		// idleFor advances the looper's clock and runs every task due by then, delayed posts
		// included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	// id of the row the table shows
	private int shown(int tableId) {
		// Fails if more than one row is visible; returns 0 when none is.
		ViewGroup table = screen.findViewById(tableId);
		int visible = 0;
		for (int i = 0; i < table.getChildCount(); i++)
			if (table.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertEquals(0, visible);
				visible = table.getChildAt(i).getId();
			}
		return visible;
	}

	// the image carries the buy overlay drawn over it
	private boolean buyOverlay(int imageId) {
		ImageView image = screen.findViewById(imageId);
		// Robolectric bitmaps record what was drawn on them in a description, and the buy
		// drawable's name appears there only when it was drawn.
		return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription().contains("drawable/buy");
	}

	// a finger swipe by dx across the table
	private void swipe(int tableId, float dx) {
		idle(1100); // touches wait for running slides
		View table = screen.findViewById(tableId);
		int[] xy = new int[2];
		table.getLocationInWindow(xy);
		// start at the table's edge, off the (clickable) image
		float x = xy[0] + (dx < 0 ? table.getWidth() - 5 : 5), y = xy[1] + table.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down, a midway move and up 50 ms apart; only x changes, so the gesture is horizontal.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	private String toastText() {
		// Toasts use a custom view, so the text comes from its toast_text field.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void j7ArrowsAndSwipesCycleBikesAndMapsBothWays() {
		open(1234);
		assertEquals(" $ 1234", ((TextView) screen.findViewById(R.id.mapscreencash)).getText().toString());
		assertEquals(R.id.bikeredlayout, shown(R.id.bikeselectionlayout));
		assertEquals(R.id.mapsmalltownlayout, shown(R.id.mapselectionlayout));

		// The left arrow steps forward through red, blue, yellow and on to white; the right arrow
		// steps back, so right from red wraps to white.
		click(R.id.bikearrowleft);
		assertEquals(R.id.bikebluelayout, shown(R.id.bikeselectionlayout));
		assertTrue(buyOverlay(R.id.bikeblue));
		click(R.id.bikearrowright);
		click(R.id.bikearrowright); // wraps to the last
		assertEquals(R.id.bikewhitelayout, shown(R.id.bikeselectionlayout));
		assertTrue(buyOverlay(R.id.bikewhite));
		swipe(R.id.bikeselectionlayout, -200); // right to left: next, wraps to the first
		assertEquals(R.id.bikeredlayout, shown(R.id.bikeselectionlayout));
		assertFalse(buyOverlay(R.id.bikered));

		swipe(R.id.mapselectionlayout, 200); // left to right: previous, wraps
		assertEquals(R.id.mapjunglelayout, shown(R.id.mapselectionlayout));
		assertTrue(buyOverlay(R.id.mapjungle));
		// Back to the small town; left then steps forward to bricks.
		swipe(R.id.mapselectionlayout, -200);
		click(R.id.maparrowleft);
		assertEquals(R.id.mapbrickslayout, shown(R.id.mapselectionlayout));
		// The bricks row's image is mapsmalltownbricks.
		assertTrue(buyOverlay(R.id.mapsmalltownbricks));
	}

	@Test
	public void j8BuyingNeedsEnoughCash() {
		// 1200 cash: blue at 1000 leaves 200, too little for yellow.
		open(1200);
		click(R.id.bikearrowleft);
		click(R.id.bikeblue); // costs 1000
		assertEquals(200, prefs.getLong("cash", -1));
		assertTrue(prefs.getBoolean("RushHourBlueBike", false));
		assertEquals(" $ 200", ((TextView) screen.findViewById(R.id.mapscreencash)).getText().toString());
		// Once bought, the overlay is gone at once.
		assertFalse(buyOverlay(R.id.bikeblue));

		click(R.id.bikearrowleft);
		click(R.id.bikeyellow); // 1000 > 200
		// Refused with a toast; cash, flag and overlay stay as they were.
		assertEquals(screen.getString(R.string.earncash), toastText());
		assertEquals(200, prefs.getLong("cash", -1));
		assertFalse(prefs.getBoolean("RushHourYellowBike", false));
		assertTrue(buyOverlay(R.id.bikeyellow));
	}

	@Test
	public void j9PlaySavesTheChoiceAndOpensTheGameUnlessLockedSkipCloses() {
		// Blue already bought and no cash, so picking it costs nothing.
		prefs.edit().putBoolean("RushHourBlueBike", true).commit();
		open(0);
		click(R.id.bikearrowleft); // bought blue bike
		assertFalse(buyOverlay(R.id.bikeblue));
		click(R.id.maparrowleft); // locked bricks
		// Play on a locked map shows a toast and stores nothing; a second later still nothing has
		// started.
		click(R.id.selectionplay);
		assertEquals(screen.getString(R.string.maplocked), toastText());
		idle(1000);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(prefs.contains("RushHourRoadMap"));

		// Right steps back to the small town, which is open.
		click(R.id.maparrowright);
		click(R.id.selectionplay);
		// The small town is stored as map 1 and the blue bike as colour 2, with its top speed 0.5
		// and acceleration 0.03.
		assertEquals(1, prefs.getInt("RushHourRoadMap", 0));
		assertEquals(2, prefs.getInt("RushHourBikeColor", 0));
		assertEquals(0.5f, prefs.getFloat("RushHourBikeTopSpeed", 0), 0);
		assertEquals(0.03f, prefs.getFloat("RushHourBikeAccleration", 0), 0);
		// An analytics event whose name starts with Selection is logged.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.startsWith("onEvent: Selection")));
		// The game intent is there after idling 700 ms.
		idle(700);
		assertEquals(RushHourGame.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// Skip finishes the screen after a delay: not at once, but within a second.
		click(R.id.selectionskip);
		assertFalse(screen.isFinishing());
		idle(1000);
		assertTrue(screen.isFinishing());
	}
}
