/*
 * Drives the recorder screen and the upload screen under Robolectric and checks them against a
 * stub server. Each test builds the recorder activity and presses its start button. The record
 * helper then writes a fixed take to the output path the shadowed MediaRecorder was given, so
 * saving, renaming and uploading have real bytes to work on. setUp calls the Host helpers and
 * starts a new StubServer before every test, and tearDown stops it, so uploads and records from
 * one test never reach the next. The upload helper waits for the dismiss button to become visible,
 * and both the success test and the server-down test rely on that.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrato.fartdroidlibrary.Host;
import com.dorrato.fartdroidlibrary.R;
import com.dorrato.fartdroidlibrary.managers.AchievementManager;
import com.dorrato.fartdroidlibrary.utility.SettingsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import server.StubServer;

/** The Fart Recorder and the upload of a recorded fart. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    /**
     * Bytes written as the recorded take in place of microphone audio; both the renamed file and
     * the upload the server received are compared with this array byte for byte.
     */
    private static final byte[] TAKE = {1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * The tests read two parts of it: uploads, keyed by file name and holding the received bytes,
     * and farts, one map of fields per registered submission in arrival order.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Host.playableMedia();
        Host.freshSingletons();
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        // The server-down test has already stopped this server once by the time this runs.
        server.stop();
    }

    /**
     * setup() runs create, start and resume, so the views exist before the helpers click them; a
     * null intent is a plain start, while the vote-reminder extra changes what the screen does on
     * start, as the last submission test shows.
     */
    private static FartRecorder startRecorder(Intent intent) {
        return Robolectric.buildActivity(FartRecorder.class, intent).setup().get();
    }

    /** Starts recording; the host writes the take that the microphone would have given. */
    private static Dialog record(FartRecorder recorder) throws Exception {
        recorder.findViewById(R.id.btnStart).performClick();
        // The start click must have moved the activity's recorder field into the recording state
        // before any output is written.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder.recorder).getState());
        // The output path the activity gave MediaRecorder must be blahs.3gp in the app files
        // directory; the take is written there so the later save has a file to rename.
        File take = new File(shadowOf(recorder.recorder).getOutputPath());
        assertEquals(new File(recorder.getFilesDir(), "blahs.3gp"), take);
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write(TAKE);
        }
        // The stop dialog is the most recent dialog shown after the start click; callers press its
        // stop button.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idling the main looper after the rename click lets posted work from the save finish before
     * callers check the spinner, the layout or the toast.
     */
    private static void save(FartRecorder recorder, String name) {
        ((EditText) recorder.findViewById(R.id.txtfartName)).setText(name);
        recorder.findViewById(R.id.btnRenameFart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A microphone that another app holds: prepare fails, and stop fails on a recorder that never started. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            // Because prepare throws, the shadow never reaches the recording state, so the stop
            // override below throws as well; the test expects the activity to survive both.
            throw new IllegalStateException("microphone busy");
        }

        @Implementation
        protected void stop() {
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException("stop called in an invalid state");
            }
            super.stop();
        }
    }

    @Test
    public void aTakeIsRecordedStoppedNamedSavedAndCountsARecordingStarPoint() throws Exception {
        FartRecorder recorder = startRecorder(null);
        // As on the platforms from Android 7 on, which refuse files readable by every app.
        recorder.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        // Waits until the achievement list is filled, so the save can raise the achievement toast
        // checked at the end of this test.
        Host.idleUntil(() -> !AchievementManager.getInstance(recorder).getAchievementList().isEmpty());

        Dialog dialog = record(recorder);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnStop).performClick();
        assertFalse(dialog.isShowing());
        // Stopping clears the activity's recorder reference and reveals the save form.
        assertNull(recorder.recorder);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.saveFartLayout).getVisibility());

        save(recorder, "Big One");
        assertEquals(View.GONE, recorder.findViewById(R.id.saveFartLayout).getVisibility());
        Spinner saved = (Spinner) recorder.findViewById(R.id.spinner_farts);
        assertEquals(1, saved.getCount());
        assertEquals("Big One", recorder.displayName);
        // The file name is the display name lowercased, with spaces turned into underscores, then
        // digits and .3gp: for example, Big One gives big_one followed by a number.
        assertTrue(recorder.selectedFile.matches("big_one\\d+\\.3gp"));
        // The saved file holds the same eight bytes as the take, so the rename kept the content
        // intact.
        assertArrayEquals(TAKE, Files.readAllBytes(new File(recorder.getFilesDir(), recorder.selectedFile).toPath()));
        assertEquals("You just unlocked the bronze Recording Star Achievement!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the busy microphone, start fails at prepare, yet the stop button in the dialog still
     * clears the recorder and shows the save form instead of throwing.
     */
    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aTakeThatCannotStartIsStoppedWithoutACrash() {
        FartRecorder recorder = startRecorder(null);
        recorder.findViewById(R.id.btnStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnStop).performClick();
        assertNull(recorder.recorder);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.saveFartLayout).getVisibility());
    }

    @Test
    public void theTimerStopsATakeAtFifteenSecondsAndTheNameRulesHold() throws Exception {
        FartRecorder recorder = startRecorder(null);
        Dialog dialog = record(recorder);
        // Sixteen seconds of looper time passes the fifteen-second limit, so the scheduled stop
        // has closed the dialog without any button press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertFalse(dialog.isShowing());
        assertNull(recorder.recorder);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.saveFartLayout).getVisibility());

        EditText name = (EditText) recorder.findViewById(R.id.txtfartName);
        // A hyphen is refused: setting big-one leaves the field empty, while letters, spaces and
        // digits, as in Big One 2, are kept.
        name.setText("big-one");
        assertEquals("", name.getText().toString());
        name.setText("Big One 2");
        assertEquals("Big One 2", name.getText().toString());

        // An empty name is refused with a toast; the form stays visible and the spinner stays
        // empty.
        save(recorder, "");
        assertEquals("Please enter a name for your fart", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.saveFartLayout).getVisibility());
        assertEquals(0, ((Spinner) recorder.findViewById(R.id.spinner_farts)).getCount());
    }

    /**
     * Returns the activity the submit click started, or null when the screen refused to start an
     * upload.
     */
    private static Intent submit(FartRecorder recorder) {
        recorder.findViewById(R.id.btnSubmit).performClick();
        return shadowOf(recorder).getNextStartedActivity();
    }

    /**
     * Builds the upload activity from the submit intent, then idles until the dismiss button is
     * visible.
     */
    private static UploadAudio upload(Intent intent) throws Exception {
        UploadAudio upload = Robolectric.buildActivity(UploadAudio.class, intent).setup().get();
        Host.idleUntil(() -> upload.findViewById(R.id.dismiss).getVisibility() == View.VISIBLE);
        return upload;
    }

    /**
     * The new selection only reaches displayName once the looper is idled; the assertion confirms
     * the intended take is chosen before the next submit.
     */
    private static void select(FartRecorder recorder, int position, String name) {
        ((Spinner) recorder.findViewById(R.id.spinner_farts)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, recorder.displayName);
    }

    @Test
    public void aSubmissionAsksForTheNameThenUploadsRegistersAndIsRefusedAgainThisMonth() throws Exception {
        FartRecorder recorder = startRecorder(null);
        assertEquals(View.GONE, recorder.findViewById(R.id.yourFarts).getVisibility());
        record(recorder).findViewById(R.id.btnStop).performClick();
        save(recorder, "Big One");
        // This stored setting is what fills the name field on the first submit below.
        SettingsHelper.setString(recorder, "fartersname", "Al Gas");

        // The first submit, with the name field hidden, starts nothing: it shows the field, fills
        // it from the stored name and asks the user to submit again.
        assertNull(submit(recorder));
        EditText yourName = (EditText) recorder.findViewById(R.id.yourName);
        assertEquals(View.VISIBLE, yourName.getVisibility());
        assertEquals("Al Gas", yourName.getText().toString());
        assertEquals("Please enter your name and submit again", ShadowToast.getTextOfLatestToast());

        // With the field now visible, the second submit starts UploadAudio and carries the fart
        // name, the user name and a unique id.
        Intent intent = submit(recorder);
        assertEquals(UploadAudio.class.getName(), intent.getComponent().getClassName());
        assertEquals("Big One", intent.getStringExtra("fartname"));
        assertEquals("Al Gas", intent.getStringExtra("name"));
        String uniqueId = intent.getStringExtra("keyuniqueid");

        // The server holds the exact take under the saved file name, and its first record repeats
        // the intent's name fields, the unique id and that file name.
        UploadAudio upload = upload(intent);
        assertArrayEquals(TAKE, server.uploads.get(recorder.selectedFile));
        Map<String, String> fart = server.farts.get(0);
        assertEquals("Big One", fart.get("fartname"));
        assertEquals("Al Gas", fart.get("username"));
        assertEquals(uniqueId, fart.get("uniqueid"));
        assertEquals(recorder.selectedFile, fart.get("filename"));

        // Share wraps its send intent in a chooser, so the text is read from EXTRA_INTENT; it ends
        // with the vote page for id 1, the id of the first record.
        upload.findViewById(R.id.shareFart).performClick();
        Intent share = shadowOf(upload).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("vote.aspx?id=1"));
        upload.findViewById(R.id.voteFart).performClick();
        assertEquals("http://app.example/fartofthemonth/vote.aspx?id=1",
                shadowOf(upload).getNextStartedActivity().getDataString());
        upload.findViewById(R.id.dismiss).performClick();
        assertTrue(upload.isFinishing());

        // A second take becomes spinner entry 1; yourName is made visible by hand so the submit
        // goes straight to the upload without the prompt step.
        record(recorder).findViewById(R.id.btnStop).performClick();
        save(recorder, "Squeaky Door");
        select(recorder, 1, "Squeaky Door");
        yourName.setVisibility(View.VISIBLE);
        upload(submit(recorder));
        // Its record arrives second in the server's list.
        assertEquals("Squeaky Door", server.farts.get(1).get("fartname"));

        // Choosing the first take again and submitting is refused with a toast, because that take
        // was already submitted this month.
        select(recorder, 0, "Big One");
        yourName.setVisibility(View.VISIBLE);
        assertNull(submit(recorder));
        assertEquals("This fart has already been submitted for this month", ShadowToast.getTextOfLatestToast());

        // Unlike the first start in this test, a new recorder now offers the your-farts page,
        // built from the unique id of the earlier submission; starting with the vote-reminder
        // extra opens the same page without a tap.
        FartRecorder again = startRecorder(null);
        again.findViewById(R.id.yourFarts).performClick();
        String yourFarts = "http://fartofthemonth.example/fartofthemonth/yourfarts.aspx?id=" + uniqueId;
        assertEquals(yourFarts, shadowOf(again).getNextStartedActivity().getDataString());
        FartRecorder reminded = startRecorder(new Intent().putExtra(FartRecorder.EXTRA_VOTE_REMINDER, "x"));
        assertEquals(yourFarts, shadowOf(reminded).getNextStartedActivity().getDataString());
    }

    @Test
    public void withTheServerDownTheUploadSaysItFailedAndRecordsNothing() throws Exception {
        // The server is stopped before the upload so the attempt fails; the intent carries a
        // temporary file and every extra the upload activity reads.
        server.stop();
        File take = File.createTempFile("take", ".3gp");
        Intent intent = new Intent().putExtra("filepath", take.getPath()).putExtra("filename", take.getName())
                .putExtra("name", "Al").putExtra("fartname", "Puff").putExtra("keyuniqueid", "u1");
        UploadAudio upload = upload(intent);
        // On failure the screen shows the retry message, hides vote and share, and leaves the
        // fart_submissions setting empty.
        assertEquals("Your fart could not be uploaded. Please try again later.",
                ((TextView) upload.findViewById(R.id.uploadMessage)).getText().toString());
        assertEquals(View.GONE, upload.findViewById(R.id.voteFart).getVisibility());
        assertEquals(View.GONE, upload.findViewById(R.id.shareFart).getVisibility());
        assertEquals("", SettingsHelper.getString(upload, "fart_submissions", ""));
    }
}
