/*
 * Robolectric tests that drive the game screen with real threads. open() saves the map and bike
 * choices and builds the activity. play() creates the panel's surface by hand and waits for
 * loading to end. waitFor() idles the main looper until a condition holds, so the handler's
 * updates are applied. Helpers clear the traffic, force a crash or skip the blood splash under the
 * holder lock that the game itself takes. endGame() tears an activity down and lets its speed
 * thread end, because the RushHourSpeed statics carry over between games.
 */
package com.valnevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valnevel.R;
import com.valnevel.setup.RushHourGameOver;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RushHourGameTest {

	/* A quick bike: its top speed (4 + 1) comes in well under a second. */
	private static final float TOP = 1f, ACCLERATION = 0.25f;

	private ActivityController<RushHourGame> mController;
	private RushHourGame mGame;
	private Sensor mAccelerometer;

	@Before
	public void addAccelerometer() {
		// Without a registered accelerometer, getDefaultSensor in onResume would find none to
		// listen to.
		mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(mAccelerometer);
	}

	@After
	public void endGame() throws Exception {
		if (mController != null) {
			mController.pause().stop().destroy();
			// Clearing the flag ends any accelerate loop; two frame times give it room to see the
			// change.
			mGame.mbAccelerate = false; // lets a speed thread of this game end before the next game starts
			Thread.sleep(2 * RushHourConstant.ksmiMIN_FPS_TIME);
			mController = null;
		}
	}

	/* The selection's saved choice, then the game screen as Play opens it. */
	private void open(int map) {
		// Written before the activity is built, since the game reads these choices while it
		// starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("RushHour", 0).edit().putInt("RushHourRoadMap", map)
				.putInt("RushHourBikeColor", 3).putFloat("RushHourBikeTopSpeed", TOP).putFloat("RushHourBikeAccleration", ACCLERATION).commit();
		mController = Robolectric.buildActivity(RushHourGame.class).setup();
		mGame = mController.get();
	}

	/* The phone makes the panel's surface; the panel loads and sends message 5. */
	private void play(int map) {
		open(map);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Robolectric makes no surface, so surfaceCreated is called directly to start the panel's
		// loading.
		mGame.mGameView.surfaceCreated(mGame.mGameView.getHolder());
		waitFor(() -> !mGame.mbLoading);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/* One car far up the road holds back new traffic, so no chance crash comes in a test's way. */
	private void quietRoad() {
		synchronized (mGame.mGameView.getHolder()) {
			mGame.mGameView.mGameLogic.mCarArray.clear();
			mGame.mGameView.mGameLogic.mCarArray.add(new RushHourTaxi(0, -100000, 2, RushHourConstant.ksmiIMAGE_TAXI_BLUE));
		}
	}

	/* Idles the main looper (the handler's messages) until the condition holds, 5 s at most. */
	private static void waitFor(BooleanSupplier condition) {
		// Each pass runs pending handler messages, checks the condition, and sleeps 5 ms so the
		// game threads can move. After 5 seconds the test fails.
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > deadline) fail("timed out");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private float topSpeed() {
		// The same bound that accelerate's loop uses.
		return (RushHourConstant.ksmiMAXIMUM_SPEED + TOP + RushHourSpeed.smfLevelBonusSpeed) * RushHourGame.mfWidthFactor;
	}

	private RushHourBike bike() {
		return mGame.mGameView.mGameLogic.mBike;
	}

	private void click(int id) {
		mGame.findViewById(id).performClick();
	}

	/* At top speed, moves a car onto the bike as traffic would; the game thread finds the crash. */
	private void crash(int livesLeft) {
		// Waiting for top speed and some distance makes sure the game thread is running before the
		// car is moved.
		waitFor(() -> RushHourSpeed.smfSpeed >= topSpeed() && mGame.mScore.mfDistanceCovered > 0);
		synchronized (mGame.mGameView.getHolder()) {
			RushHourCar car = mGame.mGameView.mGameLogic.mCarArray.get(0);
			car.miLaneNumber = bike().miLane;
			car.mfPosition_Y = bike().mfPosition_Y;
		}
		// The LIFE_LOST handler message lowers miLife, so this waits for the main looper to apply
		// it.
		waitFor(() -> mGame.mScore.miLife == livesLeft);
	}

	/* The blood splash grows at once: its thread goes on with the game. */
	private void bloodGrown() {
		waitFor(() -> mGame.mGameView.mGameLogic.mBlood != null);
		// Full size at once, so the game carries on without waiting for the splash to grow.
		mGame.mGameView.mGameLogic.mBlood.mfScaleFactor = 1;
	}

	private void back() {
		mGame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private void touch(int id, int action) {
		// The touch position is irrelevant; only the action reaches onTouch.
		mGame.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private void tilt(float x) {
		shadowOf((SensorManager) mGame.getSystemService(Context.SENSOR_SERVICE))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mAccelerometer).setValues(new float[] { x, 0, 9 }).build());
	}

	@Test
	public void j10_eachMapBuildsItsRoadAndTheBikeReachesTopSpeed() throws Exception {
		for (int map : new int[] { 1, 3, 4 }) {
			play(map);
			RushHourGameLogic logic = mGame.mGameView.mGameLogic;
			// Map 3 alone has bricks, map 4 alone has jungle, and every other map has houses and
			// trees.
			assertEquals(map == 3, logic.mBricksArray != null);
			assertEquals(map == 4, logic.mJungleArray != null);
			assertEquals(map != 4, logic.mHouseArray != null && logic.mTreeArray != null);
			for (RushHourCar car : logic.mCarArray)
				assertTrue(car.miLaneNumber >= 1 && car.miLaneNumber <= RushHourConstant.ksmiLANE_TOTAL);
			assertEquals(2, bike().miLane);

			waitFor(() -> RushHourSpeed.smfSpeed >= topSpeed());
			// Three more frame times at top speed must leave the speed within one step of the
			// bound.
			Thread.sleep(3 * RushHourConstant.ksmiMIN_FPS_TIME);
			assertTrue(RushHourSpeed.smfSpeed < topSpeed() + ACCLERATION); // stops there
			waitFor(() -> mGame.mScore.mfDistanceCovered > 0);
			// Ended inside the loop so each map starts fresh; the @After pass then finds no
			// controller.
			endGame();
		}
	}

	@Test
	public void j11_lanesHaveEdgesBrakeSlowsWhileHeldTiltSteersHandsFree() {
		play(1);
		quietRoad();
		float lane = RushHourPanel.miScreenHalfWidth / 9 + RushHourRoadLine.smfHalfWidth + bike().mfBikeMiddle;
		// From lane 2: left to 1, left again blocked at the edge, then right to 2, right to 3, and
		// right again blocked at 3.
		for (int[] step : new int[][] { { R.id.left, 1 }, { R.id.left, 1 }, { R.id.right, 2 }, { R.id.right, 3 }, { R.id.right, 3 } }) {
			click(step[0]);
			assertEquals(step[1], bike().miLane);
			waitFor(() -> bike().isNavigable);
			// Position relative to lane 2: lane 1 sits at -lane, lane 2 at 0 and lane 3 at +lane.
			assertEquals((step[1] - 2) * lane, bike().mfPosition_X, 0.01f);
		}

		waitFor(() -> RushHourSpeed.smfSpeed >= topSpeed());
		touch(R.id.brakeleft, MotionEvent.ACTION_DOWN);
		assertFalse(mGame.mbAccelerate);
		waitFor(() -> RushHourSpeed.smfSpeed == 0);
		touch(R.id.brakeleft, MotionEvent.ACTION_UP);
		waitFor(() -> RushHourSpeed.smfSpeed >= topSpeed());

		click(R.id.handsfree);
		assertEquals(View.GONE, mGame.findViewById(R.id.left).getVisibility());
		assertEquals(View.GONE, mGame.findViewById(R.id.right).getVisibility());
		// 1 is below the threshold of 3, so the bike stays in lane 3.
		tilt(1); // under the threshold
		assertEquals(3, bike().miLane);
		tilt(5);
		assertEquals(2, bike().miLane);
		waitFor(() -> bike().isNavigable);
		tilt(-5);
		assertEquals(3, bike().miLane);
	}

	@Test
	public void j12_levelGivesBonusAndEveryFifthALifeBack() {
		play(1);
		quietRoad();
		RushHourScore score = mGame.mScore;
		score.miLevel = 4; // four levels done and a life lost on the way
		score.miLife = 2;
		mGame.findViewById(R.id.life_three).setVisibility(View.INVISIBLE);
		long before = score.mlScore;
		// Reaching the level distance makes the game complete level 5.
		score.mfLevelDistanceCovered = RushHourConstant.ksmiLEVEL_DISTANCE;

		waitFor(() -> score.miLevel == 5);
		// Completing level 5 adds 5 × 100 plus the fixed level bonus.
		assertEquals(before + 5 * 100 + RushHourConstant.ksmiLEVET_COMPLETE_BONUS, score.mlScore);
		// One level's speed increase, since the new game reset the bonus to 0.
		assertEquals(RushHourConstant.ksmfSPEED_INCREASE_PER_LEVEL, RushHourSpeed.smfLevelBonusSpeed, 0);
		// Level 5 gives back the lost life and shows life_three again.
		assertEquals(3, score.miLife);
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.life_three).getVisibility());
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.lavellayout).getVisibility());
		assertEquals(" 5", ((TextView) mGame.findViewById(R.id.levelcompleted)).getText().toString());
		waitFor(() -> ((TextView) mGame.findViewById(R.id.scorescored)).getText().toString().equals(" " + score.mlScore));
		waitFor(() -> RushHourSpeed.smfSpeed >= topSpeed()); // the bonus raises the top speed too

		// The level banner's 2000 ms delay has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, mGame.findViewById(R.id.lavellayout).getVisibility());
	}

	@Test
	public void j13_crashCostsALifeAndTheLastOneEndsTheGame() {
		play(3);
		RushHourScore score = mGame.mScore;
		crash(2);
		assertEquals(View.INVISIBLE, mGame.findViewById(R.id.life_three).getVisibility());
		// A crash stops the bike and resets the level's distance.
		assertEquals(0, RushHourSpeed.smfSpeed, 0);
		assertEquals(0, score.mfDistanceCovered, 0); // back to the level's start
		bloodGrown();
		waitFor(() -> !mGame.mGameView.mbCollisionOccured && bike().isNavigable); // level restarted
		waitFor(() -> RushHourSpeed.smfSpeed > 0);

		// One life left, so this crash is the last.
		score.miLife = 1;
		crash(0);
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.gameover).getVisibility());
		bloodGrown();
		waitFor(() -> mGame.isFinishing());
		Intent over = shadowOf(mGame).getNextStartedActivity();
		assertEquals(RushHourGameOver.class.getName(), over.getComponent().getClassName());
		assertEquals(score.mlScore, over.getLongExtra("score", -1));
		assertEquals(score.mfDistanceCovered / 1000, over.getFloatExtra("distance", -1), 0);
		// The time extra may be up to 1 second off the score's clock.
		assertEquals(score.mlNetTimePlayed / 1000, over.getLongExtra("time", -1), 1); // the clock ran on till now
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.startsWith("onEvent: Crash :")));
	}

	@Test
	public void j14_pauseLeavesItsTimeOutAndQuitFinishes() throws Exception {
		play(4);
		quietRoad();
		RushHourScore score = mGame.mScore;
		back();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The road line's y is sampled while paused; 300 ms later it must be unchanged.
		float y = mGame.mGameView.mGameLogic.mRoadLineArray.get(0).mfPosition_Y;
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(y, mGame.mGameView.mGameLogic.mRoadLineArray.get(0).mfPosition_Y, 0); // stands still
		clickInDialog(R.id.quitgameresume);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Resuming clears the pending pause and counts at least the 300 ms in the pause time.
		assertEquals(0, score.mlStartPauseTime);
		assertTrue(score.mlPauseTime >= 300);
		waitFor(() -> mGame.mGameView.mGameLogic.mRoadLineArray.get(0).mfPosition_Y != y);

		back();
		clickInDialog(R.id.quitgamequit);
		assertTrue(mGame.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.startsWith("onEvent: Quit :")));
	}

	@Test
	public void movesWaitForTheLastOneAndForNoCrash() {
		play(1);
		quietRoad();
		click(R.id.left);
		// The first move has not finished, so isNavigable is false and this click is dropped.
		click(R.id.right); // the bike is still moving
		assertEquals(1, bike().miLane);
		waitFor(() -> bike().isNavigable);
		synchronized (mGame.mGameView.getHolder()) {
			// With a collision flagged, moveBike refuses the move even though the bike is free to
			// move.
			mGame.mGameView.mbCollisionOccured = true;
		}
		click(R.id.right);
		assertEquals(1, bike().miLane);
		mGame.mGameView.mbCollisionOccured = false;
	}

	@Test
	public void leavingPausesOnceAndNotWhileLoading() throws Exception {
		open(1);
		// While loading, onPause, onResume and back all skip pausing, so no quit dialog opens.
		mController.pause().resume(); // still loading: nothing to pause
		back();
		mGame.mGameView.surfaceCreated(mGame.mGameView.getHolder());
		waitFor(() -> !mGame.mbLoading);
		quietRoad();
		RushHourScore score = mGame.mScore;

		back(); // the pause the back key starts runs on while away
		Thread.sleep(100);
		// The game is already paused by back, so onPause leaves the pause start as it was.
		mController.pause().stop();
		mGame.mGameView.surfaceDestroyed(mGame.mGameView.getHolder());
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		float distance = score.mfDistanceCovered;
		// onResume finds the pending pause and resumes: the dialog closes and the distance grows
		// again.
		mController.start().resume();
		mGame.mGameView.surfaceCreated(mGame.mGameView.getHolder());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> score.mfDistanceCovered > distance);
		// Net time excludes at least the 300 ms slept while paused.
		assertTrue(score.mlNetTimePlayed <= System.currentTimeMillis() - score.mlStartTime - 300);
	}

	@Test
	public void menuSwitchesHandsFreeWhichIsKeptAndShowsHelp() throws Exception {
		play(1);
		quietRoad();
		RoboMenu menu = new RoboMenu(mGame);
		mGame.onCreateOptionsMenu(menu);
		mGame.onPrepareOptionsMenu(menu);
		// Hands-free starts off, so the item offers to enable it.
		assertEquals(mGame.getString(R.string.handsfree_enable), menu.findItem(R.id.menu_handsfree).getTitle().toString());
		shadowOf(mGame).clickMenuItem(R.id.menu_handsfree);
		mGame.onPrepareOptionsMenu(menu);
		assertEquals(mGame.getString(R.string.handsfree_disable), menu.findItem(R.id.menu_handsfree).getTitle().toString());
		shadowOf(mGame).clickMenuItem(R.id.menu_help);
		assertEquals(mGame.getString(R.string.help), ShadowToast.getTextOfLatestToast());

		endGame();
		// The saved choice makes the next game start hands-free with the arrows hidden.
		play(1); // the next game starts hands-free
		assertTrue(mGame.mbHandsFree);
		assertEquals(View.GONE, mGame.findViewById(R.id.left).getVisibility());
		shadowOf(mGame).clickMenuItem(R.id.menu_handsfree);
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.right).getVisibility());
	}
}
