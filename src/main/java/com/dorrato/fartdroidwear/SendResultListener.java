/*
 * Receives the outcome of a single Wearable message send, one listener per node from
 * MessageSender, and writes its status to the log under MainActivity's tag.
 */
package com.dorrato.fartdroidwear;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

class SendResultListener implements ResultCallback {
    final MessageSender sender;

    SendResultListener(MessageSender sender) {
        this.sender = sender;
    }

    @Override
    public void onResult(Result sendMessageResult) {
        // Any result that is not a SendMessageResult throws ClassCastException here.
        logResult((MessageApi.SendMessageResult) sendMessageResult);
    }

    public void logResult(MessageApi.SendMessageResult sendMessageResult) {
        // The status is logged in its string form whether the send succeeded or failed.
        Log.i(MainActivity.LOG_TAG, "WEAR Result " + sendMessageResult.getStatus());
    }
}
