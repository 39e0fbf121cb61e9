/*
 * Home screen widget that plays a sound when tapped. onUpdate points each widget's phoneState view
 * at a broadcast back to this class carrying ACTION_WIDGET_RECEIVER. onReceive answers that action
 * by playing CURRENT_SOUND on a new MediaPlayer, and it turns a widget-deleted broadcast into
 * onDeleted. Every broadcast other than a deletion, the tap included, is then passed to the base
 * class.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dorrato.fartdroidlibrary.R;

public class AppWidget extends AppWidgetProvider {
	public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
	public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
	/**
	 * This field is static and shared, so a new value applies to each later tap handled in this
	 * process.
	 */
	public static int CURRENT_SOUND = R.raw.a;
	public Boolean clicked = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// When the extra is absent the id falls back to INVALID_APPWIDGET_ID, and the
			// broadcast is then dropped without calling onDeleted.
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		}else{
			if (intent.getAction().equals(ACTION_WIDGET_RECEIVER)) {
				System.gc();


				MediaPlayer mMediaPlayer = null;
				// Gives a random whole number from 0 to 65, because rounding lets values near 65
				// reach it; it only appears in the log line.
				int number = (int) Math.round(Math.random() * 65);
				try {

					if(mMediaPlayer != null){

						mMediaPlayer.reset();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
					mMediaPlayer = MediaPlayer.create(context, CURRENT_SOUND);
					mMediaPlayer.start();
					// Released once the sound has played, as nothing else keeps this player.
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});

					Log.e("FUUUUCK!", CURRENT_SOUND + " - # - " + number);

				}catch (Exception e) {
					Log.e("Fuck!!!", String.valueOf(e.getMessage()));
				}

			}

			super.onReceive(context, intent);
		}
	}



	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews model = new RemoteViews(context.getPackageName(), R.layout.widget);

		Intent active = new Intent(context, AppWidget.class);
		active.setAction(ACTION_WIDGET_RECEIVER);

		Toast.makeText(context, "update just ran", Toast.LENGTH_LONG);

		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
		model.setOnClickPendingIntent(R.id.phoneState, actionPendingIntent);

		// Every id in appWidgetIds gets the same views and the same broadcast, so a tap on any
		// instance plays the same sound.
		appWidgetManager.updateAppWidget(appWidgetIds, model);
	}
}
