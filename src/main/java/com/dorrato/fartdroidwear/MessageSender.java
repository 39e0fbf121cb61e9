package com.dorrato.fartdroidwear;

import android.util.Log;

import com.google.android.gms.common.api.r;
import com.google.android.gms.common.api.s;
import com.google.android.gms.wearable.j;
import com.google.android.gms.wearable.l;
import com.google.android.gms.wearable.n;

import java.util.List;

/**
 * Sends the same message and payload to every node in the result; with no nodes, nothing is sent
 * or logged.
 */
class MessageSender implements s {
    final MainActivity activity;
    final String message;
    final byte[] payload;

    MessageSender(MainActivity activity, String message, byte[] payload) {
        this.activity = activity;
        this.message = message;
        this.payload = payload;
    }

    @Override
    public void a(r r) {
        // The result must be an l, or the cast throws ClassCastException.
        sendToNodes((l) r);
    }

    public void sendToNodes(l getConnectedNodesResult) {
        for (j node : (List<j>) getConnectedNodesResult.b()) {
            Log.i(MainActivity.LOG_TAG, "WEAR sending " + message + " to " + node);
            // Each node gets its own send and its own SendResultListener.
            n.b.a(activity.apiClient, node.a(), message, payload).a(new SendResultListener(this));
        }
    }
}
