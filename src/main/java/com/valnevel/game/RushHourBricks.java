/*
 * Tracks a road brick's position. The static sizes are shared by every brick and must be set
 * before construction, because the constructor centres with smfHalfWidth.
 */
package com.valnevel.game;

class RushHourBricks 
{
	 
	 float mfPosition_X;
	 float mfPosition_Y = 0;
	 
	 static float smfWidth;
	 static float smfHeight;
	 static float smfHalfWidth;
	 
		  
	 public RushHourBricks(final float y, int screenWidth)
	 {
		 mfPosition_Y = y;
		 mfPosition_X = screenWidth / 2 - smfHalfWidth;
	 }
	 
	 void updateRoad()
	 {
		// The brick moves down by the shared speed each call.
		mfPosition_Y += RushHourSpeed.smfSpeed;
	 }
}
