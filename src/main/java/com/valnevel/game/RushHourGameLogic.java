/*
 * Builds and resets the playing field: road-line dashes, scenery for the current map (houses and
 * trees, or jungle), bricks on the brick map, a random wave of cars and the player's bike. Each
 * object's size is read from a bitmap in RushHourPanel.mGameImagesBitmap and stored in static
 * fields of its class, so createRoadLine must run before createCars, whose lane positions use
 * RushHourRoadLine.smfHalfWidth. After a crash, createBlood grows a splash on a background thread
 * and then calls startlevelAgain, which either rebuilds scenery and cars or, once lives hit zero,
 * stops the game and opens the game-over screen.
 */
package com.valnevel.game;

import static com.valnevel.setup.RushHourConstant.ksmiIMAGE_ROADMAP_BRICKS;
import static com.valnevel.setup.RushHourConstant.ksmiIMAGE_ROADMAP_GRASS;
import static com.valnevel.setup.RushHourConstant.ksmiIMAGE_ROADMAP_JUNGLE;
import static com.valnevel.setup.RushHourConstant.ksmiIMAGE_ROADMAP_SNOW;

import android.content.Intent;
import android.graphics.Bitmap;

import com.valnevel.setup.RushHourGameOver;

import java.util.ArrayList;
import java.util.Random;
import java.util.TreeSet;

public class RushHourGameLogic
{
	/**
	 * Only some lists are filled for a given map: houses and trees on brick, grass and snow,
	 * jungle on the jungle map, bricks on the brick map only; the rest stay null.
	 */
	ArrayList<RushHourCar>			mCarArray;
	ArrayList<RushHourRoadLine>		mRoadLineArray;
	ArrayList<RushHourHouse>		mHouseArray;
	ArrayList<RushHourBricks>       mBricksArray;
	ArrayList<RushHourTree>		    mTreeArray;
	ArrayList<RushHourJungle>		mJungleArray;
	
	RushHourBlood					mBlood;
    RushHourBike					mBike;
    
    /**
     * Bottom edge of the bike, set once in createBike and used as the lower bound in the collision
     * test.
     */
    float							mfBikeRearPosition_Y;
    /**
     * Loop flag for the distance thread; that thread exits once this is false.
     */
    boolean 						mbUpdateDistance;
    
    RushHourPanel 					mPanel;
    RushHourScore					mScore;
    
    public RushHourGameLogic(RushHourPanel panel) 
    {
    	mbUpdateDistance  = true;
        mPanel = panel;
    	// Road lines come first because lane positions in generateCars depend on the road-line
    	// width set here.
    	createRoadLine();
    	createMapBasedObject();
    	createCars();
    	createBike();
    	// Bricks are built only here, so startlevelAgain keeps the existing brick object.
    	if(RushHourPanel.miRoadMap==ksmiIMAGE_ROADMAP_BRICKS)
    		createBricks();
    		
	}
    
    private void createMapBasedObject()
    {
    	// A map value matching no case creates no scenery and leaves the scenery lists as they
    	// were.
    	switch(RushHourPanel.miRoadMap)
    	{
    	case ksmiIMAGE_ROADMAP_BRICKS:
    	case ksmiIMAGE_ROADMAP_GRASS:
    	case ksmiIMAGE_ROADMAP_SNOW:
    		createHouse();
    		createTrees();
    		break;
    	case ksmiIMAGE_ROADMAP_JUNGLE:
    		createJungle();
    		break;
    	}
    }
    
   
    
    private void createJungle() 
	{
    	mJungleArray = new ArrayList<RushHourJungle>();
    	mJungleArray.add(new RushHourJungle(0));
	}
    
