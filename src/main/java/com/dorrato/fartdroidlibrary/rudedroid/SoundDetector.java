package com.dorrato.fartdroidlibrary.rudedroid;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Listens to the microphone through a MediaRecorder that writes nowhere, and gives its loudness
 * smoothed by an exponential moving average, on a scale of about 0 to 12.
 */
public class SoundDetector {

	private static final String TAG = SoundDetector.class.getSimpleName();
	/** Weight of the newest reading in the average. */
	private static final double EMA_FILTER = 0.6;
	/** getMaxAmplitude runs up to 32767; this brings it to about 12. */
	private static final double AMPLITUDE_SCALE = 2700.0;

	private MediaRecorder mRecorder;
	private double mEMA = 0.0;

	public void start() {
		if (mRecorder != null) {
			return;
		}
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile("/dev/null");
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		mEMA = 0.0;
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Takes a new reading (the peak since the last one) into the average and returns it.
	 */
	public double getAmplitudeEMA() {
		double amplitude = mRecorder != null ? mRecorder.getMaxAmplitude() / AMPLITUDE_SCALE : 0;
		mEMA = EMA_FILTER * amplitude + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}
}
