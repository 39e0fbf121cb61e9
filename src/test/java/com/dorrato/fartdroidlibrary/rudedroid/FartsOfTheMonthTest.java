/*
 * Robolectric tests of the Fart of the Month screen, its pack downloads and soundboards, and the
 * vintage list. DownloadManager is shadowed by DownloadHost, so each test decides when a download
 * completes. setUp clears the queued downloads along with the singletons, because download ids
 * count from 1 by queue position.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrato.fartdroidlibrary.DownloadHost;
import com.dorrato.fartdroidlibrary.Host;
import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.adapters.ViewPagerAdapter;
import com.dorrato.fartdroidlibrary.managers.AchievementManager;
import com.dorrato.fartdroidlibrary.managers.FartPackManager;
import com.dorrato.fartdroidlibrary.model.FartPackModel;

import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

import server.StubServer;

/** Farts of the Month, the pack soundboards and the vintage farts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.class)
public class FartsOfTheMonthTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Host.playableMedia();
        Host.freshSingletons();
        DownloadHost.reset();
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen once the server's list has come and been cached, as a second visit does. */
    private static FartOfTheMonthActivity openWithPacks() throws Exception {
        ActivityController<FartOfTheMonthActivity> screen =
                Robolectric.buildActivity(FartOfTheMonthActivity.class).setup();
        // Two packs in the manager's list means the server's reply has arrived.
        Host.idleUntil(() -> FartPackManager.getInstance(screen.get()).getFartPackList().size() == 2);
        // Runs the whole stop and restart cycle, so the screen's resume path runs with the list
        // already present.
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static View row(FartOfTheMonthActivity screen, int index) {
        return ((ListView) screen.findViewById(R.id.listView)).getChildAt(index);
    }

    private static File packFolder(FartOfTheMonthActivity screen, int id) {
        // Folder path the activity derives from the pack id as a string.
        return new File(screen.getFartPackFilePath(String.valueOf(id)));
    }

    @Test
    public void aPackFromTheServerIsDownloadedUnzippedAnnouncedAndOpened() throws Exception {
        FartOfTheMonthActivity screen = openWithPacks();
        View row = row(screen, 0);
        TextView title = (TextView) row.findViewById(R.id.fartPackName);
        assertEquals("Spring Breeze", title.getText().toString());
        assertEquals("Summer Sizzle", ((TextView) row(screen, 1).findViewById(R.id.fartPackName)).getText().toString());

        // Clicking download shows the row's progress bar and queues the pack's zip URL, built from
        // its id and hyphenated name.
        row.findViewById(R.id.downloadButton).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.downloadProgress).getVisibility());
        assertEquals("http://soundboard.example/fartofthemonth/packs/1-Spring-Breeze.zip",
                DownloadHost.queued.get(0).toString());
        // A second download must not register a second completion receiver.
        row(screen, 1).findViewById(R.id.downloadButton).performClick();
        assertEquals("started twice, listening once", 1, shadowOf(screen.getApplication())
                .getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());

        // Fetches download 1 through the proxy and broadcasts its completion, then idles until the
        // notification, id 100 below, is posted.
        DownloadHost.fetch(screen, 1);
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.idleUntil(() -> shadowOf(notifications).size() == 1);
        File folder = packFolder(screen, 1);
        assertTrue(new File(folder, "breeze.ogg").isFile());
        assertTrue(new File(folder, "gust.ogg").isFile());
        Notification done = shadowOf(notifications).getNotification(100);
        assertEquals("Fart Download Complete", shadowOf(done).getContentTitle().toString());

        shadowOf(Looper.getMainLooper()).idle();
        // Row fetched again after idling; a downloaded pack hides its download button, and a tap
        // on its name opens its soundboard with the pack model under "mode".
        row = row(screen, 0);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.downloadButton).getVisibility());
        row.findViewById(R.id.fartPackName).performClick();
        Intent pack = shadowOf(screen).getNextStartedActivity();
        assertEquals(FartsOfTheMonthSoundboard.class.getName(), pack.getComponent().getClassName());
        assertEquals(1, ((FartPackModel) pack.getParcelableExtra("mode")).id);

        FartsOfTheMonthSoundboard board = Robolectric.buildActivity(FartsOfTheMonthSoundboard.class, pack).setup().get();
        ViewPager pager = (ViewPager) board.findViewById(R.id.viewPager);
        GridView page = (GridView) ((ViewPagerAdapter) pager.getAdapter()).mViews.get(0);
        // The pack's two sounds make two buttons on the first page.
        assertEquals(2, page.getAdapter().getCount());
        Button sound = (Button) page.getChildAt(0);
        sound.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = ReflectionHelpers.getField(board, "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The expected source is folder, "/", separator, lower-cased label, then .ogg; on a "/"
        // separator, folder /x and label GUST give /x//gust.ogg.
        String file = folder.getPath() + "/" + File.separator + sound.getText().toString().toLowerCase() + ".ogg";
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(file), shadowOf(player).getDataSource());
    }

    @Test
    public void theCachedListIsReadBackWhenTheServerIsDown() throws Exception {
        // A first visit with the server up writes the cache; a fresh manager with the server down
        // must still list both packs from it.
        openWithPacks();
        Host.freshSingletons();
        server.stop();
        FartOfTheMonthActivity screen = Robolectric.buildActivity(FartOfTheMonthActivity.class).setup().get();
        assertEquals(2, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void withNoPacksTheScreenOffersToRecordOne() throws Exception {
        server.stop();
        // The servers answer with empty replies, fetched while the screen starts.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets status 200 with no body.
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        Host.proxyTo(empty.getAddress().getPort());
        // Async tasks run inline, so their replies are handled before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FartOfTheMonthActivity screen = Robolectric.buildActivity(FartOfTheMonthActivity.class).setup().get();
        AchievementManager.getInstance(screen);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped only after idling, so every request has had its reply.
        empty.stop(0);
        // With no packs the list is hidden and the record offer shown, and its button opens
        // FartRecorder.
        assertEquals(View.GONE, screen.findViewById(R.id.listView).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noFarts).getVisibility());
        screen.findViewById(R.id.recordFart).performClick();
        assertEquals(FartRecorder.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEntryThatWouldLandOutsideThePackFolderIsSkipped() throws Exception {
        FartOfTheMonthActivity screen = openWithPacks();
        // Queues download 1 for row 1, so id 1 here belongs to pack 2.
        row(screen, 1).findViewById(R.id.downloadButton).performClick();
        File zip = File.createTempFile("evil", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Empty entries: one climbing out with ../, one plain, one directory and one file
            // inside it.
            for (String name : new String[] {"../outside.ogg", "inside.ogg", "sub/", "sub/deeper.ogg"}) {
                out.putNextEntry(new ZipEntry(name));
                out.closeEntry();
            }
        }
        DownloadHost.complete(screen, 1, zip);
        File folder = packFolder(screen, 2);
        // The wait ends when the zip has been deleted, which the test takes as unpacking done.
        Host.idleUntil(() -> !zip.exists());
        assertTrue(new File(folder, "inside.ogg").isFile());
        assertTrue(new File(folder, "sub/deeper.ogg").isFile());
        // The ../ entry would land beside the pack folder; it must not exist there.
        assertFalse(new File(folder.getParentFile(), "outside.ogg").exists());
    }

    @Test
    public void aVintageFolderOpensItsSoundboard() {
        // Needs no server: the vintage list has two folders, the first titled Autumn Farts.
        VintageFartOfTheMonthActivity vintage =
                Robolectric.buildActivity(VintageFartOfTheMonthActivity.class).setup().get();
        ListView list = (ListView) vintage.findViewById(R.id.vintageFartList);
        assertEquals(2, list.getAdapter().getCount());
        Button autumn = (Button) list.getChildAt(0).findViewById(R.id.fartOfTheMonthButton);
        assertEquals("Autumn Farts", autumn.getText().toString());
        autumn.performClick();
        Intent intent = shadowOf(vintage).getNextStartedActivity();
        // The folder name goes out as the "mode" extra, and the board built from that intent shows
        // its sounds.
        assertEquals("Autumn Farts", intent.getStringExtra("mode"));

        MainActivity board = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) board.findViewById(R.id.viewPager);
        GridView page = (GridView) ((ViewPagerAdapter) pager.getAdapter()).mViews.get(0);
        Button harvest = (Button) page.getChildAt(0);
        assertEquals("HARVEST", harvest.getText().toString());
        harvest.performClick();
        MediaPlayer player = ReflectionHelpers.getField(board, "mMediaPlayer");
        // The first button's sound is already started, with no looper idle needed.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }
}
