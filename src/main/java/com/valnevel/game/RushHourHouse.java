/*
 * Holds one house row that moves down by the shared speed on each update, with randomly chosen
 * left and right models.
 */
package com.valnevel.game;

import java.util.Random;

public class RushHourHouse 
{
	static float smfDistanceBetweenHouses;
	static float smfHeight;
	static float smfWidth;
	
	static float smfPosition_X;
    
    float mfPosition_Y;

    int miModelLeft;
    int miModelRight;
    
    RushHourHouse(float position_Y)
	{
		mfPosition_Y = position_Y;
		miModelLeft = 51+new Random().nextInt(3);
		// Here 0 comes from four of the ten values, so 51 is likelier than 52 or 53.
		miModelRight = 51+((new Random().nextInt(10))%3);
	}
	
	void updateHouse()
	{
		mfPosition_Y += RushHourSpeed.smfSpeed;
	}
}
