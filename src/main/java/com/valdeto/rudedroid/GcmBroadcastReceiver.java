/*
 * Receives each push broadcast and forwards it to GCMIntentService by giving the intent an
 * explicit component. It then posts its own notification, chosen by the intent's "type" extra.
 * New-fart pushes open FartOfTheMonthActivity, and news pushes open NewsActivity with the image,
 * link and message passed along. Vote reminders open FartRecorder, but only when the month saved
 * under "monthsubmitted" in the "preferences" file equals the current month. Any exception while
 * building or posting is printed and the notification is skipped.
 */
package com.valdeto.rudedroid;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;

import com.dorrato.fartdroidlibrary.rudedroid.FartOfTheMonthActivity;
import com.dorrato.fartdroidlibrary.rudedroid.FartRecorder;
import com.dorrato.fartdroidlibrary.rudedroid.NewsActivity;

import java.util.UUID;

public class GcmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = GcmBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Push Received");
        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMIntentService.class.getName());
        // Start the service
        context.startService((intent.setComponent(comp)));
        // Marks the broadcast as handled with RESULT_OK, reported back to the sender of an ordered
        // broadcast.
        setResultCode(Activity.RESULT_OK);
        notifyMessage(context, intent);
    }

    private int getMonthSubmitted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // -1 means no month was ever saved, and since Time.month runs 0 to 11, a vote reminder is
        // never shown in that case.
        int month = prefs.getInt("monthsubmitted", -1);
        return month;
    }

    private Boolean handleVoteReminder(Context context) {
        Boolean handleIt = false; // default to false
        // get current month
        Time t = new Time(Time.getCurrentTimezone());
        t.setToNow();
        // get month submitted
        int month = getMonthSubmitted(context);
        // Only the month is compared, not the year: a saved 3 matches April of any year.
        if (month == t.month) { // month submitted is current month - vote reminder should be shown
                                // if received
            handleIt = true;
        }
        return handleIt;
    }

    private String getUniqueID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // When no id is saved, each call returns a new random UUID, because the default is not
        // written back.
        String retValue = prefs.getString("keyuniqueid", UUID.randomUUID().toString());

        return retValue;

    }

    private void notifyMessage(Context c, Intent original) {
        try {
            // Stays null when there is no "type" extra, when the type is not one of the three
            // handled here, or when a vote reminder is skipped for a non-matching month.
            Intent notificationIntent = null;
            String title = "";
            String imageUrl = "";
            String linkUrl = "";
            String type = "";
            if (original.hasExtra("type")) {
                type = original.getStringExtra("type");
                if (type.equals("TYPE_NEW_FARTS")) {
                    title = "New Farts Available";
                    // open the fart of the month screen
                    notificationIntent = new Intent(c, FartOfTheMonthActivity.class);

                } else if (type.equals("TYPE_VOTE_REMINDER")) {

                    if (handleVoteReminder(c)) {
                        title = "Don't forget to vote";
                        notificationIntent = new Intent(c, FartRecorder.class);
                        notificationIntent.putExtra("votereminder",
                                "anythingcanbehere. fart recorder only checks if intent has this extra");
                    }

                } else if (type.equals("TYPE_NEWS")) {
                    title = "News";

                    if (original.hasExtra("imageUrl")) {
                        imageUrl = original.getStringExtra("imageUrl");
                    }
                    if (original.hasExtra("linkUrl")) {
                        linkUrl = original.getStringExtra("linkUrl");
                    }

                    // Passed on as is, so it is null when the push has no "newsMessage" extra.
                    String newsMessage = original.getStringExtra("newsMessage");
                    notificationIntent = new Intent(c, NewsActivity.class);
                    // An empty string stands for "not sent", so the image and link extras are only
                    // added when a value arrived.
                    if (!imageUrl.isEmpty())
                        notificationIntent.putExtra("newsimageurl", imageUrl);
                    if (!linkUrl.isEmpty())
                        notificationIntent.putExtra("newslinkurl", linkUrl);
                    notificationIntent.putExtra("newsmessage", newsMessage);
                }
            }
            String message = "New Alert";
            if (original.hasExtra("message")) {
                message = original.getExtras().getString("message");
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means a later notification for the same
            // activity overwrites the extras of the earlier pending intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The Context-only NotificationCompat.Builder constructor is deprecated, hence the
            // suppression.
            @SuppressWarnings("deprecation")
            Notification notification = new NotificationCompat.Builder(c).setContentTitle(title)
                    .setContentText(message).setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notify)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true).build();

            NotificationManager
                    notificationManager = (NotificationManager) c
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 100 replaces any earlier notification from this receiver, and also the one
            // from GCMIntentService.notifyMessage.
            notificationManager.notify(100, notification);

        } catch (Exception e) {

            // The broad catch prints any failure, including from a missing extra, and no
            // notification is posted.
            e.printStackTrace();
        }

    }
}
