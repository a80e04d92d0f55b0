/*
 * Shows the end-of-run results screen. It reads score, time and distance from the launching
 * Intent's extras, shows them, adds this run's cash to the stored total, records the score and
 * slides the result rows into place. It also shows ads, raises rating and download prompts, and
 * offers buttons to play again, leave, check in or share. The "RushHour" shared preferences hold
 * both the running cash total and the counters that limit how often the prompts appear. Dialogs go
 * through showDialog and onCreateDialog, and every button shares one ButtonClickListener that
 * plays a click sound before acting on the view id.
 */
package com.valnevel.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.heyzap.sdk.HeyzapLib;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.pad.android.xappad.AdController;
import com.valnevel.R;
import com.valnevel.database.RushHourDBManager;
import com.valnevel.game.RushHourGame;
import com.tapfortap.AdView;
import com.tapfortap.TapForTap;

import java.text.DecimalFormat;
import java.util.Calendar;

public class RushHourGameOver extends Activity
{
	TextView mScore;
	TextView mCash;
	TextView mDistance;
	TextView mTime;
	/**
	 * Score and seconds are kept in fields because the check-in handler formats them later; both
	 * stay 0 when the extras are empty.
	 */
	long mlGameScore;
	TextView mScoreText;
	TextView mCashText;
	TextView mDistanceText;
	TextView mTimeText;
	long mlSeconds;
	Handler mHandler;
	LinearLayout mScoreLayout;
	LinearLayout mCashLayout;
	LinearLayout mDistanceLayout;
	LinearLayout mTimeLayout;
	Animation mAnimationLeft;
	Animation mAnimationRight;
	ImageButton mPlayAgain;
	ImageButton mSkip;
	ImageButton mFacebook;
	ImageView mCheckin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		TapForTap.setDefaultAppId("YOUR_TAPFORTAP_APP_ID");
		TapForTap.checkIn(RushHourGameOver.this);
		
		setContentView(R.layout.gameover);
		
		//SET UP FONT TYPES
		Typeface tp = Typeface.createFromAsset(getAssets(), "font/lucidacalligraphyitalic.ttf");
		
		//LINK REFERENCES TO XML
		mScore = (TextView)findViewById(R.id.gameoverscore);
		mCash = (TextView)findViewById(R.id.gameovercash);
		mDistance = (TextView)findViewById(R.id.gameoverdistance);
		mTime = (TextView)findViewById(R.id.gameovertime);
		mScoreText = (TextView)findViewById(R.id.gameoverscoretext);
		mCashText = (TextView)findViewById(R.id.gameovercashtext);
		mDistanceText = (TextView)findViewById(R.id.gameoverdistancetext);
		mTimeText = (TextView)findViewById(R.id.gameovertimetext);
		mScoreLayout = (LinearLayout)findViewById(R.id.gameoverscorelayout);
		mCashLayout = (LinearLayout)findViewById(R.id.gameovercashlayout);
		mDistanceLayout = (LinearLayout)findViewById(R.id.gameoverdistancelayout);
		mTimeLayout = (LinearLayout)findViewById(R.id.gameovertimelayout);
		mPlayAgain = (ImageButton)findViewById(R.id.playagain);
		mSkip = (ImageButton)findViewById(R.id.skip);
		mFacebook = (ImageButton)findViewById(R.id.facebook);
		mCheckin = (ImageView)findViewById(R.id.checkin);
		
		//SET FONT TYPES
		mScore.setTypeface(tp, Typeface.BOLD);
		mCash.setTypeface(tp, Typeface.BOLD);
		mDistance.setTypeface(tp, Typeface.BOLD);
		mTime.setTypeface(tp, Typeface.BOLD);
		mScoreText.setTypeface(tp, Typeface.BOLD);
		mCashText.setTypeface(tp, Typeface.BOLD);
		mDistanceText.setTypeface(tp, Typeface.BOLD);
		mTimeText.setTypeface(tp, Typeface.BOLD);
		
		// The score, time and distance are only shown, stored and converted to cash when the
		// extras hold something; otherwise the labels keep their layout text.
		Bundle extras = getIntent().getExtras();
		if(!extras.isEmpty())
		{
			mlGameScore = extras.getLong("score");
			mlSeconds = extras.getLong("time");
			// "#.##" prints at most two decimals and drops trailing zeros, so 3.456 shows as
			// "3.46" and 2.0 as "2".
			DecimalFormat twoDForm = new DecimalFormat("#.##");
			
			mScore.setText(" " + Long.toString(mlGameScore) + " pts");
			// calculateCash also saves the new total, so this display line is what banks the run's
			// cash.
			mCash.setText(" $ " + calculateCash(mlGameScore));
			mDistance.setText(" " + twoDForm.format(extras.getFloat("distance")) + " Km");
			mTime.setText(" "+ Long.toString(extras.getLong("time")) + " S");
			
			new RushHourDBManager(this).insertScore(mlGameScore);
		}
		
