package co.com.fentator.moca_paid;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import co.com.fentator.moca_paid.camera.AppSettings;
import co.com.fentator.moca_paid.camera.CameraController;
import co.com.fentator.moca_paid.recording.RecordingManager;
import co.com.fentator.moca_paid.services.SPICamService;

import fentator.moca_paid.R;

import static co.com.fentator.moca_paid.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private SPICamActivity activity;

    @Before
    public void setUp() {
        prepare(true);
        activity = open(SPICamActivity.class);
    }

    private void select(int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        idle(0);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void changedSettingsOutliveAProcessRestart() {
        select(R.id.cameras_list, 1);
        select(R.id.video_quality_list, 1);
        type(R.id.video_max_duration_edit, "30");
        type(R.id.video_delay_edit, "5");
        type(R.id.video_retention_edit, "7");
        type(R.id.extension_edit, "avi");
        click(R.id.continue_after);
        click(R.id.mute_shutter);
        click(R.id.mute_phone);
        click(R.id.include_audio);

        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        CameraController controller = CameraController.getInstance();
        controller.init(app());
        assertEquals(1, controller.getCameraId());
        assertEquals("LOW", controller.getQuality());
        assertEquals(30, controller.getMaxDuration());
        assertEquals(5, controller.getStartDelay());
        assertEquals(7, controller.getStopDelay());
        assertEquals("avi", controller.getFileExtension());
        assertFalse(controller.isContinueAfterStop());
        assertTrue(controller.isShutterSoundMuted());
        assertTrue(controller.isAudioMuted());
        assertFalse(controller.isRecordAudio());
    }

    @Test
    public void emptyOrTooSmallNumbersStoreTheMinimum() {
        CameraController controller = CameraController.getInstance();
        type(R.id.video_max_duration_edit, "");
        assertEquals(10, controller.getMaxDuration());
        type(R.id.video_max_duration_edit, "5");
        assertEquals(10, controller.getMaxDuration());
        type(R.id.video_delay_edit, "5");
        type(R.id.video_delay_edit, "");
        assertEquals(0, controller.getStartDelay());
        type(R.id.video_retention_edit, "");
        assertEquals(2, settings().getVideoRetention());
        type(R.id.video_retention_edit, "1");
        assertEquals(2, controller.getStopDelay());
    }

    @Test
    public void mutePhoneWithoutPermissionAsksForIt() {
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        click(R.id.mute_phone);

        assertFalse(CameraController.getInstance().isAudioMuted());
        assertFalse(settings().isMutePhone());
        assertEquals(Manifest.permission.ACCESS_NOTIFICATION_POLICY, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void recordingDisablesTheSettingsButTheStopDelay() {
        click(R.id.start_stop);
        Intent intent = shadowOf(app()).getNextStartedService();
        SPICamService service = Robolectric.buildService(SPICamService.class, intent).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // The service's overlay is the last window added
        List<View> views = windows.getViews();
        HostApplication.createSurface((SurfaceView) views.get(views.size() - 1));
        idle(0);
        assertTrue(RecordingManager.getInstance(app()).isRecording());

        int[] disabled = {R.id.video_quality_list, R.id.cameras_list, R.id.video_max_duration_edit, R.id.video_delay_edit,
                R.id.extension_edit, R.id.mute_shutter, R.id.mute_phone, R.id.include_audio, R.id.output_dir};
        for (int id : disabled) {
            assertFalse(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isEnabled());
        }
        assertTrue(activity.findViewById(R.id.video_retention_edit).isEnabled());
    }
}
