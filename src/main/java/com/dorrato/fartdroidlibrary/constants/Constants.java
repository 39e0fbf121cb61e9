/*
 * Shared constants read across the library: the audio file extension and folder names used when
 * sound files are listed or copied, preference and bundle keys, store identifiers, drawer menu
 * labels and a page size. Holding them in one place keeps writers and readers of the same key or
 * path in step.
 */
package com.dorrato.fartdroidlibrary.constants;

public class Constants {
	
	/**
	 * ArrayBuilder strips this from asset file names to build button labels, and it matches the
	 * audio/ogg MIME type that RingtoneFragment gives to copied files.
	 */
	public static final String AUDIO_EXTENSION = ".ogg";
	/**
	 * RingtoneFragment uses this both as the top folder under external storage and as the artist
	 * value it writes to MediaStore.
	 */
	public static final String DORRATO = "Sample-Studio";
	

	
	/*
	 * Fart Droid Constants
	 */
	
	//store and developer ids
		   public static final String GOOGLE_DEVELOPER_ID = "YOUR_GOOGLE_DEVELOPER_ID";
		   public static final String BB_DEVELOPER_ID = "";
		   public static final String NOOK_EAN = "";
		   public static final String SLIDEME_BUNDLE_ID = "";
		   public static final String AMAZON_APP_ID = "YOUR_AMAZON_APP_ID";
		   public static final String BBID = "";
 
 	    
		public static final String PREF_KEY_FULL_VERSION_AD = "fullversinad2";
		public static final String PREF_KEY_TUTORIAL = "tutorial";
		   
 		public static final String KEY_FART_NAME = "fartname";
 		public static final String KEY_FART_OBJECT = "fartobject";
 		/**
 		 * Subfolder under the app's storage folder where RingtoneFragment puts sounds saved as
 		 * favorites.
 		 */
 		public static final String FAVORITE_DIRECTORY = "favorites";
 		public static final String KEY_FART_DIRECTORY = "fartdirectory";
		 public static final String KEY_MODE = "mode";
 		
 		public static final String KEY_TIMER_DURATION = "timer_duration";
 		public static final String TIMER_LABEL = "timer_label";
 		public static final String DEVELOPER_NAME = "samplestudio";
 		
 		public static final String APP_DOWNLOAD_URL = "https://play.google.com/store/apps/details?id=com.example.rudedroid";
 		
 		//drawer items
		public static final String
		MENU_OPTION_FART_RECORDER = "Fart Recorder",
		MENU_OPTION_SHARE = "Share",
		MENU_OPTION_RATE = "Rate",
		MENU_OPTION_POCKET_CHANGE = "Pocket Change",
		MENU_OPTION_VINTAGE_FARTS_OF_MONTH = "Vintage Farts of the Month",
		MENU_OPTION_FARTS_OF_MONTH = "Farts of the Month",
		MENU_OPTION_SOUND_DETECTOR = "Sound Activated Farts",
		MENU_OPTION_MOTION_SENSOR = "Motion Sensor",
		MENU_OPTION_FAVORITES = "Favorites",
		MENU_OPTION_ACHIEVEMENTS = "Achievements",
		MENU_OPTION_COUNTDOWN_TIMER = "Countdown Timer",
		MENU_OPTION_FARTDROID = "FartDroid";
 		

 		
 		public static final int BUTTONS_PER_PAGE = 12;
	
}
