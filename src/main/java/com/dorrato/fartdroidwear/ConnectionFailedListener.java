package com.dorrato.fartdroidwear;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.k;

class ConnectionFailedListener implements k {
    final MainActivityLayoutListener layoutListener;

    ConnectionFailedListener(MainActivityLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    /**
     * Logs only, using MainActivity's tag and the same text as MainActivity.a(int).
     */
    @Override
    public void a(ConnectionResult connectionResult) {
        Log.i(MainActivity.LOG_TAG, "Connection failed");
    }
}
