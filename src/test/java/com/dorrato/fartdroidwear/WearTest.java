/*
 * Robolectric tests for the phone-to-watch call, the watch app's three pages and its message
 * listener service. The Wearable API keeps static lists of connected nodes, of sent messages
 * written as "node path", and of registered listeners; setUp clears all three so counts start at
 * zero. Messages go out off the test thread, so the tests wait on the size of the sent list before
 * checking its contents.
 */
package com.dorrato.fartdroidwear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorrato.fartdroidlibrary.Host;
import com.dorrato.fartdroidwear.fragments.RandomFartFragment;
import com.dorrato.fartdroidwear.fragments.SoundboardFragment;
import com.dorrato.fartdroidwear.fragments.TimerFragment;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.valdeto.rudedroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** The phone's call to the watch, the watch app and its message listener. */
@RunWith(RobolectricTestRunner.class)
public class WearTest {

    @Before
    public void setUp() {
        Host.playableMedia();
        Host.freshSingletons();
        Host.proxyTo(1);
        // The lists are static, so without clearing them, nodes and messages from an earlier test
        // would be counted here.
        Wearable.NodeApi.connectedNodes.clear();
        Wearable.MessageApi.sent.clear();
        Wearable.MessageApi.listeners.clear();
    }

    @Test
    public void thePhoneSoundboardCallsEveryConnectedWatchWhenItResumesAndConnects() throws Exception {
        Robolectric.buildActivity(com.dorrato.fartdroidlibrary.rudedroid.MainActivity.class).setup();
        // With no node connected there is no one to call, so after a short wait nothing has been
        // sent.
        Thread.sleep(200);
        assertTrue(Wearable.MessageApi.sent.isEmpty());

        Wearable.NodeApi.connectedNodes.add(new Node("watch"));
        // One connected watch receives two /start_activity messages from a single launch.
        Robolectric.buildActivity(com.dorrato.fartdroidlibrary.rudedroid.MainActivity.class).setup();
        Host.idleUntil(() -> Wearable.MessageApi.sent.size() == 2);
        assertEquals(Arrays.asList("watch /start_activity", "watch /start_activity"), Wearable.MessageApi.sent);
    }

    @Test
    public void theWatchAppShowsThreePagesAndSendsItsMessagesToEachNode() throws Exception {
        Wearable.NodeApi.connectedNodes.add(new Node("phone"));
        Wearable.NodeApi.connectedNodes.add(new Node("tablet"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity watch = controller.get();
        // Each of the two nodes gets one /start, and the watch activity registers itself as the
        // only listener.
        Host.idleUntil(() -> Wearable.MessageApi.sent.size() == 2);
        assertEquals(Arrays.asList("phone /start", "tablet /start"), Wearable.MessageApi.sent);
        assertEquals(Arrays.asList(watch), Wearable.MessageApi.listeners);

        ViewPager pager = (ViewPager) watch.findViewById(R.id.fartViewPager);
        FartPagerAdapter pages = (FartPagerAdapter) pager.getAdapter();
        // The pages come in a fixed order, soundboard, timer, random, which the clicks below rely
        // on.
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof SoundboardFragment);
        assertTrue(pages.getItem(1) instanceof TimerFragment);
        assertTrue(pages.getItem(2) instanceof RandomFartFragment);

        // Idling lets the pager create the page views before they are clicked; clearing the list
        // leaves only the click messages to count.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        Wearable.MessageApi.sent.clear();
        ((ViewGroup) pages.getItem(2).getView()).getChildAt(0).performClick();
        ((ViewGroup) pages.getItem(1).getView()).getChildAt(0).performClick();
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) pages.getItem(0).getView().findViewById(R.id.listView);
        // Item 1 of the soundboard list sends "Rumble".
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Three actions sent to two nodes give six messages, grouped by action in the order they
        // were clicked.
        Host.idleUntil(() -> Wearable.MessageApi.sent.size() == 6);
        List<String> sent = Wearable.MessageApi.sent;
        assertEquals(Arrays.asList("phone random", "tablet random", "phone delayed", "tablet delayed",
                "phone Rumble", "tablet Rumble"), sent);
        // Eight successful sends: the two /start messages plus the six action messages.
        assertEquals(8, ShadowLog.getLogsForTag(MainActivity.LOG_TAG).stream()
                .filter(log -> log.msg.startsWith("WEAR Result Status{statusCode=SUCCESS}")).count());

        // Destroying the activity unregisters it, leaving no listener behind.
        controller.pause().stop().destroy();
        assertTrue(Wearable.MessageApi.listeners.isEmpty());
    }

    @Test
    public void theStartMessageOpensTheDialogWhichOpensTheWatchApp() {
        WearMessageListenerService service = Robolectric.buildService(WearMessageListenerService.class).create().get();
        // Any path other than /start_activity is ignored and opens nothing.
        service.onMessageReceived(new MessageEvent("/other"));
        assertNull(shadowOf(service).getNextStartedActivity());

        service.onMessageReceived(new MessageEvent("/start_activity"));
        Intent dialog = shadowOf(service).getNextStartedActivity();
        assertEquals(StartAppDialog.class.getName(), dialog.getComponent().getClassName());
        // The dialog is started from a service, not an activity, so it needs a new task.
        assertTrue((dialog.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        // Wait 0 ms, buzz 300 ms, pause 50 ms, buzz 300 ms.
        assertArrayEquals(new long[] {0, 300, 50, 300}, shadowOf(vibrator).getPattern());

        StartAppDialog startApp = Robolectric.buildActivity(StartAppDialog.class, dialog).setup().get();
        startApp.findViewById(R.id.openApp).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(startApp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(startApp.isFinishing());
    }
}
