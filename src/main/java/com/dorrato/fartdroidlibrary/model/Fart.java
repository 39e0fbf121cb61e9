package com.dorrato.fartdroidlibrary.model;

/**
 * Holds one sound's label and paths. Setters store values as given, without checking them.
 */
public class Fart {
	
	private String mFartName;
	private String mFileName;
	private String mDirectory;
	private String mRingtoneFilepath;
	private String mFavoriteFilepath;

	
	public void setFartName(String value){
		mFartName = value;
	}
	
	/**
	 * 
	 * @return the label for the Fart
	 */
	public String getFartName(){
		return mFartName;
	}
	
	/**
	 * 
	 * @return needs to return the filename by adding .ogg and force lowercase
	 */
	public String getFileName(){
		// Built from the label on every call: "Wet One" gives "wet one.ogg", and a null label
		// gives "null.ogg".
		String fartfilename = mFartName + ".ogg";
		return fartfilename.toLowerCase();
	}
	
	public String getDirectory() {
		return mDirectory;
	}

	public void setDirectory(String value) {
		mDirectory = value;
	}
	
	/**
	 * returns the full file path that will be used to store this fart as a ringtone
	 */
	public String getRingtoneFilePath(){
		return mRingtoneFilepath;
	}
	
	public void setRingtoneFilePath(String value){
		mRingtoneFilepath = value;
	}
	
	public void setFavoriteFilePath(String value){
		mFavoriteFilepath = value;
	}

}
