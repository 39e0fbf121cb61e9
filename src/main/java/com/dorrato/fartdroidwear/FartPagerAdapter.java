/*
 * Backs a fragment pager with an in-memory list that getItem and getCount both read. Page
 * positions follow the order in which addFragment was called.
 */
package com.dorrato.fartdroidwear;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.ArrayList;

class FartPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public FartPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int i) {
        // Any index outside 0 to getCount() minus 1 throws IndexOutOfBoundsException.
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment) {
        this.fragments.add(fragment);
        // notifyDataSetChanged() runs after every add, once per fragment.
        notifyDataSetChanged();
    }
}
