/*
 * Tests the main menu under Robolectric: its buttons slide in once the window gains focus, and
 * clicks are detected through the static sound pool's record of played click sounds. Helpers build
 * the menu, advance the main looper or step a paused choreographer frame by frame, tap views
 * through real touch events, and insert and count scores through RushHourDBManager, waiting until
 * each write shows. The tests cover the delay before Play opens the selection screen, the score
 * board, the sound setting and the reset dialog.
 */
package com.valnevel.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnevel.R;
import com.valnevel.database.RushHourDBManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class RushHourMenuTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // the sound pool is static: start each test with a fresh one
        RushHourSound.mSoundPool = null;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("RushHour", 0);
    }

    private RushHourMenu openMenu() {
        // windowFocusChanged(true) starts the slide-in that idle(1100) lets finish.
        RushHourMenu menu = Robolectric.buildActivity(RushHourMenu.class).setup().windowFocusChanged(true).get();
        idle(1100); // buttons slide in
        return menu;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // paused choreographer: each idle runs one frame, so step frame by frame
    private static void frames(long ms) {
        // With a frame delay d, frames(ms) idles ceil(ms / d) times, so frames(1) still runs one
        // frame.
        Duration frame = ShadowChoreographer.getFrameDelay();
        for (long t = 0; t < ms; t += frame.toMillis())
            shadowOf(Looper.getMainLooper()).idleFor(frame);
    }

    // a finger tap at the centre of the view
    private static void tap(RushHourMenu menu, View v) {
        // Centre in window coordinates, which is what the activity's dispatchTouchEvent takes.
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart: a tap through the views' own touch handling, which
        // performClick would bypass.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(1); // the pressed button redraws, then its click runs
    }

    private static boolean clicked() {
        // True once the click sound has played on the current pool; clearPlayed resets it.
        return shadowOf(RushHourSound.mSoundPool).wasResourcePlayed(R.raw.rushhourbuttonclick);
    }

    private static void insertScore(long score) throws InterruptedException {
        // Counts first, so the wait ends when this insert, not an earlier one, is visible.
        int before = scoreCount();
        new RushHourDBManager(RuntimeEnvironment.getApplication()).insertScore(score);
        waitFor(() -> scoreCount() > before);
    }

    private static int scoreCount() {
        // A fresh manager per count, closed with its cursor afterwards.
        RushHourDBManager db = new RushHourDBManager(RuntimeEnvironment.getApplication());
        Cursor c = db.getScore();
        int n = c.getCount();
        c.close();
        db.closeDB();
        return n;
    }

    // DB writes run on threads: poll with a deadline
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails with "timed out" once 5000 ms have passed, otherwise rechecks every 20 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void j2PlayOpensSelectionAfterASecondAndTouchesWaitForTheSlide() {
        // Built without window focus, so the slide hasn't started yet.
        ActivityController<RushHourMenu> controller = Robolectric.buildActivity(RushHourMenu.class).setup();
        RushHourMenu menu = controller.get();
        ShadowChoreographer.setPaused(true); // frames follow the clock: slides take their second
        View play = menu.findViewById(R.id.menuplay);
        // Play stays GONE until focus starts the slide.
        assertEquals(View.GONE, play.getVisibility());
        controller.windowFocusChanged(true);
        // 100 ms in, the button is visible but still moving.
        frames(100);
        assertEquals(View.VISIBLE, play.getVisibility());
        tap(menu, play); // still sliding in: ignored
        assertFalse(clicked());
        // A second later the slide has ended, and a tap plays the click.
        frames(1000);
        tap(menu, play);
        assertTrue(clicked());
        // Clicking hides Play at once.
        assertEquals(View.GONE, play.getVisibility());
        // The selection screen starts between 900 and 1100 ms after the click: nothing at 900,
        // started by 1100.
        frames(900);
        assertNull(shadowOf(menu).getNextStartedActivity());
        frames(200);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(RushHourMapSelection.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void j3ScoreBoardListsScoresHighestFirstWithCash() throws Exception {
        // Inserted out of order, each waited for, so the board's order comes from its own sort.
        for (long s : new long[] {120, 4500, 800})
            insertScore(s);
        prefs.edit().putLong("cash", 345).commit();
        RushHourMenu menu = openMenu();
        menu.findViewById(R.id.menuscore).performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        // endsWith, so any label before the amount doesn't matter.
        assertTrue(((TextView) board.findViewById(R.id.dialogcurrentcash)).getText().toString().endsWith("$ 345"));
        ListView list = (ListView) board.findViewById(R.id.list);
        List<String> shown = new ArrayList<>();
        // Rows come from the adapter's getView, so every row is read whether or not the list has
        // laid it out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.scoreboardserialno)).getText() + " "
                    + ((TextView) row.findViewById(R.id.scoreboardscore)).getText());
        }
        // Highest first, numbered from 1.
        assertEquals(List.of("1. 4500", "2. 800", "3. 120"), shown);
        board.findViewById(R.id.menuscoreboard_layout).performClick(); // tap outside
        assertFalse(board.isShowing());
    }

    @Test
    public void j4SoundDialogFlipsSettingAndIconAndMutesClicksAndMusic() {
        // Records every MediaPlayer made from here on, to tell which screens start music.
        List<MediaPlayer> players = new ArrayList<>();
        // Any data source gets media info, so players can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
        RushHourMenu menu = openMenu();
        menu.findViewById(R.id.menusound).performClick();
        assertTrue(clicked());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View icon = dialog.findViewById(R.id.menusoundimage);
        // Sound on shows the silent-mode-off icon.
        assertEquals(R.drawable.ic_lock_silent_mode_off, shadowOf(icon.getBackground()).getCreatedFromResId());
        // Tapping the row turns sound off and swaps the icon.
        dialog.findViewById(R.id.menusoundlayout).performClick();
        assertFalse(prefs.getBoolean("RushHourSound", true));
        assertEquals(R.drawable.ic_lock_silent_mode, shadowOf(icon.getBackground()).getCreatedFromResId());
        icon.performClick(); // the icon flips it too
        assertTrue(prefs.getBoolean("RushHourSound", false));
        assertEquals(R.drawable.ic_lock_silent_mode_off, shadowOf(icon.getBackground()).getCreatedFromResId());
        // A third flip, so sound stays off for the rest of the test.
        icon.performClick();
        dialog.findViewById(R.id.menusound_layout).performClick(); // tap outside
        assertFalse(dialog.isShowing());

        // muted: Play makes no click and the selection screen no music
        shadowOf(RushHourSound.mSoundPool).clearPlayed();
        menu.findViewById(R.id.menuplay).performClick();
        assertFalse(clicked());
        // Play starts the selection screen after a second.
        idle(1000);
        // Builds the screen from that intent; with sound off it makes no player.
        Robolectric.buildActivity(RushHourMapSelection.class, shadowOf(menu).getNextStartedActivity()).setup();
        assertTrue(players.isEmpty());
        // sound on again: the selection screen plays its music
        prefs.edit().putBoolean("RushHourSound", true).commit();
        Robolectric.buildActivity(RushHourMapSelection.class).setup();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void j5ResetYesEmptiesScoresAndCashNoKeepsThem() throws Exception {
        insertScore(700);
        prefs.edit().putLong("cash", 90).commit();
        RushHourMenu menu = openMenu();
        menu.findViewById(R.id.menureset).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog and keeps the score and the 90 cash.
        dialog.findViewById(R.id.menuno).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, scoreCount());
        assertEquals(90, prefs.getLong("cash", -1));

        menu.findViewById(R.id.menureset).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Yes zeroes cash at once; the score delete finishes later, so it is polled for.
        dialog.findViewById(R.id.menuyes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, prefs.getLong("cash", -1));
        waitFor(() -> scoreCount() == 0);
    }
}
