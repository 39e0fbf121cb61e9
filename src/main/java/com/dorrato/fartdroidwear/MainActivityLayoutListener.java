package com.dorrato.fartdroidwear;

import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.t;

import com.google.android.gms.common.api.i;
import com.google.android.gms.wearable.n;

class MainActivityLayoutListener implements t {
    final MainActivity activity;

    MainActivityLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * setupViews runs first. apiClient is stored on the activity before b() is called on it, so
     * the activity's callbacks can reach it.
     */
    @Override
    public void a(WatchViewStub watchViewStub) {
        activity.setupViews();
        activity.apiClient = new i(activity)
            .a(activity)
            .a(new ConnectionFailedListener(this))
            .a(n.h)
            .b();
        activity.apiClient.b();
    }
}
