/*
 * A Button subclass that keeps the Context passed to its constructor in a field.
 */
package com.dorrato.fartdroidlibrary.controls;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.Button;

public class FartButton extends Button {
	
	private Context mContext;
	FragmentManager fm;

	public FartButton(Context context) {
		super(context);
		mContext = context;
	}
	
	private void OnLongClickListener() {
	    
}

}
