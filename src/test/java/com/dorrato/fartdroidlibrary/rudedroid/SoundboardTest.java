package com.dorrato.fartdroidlibrary.rudedroid;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.adapters.ViewPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundboardTest {

    @Test
    public void startShowsTheSoundsOnPagesOfTwelve() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        ViewPagerAdapter adapter = (ViewPagerAdapter) pager.getAdapter();
        assertEquals(2, adapter.getCount());
        GridView first = (GridView) adapter.mViews.get(0);
        assertEquals(12, first.getAdapter().getCount());
        assertEquals("BUBBLES", first.getAdapter().getItem(0));
    }
}
