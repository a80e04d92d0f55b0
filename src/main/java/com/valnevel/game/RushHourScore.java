/*
 * Tracks score, distance, level, lives and net play time with pauses left out. Each updateDistance
 * call turns the time since the previous call into distance at the shared speed; passing a level's
 * distance raises the level, adds points, lifts speed up to a cap, may add a life and posts
 * handler messages. The class never sets the pause timestamps to non-zero, so callers must record
 * them and then call calculatePauseTime.
 */
package com.valnevel.game;

import android.os.Handler;

public class RushHourScore
{
	long						mlScore;
	float						mfDistanceCovered;
	int							miLevel;
	int							miLife;
	
	long						mlStartTime; //Initial run time
    long						mlPauseTime; //Total pause time
    long						mlWakeUpPauseTime; //Run time when wake up
    long						mlStartPauseTime; //Run time when pause

    long						mlNetTimePlayed;
    float						mfLevelDistanceCovered;
    float						mfSpeed;
    
    Handler						mHandler;
    
	public RushHourScore(Handler handler)
	{
		setScoreParameter();
		mHandler = handler;
	}
	
	void setScoreParameter()
    {
        mfDistanceCovered = 0;
        mfLevelDistanceCovered = 0;
        mlStartTime = System.currentTimeMillis();
        
        mlNetTimePlayed = 0;
        mlPauseTime = 0;
        mlWakeUpPauseTime = 0;
        mlStartPauseTime = 0;
        
        mfSpeed = 0;
        
        miLevel = 0;	
        mlScore = 0;
        miLife = RushHourConstant.ksmiMAXIMUM_LIFE;
    }
    
    void updateDistance()
    {
        // While a pause start is recorded, no time or distance builds up.
        if(mlStartPauseTime == 0)
        {
        	// Speed is normalised by the screen width factor so distance does not depend on screen
        	// size.
        	mfSpeed = (RushHourConstant.ksmiSPEED_FACTOR*RushHourSpeed.smfSpeed)/RushHourGame.mfWidthFactor;
        	
        	float fElapsedDistance = getTimeTravelled() * mfSpeed;
        	
        	 mfLevelDistanceCovered += fElapsedDistance;
             mfDistanceCovered += fElapsedDistance;
             
             if(mfLevelDistanceCovered>RushHourConstant.ksmiLEVEL_DISTANCE)
             {
            	 updateLevel();
             }
        }
    }
    
    private void updateLevel()
    {
    	miLevel++;
        mfLevelDistanceCovered=0;
        
        // Level 3, for example, adds 300 plus the level-complete bonus.
        mlScore  += miLevel*100+RushHourConstant.ksmiLEVET_COMPLETE_BONUS;
    	mHandler.sendEmptyMessage(RushHourConstant.ksmiHANDLER_LEVEL_COMPLETE);
        // Speed rises each level until the bonus speed reaches ksmiMAXIMUN_LEVEL_SPEED.
        if(RushHourSpeed.smfLevelBonusSpeed<RushHourConstant.ksmiMAXIMUN_LEVEL_SPEED)
        {
        	RushHourSpeed.smfSpeed += RushHourConstant.ksmfSPEED_INCREASE_PER_LEVEL * RushHourGame.mfWidthFactor;
            RushHourSpeed.smfLevelBonusSpeed += RushHourConstant.ksmfSPEED_INCREASE_PER_LEVEL;
        }
        // A life is granted every ksmiLIFE_BONUS_LEVEL levels, but only below the maximum.
        if((miLevel%RushHourConstant.ksmiLIFE_BONUS_LEVEL) == 0)
        {
            if(miLife<RushHourConstant.ksmiMAXIMUM_LIFE)
            {
                miLife++;
                mHandler.sendEmptyMessage(RushHourConstant.ksmiHANDLER_LIFE_GAIN);
                
            }
        }
    }
    
    private float getTimeTravelled()
    {
        long lCurrentTime = System.currentTimeMillis();
        
        // Subtracts time already counted and total pause time; start 0, now 5000, counted 3000,
        // pauses 1000 gives 1000 ms, returned as 1.0 s, and counted becomes 4000.
        long lElapsedTime = (lCurrentTime-mlStartTime - mlNetTimePlayed) - mlPauseTime;
        
        mlNetTimePlayed += lElapsedTime;
        
        return (float)lElapsedTime/1000;
    }
    
    void startLevelAgain()
    {
        // Partial credit of up to 50 points for the unfinished level, e.g. half a level adds 25;
        // distance then drops back to the current level's start.
        mlScore = (long) (mlScore + (mfLevelDistanceCovered/RushHourConstant.ksmiLEVEL_DISTANCE)*50);
        mfLevelDistanceCovered = 0;
        mfDistanceCovered = miLevel*RushHourConstant.ksmiLEVEL_DISTANCE;
    }
    
    void calculatePauseTime()
    {
        // Adds the latest pause span to the total and clears both timestamps so the next pause
        // starts fresh.
        mlPauseTime += (mlWakeUpPauseTime - mlStartPauseTime);
        mlStartPauseTime = 0;
        mlWakeUpPauseTime = 0;
    }
}
