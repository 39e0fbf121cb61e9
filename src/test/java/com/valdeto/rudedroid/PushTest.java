/*
 * Robolectric tests for push handling. A test sends the push broadcast with the given extras,
 * idles the main looper so the receiver can run, and reads the notification posted under id 100.
 * From that notification's PendingIntent it reads the intent that a tap would open. The vote
 * reminder depends on the month saved in the "preferences" file, which is compared with the
 * current month. The receiver also starts GCMIntentService, whose handler the test calls directly
 * to check the notification that the service posts itself.
 */
package com.valdeto.rudedroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;

import com.dorrato.fartdroidlibrary.rudedroid.FartOfTheMonthActivity;
import com.dorrato.fartdroidlibrary.rudedroid.FartRecorder;
import com.dorrato.fartdroidlibrary.rudedroid.MainActivity;
import com.dorrato.fartdroidlibrary.rudedroid.NewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Set up fresh before each test from the Robolectric application.
     */
    private Application app;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    /**
     * Returns null when the push posted nothing under id 100.
     */
    private Notification push(Intent extras) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
        return notifications.getNotification(100);
    }

    private static Intent opens(Notification notification) {
        // The intent that tapping the notification would start, read from its saved PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private void submittedInMonth(int month) {
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("monthsubmitted", month).commit();
    }

    private static int thisMonth() {
        // Time months run from 0 to 11, the same scale as the saved month.
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        return today.month;
    }

    @Test
    public void aPushStartsTheServiceWhichNotifiesWhenItHasCustomProperties() {
        Notification notification = push(new Intent().putExtra("type", "TYPE_NEW_FARTS")
                .putExtra("message", "Fresh farts").putExtra("custom_properties", "{}"));
        // The receiver's notification has a title chosen by push type and text taken from the
        // message extra.
        assertEquals("New Farts Available", shadowOf(notification).getContentTitle().toString());
        assertEquals("Fresh farts", shadowOf(notification).getContentText().toString());
        assertEquals(FartOfTheMonthActivity.class.getName(), opens(notification).getComponent().getClassName());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // The service is built from the intent that was actually started, then its handler is
        // called directly.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
        service.onHandleIntent(started);
        Notification own = notifications.getNotification(GCMIntentService.NOTIFICATION_ID);
        assertEquals("Fresh farts", shadowOf(own).getContentText().toString());
        assertEquals(MainActivity.class.getName(), opens(own).getComponent().getClassName());

        // With no message, the service posts "New Alert" under id 1; with no custom_properties, it
        // posts nothing at all.
        manager.cancelAll();
        service.onHandleIntent(new Intent().putExtra("custom_properties", "{}"));
        assertEquals("New Alert", shadowOf(notifications.getNotification(1)).getContentText().toString());
        manager.cancelAll();
        service.onHandleIntent(new Intent().putExtra("message", "plain"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void aVoteReminderNotifiesOnlyInTheMonthAFartWasSubmitted() {
        Notification none = push(new Intent().putExtra("type", "TYPE_VOTE_REMINDER"));
        // Either no notification or one that opens nothing counts as a pass, as long as nothing
        // leads to the recorder.
        assertTrue("nothing submitted opens nothing", none == null || opens(none) == null);
        manager.cancelAll();

        // Adding 1 modulo 12 always gives a different month, so December (11) becomes January (0).
        submittedInMonth((thisMonth() + 1) % 12);
        Notification outside = push(new Intent().putExtra("type", "TYPE_VOTE_REMINDER"));
        assertTrue("nothing opens the recorder", outside == null || opens(outside) == null);

        // Only a submission in the current month produces the reminder, which opens the recorder
        // flagged as a vote reminder.
        submittedInMonth(thisMonth());
        Notification reminder = push(new Intent().putExtra("type", "TYPE_VOTE_REMINDER"));
        assertEquals("Don't forget to vote", shadowOf(reminder).getContentTitle().toString());
        assertEquals("New Alert", shadowOf(reminder).getContentText().toString());
        Intent recorder = opens(reminder);
        assertEquals(FartRecorder.class.getName(), recorder.getComponent().getClassName());
        assertTrue(recorder.hasExtra(FartRecorder.EXTRA_VOTE_REMINDER));
    }

    @Test
    public void newsOpensTheNewsScreenWithTheLinkAndImageOnlyWhenGiven() {
        // Missing image and link extras are left out of the intent entirely, not passed as empty
        // values.
        Intent news = opens(push(new Intent().putExtra("type", "TYPE_NEWS").putExtra("newsMessage", "Plain")));
        assertEquals("Plain", news.getStringExtra(NewsActivity.EXTRA_NEWS_MESSAGE));
        assertFalse(news.hasExtra(NewsActivity.EXTRA_NEWS_IMAGE_URL));
        assertFalse(news.hasExtra(NewsActivity.EXTRA_NEWS_LINK_URL));

        // When they are given, both links pass to the news screen unchanged.
        news = opens(push(new Intent().putExtra("type", "TYPE_NEWS").putExtra("newsMessage", "Hello")
                .putExtra("imageUrl", "http://img.example/a.png").putExtra("linkUrl", "http://news.example/")));
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("Hello", news.getStringExtra(NewsActivity.EXTRA_NEWS_MESSAGE));
        assertEquals("http://img.example/a.png", news.getStringExtra(NewsActivity.EXTRA_NEWS_IMAGE_URL));
        assertEquals("http://news.example/", news.getStringExtra(NewsActivity.EXTRA_NEWS_LINK_URL));

    }
}
