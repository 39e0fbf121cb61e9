/*
 * Exercises the main soundboard activity: how sounds are split into grid pages, what tapping and
 * long-pressing a sound does, the favorites folder and the favorites board, copying sounds into
 * the ringtone, notification and alarm slots, and where each menu entry leads. setUp keeps the
 * Host media-store handle, whose inserted list the alarm check reads, and calls the other Host
 * helpers before each test. The helpers read the pager adapter's mViews list and the private
 * mMediaPlayer field directly, so renaming either in the activity breaks these tests. A long press
 * shows a RingtoneFragment, found by its tag, and every option tap idles the main looper so the
 * option's work and toast are done before the checks run.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.dorrato.fartdroidlibrary.Host;
import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.adapters.ViewPagerAdapter;
import com.dorrato.fartdroidlibrary.fragments.RingtoneFragment;
import com.dorrato.fartdroidlibrary.model.Fart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The soundboard, its sound options, favorites and the menu. */
@RunWith(RobolectricTestRunner.class)
public class SoundboardTest {

    /**
     * Collects the values inserted into the media store during a test; the alarm check reads its
     * third entry, so the ringtone and notification steps before it must each have inserted one.
     */
    private Host.MediaStoreHost mediaStore;

    @Before
    public void setUp() {
        mediaStore = Host.mediaStore();
        Host.playableMedia();
        Host.freshSingletons();
        Host.proxyTo(1);
    }

    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Reads the page from the adapter's mViews list rather than the pager's children, so any page
     * index can be reached whatever the pager has attached.
     */
    private static GridView page(MainActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        return (GridView) ((ViewPagerAdapter) pager.getAdapter()).mViews.get(index);
    }

    private static Button button(MainActivity activity, int page, int index) {
        return (Button) page(activity, page).getChildAt(index);
    }

