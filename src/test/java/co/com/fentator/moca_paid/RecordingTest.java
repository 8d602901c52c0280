package co.com.fentator.moca_paid;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;

import co.com.fentator.moca_paid.camera.CameraController;
import co.com.fentator.moca_paid.recording.RecordingManager;

import fentator.moca_paid.R;

import static co.com.fentator.moca_paid.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private CameraActivity activity;

    @Before
    public void setUp() {
        prepare(false);
    }

    private ShadowMediaRecorder recorder() {
        MediaRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(CameraController.getInstance(), "recorder");
        return Shadow.extract(recorder);
    }

    private void clickStart() {
        activity.findViewById(R.id.start_stop).performClick();
        idle(0);
    }

    @Test
    public void startShowsRecordingAndStopRestartsThePreview() throws InterruptedException {
        activity = open(CameraActivity.class);
        clickStart();

        ShadowMediaRecorder recorder = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        String output = CameraController.getInstance().getOutputDirectory();
        assertTrue(recorder.getOutputPath(), recorder.getOutputPath().matches(java.util.regex.Pattern.quote(output) + "/\\d{8}_\\d{6}_HIGH_MOCA\\.mp4"));
        assertEquals(1920, recorder.getVideoWidth());
        assertEquals("Recording", text(activity, R.id.record_status));
        assertEquals("Stop", text(activity, R.id.start_stop_label));
        assertEquals(R.drawable.baseline_stop_white_36, shadowOf(((ImageView) activity.findViewById(R.id.start_stop)).getDrawable()).getCreatedFromResId());

        idle(3000);
        // The screen's timer ticks each real second
        Thread.sleep(1100);
        idle(0);
        assertEquals("00:03", text(activity, R.id.record_time));

        clickStart();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(RecordingManager.getInstance(app()).isStopped());
        assertEquals("Stopped", text(activity, R.id.record_status));
        Camera camera = org.robolectric.util.ReflectionHelpers.getField(CameraController.getInstance(), "cameraDevice");
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void startDelayShowsTheDelayFirst() {
        CameraController.getInstance().setStartDelay(5);
        activity = open(CameraActivity.class);
        clickStart();

        assertTrue(RecordingManager.getInstance(app()).isDelaying());
        assertEquals(app().getString(R.string.status_delay), text(activity, R.id.record_time));
        idle(5000);
        assertTrue(RecordingManager.getInstance(app()).isRecording());
    }

    @Test
    public void maxDurationEndsTheRecordingAndContinueAfterStartsTheNext() {
        CameraController.getInstance().setMaxDuration(10);
        activity = open(CameraActivity.class);
        clickStart();
        ShadowMediaRecorder first = recorder();
        assertEquals(10000, first.getMaxDuration());
        assertEquals(MediaRecorder.AudioSource.CAMCORDER, first.getAudioSource());
        // A surface change in portrait silences the next recording, not the user's setting
        HostApplication.createSurface(activity.findViewById(R.id.preview));

        first.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.getState());
        assertFalse(RecordingManager.getInstance(app()).isRecording());
        idle(CameraController.getInstance().getStopDelay() * 1000L);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        assertNotEquals(MediaRecorder.AudioSource.CAMCORDER, recorder().getAudioSource());
        assertTrue(settings().isIncludeAudio());

        CameraController.getInstance().setContinueAfterStop(false);
        recorder().getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
        idle(10000);
        assertTrue(RecordingManager.getInstance(app()).isStopped());
        assertEquals("Record", text(activity, R.id.start_stop_label));
        // A new run has audio again
        clickStart();
        assertEquals(MediaRecorder.AudioSource.CAMCORDER, recorder().getAudioSource());
    }

    @Test
    public void aFolderWithoutRoomShowsTheNotEnoughSpaceError() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        activity = open(CameraActivity.class);
        clickStart();

        assertTrue(RecordingManager.getInstance(app()).isStopped());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.general_error).getVisibility());
        assertEquals(app().getString(R.string.error_not_enough_space), text(activity, R.id.error_message));
    }
}
