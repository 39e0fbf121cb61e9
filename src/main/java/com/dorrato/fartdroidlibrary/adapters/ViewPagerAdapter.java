/*
 * Serves a list of ready-made views as pager pages. Each page's key object is the view itself,
 * which is added to the container when the page is created and removed when it is destroyed.
 */
package com.dorrato.fartdroidlibrary.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages are the views in mViews, in order.
 */
public class ViewPagerAdapter extends PagerAdapter {

	/**
	 * Public and filled by callers; the pager only learns of later changes through
	 * notifyDataSetChanged.
	 */
	public ArrayList<View> mViews = new ArrayList<View>();

	public ViewPagerAdapter(Context context) {
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only for the same view, since instantiateItem returns the view itself as the page's
		// key.
		return view == object;
	}
}
