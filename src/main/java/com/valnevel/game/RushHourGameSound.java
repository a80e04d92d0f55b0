/*
 * Plays short effects through one SoundPool and looping background music through one MediaPlayer,
 * both static and so shared by every instance. createPool must run before playSound, since it
 * builds the pool and loads six clips whose ids are kept in static fields. Both play methods check
 * the boolean "RushHourSound" in the "RushHour" preferences, defaulting to true, and do nothing
 * when it is false. stopBackgroundMusic and closeSoundPool release their player and set it to
 * null, so a second call does nothing.
 */
package com.valnevel.game;

import static com.valnevel.setup.RushHourConstant.ksmiIMAGE_ROADMAP_BRICKS;
import static com.valnevel.setup.RushHourConstant.ksmiIMAGE_ROADMAP_JUNGLE;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.valnevel.R;

class RushHourGameSound
{
	static SoundPool		mSoundPool;
	private static MediaPlayer		mMediaPlayer;
	
	private static int smiCrashSound = 0;
	private static int smiLevelCompleteSound = 0;
	private static int smiMoveSound = 0;
	private static int smiLifeUpSound = 0;
	private static int smiBrakeSound = 0;
	private static int smiGameOverSound = 0;
	SharedPreferences mPref;
	
	Context mContext;
	
	public RushHourGameSound(Context context) 
	{
		mContext = context;
		mPref = context.getSharedPreferences("RushHour",Context.MODE_PRIVATE);
	}

	void createPool()
	{
		// Up to 10 streams can play at once on the music stream.
		mSoundPool = new SoundPool(10,AudioManager.STREAM_MUSIC,100);
		loadSoundPool();
	}
	
  private void loadSoundPool()
    {
        // SoundPool loads asynchronously, so a play issued before a clip finishes loading may be
        // silent.
        smiCrashSound = mSoundPool.load(mContext, R.raw.rushhourcarcrash, 0);
        smiLevelCompleteSound = mSoundPool.load(mContext, R.raw.rushhourlevelcomplete, 0);
        smiMoveSound = mSoundPool.load(mContext,R.raw.rushhourmove,0);
        smiLifeUpSound = mSoundPool.load(mContext,R.raw.rushhourlifeup,0);
        smiBrakeSound = mSoundPool.load(mContext,R.raw.rushhourbrake,0);
        smiGameOverSound = mSoundPool.load(mContext,R.raw.rushhourgameover,0);
    }
	
	void playSound(int soundType)
	{
		if(mPref.getBoolean("RushHourSound", true))
		{
			switch (soundType)
	        {
	            case RushHourConstant.ksmiCRASH_SOUND:
	            	// Full left and right volume, priority 0, no loop, normal playback rate.
	            	mSoundPool.play(smiCrashSound, 1, 1, 0, 0, 1);
	                break;
	            
	            case RushHourConstant.ksmiLEVEL_COMPLETE_SOUND:
	            	mSoundPool.play(smiLevelCompleteSound, 1, 1, 0, 0, 1);
	                break;
	            
	            case RushHourConstant.ksmiMOVE_SOUND:
	            	mSoundPool.play(smiMoveSound, 1, 1, 0, 0, 1);
	                break;
	            
	            case RushHourConstant.ksmiLIFE_UP_SOUND:
	            	mSoundPool.play(smiLifeUpSound, 1, 1, 0, 0, 1);
	                break;
	            	
	            case RushHourConstant.ksmiBRAKE_SOUND:
	            	mSoundPool.play(smiBrakeSound, 1, 1, 0, 0, 1);
	                break;
	            	
	            case RushHourConstant.ksmiGAME_OVER_SOUND:
	            	mSoundPool.play(smiGameOverSound, 1, 1, 0, 0, 1);
	                break;
	                
	            default:
	            	break;
	        }
		}
	}
	
	void playBackgroungMusic(int soundType)
    {
		if(mPref.getBoolean("RushHourSound", true))
		{
	        switch (soundType)
	        {
	            case RushHourConstant.ksmiBACKGROUNG_MUSIC:
	            	// The background track follows the map: jungle and brick maps have their own
	            	// tracks, others use the default; this cast needs the context to be a
	            	// RushHourGame.
	            	if(((RushHourGame) mContext).mGameView.miRoadMap==ksmiIMAGE_ROADMAP_JUNGLE)
	            		mMediaPlayer = MediaPlayer.create(mContext, R.raw.rushhourbackgroundmusicjungle);
	            	else if(((RushHourGame) mContext).mGameView.miRoadMap==ksmiIMAGE_ROADMAP_BRICKS)
	            		mMediaPlayer = MediaPlayer.create(mContext, R.raw.rushhourbackgroundmusicbricks);
	            	else
	            		mMediaPlayer = MediaPlayer.create(mContext,R.raw.rushhourbackgroundmusic);
	                break;
	                
	            default:
	            	// Any other sound type falls back to the default track.
	            	mMediaPlayer = MediaPlayer.create(mContext,R.raw.rushhourbackgroundmusic);
	                break;
	        }
	        
	        // MediaPlayer.create returns null when it cannot prepare the track, so playback is
	        // skipped then.
	        if(mMediaPlayer!=null)
	        {
	        	mMediaPlayer.setLooping(true);
	        	mMediaPlayer.start();
	        }
		}
    }
	
	void stopBackgroundMusic()
    {
        if(mMediaPlayer!=null)
        {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    
    void closeSoundPool()
    {
    	if(mSoundPool!=null)
    	{
    		mSoundPool.release();
    		mSoundPool = null;
    	}
    }
}