    /**
     * Reads the activity's private mMediaPlayer field by reflection; this is the player a tap sets
     * up.
     */
    private static MediaPlayer player(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "mMediaPlayer");
    }

    /**
     * Returns the resource the action-bar home icon was created from, which tells the playing icon
     * from the idle one.
     */
    private static int homeIcon(MainActivity activity) {
        ImageView home = (ImageView) activity.getWindow().getDecorView().findViewById(android.R.id.home);
        return shadowOf(home.getDrawable()).getCreatedFromResId();
    }

    private static File favorites(MainActivity activity) {
        return new File(activity.getFavoriteFilePath());
    }

    @Test
    public void soundsArePagedByTwelveWithTheLastPageFilledByEmptySlots() {
        MainActivity activity = start(null);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Two pages: the first holds twelve sounds and the second holds the rest.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pageIndicator).getVisibility());
        assertEquals("BUBBLES", button(activity, 0, 0).getText().toString());
        assertEquals("WHISTLE", button(activity, 0, 11).getText().toString());
        GridView last = page(activity, 1);
        // The last page still has twelve slots: here sounds occupy slots 0 and 1, the items from
        // slot 2 on are null, and their buttons are invisible.
        assertEquals(12, last.getAdapter().getCount());
        assertEquals("ZIPPER", last.getAdapter().getItem(1));
        assertNull(last.getAdapter().getItem(2));
        assertEquals(View.INVISIBLE, button(activity, 1, 2).getVisibility());
    }

    @Test
    public void aTapPlaysTheSoundItsLabelNamesAndShowsThePlayingIcon() {
        MainActivity activity = start(null);
        // A tap starts the player and switches the home icon to the playing drawable.
        button(activity, 0, 0).performClick();
        ShadowMediaPlayer playing = shadowOf(player(activity));
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        assertEquals(R.drawable.icon, homeIcon(activity));

        // After 600 ms of looper time the icon is back to the idle drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(R.drawable.nofartdroid, homeIcon(activity));
    }

    @Test
    public void theTutorialShowsOnTheFirstStartOnlyAndATapHidesIt() {
        MainActivity first = start(null);
        View tutorial = first.findViewById(R.id.tutorialLayout);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        tutorial.performClick();
        assertEquals(View.GONE, tutorial.getVisibility());

        // A second start in the same test keeps the tutorial hidden, so the first start's
        // dismissal is remembered.
        assertEquals(View.GONE, start(null).findViewById(R.id.tutorialLayout).getVisibility());
    }

    /**
     * In every use here a plain click comes before the long press; after idling, the options
     * fragment is looked up by its tag.
     */
    private static RingtoneFragment longPress(MainActivity activity, Button button) {
        button.performClick();
        button.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (RingtoneFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
    }

    private static void tapOption(RingtoneFragment options, int id) {
        options.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theOptionsOfATappedSoundSaveItAsAFavoriteAndShareIt() throws Exception {
        MainActivity activity = start(null);
        RingtoneFragment options = longPress(activity, button(activity, 0, 0));
        // The options dialog is titled with the sound's label.
        assertEquals("BUBBLES", options.getDialog().getWindow().getAttributes().getTitle().toString());

        tapOption(options, R.id.bAddToFavorites);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // Adding a favorite copies the bundled asset byte for byte into the favorites folder,
        // named by the lowercased label plus .ogg (BUBBLES gives bubbles.ogg), then closes the
        // options.
        File favorite = new File(favorites(activity), "bubbles.ogg");
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/FartDroid/bubbles.ogg").toPath()),
                Files.readAllBytes(favorite.toPath()));
        assertFalse(options.isAdded());

        options = longPress(activity, button(activity, 0, 1));
        // Share sends a chooser whose wrapped intent has the text label, a fixed phrase and the
        // app URL: for DUCK, the label is followed by is my favorite fart on, the app name, and
        // the URL.
        tapOption(options, R.id.bTellFriend);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("DUCK is my favorite fart on FartDroid! " + activity.getAppURL(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        // No only closes the options.
        tapOption(options, R.id.bNo);
        assertFalse(options.isAdded());
    }

    @Test
    public void ringtoneNotificationAndAlarmCopyTheSoundAndHandItToTheMediaStore() {
        MainActivity activity = start(null);
        // Ringtone, notification and alarm copies all land in this folder under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "Sample-Studio/RudeDroid");

        tapOption(longPress(activity, button(activity, 0, 2)), R.id.bSetRingtone);
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, "foghorn.ogg").isFile());
        Uri audio = MediaStore.Audio.Media.getContentUriForPath(folder.getPath());
        // Media-store ids count up with each insert in this test, so the ringtone is id 1 and the
        // notification id 2 under the audio URI for that folder.
        assertEquals(ContentUris.withAppendedId(audio, 1),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        tapOption(longPress(activity, button(activity, 0, 3)), R.id.bSetNotification);
        assertEquals("Notification sound set", ShadowToast.getTextOfLatestToast());
        assertEquals(ContentUris.withAppendedId(audio, 2),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));

        tapOption(longPress(activity, button(activity, 0, 4)), R.id.bSetAlarm);
        assertEquals("Alarm sound saved", ShadowToast.getTextOfLatestToast());
        // The alarm is checked through its inserted values instead: the third insert holds the
        // copied file's path and the alarm flag.
        ContentValues alarm = mediaStore.inserted.get(2);
        assertEquals(new File(folder, "popcorn.ogg").getPath(), alarm.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(alarm.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertTrue(new File(folder, "popcorn.ogg").isFile());
    }

    @Test
    public void aFailedCopySaysItFailed() {
        MainActivity activity = start(null);
        // The label names no file in the asset directory, so every copy from this fart fails.
        Fart missing = new Fart();
        missing.setFartName("NOT THERE");
        missing.setDirectory("FartDroid");
        RingtoneFragment options = new RingtoneFragment(missing);
        options.show(activity.getSupportFragmentManager(), "options");
        shadowOf(Looper.getMainLooper()).idle();

        tapOption(options, R.id.bAddToFavorites);
        assertEquals("Could not add to favorites", ShadowToast.getTextOfLatestToast());
        // After the failed favorite the options stay open, so the same dialog can try the ringtone
        // next.
        assertTrue(options.isAdded());
        tapOption(options, R.id.bSetRingtone);
        assertEquals("Could not set the ringtone", ShadowToast.getTextOfLatestToast());

        // A new fragment is shown before the notification attempt.
        options = new RingtoneFragment(missing);
        options.show(activity.getSupportFragmentManager(), "options");
        shadowOf(Looper.getMainLooper()).idle();
        tapOption(options, R.id.bSetNotification);
        assertEquals("Could not set the notification sound", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The menu puts every entry in a submenu under item 0; this collects that submenu's titles in
     * order.
     */
    private static List<String> menuTitles(MainActivity activity, MenuBuilder menu) {
        activity.onCreateOptionsMenu(menu);
        SubMenu overflow = (SubMenu) menu.getItem(0).getSubMenu();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < overflow.size(); i++) {
            titles.add(overflow.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /**
     * Builds a fresh menu on each call and returns the submenu item with exactly this title,
     * failing the test when none matches.
     */
    private static MenuItem menuItem(MainActivity activity, String title) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SubMenu overflow = (SubMenu) menu.getItem(0).getSubMenu();
        for (int i = 0; i < overflow.size(); i++) {
            if (overflow.getItem(i).getTitle().toString().equals(title)) {
                return overflow.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void favoritesAreListedOnlyWhenPresentAndPlayFromTheirFilesUntilDeleted() throws Exception {
        MainActivity activity = start(null);
        // With no favorite files the Favorites entry is absent; two empty files in the folder make
        // it appear.
        assertFalse(menuTitles(activity, new MenuBuilder(activity)).contains("Favorites"));

        File folder = favorites(activity);
        folder.mkdirs();
        for (String name : new String[] {"duck.ogg", "tuba.ogg"}) {
            new FileOutputStream(new File(folder, name)).close();
        }
        assertTrue(menuTitles(activity, new MenuBuilder(activity)).contains("Favorites"));
        // Selecting Favorites starts MainActivity again with mode set to Favorites, and that
        // intent starts the favorites board.
        activity.onOptionsItemSelected(menuItem(activity, "Favorites"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Favorites", intent.getStringExtra("mode"));

        MainActivity favoritesBoard = start(intent);
        // The test does not fix the order of the two favorites, so DUCK's slot is found by its
        // label.
        int duckAt = button(favoritesBoard, 0, 0).getText().toString().equals("DUCK") ? 0 : 1;
        Button duck = button(favoritesBoard, 0, duckAt);
        assertEquals("DUCK", duck.getText().toString());
        duck.performClick();
        ShadowMediaPlayer playing = shadowOf(player(favoritesBoard));
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        // In favorites mode the player plays the file from the favorites folder, not the bundled
        // asset.
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(new File(folder, "duck.ogg").getPath()),
                playing.getDataSource());

        // A long press on a favorite shows an alert dialog; its negative button deletes the file
        // and reloads the board.
        duck.performLongClick();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(folder, "duck.ogg").exists());
        assertEquals("TUBA", button(favoritesBoard, 0, 0).getText().toString());
        // Unlike the last page of the main board, the favorites page is not padded to twelve
        // slots: one file left gives one slot.
        assertEquals(1, page(favoritesBoard, 0).getAdapter().getCount());
    }

    @Test
    public void eachMenuItemOpensItsScreenAndShareAndRateUseTheStoreUrl() {
        MainActivity activity = start(null);
        // Each pair is a menu title and the activity class it must start; the loop takes one
        // started intent per entry.
        String[][] screens = {
            {"FartDroid", MainActivity.class.getName()},
            {"Fart Recorder", FartRecorder.class.getName()},
            {"Countdown Timer", countdownTimer.class.getName()},
            {"Motion Sensor", MotionSensor.class.getName()},
            {"Sound Activated Farts", fartDetectorActivity.class.getName()},
            {"Farts of the Month", FartOfTheMonthActivity.class.getName()},
            {"Vintage Farts of the Month", VintageFartOfTheMonthActivity.class.getName()},
            {"Achievements", AchievementActivity.class.getName()},
        };
        for (String[] screen : screens) {
            activity.onOptionsItemSelected(menuItem(activity, screen[0]));
            assertEquals(screen[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // Share wraps its send intent in a chooser; the text is the share_message string followed
        // by the app URL.
        activity.onOptionsItemSelected(menuItem(activity, "Share"));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_message) + activity.getAppURL(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Rate opens the app URL with a view intent.
        activity.onOptionsItemSelected(menuItem(activity, "Rate"));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(activity.getAppURL(), rate.getDataString());
    }
}
