/*
 * Background service that receives Wearable messages. A "/start_activity" path, matched without
 * regard to case, opens StartAppDialog and vibrates the watch, and any other path goes to the
 * default handling.
 */
package com.dorrato.fartdroidwear;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class WearMessageListenerService extends WearableListenerService {

    private static final String logTag = WearMessageListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equalsIgnoreCase("/start_activity")) {
            Intent intent = new Intent(this, StartAppDialog.class);
            // NEW_TASK is needed because a service has no task of its own; REORDER_TO_FRONT brings
            // an existing dialog forward instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.startActivity(intent);

            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Values alternate off and on in milliseconds: no delay, buzz 300, pause 50, buzz 300;
            // a repeat index of -1 plays the pattern once.
            long[] pattern = {0,300,50,300};
            v.vibrate(pattern, -1);
        } else {
            super.onMessageReceived(messageEvent);
        }
    }
}
