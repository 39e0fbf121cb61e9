/*
 * Wear activity that shows a three-page swipeable pager with a dot indicator and sends user
 * actions to connected nodes as Wearable messages. onCreate defers view work to a listener that
 * runs once the WatchViewStub inflates its layout. When the Google API client connects, the
 * activity registers itself as a message listener and sends "/start". Each send first asks for the
 * connected nodes and hands delivery to a MessageSender callback. onDestroy unregisters the
 * listener and disconnects the client.
 */
package com.dorrato.fartdroidwear;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.valdeto.rudedroid.R;
import com.dorrato.fartdroidwear.fragments.RandomFartFragment;
import com.dorrato.fartdroidwear.fragments.SoundboardFragment;
import com.dorrato.fartdroidwear.fragments.TimerFragment;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Main entry point to app
 */
public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, MessageApi.MessageListener {

    static final String LOG_TAG = MainActivity.class.getSimpleName();

    GoogleApiClient googleApiClient;

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    /**
     * Looks up views inside the stub's inflated layout, so that layout must already exist when
     * this runs.
     */
    final void setupPager() {
        viewPager = (ViewPager) findViewById(R.id.fartViewPager);
        FartPagerAdapter fragmentAdapter = new FartPagerAdapter(getFragmentManager());

        // Pages show in insertion order, so SoundboardFragment is the first page and
        // RandomFartFragment the last.
        fragmentAdapter.addFragment(new SoundboardFragment());
        fragmentAdapter.addFragment(new TimerFragment());
        fragmentAdapter.addFragment(new RandomFartFragment());
        viewPager.setAdapter(fragmentAdapter);

        // bind the indicator
        final float density = getResources().getDisplayMetrics().density;
        pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
        // set dot radius, this value is Radius not Diameter
        pageIndicator.setRadius(5 * density);
        // set inactive circle color
        pageIndicator.setStrokeColor(Color.WHITE);
        // the stroke thickness of the inactive circles
        pageIndicator.setStrokeWidth(1 * density);
        pageIndicator.setCentered(true);

        // Linking the pager last, after its adapter is set, lets the indicator draw one dot for
        // each of the three pages.
        pageIndicator.setViewPager(viewPager);
    }

    @Override
    public void onConnectionSuspended(int rc) {
        Log.i(LOG_TAG, "Connection failed");
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Registers for incoming messages only after the client reports it is connected.
        Wearable.MessageApi.addListener(googleApiClient, this);
        // Announces startup to the other nodes with no payload.
        sendMessage("/start", null);
    }

    /**
     * Sends a message with the given path and data.
     * @param path message path
     * @param data message payload, may be null
     */
    public void sendMessage(String path, byte[] data) {
        Log.i(LOG_TAG, "WEAR Sending message " + path);
        // Sending is asynchronous: the node list arrives later in the MessageSender callback,
        // which is given the activity, path and data to deliver.
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(
                new MessageSender(this, path, data));
    }

    /**
     * Click handlers taking a View, so they fit a layout onClick attribute; each sends a message
     * that has a path and no payload.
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
        // The round or square layout is inflated asynchronously, so view setup waits for this
        // listener.
        stub.setOnLayoutInflatedListener(new MainActivityLayoutListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters before disconnecting, which is the reverse of the order used in onConnected.
        Wearable.MessageApi.removeListener(googleApiClient, this);
        googleApiClient.disconnect();
    }

}
