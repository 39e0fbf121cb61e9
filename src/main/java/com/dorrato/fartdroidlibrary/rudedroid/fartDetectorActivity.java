/*
 * Listens to the microphone through SoundDetector and plays a random fart sound from assets when
 * the smoothed level reaches the seek bar's sensitivity. onStart creates and starts the detector
 * and the media player, and posts a poll on mHandler that repeats every second. onPause and onStop
 * remove the poll, and onResume restarts it after a pause that did not stop the activity. The wake
 * lock keeps the screen on, possibly dim, while the screen is shown. seconds holds the time of the
 * last trigger, so triggers are more than two seconds apart.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.data.ArrayBuilder;
import com.dorrato.fartdroidlibrary.model.Fart;

import java.util.Calendar;
import java.util.Random;

public class fartDetectorActivity extends FartDroidBaseActivity {

    private SoundDetector mSoundDetector;
    private Handler mHandler = new Handler();
	private SeekBar sensitivityBar;
	private MediaPlayer mMediaPlayer;
	private boolean okToPlay;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private String[] mFartArray;
	private WebView iconAd;
    private String mKeyWords;
    Calendar c;
    long seconds;
    
    /**
     * Matches the seek bar's starting progress in onStart. The bar writes its progress here
     * directly, so a higher setting needs a louder sound.
     */
    int sensitivity = 5;

    @Override 
    public void onCreate(Bundle sis) {
        super.onCreate(sis);
        
        setContentView(R.layout.sounddetectorlayout);
        setTitle(getString(R.string.sound_detector_title));
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        c = Calendar.getInstance();
        // A last-trigger time of zero lets the first loud sample trigger at once.
        seconds = 0;
        // Acquired here and in onResume, released in onPause.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, fartDetectorActivity.class.getName());
        mWakeLock.acquire();
        
        mFartArray = ArrayBuilder.generateButtonNameArray(getApplicationContext(), getString(R.string.mode_fart_droid));
    }
    
    @Override 
    public void onStart() {
    	super.onStart();
		sensitivityBar = (SeekBar) findViewById(R.id.sensitivityBar);    	
    	sensitivityBar.setProgress(5);
    	sensitivityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sensitivity = progress;
			}
		});    	
        mSoundDetector = new SoundDetector();
		mSoundDetector.start();
		okToPlay = true;
		// playRandomFart releases this player and builds a new one before each play.
		mMediaPlayer = MediaPlayer.create(this, R.raw.a);
		showAd();
        // Removing first keeps a second chain of polls from starting if one is still queued.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);    	
    }
    
    @Override 
    public void onStop() {
		okToPlay = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
        
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onStop();
    }
    @Override
    public void onPause() {
        super.onPause();
        mSoundDetector.stop();
        mSoundDetector = null;
        mHandler.removeCallbacks(mUpdateTimeTask);
        try {
        // The catch covers releasing a lock that is not held, which throws.
        mWakeLock.release();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        okToPlay = false;
    }

    /**
     * onPause stops the detector, the polling and the wake lock. After a pause without a stop
     * (a dialog covering the screen), onStart does not run again, so they start again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mSoundDetector == null) {
            mSoundDetector = new SoundDetector();
            mSoundDetector.start();
            okToPlay = true;
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 100);
        }
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
        	// Rounds the detector's moving average. With sensitivity 5, an average of 4.5 rounds
        	// to 5 and triggers, while 4.4 rounds to 4 and does not.
        	Double maxAmp = (double) Math.round(mSoundDetector.getAmplitudeEMA());

            if (maxAmp >=  sensitivity) // if detected amplitude is at or above the sensitivity level get the calendar time 
            {
            	c = Calendar.getInstance();
                // If the last trigger was at 10000 ms, a loud sample at 11500 is skipped. One at
                // 12001 triggers and sets seconds to 12001.
                if (c.getTimeInMillis() > (seconds + 2000))
                {
                	seconds = c.getTimeInMillis();
                	// showFart runs before playback starts; hideFart runs from the completion
                	// listener when playback ends.
                	showFart();
                	playRandomFart();
                }
            }

            Log.d("amp", maxAmp.toString() + " ***");
            // Reposting itself keeps the poll going until a lifecycle method removes it.
            mHandler.postDelayed(this, 1000); // call this method again in 1 second
        }
    };

	/**
	 * Stops the current player or creates one, then reset lets it take a new data source. The
	 * sound is opened from assets as directory/fileName and prepared synchronously before start.
	 * Errors are only logged.
	 */
	public void playSound(Fart fart) {
		try {
			if (mMediaPlayer!=null) { 
				mMediaPlayer.stop();
			} else {
				mMediaPlayer = MediaPlayer.create(this, R.raw.a);
			}
		} catch (Exception e) {
		}
		
	    try {
	    	mMediaPlayer.reset();
		    AssetFileDescriptor afd = getAssets().openFd(fart.getDirectory() + "/" + fart.getFileName());
		    mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		    afd.close();
		    mMediaPlayer.prepare();
			mMediaPlayer.start();
		    
	    } catch(Exception e) {
	    	Log.d("PlaySound ERROR", e.getMessage());
	    } 	
	}
     
    public void playRandomFart() {
    	// Releasing and dropping the player makes playSound build a fresh one with
    	// MediaPlayer.create. nextInt throws if mFartArray is empty.
    	if (mMediaPlayer != null) {
    		mMediaPlayer.release();
    	}
    	mMediaPlayer = null;
        System.gc();
  	    Random randomGenerator = new Random();
  	    int randomInt = randomGenerator.nextInt(mFartArray.length);
  	    Fart fart = new Fart();
  	    fart.setFartName(mFartArray[randomInt]);
  	    fart.setDirectory(getString(R.string.mode_fart_droid));
  	    playSound(fart);
  	    // When playback ends, hideFart from the base activity restores the image.
  	    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				hideFart();
				
			}
		});
  	  mMediaPlayer.start();
    }
    
  
    
}
