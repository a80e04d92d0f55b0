package com.valnevel.game;

import java.util.Random;

public class RushHourCar 
{
	float mfCarSpeed;
	float mfPosition_X;
	float mfPosition_Y;
	int miCarType;
	int miCarColour; 
	int miLaneNumber;
				
	RushHourCar(float x, float y, int lane)
	{
		mfCarSpeed = 1;
		mfPosition_X = x;
		mfPosition_Y = y;
		miLaneNumber = lane;
		
		// get The Random Number And Decide That Which Color Car Is It
		Random r = new Random();
		int colour = r.nextInt( RushHourConstant.ksmiCAR_COLOUR_TOTAL );
		miCarColour = colour;		
	}	
	
	void updateCar() 
	{					
		mfPosition_Y += RushHourSpeed.smfSpeed + mfCarSpeed;
	}
}
