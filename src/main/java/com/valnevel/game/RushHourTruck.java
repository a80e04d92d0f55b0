/*
 * Builds a truck car: position and lane go to the parent constructor, then type, colour and a
 * fixed 0.75 speed are set.
 */
package com.valnevel.game;

public class RushHourTruck extends RushHourCar 
{
	/**
	 * Static, so every truck shares one height, width and half width.
	 */
	static float smfHeight;
	
	static float smfWidth;
	
	static float smfHalfWidth;
	
	RushHourTruck(float fPosition_X,float fPosition_Y,int iLane,int ColorID)
	{
		super(fPosition_X, fPosition_Y, iLane);
		
		miCarType=RushHourConstant.ksmiCAR_TYPE_TRUCK;
		
		miCarColour=ColorID;
		
		mfCarSpeed=0.75f;
	}
}
