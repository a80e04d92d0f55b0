/*
 * Runs the main menu screen. On creation it binds four image buttons and a title image to one
 * shared click listener, builds slide-in and slide-out translate animations, and asks a server for
 * an update notice. The buttons slide in from the left and the title from the right when the
 * window first gains focus, and every touch is swallowed while any of these animations runs. Play
 * slides the menu out and opens map selection one second later, while the other buttons open the
 * sound, reset and score dialogs. A server reply marking a new update is posted through mHandler,
 * which shows an update dialog unless the saved UpdateCode already matches.
 */
package com.valnevel.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pad.android.xappad.AdController;
import com.valnevel.R;
import com.valnevel.database.RushHourDBManager;
import com.valnevel.server.ServerRequest;
import com.valnevel.server.ServerResponseListener;
import com.tapfortap.AdView;
import com.tapfortap.TapForTap;

import org.json.JSONObject;

public class RushHourMenu extends Activity implements ServerResponseListener {
    ImageButton mPlayButton;
    ImageButton mScoreButton;
    ImageButton mResetButton;
    ImageButton mSoundButton;
    ImageView mTitle;
    SharedPreferences mPreferences;
    Handler mHandler;
    Animation mAnimationLeft;
    Animation mAnimationLeftOut;
    Animation mAnimationRight;
    Animation mAnimationRightOut;
    Dialog mScoreBoardDialog;
    /**
     * True while the entry animation is still owed. It is cleared once the animation runs on focus
     * and set again by Play, so the menu slides back in when the window next gains focus, for
     * example on returning from map selection.
     */
    boolean mbStartanimation = true;
    /**
     * Set by every animation's start callback and cleared by its end callback; dispatchTouchEvent
     * drops all touches while it is true.
     */
    private boolean mbIgnoreTouch = false;
    LinearLayout mMobclixLayout;
    AdController myController = null;
    /**
     * These three are filled from the server reply in onResponse. miUpdateCode is compared with
     * the stored UpdateCode preference, and miVersion is this package's versionCode, left at 0 if
     * the lookup fails.
     */
    String mUpdateURL;
    int miUpdateCode;
    int miVersion;
    AdView adView;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "RushHour" preference file holds the sound flag, the cash total and the last opened
        // update code, and the dialogs and RushHourSound read the same file.
        mPreferences = getSharedPreferences("RushHour", MODE_PRIVATE);
        TapForTap.setDefaultAppId("YOUR_TAPFORTAP_APP_ID");
        TapForTap.checkIn(this);
        setContentView(R.layout.menu);        

        mPlayButton = (ImageButton) findViewById(R.id.menuplay);
        mScoreButton = (ImageButton) findViewById(R.id.menuscore);
        mSoundButton = (ImageButton) findViewById(R.id.menusound);
        mResetButton = (ImageButton) findViewById(R.id.menureset);
        mTitle       = (ImageView) findViewById(R.id.menurushhour);

        mPlayButton.setOnClickListener(new ButtonClickListener());
        mScoreButton.setOnClickListener(new ButtonClickListener());
        mSoundButton.setOnClickListener(new ButtonClickListener());
        mResetButton.setOnClickListener(new ButtonClickListener());
        mTitle.setOnClickListener(new ButtonClickListener());

