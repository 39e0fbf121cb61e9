package com.norberio.common.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraHelper {
	
	//checks if a back camera is available
	public static Boolean hasBackCamera(Context context){
		
		// FEATURE_CAMERA covers only the back camera, so a device with just a front camera gets
		// false.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	//checks if a front camera is available
		public static Boolean hasFrontCamera(Context context){
			
			return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		}

}
