/*
 * Captures a view's drawing cache as a bitmap and draws it over a background image decoded from a
 * resource. The result is written as PNG or JPEG to the external storage root when that storage is
 * mounted, or to the app's private files directory otherwise. A file Uri for the image is
 * returned. overlay does the compositing and is also public for direct use.
 */
package com.norberio.common.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenshotHelper {

	public static Uri saveScreenshot(Context context, View screenView, int bgResId, CompressFormat format, String filename){
		
		// A null name falls back to "screenshot", so a PNG call with no name writes
		// "screenshot.png".
		if (filename == null)
			filename = "screenshot";
		String mPath = null;
		Uri retValue = null;
		
		if (format == CompressFormat.PNG){
			filename = filename + ".png";
		}
		else{
			filename = filename + ".jpg";
			// Any format other than PNG, including null or WEBP, is forced to JPEG so the encoding
			// matches the ".jpg" extension.
			format = CompressFormat.JPEG;
		}
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			mPath = Environment.getExternalStorageDirectory().toString() + "/" + filename;				
		}
		else{
			mPath = new File(context.getFilesDir(), filename).getAbsolutePath();
		}
		
		
	
		// The cache has to be on before getDrawingCache returns a bitmap, and the copy is made
		// before the cache is turned off so it no longer depends on the cache bitmap.
		screenView.setDrawingCacheEnabled(true);
	
		
		// create bitmap screen capture
		Bitmap screenShot = Bitmap.createBitmap(screenView.getDrawingCache());
		screenView.setDrawingCacheEnabled(false);

		Bitmap backgroundScreenShot = BitmapFactory.decodeResource(context.getResources(), bgResId);
		
		// overlay first bitmap (background) with second bitmap (screenshot)
		Bitmap shareImage = overlay(backgroundScreenShot, screenShot);
	
		File imageFile = new File(mPath);

		// Write errors are only printed; the Uri below is returned whether or not the file was
		// written.
		try {
			OutputStream fout = new FileOutputStream(imageFile);

			shareImage.compress(format, 100, fout);
			fout.flush();
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		retValue = Uri.fromFile(imageFile);
	
		return retValue;
	
	}
	
	
	// draws bmp2 over bmp1 on a canvas sized to bmp2
	public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2){
		// The canvas takes the screenshot's size and config, so any part of the background beyond
		// it is clipped; the screenshot is drawn last, so its transparent pixels show the
		// background.
		Bitmap bmOverlay = Bitmap.createBitmap(bmp2.getWidth(), bmp2.getHeight(), bmp2.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		canvas.drawBitmap(bmp2, 0, 0, null);
		
		return bmOverlay;
	}
	
}
