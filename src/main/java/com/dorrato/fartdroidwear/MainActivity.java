package com.dorrato.fartdroidwear;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.m;
import com.google.android.gms.wearable.h;
import com.google.android.gms.wearable.j;
import com.google.android.gms.wearable.o;
import com.valdeto.rudedroid.R;
import com.dorrato.fartdroidwear.fragments.FirstPageFragment;
import com.dorrato.fartdroidwear.fragments.SecondPageFragment;
import com.dorrato.fartdroidwear.fragments.ThirdPageFragment;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Main entry point to app
 */
public class MainActivity extends Activity implements m, h {

    static final String logTag = MainActivity.class.getSimpleName();

    k googleApiClient;

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    final void setupPager() {
        viewPager = (ViewPager) findViewById(R.id.fartViewPager);
        PagerFragmentAdapter fragmentAdapter = new PagerFragmentAdapter(getFragmentManager());

        // Pages show in insertion order, so SecondPageFragment is the first page and
        // FirstPageFragment the last.
        fragmentAdapter.addFragment(new SecondPageFragment());
        fragmentAdapter.addFragment(new ThirdPageFragment());
        fragmentAdapter.addFragment(new FirstPageFragment());
        viewPager.setAdapter(fragmentAdapter);

        // bind the indicator
        final float density = getResources().getDisplayMetrics().density;
        // Sizes are dp scaled to pixels: at density 2.0 the radius is 10 px and the stroke 2 px.
        pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
        // set dot radius, this value is Radius not Diameter
        pageIndicator.setRadius(5 * density);
        // set inactive circle color
        pageIndicator.setStrokeColor(0xFFFFFFFF);
        // the stroke thickness of the inactive circles
        pageIndicator.setStrokeWidth(1 * density);
        pageIndicator.setCentered(true);

        // Bound after the adapter is set, since the indicator takes its page count from the
        // pager's adapter.
        pageIndicator.setViewPager(viewPager);
    }

    @Override
    public void a(int rc) {
        Log.i(logTag, "Connection failed");
    }

    @Override
    public void a(j messageEvent) {

    }

    @Override
    public void a(Bundle connectionHint) {
        o.b.a(googleApiClient, this);
        // Runs each time the connection is made; the path alone is sent, with no payload.
        sendMessage("/start", null);
    }

    /**
     * Sends a message with the given path and data.
     * @param path message path
     * @param data message payload, may be null
     */
    public void sendMessage(String path, byte[] data) {
        Log.i(logTag, "WEAR Sending message " + path);
        o.c.a(googleApiClient).a(
                new SendMessageCallback(this, path, data));
    }

    /**
     * Button handlers send only a path; the payload is always null.
     */
    public void handleDelayedFart(View view) {
        sendMessage("delayed", null);
    }

    public void handleRandomFartClick(View view) {
        sendMessage("random", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The pager and indicator views come from the stub's inflated layout, so they exist only
        // after this listener fires.
        stub.setOnLayoutInflatedListener(new StubInflatedListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        o.b.b(googleApiClient, this);
        googleApiClient.c();
    }

}
