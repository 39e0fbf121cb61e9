package com.dorrato.fartdroidwear;

import android.support.wearable.view.WatchViewStub;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

class MainActivityLayoutListener implements WatchViewStub.OnLayoutInflatedListener {
    final MainActivity activity;

    MainActivityLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * setupPager runs first. googleApiClient is stored on the activity before connect() is called on it, so
     * the activity's callbacks can reach it.
     */
    @Override
    public void onLayoutInflated(WatchViewStub watchViewStub) {
        activity.setupPager();
        activity.googleApiClient = new GoogleApiClient.Builder(activity)
            .addConnectionCallbacks(activity)
            .addOnConnectionFailedListener(new ConnectionFailedListener(this))
            .addApi(Wearable.API)
            .build();
        activity.googleApiClient.connect();
    }
}
