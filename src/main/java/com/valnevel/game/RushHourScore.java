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
        miLife = 3;
    }
    
    void updateDistance()
    {
        if(mlStartPauseTime == 0)
        {
        	mfSpeed = (50*RushHourSpeed.smfSpeed)/RushHourGame.mfWidthFactor;
        	
        	float fElapsedDistance = getTimeTravelled() * mfSpeed;
        	
        	 mfLevelDistanceCovered += fElapsedDistance;
             mfDistanceCovered += fElapsedDistance;
             
             if(mfLevelDistanceCovered>10000)
             {
            	 updateLevel();
             }
        }
    }
    
    private void updateLevel()
    {
    	miLevel++;
        mfLevelDistanceCovered=0;
        
        mlScore  += miLevel*100+1000;
    	mHandler.sendEmptyMessage(RushHourConstant.ksmiHANDLER_LEVEL_COMPLETE);
        if(RushHourSpeed.smfLevelBonusSpeed<3)
        {
        	RushHourSpeed.smfSpeed += 0.5f * RushHourGame.mfWidthFactor;
            RushHourSpeed.smfLevelBonusSpeed += 0.5f;
        }
        if((miLevel%5) == 0)
        {
            if(miLife<3)
            {
                miLife++;
                mHandler.sendEmptyMessage(RushHourConstant.ksmiHANDLER_LIFE_GAIN);
                
            }
        }
    }
    
    private float getTimeTravelled()
    {
        long lCurrentTime = System.currentTimeMillis();
        
        long lElapsedTime = (lCurrentTime-mlStartTime - mlNetTimePlayed) - mlPauseTime;
        
        mlNetTimePlayed += lElapsedTime;
        
        return (float)lElapsedTime/1000;
    }
    
    void startLevelAgain()
    {
        mlScore = (long) (mlScore + (mfLevelDistanceCovered/10000)*50);
        mfLevelDistanceCovered = 0;
        mfDistanceCovered = miLevel*10000;
    }
    
    void calculatePauseTime()
    {
        mlPauseTime += (mlWakeUpPauseTime - mlStartPauseTime);
        mlStartPauseTime = 0;
        mlWakeUpPauseTime = 0;
    }
}
