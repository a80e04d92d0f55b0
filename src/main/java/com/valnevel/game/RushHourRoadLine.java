/*
 * Holds one road-line dash: the static sizes and X are shared by all dashes, and only Y varies.
 */
package com.valnevel.game;

public class RushHourRoadLine 
{
	static float smfHalfWidth;
	static float smfHeight;
	static float smfPosition_X;
	static float smfWidth;
    
    float mfPosition_Y;
    
    RushHourRoadLine(float position_Y)
	{
		mfPosition_Y = position_Y;
	}
	
	void updateRoadLine()
	{
		mfPosition_Y += RushHourSpeed.smfSpeed;
	}
}
