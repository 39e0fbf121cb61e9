/*
 * Sends one named message, with an optional payload, to each connected wearable node. onResult
 * receives the connected-nodes lookup and passes it to sendToNodes. sendToNodes issues one
 * MessageApi send per node over the activity's GoogleApiClient, and each send reports to its own
 * SendResultListener.
 */
package com.dorrato.fartdroidwear;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

class MessageSender implements ResultCallback {
    final MainActivity activity;
    final String message;
    final byte[] payload;

    MessageSender(MainActivity activity, String message, byte[] payload) {
        this.activity = activity;
        this.message = message;
        this.payload = payload;
    }

    @Override
    public void onResult(Result r) {
        // The result must be a GetConnectedNodesResult, or the cast throws ClassCastException.
        sendToNodes((NodeApi.GetConnectedNodesResult) r);
    }

    public void sendToNodes(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
        // With no connected nodes the loop body never runs, so nothing is sent or logged.
        for (Node node : getConnectedNodesResult.getNodes()) {
            Log.i(MainActivity.LOG_TAG, "WEAR sending " + message + " to " + node);
            // The activity's googleApiClient is read at send time, so it must already be built and
            // stored there.
            Wearable.MessageApi.sendMessage(activity.googleApiClient, node.getId(), message, payload).setResultCallback(new SendResultListener(this));
        }
    }
}
