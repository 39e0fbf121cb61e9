/*
 * Posts a notification announcing new farts on any broadcast it receives. The notification plays
 * the default notification sound, opens FartOfTheMonthActivity when tapped, and then clears
 * itself.
 */
package com.dorrato.fartdroidlibrary.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.rudedroid.FartOfTheMonthActivity;

public class FartsOfTheMonthBroadcastReceiver extends BroadcastReceiver {

	private NotificationManager mNotificationManager;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("farts ready", "broadcastReceived");

		String msg = "New farts are ready! Let it rip!";
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The pending intent only starts FartOfTheMonthActivity and passes on nothing from the
		// received intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, FartOfTheMonthActivity.class), 0);
		
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_notify)
		.setContentTitle("Fart Download Complete")
		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
		.setAutoCancel(true)
		.setContentIntent(contentIntent)
		.setContentText(msg);

		// The fixed id 100 makes a later broadcast replace the notification already shown rather
		// than add a second one.
		mNotificationManager.notify(100, mBuilder.build());


	}

}
