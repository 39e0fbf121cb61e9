/*
 * Shows a short toast centred at the top of the screen, 100 pixels down.
 */
package com.norberio.common.helpers;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {
	public static void show(Context c, String text){
		Toast toast = Toast.makeText(c, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		toast.show();
	}
}
