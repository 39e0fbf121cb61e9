/*
 * Shows each string of an array as a button row. The string serves as the button label and as the
 * tag on both the button and the row, so a click handler can tell rows apart by their text. Rows
 * are reused when offered, but the button is looked up again on each bind.
 */
package com.dorrato.fartdroidlibrary.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dorrato.fartdroidlibrary.R;

public class VintageFartOfMonthListAdapter extends BaseAdapter {

	private static final String TAG = VintageFartOfMonthListAdapter.class.getSimpleName();
	private LayoutInflater mLayoutInflater;
	private String[] mButtonText;
	private Context ctx;
	public static Bitmap defaultPhotoThumb = null;

	public VintageFartOfMonthListAdapter(Context context, String[] items) {
		mLayoutInflater = LayoutInflater.from(context);
		mButtonText = items;
		ctx = context;
	}

	@Override
	public int getCount() {
		return mButtonText.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a fresh row is inflated; a reused row keeps its layout and is simply relabelled
		// below.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.vintage_fart_of_the_month_button_item,
					parent, false);
		}
		
		Button button = (Button) convertView.findViewById(R.id.fartOfTheMonthButton);
		button.setText(mButtonText[position]);
		button.setTag(mButtonText[position]);
		
		convertView.setTag(mButtonText[position]);
		
		return convertView;
	}
}
