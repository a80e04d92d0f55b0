/*
 * Holds the game's sound state in static fields shared by all callers. Constructing an instance
 * stores the RushHour preferences and loads the click sample into a five-stream SoundPool.
 * playBackgroungMusic plays sound only when the RushHourSound flag is on (missing counts as on),
 * either the click sample or a looping menu track. Construction must come before any play call,
 * which reads mPref and mSoundPool.
 */
package com.valnevel.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.valnevel.R;

public class RushHourSound {

    static SoundPool mSoundPool;
    static SharedPreferences mPref;
    private static int smiButtonClicked = 0;
    private static MediaPlayer mMediaPlayer_Background;

    public RushHourSound(Context context) {
        mPref = context.getSharedPreferences("RushHour", Context.MODE_PRIVATE);
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
        // SoundPool.play takes the sample id returned here.
        smiButtonClicked = mSoundPool.load(context, R.raw.rushhourbuttonclick, 0);
    }

    static void playBackgroungMusic(int soundType, Context context) {
        if (mPref.getBoolean("RushHourSound", true)){            
            switch (soundType) {
            case RushHourConstant.ksmiBUTTON_CLICK_SOUND:
                mSoundPool.play(smiButtonClicked, 1, 1, 0, 0, 1f);
                break;
            case RushHourConstant.ksmiMENU_BACKGROUND_SOUND:
                // Every call creates a new player into the same field, and stopBackgroundMusic
                // stops and releases whichever player the field holds.
                mMediaPlayer_Background = MediaPlayer.create(context, R.raw.rushhourbackgroundmenu);
                if (mMediaPlayer_Background != null){
                    mMediaPlayer_Background.setLooping(true);
                    mMediaPlayer_Background.start();
                }
                break;
            default:
                break;
            }
        }
    }
    
    static void stopBackgroundMusic(){
        if (mMediaPlayer_Background != null) {
            mMediaPlayer_Background.stop();
            mMediaPlayer_Background.release();
            mMediaPlayer_Background = null;
        }   
    }    
    static void closeSoundPool(){
        
        // Release runs on a new thread and may finish after onDestroy returns. It leaves
        // mSoundPool null, which onResume checks to rebuild the pool.
        new Thread(new Runnable() {
            public void run() {
                stopBackgroundMusic();
                if(mSoundPool != null){
                    mSoundPool.release();
                    mSoundPool = null;
                }
            }
        }).start();
        
    }    
}
