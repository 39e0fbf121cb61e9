/*
 * Background service started by the push broadcast receiver for each push message. onHandleIntent
 * only acts on intents that carry a "custom_properties" extra. It posts a notification with the
 * message text that opens MainActivity. notifyMessage builds a different notification from JSON
 * data, passing a message guid to MainActivity through the PUSH_INTENT and PUSH_MESSAGE_GUID
 * extras.
 */
package com.valdeto.rudedroid;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorrato.fartdroidlibrary.rudedroid.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends IntentService {
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;
    /**
     * sendNotification always uses this id, so each new push replaces this service's previous
     * notification instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = GCMIntentService.class.getSimpleName();

    public static final String PUSH_MESSAGE_GUID = "push_message_guid";
    public static final String PUSH_INTENT = "push_intent";

    private static final String MESSAGE_TYPE_USER_INFO = "user_info";
    private static final String MESSAGE_TYPE_MESSAGE_DELIVERED = "message_delivered";
    private static final String MESSAGE_TYPE_UPDATE = "update";
    private static final String MESSAGE_TYPE_NEW_MESSAGE = "new_message";
    private static final String MESSAGE_TYPE_INFO = "info";

    public GCMIntentService() {
        super("GcmIntentService");
    }

    /**
     * A missing "aclipsa_mguid" key throws JSONException, which is printed, and no notification is
     * posted. It uses id 100, the same id GcmBroadcastReceiver posts with, so the two replace each
     * other's notification.
     */
    private void notifyMessage(JSONObject jsonData) {
        try {
            String messageGuid = jsonData.getString("aclipsa_mguid");
            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            notificationIntent.putExtra(PUSH_INTENT, true);
            notificationIntent.putExtra(PUSH_MESSAGE_GUID, messageGuid);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending intent for
            // MainActivity and overwrites its extras, so tapping an older notification opens the
            // latest guid.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle("New Message").setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notify)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true).build();
            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(100, notification);
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Handling Push Intent");
        Bundle extras = intent.getExtras();
        // Intents with no extras or without "custom_properties" are dropped without any
        // notification.
        if (extras != null && intent.hasExtra("custom_properties")) {
            String message = "New Alert";
            // Without a "message" extra the text stays "New Alert".
            if (intent.hasExtra("message")) {
                message = intent.getExtras().getString("message");
            }
            this.sendNotification(message);
        }
    }

    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                MainActivity.class), 0);

        // BigTextStyle lets the full message show when the notification is expanded, while
        // setContentText gives the collapsed one-line text.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notify).setContentTitle("GCM Notification")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
