/*
 * Collects the game's shared tuning values and the integer codes that tag states, handler
 * messages, images and sounds. Within each group, every code differs from the others.
 */
package com.valnevel.game;

class RushHourConstant 
{
	static final int ksmiTOTAL_HOUSE = 3;
	static final float ksmfSPEED_ACCELERATION_FACTOR = 0.02f;	
	static final float ksmfSPEED_INCREASE_PER_LEVEL = 0.5f;
	static final int ksmiLEVEL_DISTANCE = 10000;	
	static final int ksmiMIN_FPS_TIME = 34;
	static final int ksmiMAXIMUM_LIFE = 3;
	static final int ksmiLIFE_BONUS_LEVEL = 5;
	static final int ksmiLEVET_COMPLETE_BONUS = 1000;
	static final int ksmiLEVET_TIME = 100;
	static final int ksmiSPEED_FACTOR = 50;
	/**
	 * Pause and running use different codes.
	 */
	static final int ksmiSTATE_PAUSE = 1;
	static final int ksmiSTATE_RUNNING= 2;
	static final int ksmiLANE_TOTAL = 3;	
	static final int ksmiBIKE_MOVEMENT = 4;
	static final int ksmiMAXIMUN_CAR_ALLOWED = 2;
	
	static final int ksmiCAR_TYPE_TAXI = 1;
	static final int ksmiCAR_TYPE_TRUCK = 2;
	static final int ksmiCAR_TYPE_TOTAL = 2;
	static final int ksmiCAR_COLOUR_TOTAL = 4;
	
	static final int ksmiOBJEST_RIGHT = 1;
	static final int ksmiOBJECT_LEFT = 2;
	
	static final int ksmiSHOW_LOADING_DIALOG = 1;
	
	/**
	 * Handler message codes are numbered 1 to 5.
	 */
	static final int ksmiHANDLER_DISTANCE = 1;
	static final int ksmiHANDLER_LIFE_GAIN = 2;
	static final int ksmiHANDLER_LIFE_LOST = 3;
	static final int ksmiHANDLER_LEVEL_COMPLETE = 4;
	static final int ksmiHANDLER_START_GAME_SCREEN = 5;
	
	static final int ksmiIMAGE_BACKGROUND = 1;
	static final int ksmiIMAGE_BIKE = 2;
	static final int ksmiIMAGE_RODLINE = 3;
	static final int ksmiIMAGE_TREE = 4;
	static final int ksmiIMAGE_BLOOD = 5;
	static final int ksmiIMAGE_ROAD_ROADBRICKS = 6;
	static final int ksmiIMAGE_ROAD_ROADJUNGLE = 7;		
	
	/**
	 * House images take 51 to 53, one per ksmiTOTAL_HOUSE, apart from the basic image codes 1 to
	 * 7.
	 */
	static final int ksmiIMAGE_HOUSE_SIMPLE = 51;
	static final int ksmiIMAGE_HOUSE_POOL = 52;
	static final int ksmiIMAGE_HOUSE_POOLDARK = 53;
	
	/**
	 * Truck images take 21 to 24 and taxi images 11 to 14, which is car type times ten plus a
	 * colour from 1 to ksmiCAR_COLOUR_TOTAL.
	 */
	static final int ksmiIMAGE_TRUCK_GREEN = 21;
	static final int ksmiIMAGE_TRUCK_LAVENDER = 22;
	static final int ksmiIMAGE_TRUCK_GREEN_VACENT = 23;
	static final int ksmiIMAGE_TRUCK_YELLOW = 24;
	
	static final int ksmiIMAGE_TAXI_BLUE = 11;
	static final int ksmiIMAGE_TAXI_LAVENDER = 12;
	static final int ksmiIMAGE_TAXI_BROWN = 13;
	static final int ksmiIMAGE_TAXI_YELLOW = 14;
	
	static final int ksmiCRASH_SOUND = 1;
	static final int ksmiLEVEL_COMPLETE_SOUND = 2;
	static final int ksmiMOVE_SOUND = 3;
	static final int ksmiLIFE_UP_SOUND = 4;
	static final int ksmiBRAKE_SOUND = 5;
	static final int ksmiGAME_OVER_SOUND = 6;
	/**
	 * Background music takes 11, apart from the effect sounds numbered 1 to 6.
	 */
	static final int ksmiBACKGROUNG_MUSIC = 11;
	
	static final int ksmiMAXIMUN_LEVEL_SPEED = 3;
	static final int ksmiMAXIMUM_SPEED = 4;
	
}
