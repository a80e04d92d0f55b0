/*
 * Runs one game session. onCreate builds the panel, its game thread, the sound and the sensor
 * service, then shows a loading dialog. The dialog stays until a main-looper handler message says
 * the panel is ready; that message starts the game thread and the bike's acceleration. Later
 * handler messages redraw distance, score, time, lives and level. Speed is held in static
 * RushHourSpeed fields and changed by short-lived threads from accelerate and brake; only the
 * thread stored in mSpeedThread keeps running. Buttons, tilt and the back key steer, brake and
 * pause the game, and the lifecycle methods read mScore.mlStartPauseTime to tell whether a pause
 * is already pending.
 */
package com.valnevel.game;

import static com.valnevel.setup.RushHourConstant.ksmFLURRY_CRASH;
import static com.valnevel.setup.RushHourConstant.ksmFLURRY_QUIT;
import static com.valnevel.setup.RushHourConstant.ksmHANDS_FREE;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.valnevel.R;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * The activity is its own listener for the lane and quit buttons, the brake touches and the
 * accelerometer.
 */
public class RushHourGame extends Activity implements View.OnClickListener, View.OnTouchListener, SensorEventListener
{
	/**
	 * onCreateDialog builds the quit dialog for any id other than the loading dialog's.
	 */
	private static final int ksmiQUIT_DIALOG = 2;
	/**
	 * Speed taken off per brake step, before it is scaled by mfWidthFactor.
	 */
	private static final float ksmfBRAKE_DECELERATION = 0.1f;
	/**
	 * Threshold on the accelerometer's x value. Readings between -3 and 3 are ignored; above 3
	 * steers left, below -3 steers right.
	 */
	private static final float ksmfTILT = 3f;
	
	/**
	 * Screen width over 320, so every speed step scales with the width: a 480 px wide display
	 * gives 1.5.
	 */
	static float					mfWidthFactor;
	
	Display							mDisplay;
	/**
	 * Stays true until the start-game message, and until then it blocks tilt steering, the
	 * back-key pause and the lifecycle pause and resume.
	 */
	boolean							mbLoading;
	/**
	 * Read by the speed threads, so it is volatile like mSpeedThread.
	 */
	volatile boolean				mbAccelerate;
	// The one thread that speeds up or brakes: an older one stops when a newer starts
	volatile Thread					mSpeedThread;
	boolean							mbHandsFree;
	Handler							mHandler;
	RushHourThread					mGameThread;
	RushHourPanel					mGameView;
	RushHourScore					mScore;
	RushHourGameSound				mGameSound;
	SensorManager					mSensorManager;
	
	TextView						mDistanceCovered;
	TextView						mScoreScored;
	TextView						mTimeSpend;
	TextView						mLevelCompleted;
	View							mLevelLayout;
	/**
	 * Index i shows the (i+1)th life, so the view for n lives is mLife[n - 1].
	 */
	View[]							mLife;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mDisplay = getWindowManager().getDefaultDisplay();
		mfWidthFactor = mDisplay.getWidth() / 320f;
		
