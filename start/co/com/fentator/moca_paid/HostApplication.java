package co.com.fentator.moca_paid;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RemoteViews;

import com.android.internal.appwidget.IAppWidgetService;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import co.com.fentator.commons.polls.PollsManager;
import co.com.fentator.commons.utils.LogUtils;
import co.com.fentator.moca_paid.camera.AppSettings;
import co.com.fentator.moca_paid.camera.CameraController;
import co.com.fentator.moca_paid.recording.RecordingManager;

/**
 * The host's part under Robolectric, before the real SPICamApplication starts: a fresh process
 * (the app's singletons are cleared), a device with a back camera that zooms and a front one that
 * doesn't, their camcorder profiles, free storage, and the system's widget service.
 */
public class HostApplication extends SPICamApplication {

    public static final String[] PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.ACCESS_NOTIFICATION_POLICY
    };

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
        ReflectionHelpers.setStaticField(RecordingManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(PollsManager.class, "jsonModelManager", null);
        ReflectionHelpers.setStaticField(LogUtils.class, "configured", false);

        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 10);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 0);
        addProfile(0, CamcorderProfile.QUALITY_HIGH, 1920, 1080);
        addProfile(0, CamcorderProfile.QUALITY_720P, 1280, 720);
        addProfile(0, CamcorderProfile.QUALITY_LOW, 320, 240);
        addProfile(1, CamcorderProfile.QUALITY_HIGH, 1280, 720);
        addProfile(1, CamcorderProfile.QUALITY_LOW, 320, 240);
        // About 4 GB free on the device's storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        deliverWidgetUpdates();

        super.onCreate();
    }

    /**
     * The user grants every permission the app asks for.
     */
    public static void grantPermissions(Application application) {
        Shadows.shadowOf(application).grantPermissions(PERMISSIONS);
    }

    /**
     * The display creates the surface of a SurfaceView, as the system does once it is shown.
     */
    public static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 480);
        }
    }

    /**
     * Robolectric leaves the widget service out: here a provider's update reaches its widgets.
     */
    private void deliverWidgetUpdates() {
        final AppWidgetManager manager = AppWidgetManager.getInstance(this);
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{IAppWidgetService.class}, (proxy, method, args) -> {
            if (method.getName().equals("updateAppWidgetProvider")) {
                manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
            }
            return null;
        }));
    }

    private static void addCamera(int id, int facing, int maxZoom) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", maxZoom > 0 ? "true" : "false");
        parameters.set("max-zoom", maxZoom);
        parameters.set("focus-mode-values", "auto,continuous-video");
        parameters.set("preview-size-values", "640x480,320x240");
        camera.setParameters(parameters);
        camera.release();
    }

    private static void addProfile(int camera, int quality, int width, int height) {
        ShadowCamcorderProfile.addProfile(camera, quality, ShadowCamcorderProfile.createProfile(
                30, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                width * height * 4, 30, width, height, MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
    }
}
