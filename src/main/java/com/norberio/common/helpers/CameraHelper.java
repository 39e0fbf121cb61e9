package com.norberio.common.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraHelper {
	
	//checks if a back camera is available
	public static Boolean hasBackCamera(Context context){
		
		Boolean ret;
		
		// FEATURE_CAMERA covers only the back camera, so a device with just a front camera gets
		// false.
		ret = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ? true : false;
		
		return ret;
	}
	
	//checks if a front camera is available
		public static Boolean hasFrontCamera(Context context){
			
			Boolean ret;
			
			ret = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ? true : false;
			
			return ret;
		}

}
