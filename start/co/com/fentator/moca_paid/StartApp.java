package co.com.fentator.moca_paid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import co.com.fentator.moca_paid.camera.AppSettings;

import fentator.moca_paid.R;

/**
 * The start: launches the app as the launcher does, under Robolectric (the host), follows its
 * flow to the recorder screen it opens and prints that screen; target/start-screen.png shows it.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(application, MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        // The first-run tutorial: the user reads each step
        AlertDialog step;
        while ((step = (AlertDialog) ShadowDialog.getLatestDialog()) != null && step.isShowing()) {
            System.out.println("Tutorial: " + Shadows.shadowOf(step).getTitle());
            step.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }

        // The app then asks for its permissions and the user grants them
        String[] asked = Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions;
        System.out.println("Permissions asked: " + String.join(", ", asked));
        HostApplication.grantPermissions(application);
        main.onRequestPermissionsResult(100, asked, new int[asked.length]);

        Intent next = Shadows.shadowOf(application).getNextStartedActivity();
        Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        SurfaceView preview = screen.findViewById(R.id.preview);
        if (preview != null) {
            HostApplication.createSurface(preview);
        }
        ShadowLooper.idleMainLooper();

        System.out.println("Screen: " + screenClass.getSimpleName() + (main.isFinishing() ? " (the launcher screen finished)" : ""));
        System.out.println("Title: " + screen.getTitle());
        System.out.println("Status: " + ((TextView) screen.findViewById(R.id.record_status)).getText());
        System.out.println("Button: " + ((TextView) screen.findViewById(R.id.start_stop_label)).getText());
        System.out.println("Output folder: " + AppSettings.getInstance(screen).getWorkingDirectory());

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