		// Each button gets its own instance of the shared listener, which tells them apart by view
		// id.
		mPlayAgain.setOnClickListener(new ButtonClickListener());
		mSkip.setOnClickListener(new ButtonClickListener());
		mFacebook.setOnClickListener(new ButtonClickListener());
		mCheckin.setOnClickListener(new ButtonClickListener());
		
		//SET UP ANIMATION
		mAnimationLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,-1f,Animation.RELATIVE_TO_SELF,0f,
								Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
		mAnimationLeft.setDuration(1000);
		mAnimationRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,1f,Animation.RELATIVE_TO_SELF,0f,
								Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
		mAnimationRight.setDuration(1000);
		
		//SET ANIMATION
		mScoreLayout.setAnimation(mAnimationRight);
		mCashLayout.setAnimation(mAnimationLeft);
		mDistanceLayout.setAnimation(mAnimationRight);
		mTimeLayout.setAnimation(mAnimationLeft);
		mPlayAgain.setAnimation(mAnimationRight);
		mSkip.setAnimation(mAnimationLeft);
		mFacebook.setAnimation(mAnimationLeft);
		
		attachAdMob();
		
		//MOBCLIX
		new MobclixFullScreenAdView(this).requestAndDisplayAd();
		
		//RATE THIS APP (at most once per month)
		SharedPreferences preference = getSharedPreferences("RushHour", 0);
		// The rating prompt needs a qualifying score and a connection. It also needs the month
		// saved at the last prompt (0 to 11 from Calendar.MONTH) to differ from the current month.
		// Saving the month right after showing the dialog limits the prompt to one showing per
		// calendar month.
		if(mlGameScore >= RushHourConstant.ksmiRATE_SCORE && (new RushHourUtil(this).isOnline()) && (preference.getInt("RushHourRate", 0) != Calendar.getInstance().get(Calendar.MONTH) ))
		{
			showDialog(RushHourConstant.ksmiDIALOG_RATE);
			preference.edit().putInt("RushHourRate", Calendar.getInstance().get(Calendar.MONTH)).commit();
		}
		
		//DOWNLOAD HEXABLAST
		if(new RushHourUtil(this).isOnline())
		{
			// The counter starts at 0 and goes up on each showing, so the download prompt appears
			// on at most five online visits in total.
			int iCount = preference.getInt("RushHourDownloadHB" , 0);
			if(iCount < 5)
			{
				showDialog(RushHourConstant.ksmiDIALOG_DOWNLOAD_HEXABLAST);
				preference.edit().putInt("RushHourDownloadHB", iCount + 1).commit();
			}
		}
		
