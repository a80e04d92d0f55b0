/*
 * Holds the scale and size of a blood image, with half its width precomputed.
 */
package com.valnevel.game;

class RushHourBlood
{
	float mfScaleFactor;
	float mfWidth,mfHeight, mfHalfWidth; 
	
	RushHourBlood(float scatefactor, float width, float height)
	{
		mfScaleFactor = scatefactor;
		mfWidth = width;
		mfHeight = height;
		mfHalfWidth = mfWidth/2;
	}
}
