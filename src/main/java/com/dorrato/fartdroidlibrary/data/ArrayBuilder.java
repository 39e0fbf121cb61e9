/*
 * Turns sound file names into upper-case display labels, either from a folder in the app's assets
 * or from a folder on disk. Both methods replace underscores with spaces and remove the .ogg
 * extension, keeping the order the listing returns. For example, "wet_one.ogg" becomes "WET ONE".
 */
package com.dorrato.fartdroidlibrary.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.dorrato.fartdroidlibrary.constants.Constants;

import java.io.File;
import java.io.IOException;

public class ArrayBuilder {
	
	private static final String TAG = ArrayBuilder.class.getSimpleName();
	 
	public static String[] generateButtonNameArray(Context ctx, String directoryName) {
		String[] mButtonNames = null;
        AssetManager am = ctx.getAssets();

        String[] files = null;
        try {
        	Log.d(TAG,"directoryName "+ directoryName);
            files = am.list(directoryName);
            
            // One slot per listed file, so each label sits at the same index as its asset name.
            mButtonNames = new String[files.length];
            
            for (int i =0; i < files.length; i++){
            	Log.d(TAG, files[i]);
            	
            }

        } catch (IOException e) {
            Log.e("ERROR Generating button name array ", e.getMessage());
        }
        
        int i = 0;
        for (String filename : files) {
        	try {
        		// Underscores go first, then every occurrence of the extension is removed, and the
        		// result is upper-cased.
        		String name = filename.replace("_", " ");
        		mButtonNames[i] =  name.replace(Constants.AUDIO_EXTENSION, "").toUpperCase();
        		Log.d("filename", name);
        	} catch (Exception e) {
        		Log.e("tag", e.getMessage() );
        	}
        	// The index advances even when building a label fails, so that slot stays null and
        	// later labels keep their positions.
        	i += 1;
        }
        
        return mButtonNames;
	}
	
	public static String[] generateFavoritesArray(Context ctx, String dirPath) {
		String[] mFavorites;
		
		File dir = new File(dirPath);
		String [] children;
		// A missing path or a plain file gives null rather than an empty array.
		if (dir.isDirectory()) {
			children = dir.list();
			
			 mFavorites = new String[children.length];
			
			for (int i = 0; i < children.length; i++) {
				
				File file = new File(dir, children[i]);
				String name = file.getName();
				//turn the file name into a display name
				name = name.replace("_", " ");
				name = name.replace(".ogg","").toUpperCase();
				
				mFavorites[i] = name;
				
				
			}
			
		} else { mFavorites = null;}
		
		return mFavorites;
		
		
	}

}
