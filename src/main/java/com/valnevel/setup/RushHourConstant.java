package com.valnevel.setup;

/**
 * 
 *	This class consists of constants used in RushHour.
 */
public class RushHourConstant 
{
	
	/**
	 * Facebook app id
	 */
	static final String kmFACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * Server response code for a new update
	 */
	public static final int RESPONSE_NEWUPDATE = 500;
	/**
	 * Handler for New Update Message From Server
	 */
	public static final int ksmiHANDLER_NEW_UPDATE = 8;

	/**
	 * Handler for calling Menu Screen
	 */
	public static final int ksmiHANDLER_CALL_MENU = 1;
	
	/**
	 * Handler for calling Selection Screen
	 */
	public static final int ksmiHANDLER_CALL_SELECTION = 2;
	
	/**
	 * Handler for update ad
	 */
	public static final int ksmiHANDLER_UPDATE_AD = 3;
	
	/**
	 * Handler for Showing Splash Screen
	 */
	public static final int ksmiHANDLER_UPDATE_SPLASH = 4;
	
	/**
	 * Score dialog
	 */
	static final int ksmiDIALOG_SCORE = 1;
	
	/**
	 * To Set the Sound Setting
	 */
	static final int ksmiDIALOG_SOUND = 2;

	/**
	 * to clear the Score.
	 */
	static final int ksmiDIALOG_RESET_SCORE = 3;
	
	/**
	 * Dialog IDs run from 1 to 6 but are not declared in numeric order. Each one must stay
	 * distinct from the others.
	 */
	static final int ksmiDIALOG_DOWNLOAD_HEXABLAST = 6;

	static final int ksmiDIALOG_CONNECTION_ERROR = 4;
	/**
	 * To Show Rate App
	 */
	static final int ksmiDIALOG_RATE = 5;
	/**
	 * Image Index of Bike Red
	 */
	public static final int ksmiIMAGE_BIKE_RED = 1; 
	/**
	 * Image Index of Bike Blue
	 */
	public static final int ksmiIMAGE_BIKE_BLUE = 2;
	/**
	 * Image Index of Bike White
	 */
	public static final int ksmiIMAGE_BIKE_WHITE = 3;
    /**
     * Image Index of Bike Yellow 
     */
	public static final int ksmiIMAGE_BIKE_YELLOW = 4;
	/**
	 * Index of image of Road Map Brick
	 */
	public static final int ksmiIMAGE_ROADMAP_BRICKS = 3;
	/**
	 * Index of image of Road Map Snow
	 */
	public static final int ksmiIMAGE_ROADMAP_SNOW = 2;   
	/**
	 * Index of image of Road Map Grass
	 */
	public static final int ksmiIMAGE_ROADMAP_GRASS = 1;   
	/**
	 * Index of image of Road Map Jungle
	 */
	public static final int ksmiIMAGE_ROADMAP_JUNGLE = 4;
	/**
	 * To Turn on the Background Music
	 */
	static final int ksmiMENU_BACKGROUND_SOUND = 2;
	
   /**
	* To Turn On the Click Sound
	*/
	static final int ksmiBUTTON_CLICK_SOUND = 1;
	
	/**
	 * Score used for the Rate Dialog
	 */
	static final int ksmiRATE_SCORE = 3000;
	
	/**
	 * This must end with a slash, because the URLs below append file names directly to it, e.g.
	 * the root followed by "request.php".
	 */
	public static final String ksmROOTURL = "https://game-server.example/";

	public static final String ksmUPDATEURL = ksmROOTURL + "newupdate_meditationguru.php";
	
	public static final String ksmURL = ksmROOTURL + "request.php";
	
	/**
	 * These keys must match the field names in the server's response exactly, or reading those
	 * fields will not find them.
	 */
	public static final String ksmSERVER_RESPONSEKEY_RESPONSECODE = "response_code";

	public static final String ksmSERVER_RESPONSEKEY_UPDATE_NEGLECT_VERSION_CODE = "update_neglect_version_code";

	public static final String ksmSERVER_RESPONSEKEY_UPDATE_CODE = "update_code";

	public static final String ksmSERVER_RESPONSEKEY_UPDATE_URL = "update_url";

	public static final String ksmSERVER_RESPONSEKEY_UPDATE_ALTERNATE_URL = "update_alternate_url";
	
	public static final String ksmAPP_NAME = "RushHour";
	/**
	 * to Control Sound Setting.
	 */
	public static final String ksmSOUND = "RushHourSound";
	/**
	 * To Control Road Map Setting
	 */
	public static final String ksmROAD_MAP = "RushHourRoadMap";
	/**
	 * To Controll Rate Dialog
	 */
	public static final String ksmRATE = "RushHourRate";
	/**
	 * Score Key
	 */
	public static final String ksmSCORE = "score";
	/**
	 * To Controll Distance
	 */
    public static final String ksmDISTANCE = "distance";
    /**         
     * To Controll Time
     */
    public static final String ksmTIME = "time";
    
	/**
	 * To Control Cash 
	 */
	static final String kmCASH = "cash";
	
	public static final String ksmFLURRY_QUIT = "Quit :";
	
	public static final String ksmFLURRY_CRASH = "Crash :";
	
	/**
	 * Each key string from here to the update code must stay unique. Two constants sharing one
	 * string could not be told apart wherever they are used as keys.
	 */
	public static final String ksmBIKE_COLOR = "RushHourBikeColor";
	
	public static final String ksmBIKE_ACCLERATION = "RushHourBikeAccleration";
	
	public static final String ksmHANDS_FREE = "RushHourHandsFree";
	
	public static final String ksmDOWNLOAD = "RushHourDownloadHB";
	
	public static final String ksmBIKE_TOP_SPEED = "RushHourBikeTopSpeed";
	
	public static final String ksmUPDATE_CODE = "UpdateCode";
	
	public static final String kmLEADBOLT_BANNER_SECTIONID = "YOUR_LEADBOLT_BANNER_SECTION_ID";
	
	public static final String kmLEADBOLT_NOTIFICATION_SECTIONID = "YOUR_LEADBOLT_NOTIFICATION_SECTION_ID";
	
	public static final String kmFLURRY_APPID = "YOUR_FLURRY_APP_ID";
}
