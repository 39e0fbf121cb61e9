/*
 * An Android screen that records a short microphone clip into a scratch file, lets the user keep
 * it under a typed name, and plays or submits kept clips. A kept clip is copied to a new private
 * file and listed in a local SQLite table, which feeds a spinner through a cursor adapter. Picking
 * a spinner row sets the file and display name that playback and submission read. Submission hands
 * the file and the user's name to the UploadAudio activity and records the current month in shared
 * preferences. A 15-second countdown drives a progress dialog and stops the recording if the user
 * has not.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.norberio.common.helpers.ToastHelper;
import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.managers.AchievementManager;
import com.dorrato.fartdroidlibrary.utility.SettingsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FartRecorder extends FartDroidBaseActivity {
    /**
     * Non-null only from startRecording until stopRecording, which releases it and sets it back to
     * null.
     */
    MediaRecorder recorder;

    ImageButton startButton;
    ImageButton fartButton;

    // save fart layout goodies
    EditText fartName;
    ImageButton btnSaveFartName;
    ImageButton btnCancelSave;
    RelativeLayout saveFartLayout;
    SimpleCursorAdapter farts;
    Spinner saved_farts_menu;
    Button btnSubmit;
    EditText yourName;
    /**
     * Set only by the spinner's selection listener; until a row is picked it stays null, and
     * playFart and submitFart would build a path ending in "null".
     */
    String selectedFile;
    String displayName;
    String mKeyWords;
    WebView iconAd;
    String uniqueID;
    /**
     * Zero-based month from Time.month, or -1 when nothing was ever stored; -1 never equals a real
     * month, so the button stays hidden.
     */
    int monthSubmitted;
    RelativeLayout fartMenuLayout;
    /**
     * Shared by the fart name field and, once submitFart runs, the submitter name field.
     */
    InputFilter filter;

    /**
     * Query result with PKFartID renamed to _id, the column name SimpleCursorAdapter needs;
     * reassigned each time a clip is inserted.
     */
    Cursor fartsCursor;

    SQLiteDatabase myDB = null;
	private final String MY_DATABASE_NAME = "FartDroidHD";
	private final String MY_DATABASE_TABLE = "tbl_userFarts2";
    static Integer DATABASE_VERSION = 3;
    /**
     * Kept so the stop button can cancel it; otherwise onFinish would call stopRecording a second
     * time.
     */
    MyCount counter;
    Dialog recordDialog;
    ProgressBar progressBar;

	/**
	 * Preference key under which getUniqueID stores the generated id; the same string is used as
	 * the UploadAudio extra name.
	 */
	public static final String KEY_UNIQUE_ID = "keyuniqueid";
    public final static String EXTRA_VOTE_REMINDER = "votereminder";
    public final static String KEY_MONTH_SUBMITTED = "monthsubmitted";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fartrecorder);
        setTitle(getString(R.string.fart_recorder_title));


        startButton = (ImageButton) this.findViewById(R.id.btnStart);
		startButton.setOnClickListener(btnStartHandler);

		saveFartLayout = (RelativeLayout) this.findViewById(R.id.saveFartLayout);

		fartName = (EditText) this.findViewById(R.id.txtfartName);

		btnSaveFartName = (ImageButton) this.findViewById(R.id.btnRenameFart);
		btnSaveFartName.setOnClickListener(btnSaveFartNameHandler);

		fartButton = (ImageButton) this.findViewById(R.id.btnFart);
		fartButton.setOnClickListener(btnPlayFartHandler);


        // Must run before the query below, because it opens myDB and creates the table on first
        // launch.
        openDataBase();

		yourName = (EditText) this.findViewById(R.id.yourName);

        // Pressing the keyboard's Done key in the name field runs the same submission path as the
        // Submit button.
        yourName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                	submitFart();
                    handled = true;
                }
                return handled;
            }
        });

        getMonthSubmitted();

        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        // Shows the button that opens the web page only when a submission was stored for this
        // calendar month; Time.month runs from 0 to 11.
        if (monthSubmitted == today.month) {
            findViewById(R.id.yourFarts).setVisibility(View.VISIBLE);

            Button yourFarts = (Button) findViewById(R.id.yourFarts);
            yourFarts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUserFartsOnWeb();
                }
            });
        }

        filter = new InputFilter() {

        	// Checks every character of the inserted text. If any is not a letter, digit or space,
        	// the whole insertion is replaced by an empty string, so pasting "ab!" adds nothing at
        	// all, not "ab".
        	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	            for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i))) {
                        return "";
                    }
                }
	            // Returning null keeps the inserted text as typed.
	            return null;
	        }
        };

		fartName.setFilters(new InputFilter[] { filter });

		btnCancelSave = (ImageButton) this.findViewById(R.id.btnCancelRenameFart);

		btnCancelSave.setOnClickListener(btnCancelSaveHandler);

		saved_farts_menu = (Spinner) this.findViewById(R.id.spinner_farts);

		btnSubmit = (Button) this.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(btnSubmitHandler);

		fartMenuLayout = (RelativeLayout) this.findViewById(R.id.playFartLayout);

		// Passing null for selection, grouping and ordering returns every saved clip in the
		// table's default order.
		fartsCursor = myDB.query(MY_DATABASE_TABLE, new String[] {
				"PKFartID AS _id", "fileName", "displayName" }, null, null,
				null, null, null);
		// Hands the cursor's deactivate, requery and close to the activity lifecycle.
		startManagingCursor(fartsCursor);

		// With no saved clips the play/submit block is hidden.
		if (fartsCursor.getCount() < 1) {
			fartMenuLayout.setVisibility(View.GONE);
		} else {
			fartMenuLayout.setVisibility(View.VISIBLE);
		}

        String[] from = new String[] {"displayName"};
        int[] to = new int[] {android.R.id.text1};

        farts = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, fartsCursor, from, to);
        farts.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        saved_farts_menu.setAdapter(farts);

        // The adapter's items are cursor rows, so each selection reads its file and display name
        // straight from the moved cursor.
        saved_farts_menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                Cursor c = (Cursor)parent.getItemAtPosition(pos);
                selectedFile = c.getString(c.getColumnIndexOrThrow("fileName"));
                displayName = c.getString(c.getColumnIndexOrThrow("displayName"));
                Log.d("the selected file is ", selectedFile);

            }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    }
            });

        // An intent carrying the vote-reminder extra skips straight to the user's web page after
        // the screen is built.
        if (this.getIntent().hasExtra(EXTRA_VOTE_REMINDER)) {
            showUserFartsOnWeb();
        }
    }

    /**
     * The page is opened by an external viewer, with the persisted id as its query value so the
     * page can find this user's submissions.
     */
    private void showUserFartsOnWeb() {
        getUniqueID();
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://fartofthemonth.example/fartofthemonth/yourfarts.aspx?id=" + uniqueID));
        startActivity(i);
    }

    private void openDataBase(){
    	// Opens the database or creates it, private to the app; the handle stays open until
    	// onDestroy.
    	myDB = this.openOrCreateDatabase(MY_DATABASE_NAME,
    			MODE_PRIVATE, null);

		try {		
		// IF NOT EXISTS makes this a no-op on later launches. AUTOINCREMENT gives each kept clip a
		// fresh key that becomes the spinner row id.
		String  createTable = "CREATE TABLE IF NOT EXISTS " +
					MY_DATABASE_TABLE + 
					" (PKFartID INTEGER PRIMARY KEY AUTOINCREMENT, fileName VARCHAR, displayName VARCHAR);";
			myDB.execSQL(createTable);

		}catch(Exception ex){Log.e("ERROR", "ERROR creating " +MY_DATABASE_TABLE + ": " + ex.toString());}
   }

	/**
	 * Stores a kept clip, then rebuilds the cursor and adapter so the spinner lists the new row. A
	 * failed insert is only logged, and the list is still reloaded.
	 */
	private void insertFartData(String fileName, String displayName){

		try{		
			String insertStatement =
								"INSERT INTO " +
								MY_DATABASE_TABLE +
						" (fileName, displayName)" +
				        "VALUES(?, ?);";
			// Bound parameters keep a display name containing quotes from breaking the statement.
			myDB.execSQL(insertStatement, new Object[] { fileName, displayName });
		}catch (Exception e) { Log.e("Insert Error ", e.toString());} 

		// reload the saved farts into the spinner
		fartsCursor = myDB.query(MY_DATABASE_TABLE, new String[] {
				"PKFartID AS _id", "fileName", "displayName" }, null, null,
				null, null, null);
		startManagingCursor(fartsCursor);

		// Same visibility rule as onCreate, run again since the row count may have gone from zero
		// to one.
		if (fartsCursor.getCount() < 1) {
			fartMenuLayout.setVisibility(View.GONE);
		} else {
			fartMenuLayout.setVisibility(View.VISIBLE);
		}

        String[] from = new String[] {"displayName"};
        int[] to = new int[] {android.R.id.text1};

        farts = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, fartsCursor, from, to);
        farts.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        saved_farts_menu.setAdapter(farts);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDataBase();
	}

	/**
	 * Closes the database on destroy; the managed cursor is handled by the activity.
	 */
	private void closeDataBase(){
		if (myDB != null){
				myDB.close(); 
		}
	}

    /**
     * Only empty text fails; a name of blanks passes here, and renameFile later trims it.
     */
    public boolean fartHasName(){
        
        if(fartName.getText().toString().equals("")){
            displayToastMessage("Please enter a name for your fart");
            return false;
        }
        return true;
    }

    /**
     * Reads the stored id, or a fresh random UUID when none exists, then writes it back. The first
     * call persists the id and every later call returns the same value.
     */
    private void getUniqueID() {
        SharedPreferences pref = getSharedPreferences("preferences", MODE_PRIVATE);
        uniqueID = pref.getString(KEY_UNIQUE_ID, UUID.randomUUID().toString());
        pref.edit().putString(KEY_UNIQUE_ID, uniqueID).commit();
    }

    /**
     * Only loads the month; the check against today happens in onCreate.
     */
    private void getMonthSubmitted(){
        SharedPreferences pref = getSharedPreferences("preferences", MODE_PRIVATE);
        monthSubmitted =  pref.getInt(KEY_MONTH_SUBMITTED, -1);
    }

    /**
     * Overwrites the stored month with the current one, so only the latest submission month is
     * remembered.
     */
    private void saveMonthSubmitted(){
        SharedPreferences pref = getSharedPreferences("preferences", MODE_PRIVATE);
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        monthSubmitted = today.month;

        pref.edit().putInt(KEY_MONTH_SUBMITTED, monthSubmitted).commit();
    }

    /**
     * Looks for an entry in the "fart_submissions" setting whose fileName equals the argument and
     * whose month equals the current zero-based month.
     */
    private Boolean hasFartBeenSubmitted(String fileName){
        Boolean submitted = false;

        // The empty default is not valid JSON, so JSONArray throws, the catch swallows it, and the
        // method returns false.
        String fartSubmissions = SettingsHelper.getString(getApplicationContext(), "fart_submissions", "");

        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        int month = today.month;

        try {
            JSONArray jsonArray = new JSONArray(fartSubmissions);

            for (int i=0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.optJSONObject(i);

                // Missing keys give "" and 0 through optString and optInt. An entry from January
                // (month 0) whose name matches therefore counts when today is also in January.
                if (jsonObject.optString("fileName").equals(fileName)
                        && jsonObject.optInt("month") == month){
                    submitted = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return submitted;
    }

	/**
	 * Two-stage flow: if the name field is hidden or holds fewer than two characters, it is shown,
	 * prefilled with the last used name, and a prompt appears. A later press with a valid name
	 * launches the upload.
	 */
	private void submitFart(){
		try {
			// Loads or creates the persistent id only once per activity instance.
			if (uniqueID == null){
				getUniqueID();
			} else if (uniqueID.isEmpty()){
				getUniqueID();
			}

            if (hasFartBeenSubmitted(displayName)){
                ToastHelper.show(this, "This fart has already been submitted for this month");
            } else {
                // The month is stored before the name check below, so the "your farts" button
                // appears on the next launch even if this press only revealed the name field.
                saveMonthSubmitted();

                // Applies the same letter, digit and space rule as the fart name field from this
                // point on.
                yourName.setFilters(new InputFilter[] { filter });

                InputMethodManager imm = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, so it hides the keyboard when shown
                // and shows it when hidden.
                imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // For example, "Al" passes with two characters, while "A" falls through to the
                // prompt branch.
                if (yourName.getVisibility() != View.INVISIBLE && yourName.getText().length() >= 2) {

                    Intent intent = new Intent();

                    intent.setClass(getApplicationContext(), UploadAudio.class);

                    // Built before UploadAudio starts, then used afterward to end this screen when
                    // the clip is not a readable file.
                    File myFile = new File(getFilesDir(), selectedFile);

                    intent.putExtra("filename", selectedFile);

                    intent.putExtra("filepath", getFilesDir() + "/" + selectedFile);

                    intent.putExtra("name", yourName.getText().toString());
                    intent.putExtra("fartname", displayName);
                    intent.putExtra("keyuniqueid", uniqueID);

                    // Remembered so the next prompt prefills the field with this name.
                    SettingsHelper.setString(getApplicationContext(), "fartersname", yourName.getText().toString());

                    this.startActivity(intent);

                    // Hiding the field makes the next press take the prompt branch again, not
                    // resubmit at once.
                    yourName.setVisibility(View.INVISIBLE);

                    if (!myFile.exists() || !myFile.canRead()){
                        this.finish();
                    }

                } else {
                    // Reached on the first press and whenever the typed name is too short.
                    yourName.setVisibility(View.VISIBLE);
                    yourName.requestFocus();
                    String name = SettingsHelper.getString(getApplicationContext(), "fartersname", "");
                    yourName.setText(name);
                    displayToastMessage(getString(R.string.enter_your_name));
                }
            }
		} catch (Exception ex){
			ex.printStackTrace();
		}
 
	}

    /**
     * Plays the clip chosen in the spinner. The completion listener releases the player when
     * playback ends; any exception is only logged.
     */
    public void playFart() {

        MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            // A descriptor from a stream is used because files from openFileOutput are private to
            // the app.
            FileInputStream fileInputStream = new FileInputStream( this.getFilesDir()+"/"+selectedFile);
            mMediaPlayer.setDataSource(fileInputStream.getFD());
            // The player keeps its own copy of the descriptor.
            fileInputStream.close();
            mMediaPlayer.setOnCompletionListener(releasePlayer);
            // Load it.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {

            Log.e("ERROR: ",""+ e);
            e.printStackTrace();
        } catch (IllegalStateException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Turns the scratch recording into a kept clip: it copies blahs.3gp into a new file and lists
     * it under the typed name. The scratch file itself is left in place and overwritten by the
     * next take.
     */
    public void renameFile() {
    	// A name of "My Fart" becomes "my_fart" followed by the current milliseconds and ".3gp".
    	// The timestamp keeps two clips with the same name from overwriting each other.
    	String newFileName = fartName.getText().toString().trim().toLowerCase().replace(" ", "_") + System.currentTimeMillis() + ".3gp";
    	
		// Both streams are closed whether or not the copy succeeds.
		try (FileOutputStream outputStream = openFileOutput(newFileName,MODE_PRIVATE);
			InputStream inputStream = openFileInput("blahs.3gp")) {
			byte[] buffer = new byte[8192];
			int length;
			// read returns -1 at end of file, which ends the loop.
			while ((length = inputStream.read(buffer)) > 0) {
			  outputStream.write(buffer, 0, length);
			}
			outputStream.flush();
		}
		catch (IOException e) {
			// A copy that failed is not listed.
			Log.e("Save Error ", e.toString());
			return;
		}

		// The row keeps the untrimmed text as typed for display, while the file uses the
		// normalized name.
		insertFartData(newFileName, fartName.getText().toString());

    }
    
    /**
     * Records from the microphone into the fixed scratch file blahs.3gp, replacing any earlier
     * take. A setup failure is logged, and prepare then fails and is logged as well.
     */
    public void startRecording() {
        recorder = new MediaRecorder();

        try {
                // MediaRecorder needs this order: source, then format, then encoder, then output
                // file, all before prepare.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(getFilesDir() +"/"+  "blahs.3gp");
                                
        } catch (Exception e) {
            Log.e("OH NO", e.getMessage());
        }

        Log.d("STARTING RECORD YEP getFilesDir() ", ""+ getFilesDir());

        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);

        try {
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays back the scratch file right after a take, using the same descriptor pattern and
     * release-on-completion listener as playFart.
     */
    public void playRecording() {

        MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            Log.d("STARTING THE play PROCESS", "yep");
            FileInputStream fileInputStream = new FileInputStream( this.getFilesDir()+"/blahs.3gp");
            mMediaPlayer.setDataSource(fileInputStream.getFD());
            // The player keeps its own copy of the descriptor.
            fileInputStream.close();
            mMediaPlayer.setOnCompletionListener(releasePlayer);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {

            Log.e("ERROR: ",""+ e);
            e.printStackTrace();
        } catch (IllegalStateException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * The recorder is released and nulled here, so this method must run exactly once per
     * startRecording. A second call would throw on the null recorder. The finished take is then
     * played back straight away. stop throws when the recorder never started (prepare or start
     * failed, e.g. the microphone is busy) or got no audio; it is still reset and released.
     */
    public void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e("Stop Error ", e.toString());
        }
        recorder.reset();
        recorder.release();
        recorder = null;
        playRecording();
    }

    /**
     * Shared by both playback methods. Each player frees itself only when it finishes playing.
     */
    private MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    /**
     * Recorder errors are only logged; the tag carries the error code and the message the extra
     * value.
     */
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
            @Override
    	public void onError(MediaRecorder mr, int what, int extra) {
                Log.d("Error: " + what, "" + extra);
    	}
    };

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
        }
    };

    /**
     * Saving requires a non-empty name. It copies and lists the clip, awards one "Recording Star"
     * point, caches the achievement list, and re-enables recording.
     */
    private View.OnClickListener btnSaveFartNameHandler = new View.OnClickListener() {
        public void onClick(View v) {
            if(fartHasName()){
                saveFartLayout.setVisibility(View.GONE);

                // Must run while fartName still holds the text, since renameFile reads it for both
                // the file name and the display name.
                renameFile();

                AchievementManager.getInstance(getApplicationContext()).addPoints(
                        "Recording Star", 1);
                AchievementManager.getInstance(getApplicationContext()).cacheAcheivementList();

                startButton.setEnabled(true);
                fartMenuLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The Submit button enters the same two-stage flow as the Done key.
     */
    private View.OnClickListener btnSubmitHandler = new View.OnClickListener() {
        public void onClick(View v) {
        	submitFart();
        }
    };

    /**
     * Discards the take from the list's point of view; blahs.3gp stays on disk until the next
     * recording overwrites it.
     */
    private View.OnClickListener btnCancelSaveHandler = new View.OnClickListener() {
    public void onClick(View v) {
                  saveFartLayout.setVisibility(View.GONE);
                  startButton.setEnabled(true);
                  fartMenuLayout.setVisibility(View.VISIBLE);

                }
          };

    private View.OnClickListener btnPlayFartHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playFart();
        }
    };

    /**
     * Starts a take: it disables the start button so a second recorder can't be created, hides the
     * clip menu, starts the countdown, and opens the stop dialog.
     */
    private View.OnClickListener btnStartHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            startRecording();

            startButton.setEnabled(false);
            fartMenuLayout.setVisibility(View.GONE);

            // 15000 ms total with a tick every 1000 ms, so the dialog's progress bar advances
            // about once a second for up to 15 seconds.
            counter = new MyCount(15000, 1000);
            counter.start();

            // Shown before looking up its children, since the progress bar and stop button live in
            // the dialog's own layout.
            recordDialog = new Dialog(FartRecorder.this);

			recordDialog.setContentView(R.layout.record_dialog_layout);
			recordDialog.setTitle("Fart!");

            recordDialog.show();

            progressBar = (ProgressBar) recordDialog.findViewById(R.id.recordProgress);
			Button stopButton = (Button) recordDialog.findViewById(R.id.btnStop);

			stopButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						stopRecording();
                        // Cancelling right after stopping keeps onFinish from calling
                        // stopRecording on the now-null recorder.
                        counter.cancel();
                        counter = null;
						saveFartLayout.setVisibility(View.VISIBLE);
                        fartName.requestFocus();

						recordDialog.dismiss();

			        }
			});



        }
    };

    /**
     * Stops the take, disables the clicked view and reveals the save form.
     */
    private View.OnClickListener btnStopHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            stopRecording();
            v.setEnabled(false);
            saveFartLayout.setVisibility(View.VISIBLE);
            fartName.requestFocus();

        }
    };

    /**
     * Inner class, so its callbacks reach the activity's dialog and handlers directly.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Dismisses the dialog itself, because handleTimerFinish does not touch it.
         */
        public void onFinish() {
            if (recordDialog != null) {
                recordDialog.dismiss();
            }
            handleTimerFinish();
        }
        /**
         * The remaining time in seconds is passed on, but handleTick ignores it and just counts
         * ticks.
         */
        public void onTick(long millisUntilFinished) {
            handleTick(millisUntilFinished / 1000);
        }
    }

    /**
     * Adds one per tick to whatever progress the bar already shows; the bar belongs to the dialog
     * created for the current take.
     */
    public void handleTick(Long time) {
        int prog = progressBar.getProgress();
        prog += 1;
        progressBar.setProgress(prog);
    }

    /**
     * Reached only when the full 15 seconds pass without the stop button; it stops the take and
     * opens the save form just as the stop button does.
     */
    public void handleTimerFinish() {
        stopRecording();
        saveFartLayout.setVisibility(View.VISIBLE);
        fartName.requestFocus();
    }
}
