/*
 * Counts down the seconds given in the launch intent, showing whole seconds left. Then it plays
 * the fart named by the intent's name and directory extras from the app's assets, and finishes
 * when playback ends or fails. onCreate builds the Fart and starts the timer, onFinish calls
 * playFart, and onDestroy cancels the timer.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.constants.Constants;
import com.dorrato.fartdroidlibrary.model.Fart;

/**
 * Counts down the seconds countdownTimer asked for, then plays the chosen fart from the assets
 * and finishes with RESULT_OK once it has played.
 */
public class RunTimer extends FartDroidBaseActivity {

	private static final String TAG = RunTimer.class.getSimpleName();
	private TextView mTimeLeft;
	private CountDownTimer mCountDownTimer;
	private MediaPlayer mMediaPlayer;
	private Fart mFart = new Fart();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runtimer);
		setTitle(getString(R.string.timer_title));
		mTimeLeft = (TextView) findViewById(R.id.time);

		// A missing duration gives 0, and a CountDownTimer of 0 ms calls onFinish at once, so the
		// sound plays straight away.
		long seconds = getIntent().getLongExtra(Constants.KEY_TIMER_DURATION, 0);
		mFart.setFartName(getIntent().getStringExtra(Constants.KEY_FART_NAME));
		mFart.setDirectory(getIntent().getStringExtra(Constants.KEY_FART_DIRECTORY));

		mTimeLeft.setText(String.valueOf(seconds));
		mCountDownTimer = new CountDownTimer(seconds * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up so the label never shows 0 while time is left: 4200 ms gives
				// (4200+999)/1000 = 5, and 1 ms gives 1.
				mTimeLeft.setText(String.valueOf((millisUntilFinished + 999) / 1000));
			}

			@Override
			public void onFinish() {
				mTimeLeft.setText("0");
				playFart();
			}
		};
		mCountDownTimer.start();
	}

	private void playFart() {
		// Set before anything can fail, so the result stands even when the catch below finishes
		// the activity.
		setResult(RESULT_OK);
		try {
			AssetFileDescriptor afd = getAssets().openFd(mFart.getDirectory() + "/" + mFart.getFileName());
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// MediaPlayer lets the caller close the descriptor once setDataSource returns.
			afd.close();
			mMediaPlayer.prepare();
			showFart();
			// The player is released here, when the sound ends, and only then does the screen
			// close.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					finish();
				}
			});
			mMediaPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks, so a countdown still running cannot play or finish after the
		// activity is gone.
		mCountDownTimer.cancel();
	}
}
