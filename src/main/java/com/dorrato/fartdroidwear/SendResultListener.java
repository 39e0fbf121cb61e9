package com.dorrato.fartdroidwear;

import android.util.Log;

import com.google.android.gms.common.api.r;
import com.google.android.gms.common.api.s;
import com.google.android.gms.wearable.h;

/**
 * Only logs each send result; a failed send is not retried.
 */
class SendResultListener implements s {
    final MessageSender sender;

    SendResultListener(MessageSender sender) {
        this.sender = sender;
    }

    @Override
    public void a(r sendMessageResult) {
        // Any result that is not an h throws ClassCastException here.
        logResult((h) sendMessageResult);
    }

    public void logResult(h sendMessageResult) {
        Log.i(MainActivity.LOG_TAG, "WEAR Result " + sendMessageResult.a());
    }
}
