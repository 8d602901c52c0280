package co.com.fentator.moca_paid;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;


import co.com.fentator.moca_paid.broadcastReceivers.WidgetButtonsReceiver;
import co.com.fentator.moca_paid.camera.CameraController;
import co.com.fentator.moca_paid.recording.RecordingManager;
import co.com.fentator.moca_paid.services.SPICamService;

import fentator.moca_paid.R;

import static co.com.fentator.moca_paid.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceWidgetTest {

    private SurfaceView overlay;

    private static List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    private static ShadowMediaRecorder recorder() {
        MediaRecorder recorder = ReflectionHelpers.getField(CameraController.getInstance(), "recorder");
        return Shadow.extract(recorder);
    }

    private static AudioManager audio() {
        return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
    }

    /** The system starts the requested service and shows its overlay. */
    private ServiceController<SPICamService> runStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(SPICamService.class.getName(), intent.getComponent().getClassName());
        ServiceController<SPICamService> service = Robolectric.buildService(SPICamService.class, intent).create().startCommand(0, 1);
        overlay = (SurfaceView) overlays().get(overlays().size() - 1);
        assertEquals(1, overlay.getWidth());
        HostApplication.createSurface(overlay);
        idle(0);
        return service;
    }

    @Test
    public void backgroundRecordingRunsInTheServiceWithNoScreen() {
        prepare(true);
        CameraController.getInstance().setAudioMuted(true);
        ActivityController<SPICamActivity> screen = Robolectric.buildActivity(SPICamActivity.class).setup();
        screen.get().findViewById(R.id.start_stop).performClick();
        screen.pause().stop().destroy();

        ServiceController<SPICamService> service = runStartedService();
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(RecordingManager.getInstance(app()).isRecording());
        ShadowMediaRecorder recorder = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());

        open(SPICamActivity.class).findViewById(R.id.start_stop).performClick();
        assertEquals(SPICamService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(RecordingManager.getInstance(app()).isStopped());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertFalse(overlays().contains(overlay));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
    }

    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** The start/stop button of a widget placed on the home screen. */
    private static View widgetButton() {
        ShadowAppWidgetManager widgets = widgets();
        return widgets.getViewFor(widgets.createWidget(SPICamWidgetProvider.class, R.layout.widget_layout)).findViewById(R.id.widget_start_stop);
    }

    private static void assertWidget(View widget, String label, int icon) {
        assertEquals(label, ((TextView) widget.findViewById(R.id.widget_start_stop_label)).getText().toString());
        assertEquals(icon, shadowOf(((ImageView) widget.findViewById(R.id.widget_start_stop)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theWidgetShowsTheRecorderState() {
        prepare(false);
        ShadowAppWidgetManager widgets = widgets();
        int id = widgets.createWidget(SPICamWidgetProvider.class, R.layout.widget_layout);
        CameraActivity activity = open(CameraActivity.class);
        activity.findViewById(R.id.start_stop).performClick();
        idle(0);
        assertWidget(widgets.getViewFor(id), "Stop", R.drawable.baseline_stop_white_36);

        activity.findViewById(R.id.start_stop).performClick();
        idle(0);
        assertWidget(widgets.getViewFor(id), "Record", R.drawable.baseline_videocam_white_36);
    }

    @Test
    public void aWidgetTapInPreviewModeRecordsOnTheScreenItOpens() {
        prepare(false);
        View button = widgetButton();
        button.performClick();
        idle(0);
        assertEquals(CameraActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        open(CameraActivity.class);
        assertTrue(RecordingManager.getInstance(app()).isRecording());

        button.performClick();
        idle(0);
        assertTrue(RecordingManager.getInstance(app()).isStopped());
    }

    @Test
    public void theWidgetButtonStartsAndStopsTheService() {
        prepare(true);
        View button = widgetButton();
        button.performClick();
        idle(0);
        Intent record = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("Record", record.getAction());
        assertEquals(WidgetButtonsReceiver.class.getName(), record.getComponent().getClassName());
        ServiceController<SPICamService> service = runStartedService();
        assertTrue(RecordingManager.getInstance(app()).isRecording());

        button.performClick();
        idle(0);
        assertEquals(SPICamService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(RecordingManager.getInstance(app()).isStopped());
    }
}