        // Starts one parent width to the left and ends at the view's laid-out position, over 1000
        // ms. The other three animations differ only in direction and in moving in or out.
        mAnimationLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        mAnimationLeft.setDuration(1000L);
        mAnimationLeft.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation arg0) {
                mbIgnoreTouch = true;
            }
            public void onAnimationRepeat(Animation arg0) {}            
            public void onAnimationEnd(Animation arg0) {
                mbIgnoreTouch = false;
            }
        });

        mAnimationRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        mAnimationRight.setDuration(1000L);
        mAnimationRight.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation arg0) {
                mbIgnoreTouch = true;
            }
            public void onAnimationRepeat(Animation arg0) {}            
            public void onAnimationEnd(Animation arg0) {
                mbIgnoreTouch = false;
            }
        });

        // The out animations start at the view's own position and end one parent width off-screen,
        // so each view leaves on the side it came in from.
        mAnimationLeftOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        mAnimationLeftOut.setDuration(1000L);
        mAnimationLeftOut.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation arg0) {
                mbIgnoreTouch = true;
            }
            public void onAnimationRepeat(Animation arg0) {}            
            public void onAnimationEnd(Animation arg0) {
                mbIgnoreTouch = false;
            }
        });

        mAnimationRightOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        mAnimationRightOut.setDuration(1000L);
        mAnimationRightOut.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation arg0) {
                mbIgnoreTouch = true;
            }
            public void onAnimationRepeat(Animation arg0) {}            
            public void onAnimationEnd(Animation arg0) {
                mbIgnoreTouch = false;
            }
        });

        attachAdMob();
        
        // Created on the main thread, so onResponse can post to it from whatever thread delivers
        // the server reply, and the update dialog is built on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == RushHourConstant.ksmiHANDLER_CALL_SELECTION){
                    startActivity(new Intent(RushHourMenu.this, RushHourMapSelection.class));
                } else if(msg.what == RushHourConstant.ksmiHANDLER_NEW_UPDATE){

                    if(mPreferences != null){
                        // The stored code is the one saved by openUpdateURL and defaults to 0. The
                        // dialog shows only when the server's code differs: stored 3 with server 4
                        // shows it, but stored 4 with server 4 does not.
                        int iUpdateCode = mPreferences.getInt("UpdateCode", 0);
                        if(iUpdateCode != miUpdateCode)
                            createUpdateDialog();                        
                    }
                }
            }
        };
                
        // The notification ad loader is created only when online, so myController stays null
        // offline.
        if(new RushHourUtil(this).isOnline()){
            myController = new AdController(getApplicationContext(), "YOUR_ADCONTROLLER_SECTION_ID");
            myController.loadNotification();            
        }
        // On any lookup failure miVersion stays 0. A reply whose update_neglect_version_code is
        // above 0 then keeps the primary URL.
        try { miVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode; } catch (Exception e) { }
        // The check is started after miVersion is set because onResponse compares the reply with
        // it.
        checkNewUpdate();
        adView = (AdView)findViewById(R.id.ad_view);
        adView.loadAds();    
        
    }
   
    
    private void attachAdMob(){
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static pool is nulled by closeSoundPool in onDestroy. A resumed menu therefore
        // rebuilds it, which also reloads the click sample and the preference reference.
        if(RushHourSound.mSoundPool == null)
            new RushHourSound(getApplicationContext());
 
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The entry animation runs only while mbStartanimation is set. Views are made visible
        // first because Play sets them all to GONE.
        if(hasFocus && mbStartanimation){
            setVisibility(hasFocus);            
            startingAnimation();
            mbStartanimation = false;
        }    
    }
    
    private void setVisibility(boolean state){
        if(state){
            mPlayButton.setVisibility(View.VISIBLE);
            mScoreButton.setVisibility(View.VISIBLE);
            mSoundButton.setVisibility(View.VISIBLE);
            mResetButton.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);            
        } else {
            mPlayButton.setVisibility(View.GONE);
            mScoreButton.setVisibility(View.GONE);
            mSoundButton.setVisibility(View.GONE);
            mResetButton.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);            
        }
    }
    
    private void endAnimation(){
        // Mirrors startingAnimation: the buttons leave to the left and the title to the right.
        mPlayButton.startAnimation(mAnimationLeftOut);
        mScoreButton.startAnimation(mAnimationLeftOut);
        mSoundButton.startAnimation(mAnimationLeftOut);
        mResetButton.startAnimation(mAnimationLeftOut);
        mTitle.startAnimation(mAnimationRightOut);
    }
    
    private void startingAnimation(){
        mPlayButton.startAnimation(mAnimationLeft);
        mScoreButton.startAnimation(mAnimationLeft);
        mSoundButton.startAnimation(mAnimationLeft);
        mResetButton.startAnimation(mAnimationLeft);
        mTitle.startAnimation(mAnimationRight);        
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session spans onStart to onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the ad view's listener before teardown. closeSoundPool then releases the audio on
        // a separate thread.
        adView.setListener(null);
        super.onDestroy();
        RushHourSound.closeSoundPool();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case RushHourConstant.ksmiDIALOG_SOUND:{                        
            dialog = createSoundOption();
        }
            break;        
        case RushHourConstant.ksmiDIALOG_RESET_SCORE:{
            dialog = createResetOption();
        }
            break;
        default:
            break;
        }        
        return dialog;
    }
    
    /**
     * Tapping either the icon or its row toggles the stored flag. A tap on the outer layout
     * reaches ButtonClickListener, which dismisses the dialog by id.
     */
    private Dialog createSoundOption(){
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "font/lucidacalligraphyitalic.ttf");
        final Dialog dialog = new Dialog(this, R.style.Theme_Translucent_Fullscreen);
        dialog.setContentView(R.layout.menusound);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        RelativeLayout mMenuSoundOptionLayout = (RelativeLayout) dialog.findViewById(R.id.menusound_layout);
        TextView sound = (TextView) dialog.findViewById(R.id.menusound);
        final ImageButton soundImage = (ImageButton) dialog.findViewById(R.id.menusoundimage);
        RelativeLayout soundLayout  = (RelativeLayout) dialog.findViewById(R.id.menusoundlayout);
        sound.setTypeface(typeface);
        final SharedPreferences soundPrefference;
        soundPrefference = this.getSharedPreferences("RushHour", Context.MODE_PRIVATE);
        
        setSoundIcon(soundImage, soundPrefference);
        soundLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                saveSoundMode(soundImage, soundPrefference);
            }
        });
        
        soundImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                saveSoundMode(soundImage, soundPrefference);
            }
        });
        mMenuSoundOptionLayout.setOnClickListener(new ButtonClickListener());
        return dialog;
    }
    
    private void saveSoundMode(ImageButton soundImage, SharedPreferences soundPrefference){
            Editor soundEditor = soundPrefference.edit();
            // Toggles the flag, treating a missing key as on, so the first tap stores false.
            // commit writes synchronously, so the icon redrawn next reads the new value.
            soundEditor.putBoolean("RushHourSound", !soundPrefference.getBoolean("RushHourSound", true));
            soundEditor.commit();
            setSoundIcon(soundImage, soundPrefference);
    }
    private void setSoundIcon(ImageButton soundImage, SharedPreferences soundPrefference){
        // A missing key counts as sound on, the same default that
        // RushHourSound.playBackgroungMusic uses.
        if(soundPrefference.getBoolean("RushHourSound", true)){
            soundImage.setBackgroundResource(R.drawable.ic_lock_silent_mode_off);            
        } else {
            soundImage.setBackgroundResource(R.drawable.ic_lock_silent_mode);
        }        
    }
    
    private Dialog createResetOption(){
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "font/lucidacalligraphyitalic.ttf");
        final Dialog dialog = new Dialog(this, R.style.Theme_Translucent_Fullscreen);
        dialog.setContentView(R.layout.menuresetscore);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        RelativeLayout mMenuResetOptionLayout = (RelativeLayout) dialog.findViewById(R.id.menuresetscore_layout);
        TextView reset = (TextView) dialog.findViewById(R.id.menureset);
        ImageButton yes = (ImageButton) dialog.findViewById(R.id.menuyes);
        ImageButton no = (ImageButton) dialog.findViewById(R.id.menuno);
        reset.setTypeface(typeface);         
        // Yes clears the stored scores through the database manager, sets the saved cash total to
        // 0, and closes the dialog.
        yes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                RushHourDBManager rushHourDBManager = new RushHourDBManager(RushHourMenu.this);
                rushHourDBManager.resetScore();
                SharedPreferences cashPrefference;
                cashPrefference = RushHourMenu.this.getSharedPreferences("RushHour", Context.MODE_PRIVATE);
                Editor cashEditor = cashPrefference.edit();
                cashEditor.putLong("cash", 0);
                cashEditor.commit();
                dialog.dismiss();
            }
        });
        
        no.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        mMenuResetOptionLayout.setOnClickListener(new ButtonClickListener());
        return dialog;
    }
    
    private Dialog createScoreBoard(){
        // Cash is read each time the board opens, so after a reset it shows $ 0.
        long cash = getSharedPreferences("RushHour", MODE_PRIVATE).getLong("cash", 0);
       
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "font/lucidacalligraphyitalic.ttf");
        final Dialog dialog = new Dialog(this, R.style.Theme_Translucent_Fullscreen);
        dialog.setContentView(R.layout.menuscoreboard);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        RelativeLayout mMenuScoreLayout = (RelativeLayout) dialog.findViewById(R.id.menuscoreboard_layout);
        ListView list = (ListView) dialog.findViewById(R.id.list);
        TextView currentcash = (TextView) dialog.findViewById(R.id.dialogcurrentcash);
        TextView score = (TextView) dialog.findViewById(R.id.dialogscore);
        // Appends to the layout's own label text, giving the label followed by " $ 1500". The text
        // does not build up across opens because every call inflates a fresh layout.
        currentcash.setText(currentcash.getText().toString() + " $ " + cash);
        currentcash.setTypeface(typeface);
        score.setTypeface(typeface);
        RushHourDBManager dbManager = new RushHourDBManager(this);
        // Scores are fetched into the adapter before closeDB runs.
        RushHourScoreBoardListAdapter scoreboardListAdapter = new RushHourScoreBoardListAdapter(this, dbManager.getScore());
        dbManager.closeDB();
        list.setAdapter(scoreboardListAdapter);
        list.setItemsCanFocus(false);
        list.setChoiceMode(ListView.CHOICE_MODE_NONE);
 
        mMenuScoreLayout.setOnClickListener(new ButtonClickListener());
        return dialog;
    }
    
    /**
     * Serves the menu buttons and the outer layouts of the three dialogs, telling them apart by
     * view id.
     */
    class ButtonClickListener implements OnClickListener{

        public void onClick(View v) {
            switch(v.getId()){
            case R.id.menuplay:                
                RushHourSound.playBackgroungMusic(RushHourConstant.ksmiBUTTON_CLICK_SOUND, getApplicationContext());
                Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if(msg.what == RushHourConstant.ksmiHANDLER_CALL_SELECTION){
                            startActivity(new Intent(RushHourMenu.this, RushHourMapSelection.class));
                        }
                    }
                };
                // Map selection opens after 1000 ms, the length of the slide-out animation.
                // mbStartanimation is set so the menu animates in again when it regains focus.
                handler.sendEmptyMessageDelayed(RushHourConstant.ksmiHANDLER_CALL_SELECTION, 1000L);                 
                endAnimation(); 
                setVisibility(false);
                mbStartanimation = true;
                break;
            case R.id.menuscore:
                RushHourSound.playBackgroungMusic(RushHourConstant.ksmiBUTTON_CLICK_SOUND, getApplicationContext());
                mScoreBoardDialog = createScoreBoard(); 
                mScoreBoardDialog.show();
                break;
            case R.id.menusound:
                RushHourSound.playBackgroungMusic(RushHourConstant.ksmiBUTTON_CLICK_SOUND, getApplicationContext());
                showDialog(RushHourConstant.ksmiDIALOG_SOUND);
                break;
            case R.id.menureset:
                RushHourSound.playBackgroungMusic(RushHourConstant.ksmiBUTTON_CLICK_SOUND, getApplicationContext());
                showDialog(RushHourConstant.ksmiDIALOG_RESET_SCORE);
                break;
            case R.id.menuscoreboard_layout:
                // The score board is not a managed dialog, so it is dismissed through the field
                // holding the last one created.
                mScoreBoardDialog.dismiss();
                break;
            case R.id.menusound_layout:                
                // Managed dialogs are dismissed by the same ids passed to showDialog.
                dismissDialog(RushHourConstant.ksmiDIALOG_SOUND);                                 
                 break;
            case R.id.menuresetscore_layout:                
                dismissDialog(RushHourConstant.ksmiDIALOG_RESET_SCORE);                                 
                 break;
             default:
                 break;
            }
            
        }

    }
    // Swallow touches while the menu animations are running.
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled without passing it to any view, so no button
        // reacts mid-animation.
        if(mbIgnoreTouch)
            return true;        
        return super.dispatchTouchEvent(ev);
    }
    
    void createUpdateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so OK is the only way out, and OK opens the update link.
        builder.setTitle("New News Available")
        .setMessage("Please Click OK To Continue").setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface builder, int id) {
                builder.dismiss();
                openUpdateURL();
            }
        })
        ; 
        AlertDialog alert = builder.create();
        alert.show();        
    }
    
    void openUpdateURL(){
        if(mUpdateURL != null){
            // The acknowledged code is stored before the browser opens, so the handler skips the
            // notice while the server keeps sending that code.
            mPreferences.edit().putInt("UpdateCode", miUpdateCode).commit();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUpdateURL));
            startActivity(browserIntent);
        }
    }

    /**
     * Handles the server's JSON reply. A response_code equal to RESPONSE_NEWUPDATE stores
     * update_code and update_url. If the reply also has update_neglect_version_code and this
     * build's versionCode is at or above it, update_alternate_url is used instead: miVersion 12
     * with a neglect code of 10 picks the alternate URL. Parse errors and missing keys are caught
     * and printed.
     */
    public void onResponse(int requestId, String response) {
        Log.d(getClass().getSimpleName(), response);
        try {
            JSONObject respObj = new JSONObject(response);
        if(respObj.has("response_code") && mHandler != null){
            if (respObj.getInt("response_code") == RushHourConstant.RESPONSE_NEWUPDATE){
                miUpdateCode = respObj.getInt("update_code");
                mUpdateURL = respObj.getString("update_url");
                if(respObj.has("update_neglect_version_code") && (miVersion >= respObj.getInt("update_neglect_version_code")))
                    mUpdateURL = respObj.getString("update_alternate_url");
                // Posts to the main-thread handler instead of building the dialog on the reply
                // thread.
                mHandler.sendMessage(mHandler.obtainMessage(RushHourConstant.ksmiHANDLER_NEW_UPDATE, 0, 0));
            } 
        }       
    }catch (Exception e) {
        e.printStackTrace();
    }

    }


    public void onException(int requestId, Exception e) {
    }
    
    void checkNewUpdate() {
        // The request is sent only when online, and the reply arrives in onResponse because this
        // activity is the listener.
        if(new RushHourUtil(getApplicationContext()).isOnline())
            new ServerRequest(this).sendGetRequest("https://updates.example/newupdate.php", false, 500);        
    }

}
