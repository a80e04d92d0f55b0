/*
 * Holds one jungle strip whose Y advances by the shared speed on each update.
 */
package com.valnevel.game;

class RushHourJungle 
{
	static float smfHeight;
	static float smfPosition_Right_X;
	static float smfWidth;
    
    float mfPosition_Y;

    RushHourJungle(float position_Y)
	{
		mfPosition_Y = position_Y;
	}
	
	void updateJungle()
	{
		mfPosition_Y += RushHourSpeed.smfSpeed;
	}
}
