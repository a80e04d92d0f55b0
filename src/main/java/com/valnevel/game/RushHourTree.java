/*
 * Tracks one group of trees by its Y position and advances it on each update by the shared speed.
 */
package com.valnevel.game;

import java.util.Random;

public class RushHourTree 
{
	float mfPosition_Y;
	
	int miNumberOfTrees;
	
	static float smfHeight;
	
	static float smfWidth;
	
	static float smfHalfWidth;
	
	static float smfPosition_X;
	
	RushHourTree(float fPosition_Y)
	{
		mfPosition_Y=fPosition_Y;
		
		Random random=new Random();
		
		// nextInt(4) gives 0 to 3, so the tree count is 1 to 4.
		miNumberOfTrees=random.nextInt(4)+1;
	}
	/**
	 * To update tree Physics
	 */
	void updateTree()
	{
		mfPosition_Y=mfPosition_Y+RushHourSpeed.smfSpeed;
	}
}
