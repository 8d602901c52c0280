package co.com.fentator.moca_paid;

import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import co.com.fentator.moca_paid.camera.CameraController;

import fentator.moca_paid.R;

import static co.com.fentator.moca_paid.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    private CameraActivity activity;
    private int widget;

    @Before
    public void setUp() {
        prepare(false);
    }

    private void start() {
        widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(SPICamWidgetProvider.class, R.layout.widget_layout);
        activity = open(CameraActivity.class);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private View openLabels() {
        click(R.id.paid_options_label);
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof LabelsDialog) {
                return fragment.getView();
            }
        }
        throw new AssertionError();
    }

    private static String read(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private View widgetView() {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget);
    }

    private void assertError(int message) {
        assertEquals(app().getString(message), text(activity, R.id.error_message));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.general_error).getVisibility());
    }

    private void type(View dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void assertButton(String label, int icon) {
        assertEquals(label, text(activity, R.id.start_stop_label));
        assertEquals(icon, icon(activity.getWindow().getDecorView(), R.id.start_stop));
        assertEquals(label, read(widgetView(), R.id.widget_start_stop_label));
        assertEquals(icon, icon(widgetView(), R.id.widget_start_stop));
    }

    @Test
    public void savingLabelsUpdatesTheScreenAndTheWidget() {
        start();
        assertEquals("Change labels", text(activity, R.id.paid_options_label));
        View dialog = openLabels();
        assertEquals("Record", read(dialog, R.id.record_text_edit));

        type(dialog, R.id.app_text_edit, "My cam");
        type(dialog, R.id.record_text_edit, "Go");
        type(dialog, R.id.stop_text_edit, " ");
        ((Spinner) dialog.findViewById(R.id.record_icon_edit)).setSelection(2);
        dialog.findViewById(R.id.save_changes).performClick();
        idle(0);

        assertEquals("Stop", settings().getStopLabel());
        assertEquals("My cam", activity.getTitle().toString());
        assertButton("Go", R.drawable.baseline_stop_white_36);
    }

    @Test
    public void restoreBringsBackTheDefaults() {
        settings().setAppTitle("My cam");
        settings().setRecordLabel("Go");
        settings().setRecordIcon(R.drawable.baseline_stop_white_36);
        start();
        View dialog = openLabels();
        assertEquals("My cam", read(dialog, R.id.app_text_edit));
        assertEquals("Go", read(widgetView(), R.id.widget_start_stop_label));

        dialog.findViewById(R.id.restore_values).performClick();
        idle(0);

        assertEquals("Camera Recorder", activity.getTitle().toString());
        assertButton("Record", R.drawable.baseline_videocam_white_36);
    }

    @Test
    public void switchCamerasCyclesAndIsRefusedWhileRecording() {
        activity = open(CameraActivity.class);
        click(R.id.camera_switch_cameras);
        assertEquals(1, CameraController.getInstance().getCameraId());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.camera_switch_cameras);
        assertEquals(0, CameraController.getInstance().getCameraId());

        click(R.id.start_stop);
        click(R.id.camera_switch_cameras);
        assertEquals(0, CameraController.getInstance().getCameraId());
        assertError(R.string.error_cannot_switch_camera_while_recording);
        idle(5000);
        assertEquals(View.GONE, activity.findViewById(R.id.general_error).getVisibility());
    }

    @Test
    public void zoomIsKeptPerCameraAndHiddenWithoutZoom() {
        activity = open(CameraActivity.class);
        SeekBar zoomBar = activity.findViewById(R.id.zoomBar);
        zoomBar.setProgress(5);
        assertEquals(5, settings().getZoom(0));

        click(R.id.camera_switch_cameras);
        assertEquals(View.GONE, zoomBar.getVisibility());
        click(R.id.camera_switch_cameras);
        assertEquals(View.VISIBLE, zoomBar.getVisibility());
        assertEquals(5, zoomBar.getProgress());
        Camera camera = ReflectionHelpers.getField(CameraController.getInstance(), "cameraDevice");
        assertEquals(5, camera.getParameters().getZoom());

        zoomBar = open(CameraActivity.class).findViewById(R.id.zoomBar);
        assertEquals(5, zoomBar.getProgress());
        assertEquals(5, settings().getZoom(0));
        CameraController.getInstance().setZoomLevel(3);
        assertEquals(3, CameraController.getInstance().getZoomLevel(0));
    }

    @Test
    public void modeButtonSwitchesToBackgroundRecordingUnlessRecording() {
        activity = open(CameraActivity.class);
        click(R.id.start_stop);
        click(R.id.camera_switch_modes);
        assertFalse(settings().isBackgroundRecording());
        assertError(R.string.error_cannot_switch_mode_while_recording);

        click(R.id.start_stop);
        shadowOf(activity).clearNextStartedActivities();
        click(R.id.camera_switch_modes);
        assertEquals(app().getString(R.string.changing_to_background_recording), ShadowToast.getTextOfLatestToast());
        assertTrue(settings().isBackgroundRecording());
        assertEquals(SPICamActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Opened again in this mode, the screen hands over at once and leaves the camera alone
        CameraController.getInstance().releaseCamera();
        assertTrue(open(CameraActivity.class).isFinishing());
        Camera camera = ReflectionHelpers.getField(CameraController.getInstance(), "cameraDevice");
        assertFalse(shadowOf(camera).isPreviewing());
    }
}
