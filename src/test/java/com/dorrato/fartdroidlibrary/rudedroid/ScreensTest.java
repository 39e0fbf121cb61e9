/*
 * Starts the news screen, the app widget, and the announcement, tutorial and buy screens under
 * Robolectric, and checks what each tap does: which view intent is started and whether the
 * activity finishes. setUp calls the Host helpers before each test. Only the news test starts a
 * StubServer, which serves the news image, and it stops that server before tapping. The button
 * helper picks views by their position inside the root layout, so these tests depend on the order
 * of children in those layouts.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrato.fartdroidlibrary.Host;
import com.dorrato.fartdroidlibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** The news screen, the widget, and the announcement, tutorial and buy screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        Host.playableMedia();
        Host.freshSingletons();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns the child at the given position in the root layout set as content; positions 1 and 2
     * are the two action buttons in the announcement and buy layouts as used below.
     */
    private static View button(Activity activity, int index) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void newsShowsItsMessageAndImageAndATapOpensTheLinkOnlyWhenThereIsOne() throws Exception {
        StubServer server = Host.startServer();
        NewsActivity news = start(NewsActivity.class, new Intent()
                .putExtra(NewsActivity.EXTRA_NEWS_MESSAGE, "New farts!")
                .putExtra(NewsActivity.EXTRA_NEWS_IMAGE_URL, "http://soundboard.example/fartdroid/achievements/images-sm/gas_blaster.png")
                .putExtra(NewsActivity.EXTRA_NEWS_LINK_URL, "http://news.example/farts"));
        TextView message = (TextView) news.findViewById(R.id.news_message);
        assertEquals("New farts!", message.getText().toString());
        ImageView image = (ImageView) news.findViewById(R.id.news_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The image loads asynchronously, so the test idles until a bitmap is set, then checks
        // that it is not the error drawable.
        Host.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertNotEquals(R.drawable.error, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The server is stopped before the taps, so opening the link must not depend on another
        // server response.
        server.stop();
        message.performClick();
        assertEquals("http://news.example/farts", shadowOf(news).getNextStartedActivity().getDataString());
        image.performClick();
        assertEquals("http://news.example/farts", shadowOf(news).getNextStartedActivity().getDataString());

        // Without an image or link extra, the image is hidden and tapping the message starts
        // nothing.
        NewsActivity plain = start(NewsActivity.class, new Intent().putExtra(NewsActivity.EXTRA_NEWS_MESSAGE, "Hi"));
        assertEquals(View.GONE, plain.findViewById(R.id.news_image).getVisibility());
        plain.findViewById(R.id.news_message).performClick();
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    @Test
    public void theWidgetPlaysItsSoundWhenTappedAndHandsADeletedWidgetOn() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Builds a widget from the given layout; clicking its phoneState view and idling runs the
        // widget's tap handling.
        int id = widgets.createWidget(AppWidget.class, R.layout.widget);
        widgets.getViewFor(id).findViewById(R.id.phoneState).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Playback is detected through log tags: one tag must have been written during the tap and
        // the other must not.
        assertFalse(ShadowLog.getLogsForTag("FUUUUCK!").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Fuck!!!").isEmpty());

        final List<Integer> deleted = new ArrayList<Integer>();
        // The anonymous subclass records the ids it is given, so calling onReceive with the
        // deleted action shows the single id extra reaching onDeleted as the first element of the
        // array.
        new AppWidget() {
            @Override
            public void onDeleted(Context context, int[] appWidgetIds) {
                deleted.add(appWidgetIds[0]);
            }
        }.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals(id, (int) deleted.get(0));
    }

    @Test
    public void theAnnouncementOpensTheDonationPageOrCloses() {
        AnnouncementActivity announcement = start(AnnouncementActivity.class, null);
        // Button 1 opens the donation page but leaves the announcement open; button 2 only closes
        // it.
        button(announcement, 1).performClick();
        assertEquals("http://www.donate.example/campaign", shadowOf(announcement).getNextStartedActivity().getDataString());
        assertFalse(announcement.isFinishing());
        button(announcement, 2).performClick();
        assertTrue(announcement.isFinishing());
    }

    @Test
    public void theTutorialAnimatesTheHandAndATapClosesIt() {
        TutorialActivity tutorial = start(TutorialActivity.class, null);
        assertNotNull(tutorial.findViewById(R.id.hand).getAnimation());
        ((ViewGroup) tutorial.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void buyNowOpensTheFullVersionsStorePageAndNoThanksCloses() {
        BuyFullVersionActivity buy = start(BuyFullVersionActivity.class, null);
        // Buy now opens the full version's store page with a view intent and also finishes the
        // screen.
        button(buy, 1).performClick();
        Intent store = shadowOf(buy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.valdeto.rudedroid.full", store.getDataString());
        assertTrue(buy.isFinishing());

        BuyFullVersionActivity declined = start(BuyFullVersionActivity.class, null);
        // No thanks starts nothing and only finishes.
        button(declined, 2).performClick();
        assertNull(shadowOf(declined).getNextStartedActivity());
        assertTrue(declined.isFinishing());
    }
}
