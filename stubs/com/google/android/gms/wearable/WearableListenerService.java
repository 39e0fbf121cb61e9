// Stand-in for Google Play services' WearableListenerService: the service that the phone-watch
// link hands each arriving message to. Messages it is not told of are ignored.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
