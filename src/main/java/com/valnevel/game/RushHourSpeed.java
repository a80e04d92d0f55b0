/*
 * Keeps the static scroll speed that every house, jungle and road-line update adds to Y.
 */
package com.valnevel.game;

public class RushHourSpeed
{
	static float smfSpeed = 0;
	static float smfLevelBonusSpeed = 0;
	
	void increaseSpeed(float speed)
	{
		smfSpeed += speed;
	}
	
	void decreaseSpeed(float speed)
	{
		smfSpeed -= speed;
	}
}
