package co.com.fentator.moca_paid;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import co.com.fentator.commons.utils.LogUtils;
import co.com.fentator.moca_paid.camera.CameraController;

import fentator.moca_paid.R;

import static co.com.fentator.moca_paid.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Clicks through the dialogs shown, returning the titles seen. */
    private static String readDialogs() {
        StringBuilder titles = new StringBuilder();
        AlertDialog dialog;
        while ((dialog = (AlertDialog) ShadowDialog.getLatestDialog()) != null && dialog.isShowing()) {
            titles.append(shadowOf(dialog).getTitle()).append('|');
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);
        }
        return titles.toString();
    }

    private static String title(int id) {
        return app().getString(id) + "|";
    }

    @Test
    public void appStartInitialisesTheControllerAndTheFileLog() {
        assertEquals("[MAIN, SECONDARY]", CameraController.getInstance().getCameraNames().toString());
        assertTrue(CameraController.getInstance().isPaidOptionsEnabled());
        assertSame(SPICamApplication.uncaughtHandler, Thread.getDefaultUncaughtExceptionHandler());

        HostApplication.grantPermissions(app());
        app().onCreate();
        LogUtils.logInfo("StartTest", "logged");
        LogUtils.logInfo("StartTest", (Object) null);
        assertTrue(LogUtils.getFileName(), new File(LogUtils.getFileName()).length() > 0);
    }

    @Test
    public void aCrashInARecorderScreenIsLoggedOfferedByEmailAndFinishesIt() {
        Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
        HostApplication.grantPermissions(app());
        app().onCreate();
        prepare(false);
        CameraActivity activity = open(CameraActivity.class);
        shadowOf(app()).clearNextStartedActivities();

        IllegalStateException boom = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertSame(boom, passedOn[0]);

        Intent chooser = shadowOf(app()).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchAsksPermissionsShowsTheTutorialStoresTheFolderAndOpensTheRecorder() {
        MainActivity main = launch();
        assertEquals(title(R.string.tutorial_app_title) + title(R.string.tutorial_permissions_title), readDialogs());
        assertNotNull(shadowOf(main).getLastRequestedPermission());

        HostApplication.grantPermissions(app());
        main.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals("", readDialogs());

        assertEquals(settings().getDefaultOutputDirectory(), settings().getWorkingDirectory());
        assertEquals(CameraActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        settings().setBackgroundRecording(true);
        launch();
        assertEquals("", readDialogs());
        assertEquals(SPICamActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withASystemFolderPickerTheChosenFolderIsStored() {
        HostApplication.grantPermissions(app());
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "Picker";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), picker);
        MainActivity main = launch();

        assertEquals(title(R.string.configure_path_title), readDialogs());
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());

        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMovies");
        shadowOf(main).receiveResult(request, -1, new Intent().setData(folder));
        assertEquals(folder.toString(), settings().getWorkingDirectory());
    }

    @Test
    public void theOutputFolderLabelOpensTheDirectoryChooser() {
        prepare(true);
        SPICamActivity activity = open(SPICamActivity.class);
        activity.findViewById(R.id.output_dir).performClick();
        idle(0);
        assertTrue(activity.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DirectoryChooserFragment && f.isAdded()));

        File writable = new File(settings().getDefaultOutputDirectory(), "chosen");
        writable.mkdirs();
        activity.onSelectDirectory(writable.getPath());
        assertEquals(writable.getPath(), settings().getWorkingDirectory());
        assertEquals(writable.getPath(), text(activity, R.id.output_dir));

        activity.onSelectDirectory("/nonexistent/folder");
        assertEquals(writable.getPath(), settings().getWorkingDirectory());
        assertEquals(app().getString(R.string.error_path_not_accessible), text(activity, R.id.error_message));
    }

    @Test
    public void eachHelpButtonReplaysItsTutorial() {
        prepare(false);
        CameraActivity camera = open(CameraActivity.class);
        readDialogs();
        for (int i = 0; i < 2; i++) {
            camera.findViewById(R.id.camera_help).performClick();
            assertEquals(title(R.string.tutorial_switch_to_background_title) + title(R.string.tutorial_detect_title), readDialogs());
        }

        settings().setBackgroundRecording(true);
        SPICamActivity spy = open(SPICamActivity.class);
        readDialogs();
        spy.findViewById(R.id.camera_help).performClick();
        assertTrue(readDialogs().startsWith(title(R.string.tutorial_switch_to_foreground_title) + title(R.string.tutorial_detect_title)));
        assertEquals(View.VISIBLE, spy.findViewById(R.id.camera_help).getVisibility());
    }
}
