/*
 * Handles a failed Google API client connection by writing a single info log line. The
 * ConnectionResult argument is not read, so no retry or error resolution starts from here.
 */
package com.dorrato.fartdroidwear;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    final MainActivityLayoutListener layoutListener;

    ConnectionFailedListener(MainActivityLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    /**
     * Logs only, using MainActivity's tag and the same text as MainActivity.onConnectionSuspended(int).
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(MainActivity.LOG_TAG, "Connection failed");
    }
}
