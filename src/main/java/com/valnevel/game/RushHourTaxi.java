/*
 * A car type that fixes its type, colour and speed, with taxi sizes held in static fields that
 * createCars fills from the taxi bitmap.
 */
package com.valnevel.game;

public class RushHourTaxi extends RushHourCar 
{
    static float smfHalfWidth;
    static float smfHeight;
    static float smfWidth;

    //Constructor for taxi
    RushHourTaxi(float position_X, float position_Y, int lane,int colour)
    {
    	super(position_X,position_Y,lane);
    	miCarType = RushHourConstant.ksmiCAR_TYPE_TAXI;
    	miCarColour = colour;
    	mfCarSpeed = 1.25f;
    }

}