		// A new game
		RushHourSpeed.smfSpeed = 0;
		// These speed fields are static and outlive an earlier game, so each new game clears them.
		RushHourSpeed.smfLevelBonusSpeed = 0;
		mbLoading = true;
		// Must be true before the first accelerate(), because its loop exits at once when this is
		// false.
		mbAccelerate = true;
		// Other threads post here, and msg.what picks the screen update, so the views are only
		// touched on the main thread.
		mHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				updateGameScreen(msg.what);
			}
		};
		
		setContentView(R.layout.rushhour);
		showDialog(RushHourConstant.ksmiSHOW_LOADING_DIALOG);
		
		mGameView = (RushHourPanel) findViewById(R.id.rushhourpanel);
		// Created here but not started until the start-game message arrives.
		mGameThread = new RushHourThread(mGameView.getHolder(), this, mGameView);
		mGameSound = new RushHourGameSound(this);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		mDistanceCovered = (TextView) findViewById(R.id.distancecovered);
		mScoreScored = (TextView) findViewById(R.id.scorescored);
		mTimeSpend = (TextView) findViewById(R.id.timespend);
		mLevelCompleted = (TextView) findViewById(R.id.levelcompleted);
		mLevelLayout = findViewById(R.id.lavellayout);
		mLife = new View[] { findViewById(R.id.life_one), findViewById(R.id.life_two), findViewById(R.id.life_three) };
		
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		findViewById(R.id.handsfree).setOnClickListener(this);
		findViewById(R.id.brakeleft).setOnTouchListener(this);
		findViewById(R.id.brakeright).setOnTouchListener(this);
		
		// Restores the saved choice, false by default. Because setHandsFree also writes it back,
		// the arrow buttons' visibility matches it from the start.
		setHandsFree(getSharedPreferences("RushHour", 0).getBoolean(ksmHANDS_FREE, false));
	}
	
	// Messages from the panel, the game logic and the score
	private void updateGameScreen(int what)
	{
		// Codes not listed are ignored. Every case except the last relies on mScore, which the
		// start-game case sets.
		switch(what)
		{
		case RushHourConstant.ksmiHANDLER_DISTANCE:
			mScore.updateDistance();
			// Distance divided by 1000 and formatted with "#.##": 1234.5 shows " 1.23 Km" and 1500
			// shows " 1.5 Km". Time uses integer division, so 65432 ms shows " 65 S".
			mDistanceCovered.setText(" " + new DecimalFormat("#.##").format(mScore.mfDistanceCovered / 1000) + " Km");
			mScoreScored.setText(" " + mScore.mlScore);
			mTimeSpend.setText(" " + mScore.mlNetTimePlayed / 1000 + " S");
			break;
			
		case RushHourConstant.ksmiHANDLER_LIFE_GAIN:
			// The sender has already raised miLife, so with 3 lives this shows mLife[2],
			// life_three.
			mLife[mScore.miLife - 1].setVisibility(View.VISIBLE);
			mGameSound.playSound(RushHourConstant.ksmiLIFE_UP_SOUND);
			break;
			
		case RushHourConstant.ksmiHANDLER_LIFE_LOST:
			// Here the activity itself takes the life. Going from 3 to 2 hides mLife[2], the last
			// life view shown.
			mScore.miLife--;
			mLife[mScore.miLife].setVisibility(View.INVISIBLE);
			mGameSound.playSound(RushHourConstant.ksmiCRASH_SOUND);
			if(mScore.miLife == 0)
			{
				mGameSound.playSound(RushHourConstant.ksmiGAME_OVER_SOUND);
				findViewById(R.id.gameover).setVisibility(View.VISIBLE);
				sendFlurryEvent(ksmFLURRY_CRASH);
			}
			break;
			
		case RushHourConstant.ksmiHANDLER_LEVEL_COMPLETE:
			mLevelCompleted.setText(" " + mScore.miLevel);
			mLevelLayout.setVisibility(View.VISIBLE);
			// The level banner hides itself after 2000 ms.
			mLevelLayout.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mLevelLayout.setVisibility(View.GONE);
				}
			}, 2000);
			mGameSound.playSound(RushHourConstant.ksmiLEVEL_COMPLETE_SOUND);
			break;
			
		case RushHourConstant.ksmiHANDLER_START_GAME_SCREEN:
			// The steps run in order: setRunning(true) before start() so the thread's loop runs,
			// and mbLoading is cleared before accelerate() so tilt and pause are enabled.
			dismissDialog(RushHourConstant.ksmiSHOW_LOADING_DIALOG);
			mGameView.mGameLogic.createDistanceUpdateThread();
			mScore = mGameView.mGameLogic.mScore;
			mGameThread.setRunning(true);
			mGameThread.start();
			mGameThread.startGame();
			mGameSound.playBackgroungMusic(RushHourConstant.ksmiBACKGROUNG_MUSIC);
			mbLoading = false;
			accelerate();
			break;
		}
	}
	
	// Called by the panel's loading thread
	void loadMusic()
	{
		mGameSound.createPool();
	}
	
	// Speed the bike up to its top speed, a step each frame
	void accelerate()
	{
		// Each call stores a new thread, and an older speed thread leaves its loop at its next
		// check.
		mSpeedThread = new Thread()
		{
			@Override
			public void run()
			{
				// Stops on a newer speed thread, a brake, a collision, or top speed, which is
				// (ksmiMAXIMUM_SPEED + bike top + level bonus) × mfWidthFactor. The check comes
				// before the add, so speed can pass the top by up to one step: 4.9 + 0.25 gives
				// 5.15 against a top of 5.
				while(mSpeedThread == this && mbAccelerate && !mGameView.mbCollisionOccured && RushHourSpeed.smfSpeed < (RushHourConstant.ksmiMAXIMUM_SPEED + RushHourPanel.mBikeTopSpeed + RushHourSpeed.smfLevelBonusSpeed) * mfWidthFactor)
				{
					RushHourSpeed.smfSpeed += RushHourPanel.mBikeAccleration * mfWidthFactor;
					try
					{
						sleep(RushHourConstant.ksmiMIN_FPS_TIME);
					}
					catch (InterruptedException e)
					{
						// An interrupt only ends this sleep early; the loop goes on.
						e.printStackTrace();
					}
				}
			}
		};
		mSpeedThread.start();
	}
	
	// Slow the bike down while a brake is held
	private void brake()
	{
		// Cleared first, so a running accelerate thread stops at its next check, and this thread's
		// loop condition holds.
		mbAccelerate = false;
		mGameSound.playSound(RushHourConstant.ksmiBRAKE_SOUND);
		mSpeedThread = new Thread()
		{
			@Override
			public void run()
			{
				while(mSpeedThread == this && !mbAccelerate && RushHourSpeed.smfSpeed > 0)
				{
					// Clamped at zero: with a factor of 1 and a speed of 0.05, the result is 0,
					// not -0.05.
					RushHourSpeed.smfSpeed = Math.max(0, RushHourSpeed.smfSpeed - ksmfBRAKE_DECELERATION * mfWidthFactor);
					try
					{
						sleep(RushHourConstant.ksmiMIN_FPS_TIME);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		mSpeedThread.start();
	}
	
	// Move the bike one lane to the left (-1) or right (1), where the cars of that lane run
	private void moveBike(int direction)
	{
		// The holder's monitor keeps the bike's lane and position from changing under a thread
		// that locks it too.
		synchronized (mGameView.getHolder())
		{
			RushHourBike bike = mGameView.mGameLogic.mBike;
			int lane = bike.miLane + direction;
			// A move needs the previous move finished, no collision, and a target lane from 1 to
			// ksmiLANE_TOTAL. Pressing left in lane 1 targets lane 0, and nothing happens.
			if(bike.isNavigable && !mGameView.mbCollisionOccured && lane >= 1 && lane <= RushHourConstant.ksmiLANE_TOTAL)
			{
				bike.setNewPosition(direction * (RushHourPanel.miScreenHalfWidth / 9 + RushHourRoadLine.smfHalfWidth + bike.mfBikeMiddle));
				bike.miLane = lane;
				// Further moves are dropped until the bike's motion sets this back to true.
				bike.isNavigable = false;
				mGameSound.playSound(RushHourConstant.ksmiMOVE_SOUND);
			}
		}
	}
	
	// Hands-free: the tilt steers and the arrows hide
	private void setHandsFree(boolean handsFree)
	{
		mbHandsFree = handsFree;
		// commit() writes the choice synchronously, so the next game reads it in onCreate.
		getSharedPreferences("RushHour", 0).edit().putBoolean(ksmHANDS_FREE, handsFree).commit();
		findViewById(R.id.left).setVisibility(handsFree ? View.GONE : View.VISIBLE);
		findViewById(R.id.right).setVisibility(handsFree ? View.GONE : View.VISIBLE);
	}
	
	private void pauseGame()
	{
		mGameThread.pauseGame();
		// Marks a pause as pending; onPause and onResume test this value.
		mScore.mlStartPauseTime = System.currentTimeMillis();
		showDialog(ksmiQUIT_DIALOG);
	}
	
	private void resumeGame()
	{
		dismissDialog(ksmiQUIT_DIALOG);
		// The wake time is set before calculatePauseTime, which works the paused span out of the
		// score's two pause stamps.
		mScore.mlWakeUpPauseTime = System.currentTimeMillis();
		mScore.calculatePauseTime();
		mGameThread.startGame();
	}
	
	private void sendFlurryEvent(String event)
	{
		// Values are keyed by string resources: level, seconds played, score, and distance divided
		// by 1000.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put(getString(R.string.flurrylevel), Integer.toString(mScore.miLevel));
		parameter.put(getString(R.string.flurrytime), Long.toString(mScore.mlNetTimePlayed / 1000));
		parameter.put(getString(R.string.flurryscore), Long.toString(mScore.mlScore));
		parameter.put(getString(R.string.flurrykm), Float.toString(mScore.mfDistanceCovered / 1000));
		FlurryAgent.onEvent(event, parameter);
	}
	
	@Override
	public void onClick(View view)
	{
		// This handles the activity's buttons and the quit dialog's two buttons alike.
		switch(view.getId())
		{
		case R.id.left:
			moveBike(-1);
			break;
		case R.id.right:
			moveBike(1);
			break;
		case R.id.handsfree:
			setHandsFree(!mbHandsFree);
			break;
		case R.id.quitgameresume:
			resumeGame();
			break;
		case R.id.quitgamequit:
			sendFlurryEvent(ksmFLURRY_QUIT);
			finish();
			break;
		}
	}
	
	// Brakes: held slows down, released speeds up again
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// Returning true for every action keeps the gesture coming to this view, so ACTION_UP
		// arrives. Setting mbAccelerate true before accelerate() ends the brake thread's loop and
		// lets the new loop run.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			brake();
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			mbAccelerate = true;
			accelerate();
		}
		return true;
	}
	
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if(mbHandsFree && !mbLoading)
		{
			// A positive x value moves left. Events that arrive mid-move are dropped by moveBike's
			// isNavigable check.
			if(event.values[0] > ksmfTILT)
				moveBike(-1);
			else if(event.values[0] < -ksmfTILT)
				moveBike(1);
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = new Dialog(this, R.style.Theme_Translucent_Fullscreen);
		// The dialog cannot be cancelled, so back cannot close it; only its buttons can.
		dialog.setCancelable(false);
		if(id == RushHourConstant.ksmiSHOW_LOADING_DIALOG)
		{
			dialog.setContentView(R.layout.loading);
		}
		else
		{
			dialog.setContentView(R.layout.quitgame);
			dialog.findViewById(R.id.quitgamequit).setOnClickListener(this);
			dialog.findViewById(R.id.quitgameresume).setOnClickListener(this);
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.optionmenu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The title names the action that will follow, which is the opposite of the current state.
		menu.findItem(R.id.menu_handsfree).setTitle(mbHandsFree ? R.string.handsfree_disable : R.string.handsfree_enable);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any other menu item shows the help text.
		if(item.getItemId() == R.id.menu_handsfree)
			setHandsFree(!mbHandsFree);
		else
			Toast.makeText(this, R.string.help, Toast.LENGTH_LONG).show();
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always consumed, so it never closes the activity directly.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Nothing to pause while the game loads
			if(!mbLoading)
				pauseGame();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// The session ends in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The listener is unregistered in onPause.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		// Coming back goes on with the game, as the panel does
		if(!mbLoading && mScore.mlStartPauseTime != 0)
			resumeGame();
	}
	
	// Leaving the screen pauses the game, unless it is loading, ending or paused already
	@Override
	protected void onPause()
	{
		super.onPause();
		mSensorManager.unregisterListener(this);
		// A pause that is already pending is not restarted, so its start time stays the moment
		// back was pressed.
		if(!mbLoading && !isFinishing() && mScore.mlStartPauseTime == 0)
			pauseGame();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The running flag is cleared, then join waits for the game thread to exit before the
		// distance updates and the sounds are released. join returns at once if the thread was
		// never started.
		mGameThread.setRunning(false);
		try
		{
			mGameThread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		mGameView.mGameLogic.mbUpdateDistance = false;
		mGameSound.stopBackgroundMusic();
		mGameSound.closeSoundPool();
	}
}
