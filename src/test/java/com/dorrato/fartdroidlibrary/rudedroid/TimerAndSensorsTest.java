/*
 * Robolectric tests that drive the countdown timer, the motion sensor and the sound detector
 * through their views, clicks and simulated sensor and microphone input. Microphone shadows
 * MediaRecorder, so the detector reads whatever peak amplitude a test has placed in its static
 * field. Each activity's mMediaPlayer field is read by reflection, and a new player instance is
 * taken as proof that a new fart was played. Time moves by idling the paused main looper, so
 * delayed posts run only when a test advances the clock; the sound test also sleeps in real time.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrato.fartdroidlibrary.Host;
import com.dorrato.fartdroidlibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The countdown timer, the motion sensor and the sound activated farts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TimerAndSensorsTest.Microphone.class)
public class TimerAndSensorsTest {

    /** The host's microphone: the recorder reports the peak amplitude a test sets. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Shared by every recorder instance and never reset between tests, so a test that depends
         * on it must set it before starting the detector.
         */
        static int amplitude;

        /**
         * Returns the set value whether or not recording was started, so the detector hears a
         * constant level until the test changes it.
         */
        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }
    }

    /**
     * Runs the same Host preparation before every test; the Microphone amplitude is not touched
     * here.
     */
    @Before
    public void setUp() {
        Host.playableMedia();
        Host.freshSingletons();
        Host.proxyTo(1);
    }

    /**
     * Advances the paused main looper's clock and runs every posted task that falls due within
     * that window.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads the private player field; comparing instances across calls shows whether the activity
     * replaced its player, which here means it played again.
     */
    private static MediaPlayer player(Activity activity) {
        return ReflectionHelpers.getField(activity, "mMediaPlayer");
    }

    @Test
    public void theTimerCountsDownThePickedSecondsThenPlaysThePickedFart() {
        countdownTimer timer = Robolectric.buildActivity(countdownTimer.class).setup().get();
        Spinner sounds = (Spinner) timer.findViewById(R.id.spinner_farts);
        // Fourteen sounds, the same count as the motion sensor's check boxes further down.
        assertEquals(14, sounds.getCount());
        sounds.setSelection(2);
        ((SeekBar) timer.findViewById(R.id.secondsSeekBar)).setProgress(2);
        assertEquals("2", ((TextView) timer.findViewById(R.id.time)).getText().toString());

        timer.findViewById(R.id.btnStartTimer).performClick();
        Intent intent = shadowOf(timer).getNextStartedActivity();
        assertEquals(RunTimer.class.getName(), intent.getComponent().getClassName());
        // Progress 2 shows "2" on screen, yet the intent carries 3, and RunTimer below starts its
        // display at "3".
        assertEquals(3L, intent.getLongExtra("timer_duration", 0));
        assertEquals("FOGHORN", intent.getStringExtra("fartname"));
        assertEquals("FartDroid", intent.getStringExtra("fartdirectory"));

        RunTimer run = Robolectric.buildActivity(RunTimer.class, intent).setup().get();
        TextView left = (TextView) run.findViewById(R.id.time);
        assertEquals("3", left.getText().toString());
        // Each idled second takes one off the display: 3 becomes 2 after 1000 ms, and 0 after 2000
        // ms more.
        idleFor(1000);
        assertEquals("2", left.getText().toString());
        idleFor(2000);
        assertEquals("0", left.getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(run)).getState());
        // The result is already set when the count reaches zero, but the screen stays open until
        // another 600 ms have passed.
        assertEquals(Activity.RESULT_OK, shadowOf(run).getResultCode());
        assertFalse(run.isFinishing());
        idleFor(600);
        assertTrue(run.isFinishing());
    }

    /**
     * Each call opens a new selector dialog and returns the layout that holds its check boxes.
     */
    private static LinearLayout showSelector(MotionSensor motion) {
        motion.findViewById(R.id.fartSelector).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (LinearLayout) dialog.findViewById(R.id.fartSelectorLayout);
    }

    @Test
    public void theChosenFartsAreSavedAndReadBackEveryFartCountingWhenNoneIsSaved() {
        MotionSensor motion = Robolectric.buildActivity(MotionSensor.class).setup().get();
        LinearLayout boxes = showSelector(motion);
        assertEquals(14, boxes.getChildCount());
        for (int i = 0; i < boxes.getChildCount(); i++) {
            assertTrue(((CheckBox) boxes.getChildAt(i)).isChecked());
        }
        ((CheckBox) boxes.getChildAt(0)).setChecked(false);
        ((CheckBox) boxes.getChildAt(5)).setChecked(false);

        // A new activity shows the unchecked boxes, so each toggle is saved as it happens, with no
        // confirm step.
        MotionSensor later = Robolectric.buildActivity(MotionSensor.class).setup().get();
        boxes = showSelector(later);
        assertEquals("BUBBLES", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        assertFalse(((CheckBox) boxes.getChildAt(0)).isChecked());
        assertFalse(((CheckBox) boxes.getChildAt(5)).isChecked());
        assertTrue(((CheckBox) boxes.getChildAt(1)).isChecked());

        // Unchecking every box saves an empty choice, which the next screen reads back as every
        // fart chosen.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((CheckBox) boxes.getChildAt(i)).setChecked(false);
        }
        boxes = showSelector(Robolectric.buildActivity(MotionSensor.class).setup().get());
        assertTrue("none saved counts every fart", ((CheckBox) boxes.getChildAt(3)).isChecked());
    }

    /**
     * Only the y axis is set; x and z stay zero in each event.
     */
    private static void tilt(ShadowSensorManager sensors, Sensor accelerometer, float y) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, y, 0}).build());
    }

    @Test
    public void raisingThenTippingThePhonePlaysOnceUntilItIsRaisedAgain() {
        MotionSensor motion = Robolectric.buildActivity(MotionSensor.class).setup().get();
        SensorManager manager = (SensorManager) motion.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        // The accelerometer must be added before Start is clicked so the activity has a sensor to
        // register for.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        LinearLayout boxes = showSelector(motion);
        // An empty choice lets any fart play, so the test does not depend on which one is picked.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((CheckBox) boxes.getChildAt(i)).setChecked(false);
        }
        motion.findViewById(R.id.startMotionButton).performClick();
        assertTrue(sensors.hasListener(motion));

        // A y of 8 arms the sensor without playing; the drop to 2 that follows plays, and the
        // unused player is released to END.
        tilt(sensors, accelerometer, 8);
        MediaPlayer idle = player(motion);
        tilt(sensors, accelerometer, 2);
        MediaPlayer first = player(motion);
        assertNotSame(idle, first);
        assertEquals("with none chosen any fart plays", ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(idle).getState());

        // Once played, tipping again does nothing; a y of 5 is not high enough to re-arm, while a
        // return to 8 is.
        idleFor(600);
        tilt(sensors, accelerometer, 2);
        assertSame(first, player(motion));
        tilt(sensors, accelerometer, 5);
        tilt(sensors, accelerometer, 2);
        assertSame(first, player(motion));
        tilt(sensors, accelerometer, 8);
        tilt(sensors, accelerometer, 2);
        assertNotSame(first, player(motion));
    }

    @Test
    public void aLoudEnoughSoundPlaysAFartAtMostOnceInTwoSeconds() throws Exception {
        // 32767 is the largest value MediaRecorder reports, so the level is loud at any
        // sensitivity.
        Microphone.amplitude = 32767;
        ActivityController<fartDetectorActivity> screen = Robolectric.buildActivity(fartDetectorActivity.class).setup();
        fartDetectorActivity detector = screen.get();
        // About 150 ms of looper time is enough for the first poll to hear the sound and start a
        // player.
        idleFor(150);
        MediaPlayer first = player(detector);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        idleFor(1000);
        assertSame(first, player(detector));

        // The test waits in real time, not only in looper time, to pass the two-second gap before
        // the next fart.
        Thread.sleep(2100);
        idleFor(1000);
        MediaPlayer second = player(detector);
        assertNotSame(first, second);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        ((SeekBar) detector.findViewById(R.id.sensitivityBar)).setProgress(10);
        // With sensitivity at 10, 2700 * 6 = 16200 is not loud enough, so the same player stays.
        Microphone.amplitude = 2700 * 6;
        Thread.sleep(2100);
        idleFor(1000);
        assertSame(second, player(detector));

        // A dialog covers the screen and goes: paused and resumed without a stop.
        screen.pause().resume();
        // Pausing and resuming without a stop leaves the wake lock held and the polling running.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Microphone.amplitude = 32767;
        idleFor(3000);
        assertNotSame("listening goes on", second, player(detector));
        // Pauses the screen so that no polling carries into the tests that follow.
        screen.pause();
    }
}
