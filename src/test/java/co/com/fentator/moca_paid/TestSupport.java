package co.com.fentator.moca_paid;

import android.app.Activity;
import android.app.Application;
import android.view.SurfaceView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import co.com.fentator.moca_paid.camera.AppSettings;
import co.com.fentator.moca_paid.camera.CameraController;

import fentator.moca_paid.R;

/**
 * What the tests share: the app as MainActivity leaves it (permissions granted, the default output
 * folder stored) and the recorder screens opened as the system does.
 */
class TestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static AppSettings settings() {
        return AppSettings.getInstance(app());
    }

    /**
     * Permissions granted and the default output folder stored, in the given recording mode.
     */
    static void prepare(boolean background) {
        HostApplication.grantPermissions(app());
        CameraController.getInstance().setOutputDirectory(settings().getDefaultOutputDirectory());
        settings().setBackgroundRecording(background);
    }

    /**
     * Opens a recorder screen; the display creates its preview surface.
     */
    static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        SurfaceView preview = activity.findViewById(R.id.preview);
        if (preview != null) {
            HostApplication.createSurface(preview);
        }
        idle(0);
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
