/*
 * Robolectric tests of AchievementManager against the stub server, reached through the proxy
 * settings. They cover merging a cached list with the server's, points from soundboard taps, the
 * achievements grid and its dialog, and sharing. Each test starts with playable media, fresh
 * singletons and a running server. A test that stops and restarts the server stores the new one in
 * server, so tearDown stops it.
 */
package com.dorrato.fartdroidlibrary.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrato.fartdroidlibrary.Host;
import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.adapters.ViewPagerAdapter;
import com.dorrato.fartdroidlibrary.model.Achievement;
import com.dorrato.fartdroidlibrary.rudedroid.AchievementActivity;
import com.dorrato.fartdroidlibrary.rudedroid.MainActivity;
import com.dorrato.fartdroidlibrary.utility.SettingsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.List;

import server.StubServer;

/** The achievements list, points, the screen and sharing. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Gives every data source 500 ms of media, so players can prepare, start and reach their
        // end.
        Host.playableMedia();
        // Cleared before any getInstance, so no manager keeps a context or list from an earlier
        // test.
        Host.freshSingletons();
        server = Host.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Achievement achievement(String name, String type, int points) {
        Achievement achievement = new Achievement();
        achievement.name = name;
        achievement.type = type;
        achievement.pointsToUnlock = points;
        return achievement;
    }

    private AchievementManager downloaded() throws Exception {
        AchievementManager manager = AchievementManager.getInstance(app);
        // Idles the main looper until version is 1, which these tests take as the server's list
        // having been merged.
        Host.idleUntil(() -> manager.version == 1);
        return manager;
    }

    @Test
    public void aNewerServerListAddsOnlyWhatIsPastTheEndAndTheSameVersionAddsNothing() throws Exception {
        // With the server down, the test builds an older cache by hand: two entries, the first
        // with 3 points played.
        server.stop();
        AchievementManager old = AchievementManager.getInstance(app);
        Achievement played = achievement("old", "Gas Blaster", 5);
        played.userPoints = 3;
        old.getAchievementList().add(played);
        old.getAchievementList().add(achievement("old", "Fart Marathon", 10));
        old.cacheAcheivementList();

        // A fresh manager with the server back reads that cache and merges the server's list into
        // it.
        Host.freshSingletons();
        server = Host.startServer();
        AchievementManager manager = downloaded();
        List<Achievement> list = manager.getAchievementList();
        // The cached two stay first with their points, and the server adds what lies past them.
        // Index 2 is the first entry taken from the server, and the size comes to 5.
        assertEquals(5, list.size());
        assertEquals("old", list.get(0).name);
        assertEquals(3, list.get(0).userPoints);
        assertEquals("Recording Star", list.get(2).type);

        // Clearing the stored date and downloading again ends when the date is written back; the
        // same version adds no entries.
        SettingsHelper.setLong(app, "achievementdownloaddate", 0);
        manager.downloadAcheivementList();
        Host.idleUntil(() -> SettingsHelper.getLong(app, "achievementdownloaddate", 0L) > 0);
        assertEquals(5, manager.getAchievementList().size());

        // With no server, a new manager must come up from the cache alone, with version 1 and all
        // 5 entries.
        Host.freshSingletons();
        server.stop();
        AchievementManager cached = AchievementManager.getInstance(app);
        assertEquals(1, cached.version);
        assertEquals(5, cached.getAchievementList().size());

        // A cache cut off after its version: the list is merged from the server again.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                new File(app.getFilesDir(), "cached_achievement_list.json")))) {
            // Only the version int is written; no list follows it in the file.
            out.writeInt(1);
        }
        Host.freshSingletons();
        server = Host.startServer();
        AchievementManager merged = AchievementManager.getInstance(app);
        // Waits rather than asserting at once because the merge arrives through the background
        // download.
        Host.idleUntil(() -> merged.getAchievementList().size() == 5);
    }

    /**
     * Taps the first button of the soundboard's first page, then runs queued main-looper work such
     * as toasts and dialogs.
     */
    private static void tap(MainActivity activity, int times) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        GridView page = (GridView) ((ViewPagerAdapter) pager.getAdapter()).mViews.get(0);
        for (int i = 0; i < times; i++) {
            page.getChildAt(0).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsUnlockAnAchievementAtItsPointsAndCachingResetsAnUnfinishedMarathon() throws Exception {
        ActivityController<MainActivity> board = Robolectric.buildActivity(MainActivity.class).setup();
        AchievementManager manager = AchievementManager.getInstance(board.get());
        Host.idleUntil(() -> manager.version == 1);
        List<Achievement> list = manager.getAchievementList();

        // Five taps: the first four count toward both Gas Blaster entries (0 and 4). The fifth
        // unlocks entry 0 but is not added to entry 4, which stays at 4.
        tap(board.get(), 4);
        assertEquals(4, list.get(0).userPoints);
        assertEquals(false, list.get(0).isEarned);
        tap(board.get(), 1);
        assertTrue(list.get(0).isEarned);
        assertEquals("points stop at the one that unlocks", 4, list.get(4).userPoints);
        assertEquals("You just unlocked the bronze Gas Blaster Achievement!", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bronze Gas Blaster", shadowOf(dialog).getTitle().toString());
        assertEquals("Play 5 farts.", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        // Adding 30 at once carries entry 4 beyond its mark rather than exactly onto it, and still
        // unlocks it.
        manager.addPoints("Gas Blaster", 30);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("points past the mark unlock too", list.get(4).isEarned);

        // Entry 1 counted all five plays before the board pauses.
        assertEquals(5, list.get(1).userPoints);
        // The last sound plays to its end, which releases its player; as on a device, a released
        // player throws when asked whether it plays.
        MediaPlayer last = ReflectionHelpers.getField(board.get(), "mMediaPlayer");
        // Makes the shadow throw as a device does when a released player is queried, so pausing is
        // tested against that.
        shadowOf(last).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // One second lets the 500 ms sound end and its player be released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        board.pause();
        assertEquals(0, list.get(1).userPoints);
        Host.freshSingletons();
        server.stop();
        // A fresh manager with no server reads the cache, where entry 1 still has its 5 points
        // though pausing zeroed it in memory.
        assertEquals(5, AchievementManager.getInstance(app).getAchievementList().get(1).userPoints);
    }

    @Test
    public void theScreenShowsEarnedImagesAndLocksAndALockedOneHasNoShareButtons() throws Exception {
        // Entry 0 is marked earned in memory only, before the screen builds its grid from the
        // manager's list.
        AchievementManager manager = downloaded();
        manager.getAchievementList().get(0).isEarned = true;
        AchievementActivity screen = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        assertEquals(5, grid.getAdapter().getCount());
        ImageView earned = (ImageView) grid.getChildAt(0).findViewById(R.id.imageView);
        // The earned image arrives later, so the test waits until the view holds a bitmap.
        Host.idleUntil(() -> earned.getDrawable() instanceof BitmapDrawable);
        ImageView locked = (ImageView) grid.getChildAt(1).findViewById(R.id.imageView);
        assertEquals(R.drawable.locked, shadowOf(locked.getDrawable()).getCreatedFromResId());
        // Neither the lock nor the error drawable, so the achievement's own image was loaded.
        assertNotEquals(R.drawable.locked, shadowOf(earned.getDrawable()).getCreatedFromResId());
        assertNotEquals(R.drawable.error, shadowOf(earned.getDrawable()).getCreatedFromResId());

        // A locked entry opens a dialog titled Locked with all three share buttons not visible.
        grid.getChildAt(1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Locked", shadowOf(dialog).getTitle().toString());
        assertNotEquals(View.VISIBLE, dialog.findViewById(R.id.twitterButton).getVisibility());
        assertNotEquals(View.VISIBLE, dialog.findViewById(R.id.facebookButton).getVisibility());
        assertNotEquals(View.VISIBLE, dialog.findViewById(R.id.googlePlusButton).getVisibility());
    }

    @Test
    public void anEarnedOneIsSharedOnlyWithInstalledAppsWithItsScreenshot() throws Exception {
        // Only the Twitter package is installed, so only its share button should show.
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.twitter.android"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AchievementManager manager = AchievementManager.getInstance(activity);
        Host.idleUntil(() -> manager.version == 1);
        Achievement star = manager.getAchievementList().get(2);
        star.isEarned = true;
        manager.showAchievement(star);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.twitterButton).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.facebookButton).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.googlePlusButton).getVisibility());

        dialog.findViewById(R.id.twitterButton).performClick();
        // ShareHelper starts the intent from the application context, so it is recorded on the
        // application, not the activity.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.twitter.android", share.getPackage());
        // The text joins name and type; this entry's name is bronze and its type is Recording
        // Star.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("bronze Recording Star"));
        Uri screenshot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(screenshot);
        // The screenshot file must exist and have content, not just be named.
        assertTrue(new File(screenshot.getPath()).length() > 0);
    }

    /**
     * A package record with just a name, enough for Robolectric's package manager to report the
     * package as installed.
     */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }
}
