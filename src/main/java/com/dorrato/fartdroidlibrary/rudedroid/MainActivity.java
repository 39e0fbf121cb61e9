/*
 * Main soundboard screen. It plays sounds bundled in the app's assets under a folder chosen by the
 * "mode" extra, or files from the favorites folder when that folder is "Favorites". onStart
 * connects a Wearable GoogleApiClient, builds the paged button grid and shows the tutorial once.
 * onResume checks Play services, shows an ad, downloads achievements and sends START_ACTIVITY to
 * connected wearable nodes; onConnected repeats that send once the client connects. Taps go
 * through clickHandler, which also attaches the long-click listener for the mode: ringtone options
 * for asset sounds, deletion for favorites. One MediaPlayer field is shared by both play paths and
 * by onPause and onDestroy.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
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
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.adapters.GridAdapter;
import com.dorrato.fartdroidlibrary.adapters.ViewPagerAdapter;
import com.dorrato.fartdroidlibrary.data.ArrayBuilder;
import com.dorrato.fartdroidlibrary.fragments.RingtoneFragment;
import com.dorrato.fartdroidlibrary.managers.AchievementManager;
import com.dorrato.fartdroidlibrary.model.Fart;
import com.dorrato.fartdroidlibrary.utility.SettingsHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class MainActivity extends FartDroidBaseActivity implements GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = MainActivity.class.getSimpleName();
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private ViewPagerAdapter mViewPagerAdapter;
    private String mCurrentFolderName;
    private FragmentManager mFragmentManager;
    /**
     * onDestroy stores 14 under this preference key.
     */
    String KEY_DATE_TIME_LAST_SENT = "day_of_week";
    /**
     * Message path sent by sendMessage to every connected wearable node.
     */
    private static final String START_ACTIVITY = "/start_activity";
    private static final String WEAR_MESSAGE_PATH = "/message";
    private GoogleApiClient mApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_layout);
        Intent intent = getIntent();
        // Without a "mode" string the default mode_fart_droid folder is used; the folder name also
        // becomes the title.
        if (intent.getStringExtra("mode") != null) {
            mCurrentFolderName = intent.getStringExtra("mode");
        } else {
            mCurrentFolderName = getString(R.string.mode_fart_droid);
        }

        mFragmentManager = getSupportFragmentManager();
        setTitle(mCurrentFolderName);
        loadInterstitial();
        initGoogleApiClient();
    }

    private void initGoogleApiClient() {
        // The client is built here, connected in onStart and disconnected in onDestroy; this
        // activity receives its connection callbacks.
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkPlayServices may show a dialog with code 9000, or finish the activity on an
        // unsupported device. The check below repeats the status test and may show a second dialog
        // with code 10.
        checkPlayServices();
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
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
        AchievementManager mAchievementManager = AchievementManager.getInstance(this);
        // Achievements are downloaded on each resume and cached again in onPause.
        mAchievementManager.downloadAcheivementList();
        // This send can happen before mApiClient has connected; onConnected sends the same path
        // once the connection completes.
        sendMessage(START_ACTIVITY, "");
    }

    private void loadInterstitial() {
        Random rand = new Random();
        int random = rand.nextInt(3);
        // nextInt(3) yields 0, 1 or 2, and only 2 loads an ad, giving the one-in-three chance; the
        // listener shows the ad once it has loaded.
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
    protected void onDestroy() {
        super.onDestroy();
        // No null check is made here. In this class the field is only ever replaced by a new
        // player, never left null.
        mMediaPlayer.release();
        mApiClient.disconnect();
        SettingsHelper.setInt(this, KEY_DATE_TIME_LAST_SENT, 14);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client connects on every start, and onConnected then sends START_ACTIVITY.
        mApiClient.connect();
        bindViewAndControls();
        initAdapter(mCurrentFolderName);

        String key = "tutorial";
        // The flag is saved right after the tutorial is shown, so the tutorial appears on the
        // first start only, even if it is dismissed at once.
        boolean tutorialShown = SettingsHelper.getBoolean(getApplicationContext(), key, false);
        if (!tutorialShown) {
            showTutorial();
            SettingsHelper.setBoolean(getApplicationContext(), key, true);
        }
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
        // Asset names are read first and are replaced by the favorites list when the folder is
        // "Favorites". That test uses the field rather than the parameter; every call here passes
        // the field, so the two are equal.
        String[] mButtonNameArray = ArrayBuilder.generateButtonNameArray(getApplicationContext(), folderName);
        if (mCurrentFolderName.equals("Favorites")) {
            mButtonNameArray = ArrayBuilder.generateFavoritesArray(getApplicationContext(), getFavoriteFilePath());
        }

        // Ceiling division: 25 names at 12 per page gives 2 full pages plus 1 for the remainder, 3
        // in all.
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
            String[] mButtonNames = new String[Integer
                    .parseInt(getString(R.string.buttons_per_page))];
            // A single page holds exactly the names and hides the indicator; with zero names no
            // page is built and the indicator stays.
            if (pages == 1) {
                mButtonNames = new String[mButtonNameArray.length];
                for (int c = index; c < (mButtonNameArray.length + index); c++) {
                    mButtonNames[c - index] = mButtonNameArray[c];
                }
                CirclePageIndicator mPageIndicatior = (CirclePageIndicator) findViewById(R.id.pageIndicator);
                mPageIndicatior.setVisibility(View.GONE);
            } else {
                // Later pages copy a full window. On the third page of the example above (indices
                // 24 to 35) only 24 exists, so reads of 25 to 35 throw, are caught, and leave null
                // slots.
                for (int c = index; c < (Integer.parseInt(getString(R.string.buttons_per_page)) + index); c++) {
                    try {
                        mButtonNames[c - index] = mButtonNameArray[c];
                    } catch (Exception e) {
                    }

                }
            }
            index = index + Integer.parseInt(getString(R.string.buttons_per_page));
            GridAdapter mAdapter = new GridAdapter(this, mButtonNames);
            mGridView.setAdapter(mAdapter);
            mViewPagerAdapter.mViews.add(mGridView);
        }
        mViewPager.setAdapter(mViewPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);
    }

    public void clickHandler(View view) {
        // Each tap also sets the long-click listener for the current mode on the tapped button.
        if (mCurrentFolderName.equals("Favorites")) {
            playFavorite(view);
            view.setOnLongClickListener(onLongFavoriteClicked);
        } else {
            String filename = ((Button) view).getText().toString() + ".ogg";
            view.setOnLongClickListener(onLongClicked);
            try {
                // The asset is looked up as <folder>/<lowercased label>.ogg. A missing asset
                // throws FileNotFoundException, an IOException, so the stack trace is printed,
                // nothing plays and no points are added.
                AssetFileDescriptor afd = getAssets().openFd(mCurrentFolderName + "/" + filename.toLowerCase());
                // The old player is stopped and released only when isPlaying reports true. A
                // player already released by its completion listener makes isPlaying throw, and
                // the catch moves on.
                if (mMediaPlayer != null) {
                    try {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                            mMediaPlayer.reset();
                            mMediaPlayer.release();
                        }
                    } catch (Exception e) {
                    }
                }
                mMediaPlayer = null;
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                // The descriptor can be closed once setDataSource returns, as the player keeps its
                // own reference to the data.
                afd.close();
                // prepare blocks until the file is ready; start below then plays it, and showFart
                // runs only if prepare succeeded.
                mMediaPlayer.prepare(); // might take long! (for buffering, etc)
                showFart();

                // Completion resets and releases the player but leaves the field pointing at it,
                // which is why the next tap's isPlaying call sits inside a catch.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        hideFart();
                        mMediaPlayer.reset();
                        mMediaPlayer.release();

                    }
                });
                mMediaPlayer.start();
                AchievementManager achievementManager = AchievementManager.getInstance(getApplicationContext());
                // A tap on an asset sound adds one point each to two achievements; playFavorite
                // adds only "Gas Blaster".
                achievementManager.addPoints("Gas Blaster", 1);
                achievementManager.addPoints("Fart Marathon", 1);
                System.gc();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();

                }
            } catch (Exception e) {

            }
        }
        // Outside the try, so caching also runs when isPlaying throws on a released player.
        AchievementManager achievementManager = AchievementManager.getInstance(getApplicationContext());
        achievementManager.cacheAcheivementList();
    }

    /***
     * When a button is long clicked, we setup the context menu here.
     */

    public View.OnLongClickListener onLongClicked = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Fart mFart = new Fart();
            // Only the label and the current folder go into the Fart handed to RingtoneFragment.
            mFart.setFartName(((Button) v).getText().toString());
            mFart.setDirectory(mCurrentFolderName);
            RingtoneFragment mRingtoneFragment = new RingtoneFragment(mFart);
            mRingtoneFragment.show(mFragmentManager, "fragment_edit_name");

            // Consumed, so the tap does not also play the sound.
            return true;
        }
    };

    /**
     * When a favorite button is long clicked, offers to delete the favorite.
     */

    public View.OnLongClickListener onLongFavoriteClicked = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            // The Fart is final so the delete handler can read it; only its name is set, with no
            // directory.
            final Fart mFart = new Fart();
            mFart.setFartName(((Button) v).getText().toString());
            alertDialogBuilder.setTitle(getString(R.string.delete));
            // The positive button carries the cancel string and only dismisses. The negative
            // button, labeled delete_favorite, does the deletion. setCancelable(false) means one
            // of the two must be pressed.
            alertDialogBuilder.setMessage(getString(R.string.delete)).setCancelable(false)
                    .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }

                    })
                    .setNegativeButton(getString(R.string.delete_favorite), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The file is the favorites path plus the file name Fart gives for the
                            // label. On success the grid is rebuilt so the deleted button
                            // disappears; otherwise a toast reports the failure.
                            File file = new File(getFavoriteFilePath() + File.separator + mFart.getFileName());
                            boolean deleted = file.delete();
                            if (deleted) {
                                initAdapter(mCurrentFolderName);
                            } else {
                                displayToastMessage(getString(R.string.favorite_not_deleted));
                            }
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            // Consumed, so the tap does not also play the favorite.
            return true;
        }
    };

    public void playFavorite(View v) {
        try {
            // Calling stop() on a player that never started throws; that player is released in
            // the catch.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
        } catch (Exception e) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        String filename = ((Button) v).getText().toString().toLowerCase() + ".ogg";

        // The file is read from the favorites folder as the lowercased label plus .ogg.
        String filePath = getFavoriteFilePath() + File.separator + filename.toLowerCase();
        try {
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepare(); // might take long! (for buffering, etc)
            showFart();
            // Completion hides the overlay and releases the player without clearing the field, as
            // in clickHandler.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    hideFart();
                    mMediaPlayer.release();

                }
            });
            mMediaPlayer.start();
            AchievementManager achievementManager = AchievementManager.getInstance(getApplicationContext());
            // The point is added only after start succeeds; any earlier failure is logged and
            // skips it.
            achievementManager.addPoints("Gas Blaster", 1);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private boolean checkPlayServices() {
        // Returns false for any status other than SUCCESS. A user-recoverable error shows the Play
        // services dialog with request code 9000; any other error is logged and the activity
        // finishes.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean playAvilable = true;
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            playAvilable = false;
        }
        return playAvilable;
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Runs once the Wearable client connects, so START_ACTIVITY is sent again after a send
        // from onResume that came before the connection.
        sendMessage(START_ACTIVITY, "");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is only logged; nothing here reconnects the client.
        Log.d(TAG, "connection error " + cause);
    }

    private void sendMessage(final String path, final String text) {
        // The work runs on its own thread because each await blocks until the node lookup or the
        // send completes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mApiClient).await();
                if (nodes != null) {
                    // One message is sent per connected node, each awaited before the next; the
                    // text goes out as its bytes in the platform default charset.
                    for (Node node : nodes.getNodes()) {
                        Wearable.MessageApi.sendMessage(
                                mApiClient, node.getId(), path, text.getBytes()).await();
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }).start();
    }


}
