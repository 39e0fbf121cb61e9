/*
 * Feeds a grid one button per entry of the names array, by position, reusing buttons the grid
 * hands back.
 */
package com.dorrato.fartdroidlibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dorrato.fartdroidlibrary.R;

/**
 * One button per name. The button's layout sends its taps to the activity's clickHandler. A null
 * name leaves its slot empty.
 */
public class GridAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private String[] mButtonNames;

	public GridAdapter(Context context, String[] buttonNames) {
		mLayoutInflater = LayoutInflater.from(context);
		mButtonNames = buttonNames;
	}

	@Override
	public int getCount() {
		return mButtonNames.length;
	}

	@Override
	public Object getItem(int position) {
		return mButtonNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of grid_item is cast to Button, so convertView is a button this adapter
		// inflated earlier.
		Button button = (Button) convertView;
		if (button == null) {
			button = (Button) mLayoutInflater.inflate(R.layout.grid_item, parent, false);
		}
		button.setText(mButtonNames[position]);
		// A null entry keeps its slot but is hidden, so later names keep their positions.
		// Visibility is set on every call, so a reused button that was hidden shows again.
		button.setVisibility(mButtonNames[position] == null ? View.INVISIBLE : View.VISIBLE);
		return button;
	}
}