    private void createHouse() 
	{
		Bitmap bitmap = RushHourPanel.mGameImagesBitmap.get(51);
		
		RushHourHouse.smfWidth = bitmap.getWidth();
		RushHourHouse.smfHeight = bitmap.getHeight();
		RushHourHouse.smfPosition_X = RushHourPanel.miScreenWidth;
		// Example: screen height 800, house height 200 gives an offset of 600 and 800/200 = 4, so
		// the inclusive loop makes five houses at Y 600, 800, 1000, 1200 and 1400.
		RushHourHouse.smfDistanceBetweenHouses = RushHourPanel.miScreenHeight - RushHourHouse.smfHeight;
		int numberOfHouse = (int) (RushHourPanel.miScreenHeight/RushHourHouse.smfHeight);
		
		mHouseArray = new ArrayList<RushHourHouse>();
		for(int i=0;i<=numberOfHouse;i++)
			mHouseArray.add(new RushHourHouse(i*RushHourHouse.smfHeight + RushHourHouse.smfDistanceBetweenHouses));
	}
    
    private void createBricks() 
   	{
		mBricksArray = new ArrayList<RushHourBricks>();
		mBricksArray.add(new RushHourBricks(0,RushHourPanel.miScreenWidth));

   	}

	private void createCars() 
	{
		// Taxi and truck sizes must be cached before generateCars, which uses them for lane X
		// positions and the start Y above the screen.
		Bitmap bitmap = RushHourPanel.mGameImagesBitmap.get(11);
		
		RushHourTaxi.smfWidth = bitmap.getWidth();
		RushHourTaxi.smfHeight = bitmap.getHeight();
		RushHourTaxi.smfHalfWidth = RushHourTaxi.smfWidth/2;

		bitmap = RushHourPanel.mGameImagesBitmap.get(22);
		
		RushHourTruck.smfWidth = bitmap.getWidth();
		RushHourTruck.smfHeight = bitmap.getHeight();
		RushHourTruck.smfHalfWidth = RushHourTruck.smfWidth/2;
		
		mCarArray = new ArrayList<RushHourCar>();
		generateCars();
	}
	
	void generateCars()
	{
        // Draws between 1 and ksmiMAXIMUN_CAR_ALLOWED cars for this wave.
        int iMaximumCars = (new Random().nextInt(RushHourConstant.ksmiMAXIMUN_CAR_ALLOWED) + 1);//To create of 1 or 2 cars
        int iCarType;
        Integer iLaneNumber,iCarColour;
        float fPosition_X;
        TreeSet<Integer> iLaneSet = new TreeSet<Integer>();
        
        for(int i =0; i<iMaximumCars; i++)
        {
            iLaneNumber = ((new Random().nextInt(RushHourConstant.ksmiLANE_TOTAL))+1); //To select a random lane out of 1 to 3

            // Rerolls until the lane is unused, so every car in one wave gets its own lane.
            while(!iLaneSet.isEmpty() && iLaneSet.contains(iLaneNumber))
            {
                iLaneNumber =   (new Random().nextInt(10))%RushHourConstant.ksmiLANE_TOTAL+1;
            }
            
            iLaneSet.add(iLaneNumber);
            
            // Math.random()*10 truncates to 0..9, then modulo and +1 maps it to
            // 1..ksmiCAR_TYPE_TOTAL.
            iCarType = (int) (Math.random()*10)%RushHourConstant.ksmiCAR_TYPE_TOTAL+1;//To select any of the vehicles type
            iCarColour = (new Random().nextInt(RushHourConstant.ksmiCAR_COLOUR_TOTAL)+1); //To select any of the color out of 4 of each vehicle type

            if (iCarType == RushHourConstant.ksmiCAR_TYPE_TAXI)
            {
                fPosition_X = 0;
            	if (iLaneNumber == 1)
                {
                    // Lane 1 sits left of the road line at miScreenHalfWidth/9; e.g. half width
                    // 270, taxi width 60, line half width 5 gives 270 - (30 + 60 + 5) = 175, lane
                    // 2 gives 240, lane 3 gives 305.
                    fPosition_X = RushHourPanel.miScreenHalfWidth - ( RushHourPanel.miScreenHalfWidth/9+RushHourTaxi.smfWidth + RushHourRoadLine.smfHalfWidth);
                }
            	else if (iLaneNumber == 2)
                {
                    fPosition_X = RushHourPanel.miScreenHalfWidth - ( RushHourTaxi.smfHalfWidth);
                }
            	else if (iLaneNumber == 3)
                {
                    fPosition_X = RushHourPanel.miScreenHalfWidth + ( RushHourPanel.miScreenHalfWidth/9+ RushHourRoadLine.smfHalfWidth);
                }
                
                //Select the range of color for taxi (between 11 to 14)
                iCarColour += 10;
                
                if(iCarColour == 11)
                	iCarColour = 11;
                else if(iCarColour == 12)
                	iCarColour = 12;
                else if(iCarColour == 13)
                	iCarColour = 13;
                else if(iCarColour == 14)
                	iCarColour = 14;
                	

                // Starting at minus the car height puts the car just above the top of the screen.
                RushHourTaxi taxi = new RushHourTaxi(fPosition_X,-RushHourTaxi.smfHeight, iLaneNumber,iCarColour);
                mCarArray.add(taxi);
            }
            
            if (iCarType == RushHourConstant.ksmiCAR_TYPE_TRUCK)
            {
            	fPosition_X = 0;
            	if (iLaneNumber == 1)
                {
                    fPosition_X = RushHourPanel.miScreenHalfWidth - ( RushHourPanel.miScreenHalfWidth/9+RushHourTruck.smfWidth + RushHourRoadLine.smfHalfWidth);
                }
            	else if (iLaneNumber == 2)
                {
                    fPosition_X = RushHourPanel.miScreenHalfWidth - ( RushHourTruck.smfHalfWidth);
                }
            	else if (iLaneNumber == 3)
                {
                    fPosition_X = RushHourPanel.miScreenHalfWidth + ( RushHourPanel.miScreenHalfWidth/9+ RushHourRoadLine.smfHalfWidth);
                }
                //Select the range of color for truck (between 21 to 24)
                iCarColour += 20;
                
                if(iCarColour == 21)
                	iCarColour = 21;
                else if(iCarColour == 22)
                	iCarColour = 22;
                else if(iCarColour == 23)
                	iCarColour = 23;
                else if(iCarColour == 24)
                	iCarColour = 24;
                
                RushHourTruck truck = new RushHourTruck(fPosition_X, -RushHourTruck.smfHeight, iLaneNumber, iCarColour);
                mCarArray.add(truck);
                
            }
        
        }
	}
	
