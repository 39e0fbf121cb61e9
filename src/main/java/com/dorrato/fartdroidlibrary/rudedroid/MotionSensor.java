/*
 * Plays a randomly chosen sound when the device is tilted, drawing from a subset of sounds the
 * user picks in a checkbox dialog. The chosen names are kept in a SQLite table as one comma-joined
 * row: they are read into mRandomFartArray when views are bound, and rewritten each time a
 * checkbox changes. onStart binds views and creates the player, and the start button registers the
 * accelerometer listener. onResume takes a dim wake lock, onPause unregisters the listener and
 * drops the lock, and onStop releases the player until onStart makes a new one.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.data.ArrayBuilder;
import com.dorrato.fartdroidlibrary.model.Fart;

import java.util.Random;

public class MotionSensor extends FartDroidBaseActivity implements
		SensorEventListener {

	/**
	 * x, y and z hold the latest accelerometer reading, and at the end of every event the initial
	 * fields receive a copy of it.
	 */
	public float initialx, initialy, initialz, x, y, z, tempX, tempY, tempZ,
			total;

	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private MediaPlayer mMediaPlayer, mShakeMediaPlayer;

	public SensorManager mSensorManager;
	public Resources res;
	private Button startButton, fartSelector;
	private String[] mFartArray, mRandomFartArray;
	private Boolean[] mCheckedArray;
	private Dialog fartSelectorDialog;
	LinearLayout fartSelectorLayout;
	WebView iconAd;

	/**
	 * Trigger latch: it is re-armed when y rises above 7 and consumed when a sound starts below 3,
	 * so one tilt plays one sound. It is also true on resume and false on pause and stop.
	 */
	private boolean okToPlay;

	private final String MY_DATABASE_NAME = "RudeDroidDB";
	SQLiteDatabase mDB = null;

	public MotionSensor() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motion_sensor_layout);
		setTitle(getString(R.string.mode_motion_sensor));
	}

	@Override
	protected void onStart() {
		super.onStart();
		bindViewsAndControls();
	}

	private void bindViewsAndControls() {
		res = getResources();
		// onSensorChanged checks isPlaying on this player, and playSound stops and reuses it.
		mMediaPlayer = MediaPlayer.create(MotionSensor.this, R.raw.a);

		// The arrays must exist before the dialog or a sensor event, because isFartSelected and
		// playRandomFart read them.
		initFartArrays();

		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// The lock is only created here; onResume acquires it and onPause releases it, and
		// onResume runs after onStart, so the lock exists by then.
		mWakeLock = mPowerManager.newWakeLock(
				(PowerManager.SCREEN_DIM_WAKE_LOCK),
				MotionSensor.class.getName());

		startButton = (Button) findViewById(R.id.startMotionButton);

		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startMotionSensor();
				// Disabling the button keeps the listener from being registered twice; onResume
				// enables it again.
				v.setEnabled(false); // make OK button un-clickable
			}
		});
		// The one dialog is reused, and showFartSelector sets its content view afresh each time so
		// the checkboxes are rebuilt rather than appended.
		fartSelectorDialog = new Dialog(this);

		fartSelector = (Button) findViewById(R.id.fartSelector);
		fartSelector.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFartSelector();
			}
		});
		try {
			okToPlay = true;
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception ex) {

			Log.d("ERROR", "ERROR IN CODE:" + ex.toString());
		}

	}

	/*-----CHECK BOXES---*/

	public void initFartArrays() {
		mFartArray = ArrayBuilder.generateButtonNameArray(this.getApplicationContext(),
				getString(R.string.mode_fart_droid));
		// mCheckedArray[i] is the checked state of mFartArray[i], so both arrays always share a
		// length.
		mCheckedArray = new Boolean[mFartArray.length]; // array to track the
														// checked fart in
														// motion sensor mode
		mRandomFartArray = getMotionFarts();
		// When no row is stored, getString throws inside getMotionFarts and the zero-length array
		// built from the count is returned, so every sound is used.
		if (mRandomFartArray.length < 1) {
			mRandomFartArray = mFartArray;
		}
		// Each name is marked checked if it appears in mRandomFartArray, so under the fallback
		// every box starts checked.
		initCheckedArray();
	}

	public void startMotionSensor() {

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The default accelerometer reports at the UI rate, and its events go to onSensorChanged.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	public void showFartSelector() {

		fartSelectorDialog.setContentView(R.layout.motion_fart_selector_layout);
		fartSelectorLayout = (LinearLayout) fartSelectorDialog
				.findViewById(R.id.fartSelectorLayout);

		fartSelectorDialog.setTitle(getString(R.string.motion_fart_selector_button));
		fartSelectorDialog.show();
		// Checkbox states are resynced from the current selection before the boxes are built.
		initCheckedArray();
		for (int i = 0; i < mFartArray.length; i++) {
			final CheckBox chkBox = new CheckBox(this);
			chkBox.setText(mFartArray[i]);
			// The index is kept as the tag so the listener can find its slot in mCheckedArray by
			// parsing the tag's text.
			chkBox.setTag(i);
			chkBox.setChecked(mCheckedArray[i]);
			fartSelectorLayout.addView(chkBox);
			chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					int whichIndex = Integer.parseInt(buttonView.getTag()
							.toString());
					if (isChecked) {
						mCheckedArray[whichIndex] = isChecked;
						Log.d("Check", "change");
					}

					else {
						mCheckedArray[whichIndex] = false;
					}
					// Delete, rebuild, then insert leaves exactly one row holding the whole
					// current selection after each change.
					deleteMotionFarts();
					populateRandomFartArray();
					insertMotionFarts(mRandomFartArray);
				}
			});
		}
		// Rebuilding keeps the selection in mFartArray order.
		populateRandomFartArray();
	}

	private void initCheckedArray() {
		for (int i = 0; i < mCheckedArray.length; i++) {
			mCheckedArray[i] = isFartSelected(mFartArray[i]);
		}
	}

	/**
	 * This is a linear scan, so initCheckedArray costs the product of the two array lengths.
	 */
	private Boolean isFartSelected(String fart) {
		for (int i = 0; i < mRandomFartArray.length; i++) {
			if (mRandomFartArray[i].equals(fart))
				return true;
		}
		return false;
	}

	/**
	 * The first pass counts checked slots to size the array, and the second copies them in order.
	 * For example, names A, B, C checked as true, false, true give length 2 and the array {A, C}.
	 * When nothing is checked the result is empty.
	 */
	private void populateRandomFartArray() {
		int arrayLength = 0;
		for (int i = 0; i < mCheckedArray.length; i++) {
			if (mCheckedArray[i])
				arrayLength++;
		}
		mRandomFartArray = new String[arrayLength];
		int k = 0;
		for (int j = 0; j < mCheckedArray.length; j++) {
			if (mCheckedArray[j]) {
				mRandomFartArray[k] = mFartArray[j];
				k++;
			}
		}
	}

	public static void buildFartArray() {
	}

	/*------DATABASE-----*/

	private void openDataBase() {

		try {
			// Each call opens a new handle, and the caller closes it after its one statement.
			mDB = this.openOrCreateDatabase(MY_DATABASE_NAME,
					SQLiteDatabase.OPEN_READWRITE, null);
			String createTable = "CREATE TABLE IF NOT EXISTS "
					+ "tbl_motion_farts"
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "fart STRING);";
			mDB.execSQL(createTable);

		} catch (Exception ex) {

		}
	}

	private void insertMotionFarts(String[] motionFarts) {

		openDataBase();

		// the selected farts are stored as one comma separated row
		String insertStatement = "INSERT INTO "
				+ "tbl_motion_farts"
				+ " (fart) VALUES(?)";

		try {
			// The joined names go in as a bound argument rather than being spliced into the SQL.
			mDB.execSQL(insertStatement, new Object[] { convertArrayToString(motionFarts) });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mDB.close();
	}
	
    /**
     * Elements are joined with a comma between each pair, so {A, B, C} gives "A,B,C" and an empty
     * array gives "". Names must contain no comma to survive the split on reading.
     */
    public static String convertArrayToString(String[] array){
        String str = "";
         for (int i = 0;i<array.length; i++) {
             str = str+array[i];
             // Do not append comma at the end of last element
             if(i<array.length-1){
                 str = str+",";
             }
         }
         return str;
    }
    
    /**
     * The reverse of convertArrayToString: "" gives an empty array, not one empty name.
     */
    public static String[] convertStringToArray(String str){
        if (str.isEmpty()) {
            return new String[0];
        }
        // String.split drops trailing empty pieces, so "A,B" gives {A, B}.
        String[] arr = str.split(",");
        return arr;
    }

	private void deleteMotionFarts() {

		openDataBase();

		String selectStatement = "DELETE FROM " + "tbl_motion_farts";

		mDB.execSQL(selectStatement);
		mDB.close();

	}

	/**
	 * Only the first row's second column is read; the first column is _id.
	 */
	private String[] getMotionFarts() {
		openDataBase();
		String[] farts = null;
		try {
			String selectStatement = "SELECT * FROM "
					+ "tbl_motion_farts";

			Cursor cursor = mDB.rawQuery(selectStatement, null);

			try {
				cursor.moveToFirst();
				farts = new String[cursor.getCount()]; 
				// The finally block still closes the cursor and the database before this value is
				// returned.
				return convertStringToArray(cursor.getString(1));
			} catch (Exception ex) {

			} finally {
				if (cursor != null)
					cursor.close();
				mDB.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return farts;
	}

	/*------ICON AD------*/
	public static Animation runFadeInAnimationOn(final Activity ctx,
			final View target) {
		// The animation is returned so the caller can attach a listener or cancel it.
		final Animation animation = AnimationUtils.loadAnimation(ctx,
				R.anim.fadein);
		target.startAnimation(animation);
		return animation;
	}

	public void showIconAd() {
		((ImageView) findViewById(R.id.splash)).setVisibility(View.GONE);

		iconAd = (WebView) findViewById(R.id.iconAd);

		// The WebView is made visible only once the first page finishes, and the client is then
		// cleared so later loads do not run this again.
		iconAd.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				iconAd.setVisibility(View.VISIBLE);
				iconAd.setWebViewClient(null);
			}
		});

		Random randomGenerator = new Random();

		iconAd.getSettings().setJavaScriptEnabled(true);
		// randomInt picks a page numbered 1 to 7, and randomSeed adds a query value from 1 to 90.
		int randomInt = randomGenerator.nextInt(7) + 1;
		int randomSeed = randomGenerator.nextInt(90) + 1;
		iconAd.loadUrl("http://adhost.example/iconad_games" + randomInt
				+ ".html?" + randomSeed);
	}


	@Override
	public void showAd() {
	}

	public String setKeyWords() {

		Random randomGenerator = new Random();
		// nextInt(7) + 1 yields 1 to 7, so one of the numbered cases always matches.
		int randomNumber = randomGenerator.nextInt(7) + 1;
		String keyWords;

		switch (randomNumber) {
		case 1:
			keyWords = "fart+ humor, fart+ jokes, fart + comedy";
			break;
		case 2:
			keyWords = "android, mobile+ entertainment";
			break;
		case 3:
			keyWords = "android+ game, silly+ jokes, mobile+ game";
			break;
		case 4:
			keyWords = "ringtones, funny+ alarm, mobile+ alarm, android";
			break;
		case 5:
			keyWords = "android+game, funny+jokes,comedy,entertainment,humor";
			break;
		case 6:
			keyWords = "free+ fun, free+ rintones, notifications";
			break;
		case 7:
			keyWords = "alert+ tones, notification+ sounds, free+ alarm";
			break;
		default:
			keyWords = "android+game, funny+jokes,comedy,entertainment,humor";
			break;
		}

		return keyWords;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accurracy) {

	}

	public void playSound(Fart fart) {

		try {
			// An existing player is stopped, and a missing one, as left by playRandomFart or
			// onStop, is created.
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
			} else {
				
				mMediaPlayer = MediaPlayer.create(MotionSensor.this, R.raw.a);
			}

		} catch (Exception ex) {
			// do nothing - we weren't playing anything
		}

		try {
			// reset returns the player to its idle state, which setDataSource requires.
			mMediaPlayer.reset();

			AssetFileDescriptor assetFileDescriptor = getAssets().openFd(
					fart.getDirectory() + "/" + fart.getFileName());

			// The offset and length select this asset inside the packaged file, so the descriptor
			// can be closed once the source is set.
			mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());

			assetFileDescriptor.close();
			// prepare runs synchronously, so start plays straight away; any failure is only
			// logged.
			mMediaPlayer.prepare();
			mMediaPlayer.start();

		} catch (Exception ex) {
			Log.d("PlaySound ERROR", ex.getMessage());
		}
	}

	public void playRandomFart() {
		// Releasing and clearing the player makes playSound create a fresh one.
		mMediaPlayer.release();
		// With the field null, playSound takes its create branch.
		mMediaPlayer = null;
		System.gc();
		Random randomGenerator = new Random();
		// As in initFartArrays, an empty selection means every sound is used.
		String[] farts = mRandomFartArray.length < 1 ? mFartArray : mRandomFartArray;
		// nextInt(n) gives 0 to n-1, a valid index into farts.
		int randomNum = randomGenerator.nextInt(farts.length);
		
		Fart fart = new Fart();
		fart.setFartName(farts[randomNum]);
		fart.setDirectory(getString(R.string.mode_fart_droid));
		playSound(fart);

	}

	public void playShake() {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();

			}
			if (!mShakeMediaPlayer.isPlaying()) {
				mShakeMediaPlayer.start();

			}
		} catch (Exception ex) {
			Log.d("ERROR", "ERROR IN CODE:" + ex.toString());

		}

	}

	public void onSensorChanged(SensorEvent event) {
		Sensor mySensor = event.sensor;
		if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			x = event.values[0];
			y = event.values[1];
			z = event.values[2];
			Log.d("y", "" + y);
			Log.d("oktoplay Before", "" + okToPlay);
			// y is the reading along the device's long axis: about 9.8 when it is held upright and
			// near 0 when it lies flat. Between 3 and 7 nothing changes, which gives hysteresis.
			if (y > 7) {
				okToPlay = true;
			}
			Log.d("oktoplay After", "" + okToPlay);
			if (y < 3) {
				try {

					// For example, upright at y 9.8 arms the latch; tilting to y 1 plays one sound
					// and clears it; staying below 3 plays no more until y passes 7 again. No new
					// sound starts while one is still playing.
					if (!mMediaPlayer.isPlaying() && okToPlay) {
						okToPlay = false;
						Log.d("oktoplay set to false", "" + okToPlay);

						playRandomFart();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}
		initialx = x;
		initialy = y;
		initialz = z;

	}

	@Override
	public void onResume() {
		super.onResume();
		mWakeLock.acquire();
		// The listener was unregistered in onPause, so the user must press start again to resume
		// sensing.
		startButton.setEnabled(true);
		okToPlay = true;
	}

	@Override
	protected void onPause() {

		super.onPause();

		try {
			// mSensorManager is set only once start is pressed, so this call sits in a try.
			mSensorManager.unregisterListener(this);
		} catch (Exception ex) {

		}

		mWakeLock.release();
		okToPlay = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		okToPlay = false;
		if (mMediaPlayer != null) {
			// The player is released because onStart creates a new one when the activity returns.
			mMediaPlayer.release();
		}
		mMediaPlayer = null;

	}



}
