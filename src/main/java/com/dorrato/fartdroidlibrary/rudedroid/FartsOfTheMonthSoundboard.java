/*
 * Shows a downloaded sound pack as a paged grid of buttons and plays the tapped button's .ogg file
 * from external storage. onCreate turns the FartPackModel passed under "mode" into a folder path
 * held in mCurrentFolderName. onStart hands that path to initAdapter, which builds one GridView
 * per page, and playFartOfTheMonth and the long-click listener reuse it to find files. A single
 * MediaPlayer field is shared by playback and the lifecycle methods: a tap replaces it, completion
 * releases and nulls it, and onPause and onDestroy stop or release whatever is left. Each play
 * adds one achievement point, and onPause caches the achievement list.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.adapters.GridAdapter;
import com.dorrato.fartdroidlibrary.adapters.ViewPagerAdapter;
import com.dorrato.fartdroidlibrary.data.ArrayBuilder;
import com.dorrato.fartdroidlibrary.fragments.RingtoneFragment;
import com.dorrato.fartdroidlibrary.managers.AchievementManager;
import com.dorrato.fartdroidlibrary.model.Fart;
import com.dorrato.fartdroidlibrary.model.FartPackModel;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class FartsOfTheMonthSoundboard extends FartDroidBaseActivity {

    /**
     * The tag is taken from MainActivity, so log lines written here appear under that activity's
     * name.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private ViewPagerAdapter mViewPagerAdapter;
    private String mCurrentFolderName;
    private FragmentManager mFragmentManager;
    GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    private final static String OGG_EXTENSION = ".ogg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_layout);
        Intent intent = getIntent();
        // mCurrentFolderName is set only when the extras hold "mode"; otherwise it stays null and
        // onStart passes null on to initAdapter.
        if (intent.getExtras().containsKey("mode")) {

            FartPackModel fartPack = intent.getParcelableExtra("mode");
            // The folder is named after the pack id, while the pack name only becomes the title.
            mCurrentFolderName = getFartPackFilePath(String.valueOf(fartPack.id));
            setTitle(fartPack.name);
        }

        mFragmentManager = getSupportFragmentManager();
        loadInterstitial();
    }

    /***
     * @param folderName
     * @return full path to the downloaded pack on the device.
     */
    public String getFartPackFilePath(String folderName) {
        // The path is the external storage root, then Neat-O-Fun, then the app_name string, then
        // the folder. For folder "7" this gives "<storage>/Neat-O-Fun/<app name>/7/", with a
        // trailing separator.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Neat-O-Fun" + File.separator
                + getApplicationContext().getString(R.string.app_name) + File.separator + folderName + File.separator;

        return filePath;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad is shown only when Play services reports SUCCESS; any other status offers the
        // services error dialog instead, with request code 10.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        if (status == ConnectionResult.SUCCESS) {
            showAd();
        } else {
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            // There is no dialog for an error the user cannot resolve.
            if (dialog != null) {
                dialog.show();
            }
        }
    }
