/*
 * Holds a bike's position, size and lane, and animates a sideways lane change over
 * ksmiBIKE_MOVEMENT frames.
 */
package com.valnevel.game;

class RushHourBike
{
	boolean isNavigable;
    float mfPosition_X;
    float mfPosition_Y;
    float mfBikeWidth;
    float mfBikeHeight;
    float mfBikeMiddle;
    int miLane;
    
    int miMove;
    float mfNewLanePosition;
    

    RushHourBike(float x, float y, float bikeWidth, float bikeHeight, int lane)
    {
    	isNavigable = true;
    	mfPosition_X = x;
    	mfPosition_Y = y; 
    	mfBikeWidth = bikeWidth;
    	mfBikeHeight = bikeHeight;
    	mfBikeMiddle = mfBikeWidth/2;
    	miLane = lane; 	
    	miMove = -1;
    }

    /**
     * Splits the distance into equal steps: a move of 120 over four steps adds 30 per frame.
     */
    void setNewPosition(float move)
    {
    	mfNewLanePosition = move/RushHourConstant.ksmiBIKE_MOVEMENT;
    	miMove = 0;
	}
    
    /**
     * Call this once per frame. When the steps run out, the bike is marked navigable again.
     */
    void updateBikePosition()
    {
    	if( miMove < RushHourConstant.ksmiBIKE_MOVEMENT )
    	{
    			mfPosition_X += mfNewLanePosition;
    			miMove += 1;
    	}
    	else
    	{
    		isNavigable = true;
    	}
  	}  
}
