package com.valnevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.heyzap.sdk.HeyzapLib;
import com.pad.android.listener.AdOptinListener;
import com.pad.android.xappad.AdController;
import com.valnevel.setup.RushHourConstant;
import com.valnevel.setup.RushHourMenu;
import com.valnevel.setup.RushHourSound;

public class RushHour extends Activity {
	LinearLayout mRushHourLayout;
	ImageView mBigtadLayout;
	// Whether the activity window currently has focus
	private boolean mbVisible;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HeyzapLib.load(this, false);
		
		setContentView(R.layout.splash);

		mRushHourLayout = (LinearLayout) findViewById(R.id.splash_rushhour);
		mBigtadLayout = (ImageView) findViewById(R.id.splash_bigtad);

		// Loading sounds off the main thread keeps onCreate from blocking.
		new Thread(new Runnable() {
			public void run() {
				/* RushHourSound just loads the sounds */
				new RushHourSound(getApplicationContext());
			}
		}).start();

		// Created on the main thread, so handleMessage runs on the UI thread and may change views.
		Handler aHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Message 1: show the opt-in ad, message 4: show big TAD
				if (msg.what == RushHourConstant.ksmiHANDLER_CALL_MENU) {
					// Show ad if activity is visible other wise dont show ad
					if (mbVisible) {
					AdController optinController = new AdController(getApplicationContext(), " MY_LB_SECTION_ID");
						
						// Load the opt-in ad and open the menu once the user opts in
						optinController.loadOptin(RushHour.this, "YOUR_OPTIN_SECTION_ID", new AdOptinListener() {
							@Override
							public void onAdOptin() {
								// The menu opens only after an opt-in; finishing keeps Back from
								// returning to the splash.
								startActivity(new Intent(RushHour.this, RushHourMenu.class));
								RushHour.this.finish();
							}
						});
					}
					else {
						// Focus was lost before the timer fired, so the app closes without opening
						// the menu.
						RushHour.this.finish();
					}
				}
				// Show TAD bigtad
				else if (msg.what == RushHourConstant.ksmiHANDLER_UPDATE_SPLASH) {
					mRushHourLayout.setVisibility(View.GONE);
					mBigtadLayout.setVisibility(View.VISIBLE);
					sendEmptyMessageDelayed(RushHourConstant.ksmiHANDLER_CALL_MENU, 2000);
				}
			}
		};
		// Splash timeline: at 2000 ms the big image replaces the splash, and the menu step runs
		// 2000 ms later, about 4000 ms after onCreate.
		aHandler.sendEmptyMessageDelayed(RushHourConstant.ksmiHANDLER_UPDATE_SPLASH, 2000);
	}

	// Detect visibility of activity
	public void onWindowFocusChanged(boolean hasFocus) {
		mbVisible = hasFocus;
	}
}