/***
 * Loads an interstitial with a one-in-three chance and shows it once loaded
 *
 * */
    private void loadInterstitial() {
        Random rand = new Random();
        // nextInt(3) returns 0, 1 or 2, so matching 2 gives the one-in-three chance.
        int random = rand.nextInt(3);
        if (random == 2) {
            final InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
            // Prepare the Interstitial Ad Listener
            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        return;
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Views are bound and the grid is rebuilt on every start, so the pack contents are read
        // again each time the activity becomes visible.
        bindViewAndControls();
        initAdapter(mCurrentFolderName);
    }

    private void bindViewAndControls() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        float density = getResources().getDisplayMetrics().density;
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
        mPageIndicator.setRadius(5 * density);
        mPageIndicator.setStrokeColor(Color.WHITE);
        mPageIndicator.setStrokeWidth(1 * density);
        mPageIndicator.setCentered(true);
    }

    private void initAdapter(String folderName) {

        mViewPagerAdapter = new ViewPagerAdapter(this);
        String[] mButtonNameArray = ArrayBuilder.generateFavoritesArray(getApplicationContext(), folderName);

        // The page count is the ceiling of names divided by buttons_per_page. With 12 per page and
        // 25 names, 25 / 12 = 2 with remainder 1, so there are 3 pages.
        int pages = mButtonNameArray.length / Integer.parseInt(getString(R.string.buttons_per_page));
        int remander = mButtonNameArray.length % Integer.parseInt(getString(R.string.buttons_per_page));
        if (remander > 0) {
            pages = pages + 1;
        }

        int index = 0;
        for (int i = 0; i < pages; i++) {
            GridView mGridView = new GridView(this);
            mGridView.setNumColumns(3);
            mGridView.setTag(i);
            String[] mButtonNames = new String[Integer.parseInt(getString(R.string.buttons_per_page))];
            // A single page gets an array sized exactly to the names, and the page indicator is
            // hidden. With no names at all, pages is 0, no grid is added and the indicator stays
            // visible.
            if (pages == 1) {
                mButtonNames = new String[mButtonNameArray.length];
                for (int c = index; c < (mButtonNameArray.length + index); c++) {
                    mButtonNames[c - index] = mButtonNameArray[c];
                }
                CirclePageIndicator mPageIndicatior = (CirclePageIndicator) findViewById(R.id.pageIndicator);
                mPageIndicatior.setVisibility(View.GONE);
            } else {
                // Each page after that copies a full buttons_per_page window. On the third page of
                // the example above (indices 24 to 35) only index 24 exists, so the reads past the
                // end throw, are caught, and leave those slots null for GridAdapter.
                for (int c = index; c < (Integer.parseInt(getString(R.string.buttons_per_page)) + index); c++) {
                    try {
                        mButtonNames[c - index] = mButtonNameArray[c];
                    } catch (Exception e) {
                    }

                }
            }
            // index moves forward one page width per loop, so page i starts at i *
            // buttons_per_page.
            index = index + Integer.parseInt(getString(R.string.buttons_per_page));
            GridAdapter mAdapter = new GridAdapter(this, mButtonNames);
            mGridView.setAdapter(mAdapter);
            mViewPagerAdapter.mViews.add(mGridView);
        }
        mViewPager.setAdapter(mViewPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);
    }

    /***
     * Handles when a user taps the button
     *
     * @param view
     */
    public void clickHandler(View view) {
        playFartOfTheMonth(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Achievement progress is cached on every pause, whether or not a sound was playing.
        AchievementManager achievementManager = AchievementManager.getInstance(getApplicationContext());
        achievementManager.cacheAcheivementList();
        // The null check covers a player cleared by the completion listener. The catch covers
        // isPlaying throwing on a player in a state where that call is not allowed.
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null after a sound finishes, because the completion listener releases and
        // clears it.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /***
     * When a button is long clicked, we setup the context menu here.
     */

    public View.OnLongClickListener onLongClicked = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The Fart carries the button label and the pack folder into the RingtoneFragment
            // dialog.
            Fart mFart = new Fart();

            mFart.setFartName(((Button) v).getText().toString());
            mFart.setDirectory(mCurrentFolderName);

            RingtoneFragment mRingtoneFragment = new RingtoneFragment(mFart);
            mRingtoneFragment.show(mFragmentManager, "fragment_edit_name");

            // Returning true consumes the long click, so the tap does not also play the sound.
            return true;
        }
    };

    /***
     * Plays the audio file of the tapped button from the current pack folder
     *
     * @param v
     */

    public void playFartOfTheMonth(View v) {
        // The old player is torn down before a new one is made. Calling stop() on a player that
        // never started throws; that player is released in the catch.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
            }
        } catch (Exception e) {
            mMediaPlayer.release();
        }
        // The replacement is made after the teardown, so even a failed release leaves a fresh
        // player for this tap.
        mMediaPlayer = new MediaPlayer();
        // The button label is lowercased and given the .ogg extension, so a button "Big One" plays
        // "big one.ogg" inside mCurrentFolderName.
        String filename = ((Button) v).getText().toString().toLowerCase() + OGG_EXTENSION;

        String filePath = mCurrentFolderName + File.separator + filename.toLowerCase();
        try {
            AchievementManager achievementManager = AchievementManager.getInstance(getApplicationContext());
            // The point is added before the data source is opened, so it counts even when the file
            // is missing and the catch below only logs.
            achievementManager.addPoints("Gas Blaster", 1);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                   public void onPrepared(MediaPlayer mp) {
                                                       // The check against the field means a player
                                                       // replaced by a later tap before its prepared
                                                       // callback arrives is not started.
                                                       if (mp == mMediaPlayer) {
                                                           mMediaPlayer.start();
                                                       }
                                                   }
                                               }
            );

            mMediaPlayer.setDataSource(filePath);
            // prepare blocks until the file is ready, so showFart runs only once the source has
            // opened successfully.
            mMediaPlayer.prepare(); // might take long! (for buffering, etc)
            showFart();

            // The listener is attached after prepare. On completion it hides the overlay and
            // clears the field, and the null checks in onPause, onDestroy and the next tap rely on
            // that.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    hideFart();
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            });
        } catch (Exception e) {
            // Any failure from setting the source or preparing is logged and nothing plays; the
            // unprepared player stays in the field until the next tap replaces it.
            Log.e(TAG, e.toString());
        }
    }
}
