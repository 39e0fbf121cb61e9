/*
 * Timer screen where the user picks a fart from a spinner and a delay on a seek bar. The
 * startTimer click handler takes a screen wake lock, disables the start button and launches
 * RunTimer with the duration in seconds and the fart's name and directory. It also posts a delayed
 * task that re-enables the button, calls PlayDelayedFart and releases the lock.
 * bindViewsAndControls must run in onCreate before any click, because the handler and hideFart
 * read the fields it sets.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.data.ArrayBuilder;
import com.dorrato.fartdroidlibrary.model.Fart;

public class countdownTimer extends FartDroidBaseActivity {

    int timeInSeconds;
    int timeTotal;

	private TextView selectedTimeTextView;
	private SeekBar secondsSeekBar;
	private Spinner spinner_farts;
	private PowerManager.WakeLock mWakeLock;
	private Button btnStartTimer;
	private ImageView fartDroid;
	public WebView neatonews;
	WebView iconAd;

	/**
	 * Creates the lock on first use. Releasing also clears the field, so the next call builds a
	 * new lock. ON_AFTER_RELEASE keeps the screen lit briefly after release.
	 */
	protected void setScreenLock(boolean on) {
		// if we are on, then get a wakelock
		// otherwise, remember to let the device sleep
		if (this.mWakeLock == null) {
			this.mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "FartDroid");
		}
		if (on) {
			this.mWakeLock.acquire();
		} else {
			if (this.mWakeLock.isHeld()) {
				this.mWakeLock.release();
			}
			this.mWakeLock = null;
		}
	}

    /**
     * getIdentifier returns 0 when no raw resource has that name, so 0 means not found, and also
     * comes back after a caught exception.
     */
    private int getSoundResourceByName(String aString) {
    	int aRawId = 0;
    	try {
	            String packageName = getApplicationContext().getPackageName(); 
	            //Get the raw resource handle using the file name as the resource name
	            aRawId = getResources().getIdentifier(aString, "raw", packageName); 
    	} catch (Exception e) {
			Log.d("error", e.getMessage());    		
    	}
        return aRawId; 
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.countdowntimer);
			// Bind views and controls to code
			bindViewsAndControls();

			// Preset only; the click handler overwrites timeInSeconds before using it.
			this.timeInSeconds = 5000;
			setTitle(getString(R.string.timer_title));

			showAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override 
    public void onDestroy() {
        super.onDestroy();
    	try {
    		this.timeInSeconds = 5000;
    	} catch (Exception e) {
	
		}
    }

	@Override
	public void hideFart() {
		// fartDroid is set in bindViewsAndControls, so this needs the views bound first.
		fartDroid.setImageResource(R.drawable.nofartdroid);
	}

	private void bindViewsAndControls() {
		try {
			btnStartTimer = (Button) findViewById(R.id.btnStartTimer);
			spinner_farts = (Spinner) findViewById(R.id.spinner_farts);
			selectedTimeTextView = (TextView) findViewById(R.id.time);

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					ArrayBuilder.generateButtonNameArray(getApplicationContext(), "FartDroid"));
			spinner_farts.setAdapter(spinnerArrayAdapter);

			secondsSeekBar = (SeekBar) findViewById(R.id.secondsSeekBar);
			btnStartTimer.setOnClickListener(new startTimer());

			fartDroid = (ImageView) findViewById(R.id.splash);
			secondsSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(
								SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(
								SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(
								SeekBar seekBar,
								int progress, boolean fromUser) {
							// Shows the raw progress, while the timer adds one second: a displayed
							// 0 gives a 1 second timer.
							selectedTimeTextView.setText(""
									+ progress);
						}
					});
		} catch (Exception ex) {
			Log.e("ERROR", "ERROR IN CODE:" + ex.toString());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the lock if the screen is left while a countdown is still pending.
		setScreenLock(false);
	}

	public class startTimer implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try {
				setScreenLock(true);
                btnStartTimer.setEnabled(false);
                // Progress 9 gives timeInSeconds 10 and timeTotal 10000 ms. The +1 keeps progress
                // 0 from giving a zero delay.
                timeInSeconds = (secondsSeekBar.getProgress() + 1);
                timeTotal = (timeInSeconds * 1000);
                Intent t = new Intent(countdownTimer.this, RunTimer.class);
                // Multiplying by 1L makes this a long extra, so RunTimer has to read it as a long.
                t.putExtra("timer_duration", timeInSeconds * 1L);
                Fart fart = new Fart();
                fart.setFartName(spinner_farts.getSelectedItem().toString());
                fart.setDirectory("FartDroid");
                t.putExtra("fartname", fart.getFartName());
                t.putExtra("fartdirectory", fart.getDirectory());
                countdownTimer.this.startActivityForResult(t, 0);
			} catch (Exception e) {
				Log.e("ERROR", "ERROR IN CODE:" + e.toString());
			}

            // The Handler is created on the UI thread, so the task runs there after timeTotal ms.
            // If the try above threw before timeTotal was set, the value from an earlier click, or
            // 0, is used.
            final Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() { //Add Delayed Fart
                @Override
                public void run() {
                    try {
                        btnStartTimer.setEnabled(true);
                        PlayDelayedFart();
                    } catch (Exception e) {
                        Log.e("ERROR", "ERROR IN CODE:" + e.toString());
                    }

                    btnStartTimer.setText("start");
                    // Releases the lock taken at the start of this click and clears the field
                    // through setScreenLock.
                    setScreenLock(false);
                }
            }, timeTotal);
		}


	}

    public void PlayDelayedFart() {

    }
}