	private void createTrees()
	{
		Bitmap bitmap = RushHourPanel.mGameImagesBitmap.get(4);
		RushHourTree.smfWidth = bitmap.getWidth();
		RushHourTree.smfHeight = bitmap.getHeight();
		RushHourTree.smfHalfWidth = RushHourTree.smfWidth/2;
		// Trees stand at a third of the half screen width, spaced three tree heights apart; screen
		// 800 and tree 100 give 800/300 = 2, so trees at Y 0, 300 and 600.
		RushHourTree.smfPosition_X = RushHourPanel.miScreenHalfWidth/3;
		int numberOfTrees = (int) (RushHourPanel.miScreenHeight/(RushHourTree.smfHeight*3));

		mTreeArray = new ArrayList<RushHourTree>();
		for(int i=0;i<=numberOfTrees;i++)
			mTreeArray.add(new RushHourTree(i*RushHourTree.smfHeight*3));	
	}
	
	private void createRoadLine()
	{
		Bitmap bitmap = RushHourPanel.mGameImagesBitmap.get(3);
		RushHourRoadLine.smfWidth = bitmap.getWidth();
		RushHourRoadLine.smfHeight = bitmap.getHeight();
		RushHourRoadLine.smfHalfWidth = RushHourRoadLine.smfWidth/2;
		RushHourRoadLine.smfPosition_X = RushHourPanel.miScreenHalfWidth/9;
		// Dashes are spaced two heights apart so each gap equals a dash; screen 800 and dash 40
		// give 11 dashes at Y 0, 80, …, 800.
		int numberOfLines = (int) (RushHourPanel.miScreenHeight/(RushHourRoadLine.smfHeight*2));
		
		mRoadLineArray = new ArrayList<RushHourRoadLine>();
		for(int i=0;i<=numberOfLines;i++)
			mRoadLineArray.add(new RushHourRoadLine(i*RushHourRoadLine.smfHeight*2));	
	}
	