		createAppIcon();
		AdView ad = (AdView)findViewById(R.id.ad_view);
		ad.loadAds();
		
	}
	
	private void attachAdMob()
	{
		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Music stops whenever the screen leaves the foreground and restarts in onResume.
		RushHourSound.stopBackgroundMusic();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Builds a RushHourSound when the static sound pool is null, before the menu music is
		// played.
		if(RushHourSound.mSoundPool == null)
			new RushHourSound(getApplicationContext());
		RushHourSound.playBackgroungMusic(RushHourConstant.ksmiMENU_BACKGROUND_SOUND, this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// With the managed-dialog API, showDialog calls this once per id and then shows the cached
		// dialog again. Unknown ids get null.
		switch(id)
		{
		case RushHourConstant.ksmiDIALOG_CONNECTION_ERROR:
			return createErrorDialog();
			
		case RushHourConstant.ksmiDIALOG_RATE:
			return createRateingDialog();
			
		case RushHourConstant.ksmiDIALOG_DOWNLOAD_HEXABLAST:
			return createHexablastDownloadDialog();
			
		}
		
		return null;
	}
	
	private Dialog createErrorDialog()
	{
		Typeface tp = Typeface.createFromAsset(getAssets(), "font/lucidacalligraphyitalic.ttf");
		// Tapping outside, pressing Back or pressing OK all close the dialog.
		final Dialog dialog = new Dialog(RushHourGameOver.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.connectionerror);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		
		TextView mConnectionError;
		ImageButton mErrorOK;
		
		mConnectionError = (TextView)dialog.findViewById(R.id.errorconnection);
		mErrorOK = (ImageButton)dialog.findViewById(R.id.errorok);
		
		//SET TYPE FACES
		mConnectionError.setTypeface(tp);
		
		mErrorOK.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	private Dialog createRateingDialog()
	{
		Typeface tp = Typeface.createFromAsset(getAssets(), "font/lucidacalligraphyitalic.ttf");
		final Dialog dialog = new Dialog(RushHourGameOver.this, R.style.Theme_Translucent_Fullscreen);
		// The rating prompt reuses the reset-score layout and only swaps in the rate text. Yes and
		// No keep their yes/no roles.
		dialog.setContentView(R.layout.menuresetscore);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		
		RelativeLayout mMenuResetOptionLayout;
		TextView mReset;
		ImageButton mYes;
		ImageButton mNo;
		
		mMenuResetOptionLayout = (RelativeLayout)dialog.findViewById(R.id.menuresetscore_layout);
		mReset = (TextView)dialog.findViewById(R.id.menureset);
		mReset.setText(R.string.rate);
		
		mYes = (ImageButton)dialog.findViewById(R.id.menuyes);
		mNo = (ImageButton)dialog.findViewById(R.id.menuno);
		
		//SET TYPE FACES
		mReset.setTypeface(tp);
		
		mYes.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The market URI asks the device's store app to open the listing. The dialog is
				// dismissed after the activity is started.
				i.setData(Uri.parse("market://details?id=com.valnevel"));
				startActivity(i);
				
				dialog.dismiss();
			}
		});
		
		mNo.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		// The layout's id matches no case in ButtonClickListener, so a tap on it only plays the
		// click sound.
		mMenuResetOptionLayout.setOnClickListener(new ButtonClickListener());
		
		return dialog;
	}
	
	//DOWNLOAD HEXABLAST
		private Dialog createHexablastDownloadDialog()
		{
			Typeface tp = Typeface.createFromAsset(getAssets(), "font/lucidacalligraphyitalic.ttf");
			final Dialog dialog = new Dialog(RushHourGameOver.this, R.style.Theme_Translucent_Fullscreen);
			dialog.setContentView(R.layout.menuresetscore);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			
			RelativeLayout mMenuResetOptionLayout;
			TextView mReset;
			ImageButton mYes;
			ImageButton mNo;
			
			mMenuResetOptionLayout = (RelativeLayout)dialog.findViewById(R.id.menuresetscore_layout);
			mReset = (TextView)dialog.findViewById(R.id.menureset);
			// Same layout and handlers as the rating dialog, but with download text and a
			// different store listing.
			mReset.setText(R.string.hexablastdownload);
			
			mYes = (ImageButton)dialog.findViewById(R.id.menuyes);
			mNo = (ImageButton)dialog.findViewById(R.id.menuno);
			
			//SET TYPE FACES
			mReset.setTypeface(tp);
			
			
			mYes.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=com.foiwe.hexablast"));
					startActivity(i);
					
					dialog.dismiss();
				}
			});
			
			mNo.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			
			mMenuResetOptionLayout.setOnClickListener(new ButtonClickListener());
			
			return dialog;
		}
	
	class ButtonClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// The click sound plays before the switch, so any view given this listener makes a
			// sound even when its id has no case.
			RushHourSound.playBackgroungMusic(RushHourConstant.ksmiBUTTON_CLICK_SOUND, getApplicationContext());
			switch(v.getId())
			{
			case R.id.playagain:
				// Requests a garbage collection, then starts a new game. Finishing this screen
				// means Back from the game does not come back to these results.
				Runtime.getRuntime().gc();
				startActivity(new Intent(RushHourGameOver.this,RushHourGame.class));
				RushHourGameOver.this.finish();
				break;
				
			case R.id.skip:
				RushHourGameOver.this.finish();
				break;
				
			case R.id.checkin:
				// Score and seconds are cast to int for the format arguments, so values above the
				// int range would wrap.
				HeyzapLib.checkin(RushHourGameOver.this, getString(R.string.checkin_text,(int)mlGameScore,(int)mlSeconds));
				break;
				
			case R.id.facebook:
				
				// Sharing needs a connection. Without one, the connection error dialog is shown
				// through onCreateDialog.
				if((new RushHourUtil(RushHourGameOver.this)).isOnline())
				{
					new RushHourFacebookConnector(RushHourGameOver.this);	
				}
				else showDialog(RushHourConstant.ksmiDIALOG_CONNECTION_ERROR);				
				break;
			}
		}
		
	}
	
	/**
	 * Adds score / 100 to the stored total with integer division, saves it and returns the new
	 * total. For example, a stored 250 and a score of 1234 add 12, giving 262. A score under 100
	 * adds nothing.
	 */
	private long calculateCash(long score)
	{
		SharedPreferences cashPrefference = getSharedPreferences("RushHour", 0);
		long cash = cashPrefference.getLong("cash", 0);
		
		cash = cash + (score/100);
		
		SharedPreferences.Editor cashEditor = cashPrefference.edit();
		cashEditor.putLong("cash", cash);
		cashEditor.commit();
		return cash;
	}
	/**
	 * Loads an icon ad through the ad controller using the application context. It runs once per
	 * onCreate, after the dialogs are queued.
	 */
	void createAppIcon()
	{
		String myAdId = "YOUR_AD_ID";
		AdController myController = new AdController(getApplicationContext(), myAdId);
		myController.loadIcon();
	}
}
