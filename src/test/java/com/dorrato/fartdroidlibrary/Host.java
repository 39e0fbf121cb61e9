package com.dorrato.fartdroidlibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.dorrato.fartdroidlibrary.helpers.ShareHelper;
import com.dorrato.fartdroidlibrary.managers.AchievementManager;
import com.dorrato.fartdroidlibrary.managers.FartPackManager;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * The host's part in the tests: media the players can play, the stub server behind the proxy
 * settings, fresh app singletons for each test, and waiting for background work.
 */
public final class Host {

    private Host() {
    }

    /** Each data source plays for half a second. */
    public static void playableMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * A media store that keeps what is inserted, as the one of the phones this app targets does;
     * Robolectric's own refuses the file path (_data) that the app gives.
     */
    public static MediaStoreHost mediaStore() {
        MediaStoreHost store = new MediaStoreHost();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        return store;
    }

    public static class MediaStoreHost extends ContentProvider {
        public final List<ContentValues> inserted = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public String getType(Uri uri) {
            return inserted.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /** The singletons keep the context of the test that made them; each test gets new ones. */
    public static void freshSingletons() {
        ReflectionHelpers.setStaticField(AchievementManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FartPackManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ShareHelper.class, "instance", null);
    }

    /** Starts the stub server and points the proxy settings at it. */
    public static StubServer startServer() throws IOException {
        StubServer server = new StubServer(0, new File("stubs/server/data"));
        proxyTo(server.getPort());
        return server;
    }

    /** Points the proxy settings at a port; a port nobody listens on makes the servers unreachable. */
    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds; the clock moves on
     * with it, so that delayed work on other threads' loopers runs too.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