	void createBike()
	{
		Bitmap bitmap = RushHourPanel.mGameImagesBitmap.get(2);
		
		// The bike's top is placed one and a half bike heights above the screen bottom, e.g.
		// screen 800 and height 80 give Y 680.
		mBike = new RushHourBike(0,RushHourPanel.miScreenHeight-(bitmap.getHeight()*3/2),bitmap.getWidth(),bitmap.getHeight(),2);
		
		mfBikeRearPosition_Y = mBike.mfPosition_Y + mBike.mfBikeHeight;
	}
	
	void createBlood()
	{
		Bitmap bitmap = RushHourPanel.mGameImagesBitmap.get(5);
		// The splash starts at a scale of 0.2.
		mBlood = new RushHourBlood(0.2f,bitmap.getWidth(),bitmap.getHeight());
		

		new Thread()
		{
			boolean mbUpdate = true;
			@Override
			public void run()
			{
				// Growing by 0.05 every 150 ms takes about 16 steps, roughly 2.4 s, to go from 0.2
				// to full size; an interrupt ends the growth early.
				if(mPanel.mbCollisionOccured)
				{
					// Grow the blood splash until it reaches full size
					while(mbUpdate)
					{
						if(mBlood.mfScaleFactor < 1)
							mBlood.mfScaleFactor += 0.05f;
						else
							mbUpdate = false;
						try 
						{
							sleep(150);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
							mbUpdate = false;
						}	
					}
				}
				
				// Runs whether or not a collision was flagged, and runs on this background thread.
				startlevelAgain();
			}
		}.start();
	}
	
	void createDistanceUpdateThread()
	{
		// A new RushHourScore resets score, lives and timers; startlevelAgain reads mScore, so
		// this must run before any crash is handled.
		mScore = new RushHourScore(mPanel.mRHour.mHandler);
		new Thread()
		{
			@Override
			public void run() 
			{
				while(mbUpdateDistance)
				{
					mPanel.mRHour.mHandler.sendEmptyMessage(RushHourConstant.ksmiHANDLER_DISTANCE);
					try 
					{
						// The thread asks the activity's handler for a distance update about every
						// 100 ms; an interrupt is logged and the loop goes on.
						sleep(100);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	boolean isCollitionOccured(RushHourBike bike,RushHourCar car)
	{
		
		if(bike.miLane==car.miLaneNumber)
		{
			float fCarBottomPosition_Y;
			// Any car type other than taxi is measured with the truck height.
			if(car.miCarType == RushHourConstant.ksmiCAR_TYPE_TAXI)
				fCarBottomPosition_Y = car.mfPosition_Y + RushHourTaxi.smfHeight;
			else
				fCarBottomPosition_Y = car.mfPosition_Y + RushHourTruck.smfHeight;
			
			// Strict overlap test: bike top 680, rear 760 and a car at Y 600 with height 100
			// (bottom 700) collide, while a car bottom of exactly 680 does not.
			if( (bike.mfPosition_Y < fCarBottomPosition_Y) && (car.mfPosition_Y < mfBikeRearPosition_Y))
			{
				return true;
			}
		}
		return false;
	}

	void startlevelAgain()
	{
		// Road lines, bricks and the bike are reused; only scenery and cars are rebuilt, and the
		// blood splash is dropped.
		if(mScore.miLife>0)
		{
			mBlood = null;
			createMapBasedObject();
			createCars();
			mPanel.mRHour.mbAccelerate = true;
			mPanel.mbCollisionOccured = false;
			mBike.isNavigable = true;
			mPanel.mRHour.accelerate();	
		}
		else if(mScore.miLife==0)
		{
			mPanel.mRHour.mGameThread.setRunning(false);
			
			Intent intentGameOver = new Intent(mPanel.mRHour, RushHourGameOver.class);
			intentGameOver.putExtra("score",mScore.mlScore);
			// Net play time is in milliseconds and long division truncates, so 65432 becomes 65.
			intentGameOver.putExtra("distance",mScore.mfDistanceCovered/1000);
			intentGameOver.putExtra("time",mScore.mlNetTimePlayed/1000);
			mPanel.mRHour.startActivity(intentGameOver);
			mPanel.mRHour.finish();
		}
	}
	
}
