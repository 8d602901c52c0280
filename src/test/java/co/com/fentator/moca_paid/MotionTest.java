package co.com.fentator.moca_paid;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.com.fentator.moca_paid.camera.CameraController;
import co.com.fentator.moca_paid.recording.RecordingListener;
import co.com.fentator.moca_paid.recording.RecordingManager;

import fentator.moca_paid.R;

import static co.com.fentator.moca_paid.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MotionTest {

    private static final int FRAME = 320 * 240 * 3 / 2;

    private CameraActivity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        prepare(false);
        CameraController.getInstance().setMotionDetection(true);
        activity = open(CameraActivity.class);
        RecordingManager.getInstance(app()).addListener((RecordingListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RecordingListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                }));
    }

    private RecordingManager manager() {
        return RecordingManager.getInstance(app());
    }

    /** A frame whose first changedPercent of luminance pixels are bright. */
    private static byte[] frame(int changedPercent) {
        byte[] frame = new byte[FRAME];
        Arrays.fill(frame, 0, FRAME * 2 / 3 * changedPercent / 100, (byte) 200);
        return frame;
    }

    private void feed(byte[]... frames) {
        Camera camera = ReflectionHelpers.getField(CameraController.getInstance(), "cameraDevice");
        for (byte[] frame : frames) {
            shadowOf(camera).invokePreviewCallback(frame);
        }
    }

    private void start() {
        activity.findViewById(R.id.start_stop).performClick();
        idle(0);
    }

    @Test
    public void detectsThenRecordsOnMotionAndDetectsAgainAfterTheLimit() {
        assertEquals("Detect", text(activity, R.id.start_stop_label));
        start();
        assertEquals(RecordingManager.STATE_DETECTING, manager().getState());
        assertEquals("Detecting", text(activity, R.id.record_status));
        assertTrue(events.contains("onDetectionStarted"));

        feed(frame(0), frame(0));
        assertFalse(manager().isRecording());
        feed(frame(100));
        assertTrue(manager().isRecording());
        assertTrue(events.contains("onMotionDetected"));
        MediaRecorder recorder = ReflectionHelpers.getField(CameraController.getInstance(), "recorder");
        assertEquals(CameraController.getInstance().getMaxDuration() * 1000, shadowOf(recorder).getMaxDuration());

        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        idle(CameraController.getInstance().getStopDelay() * 1000L);
        assertEquals(RecordingManager.STATE_DETECTING, manager().getState());

        start();
        assertTrue(manager().isStopped());
        assertTrue(events.contains("onDetectionStopped"));
        Camera camera = ReflectionHelpers.getField(CameraController.getInstance(), "cameraDevice");
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void aHigherSensitivityDetectsASmallerChange() {
        SeekBar sensitivity = activity.findViewById(R.id.sensitivityBar);
        sensitivity.setProgress(10);
        start();
        feed(frame(0), frame(10));
        assertFalse(manager().isRecording());

        manager().stop();
        sensitivity.setProgress(90);
        start();
        feed(frame(0), frame(10));
        assertTrue(manager().isRecording());
    }

    @Test
    public void theDetectionCheckboxIsRefusedWhileRecording() {
        CheckBox detection = activity.findViewById(R.id.camera_use_detection);
        detection.performClick();
        assertFalse(CameraController.getInstance().isMotionDetection());
        assertEquals("Record", text(activity, R.id.start_stop_label));

        start();
        detection.performClick();
        assertFalse(detection.isChecked());
        assertFalse(CameraController.getInstance().isMotionDetection());
        assertEquals(app().getString(R.string.error_cannot_switch_mode_while_recording), text(activity, R.id.error_message));
    }
}
