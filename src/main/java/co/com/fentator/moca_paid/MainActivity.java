/*
 * Startup gate that runs whenever the screen resumes or gets a new intent. It may show a
 * permissions tutorial, checks the listed permissions and makes sure a writable output directory
 * is set. It then launches the camera screen and finishes itself. handleIntent holds this sequence
 * and is re-entered from the tutorial's end, the permission result and the path chooser result, so
 * each stage continues where the user left off. The chosen directory is stored in the shared
 * CameraController, and a per-activity crash handler logs and emails the logs before passing the
 * crash on.
 */
package co.com.fentator.moca_paid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import co.com.fentator.commons.permissions.PermissionUtils;
import co.com.fentator.commons.utils.GuiUtils;
import co.com.fentator.commons.utils.LogUtils;
import co.com.fentator.commons.utils.OutputPathUtils;
import co.com.fentator.commons.utils.TutorialBuilder;
import co.com.fentator.commons.utils.VersionUtils;
import co.com.fentator.moca_paid.camera.AppSettings;
import co.com.fentator.moca_paid.camera.CameraController;

import fentator.moca_paid.R;

public class MainActivity extends AppCompatActivity {
   /**
    * Permission codes passed to PermissionUtils both for checking and for requesting.
    */
   private static int[] requiredPermissions = new int[]{2, 1, 4, 0};
   /**
    * Finishing before delegating closes this screen; the application's handler then receives the
    * original thread and throwable.
    */
   public Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
      public void uncaughtException(Thread thread, Throwable throwable) {
         LogUtils.logErrorWithThrowable("MainActivity", "Uncaught exception in activity.", throwable);
         GuiUtils.sendLogsByEmail(MainActivity.this);
         MainActivity.this.finish();
         SPICamApplication.uncaughtHandler.uncaughtException(thread, throwable);
      }
   };

   public MainActivity() {
      // This installs the default handler for the whole process, and each new instance replaces
      // it. On a crash it logs, emails the logs, finishes this activity and passes the exception
      // on to the application's handler, which onDestroy puts back.
      Thread.setDefaultUncaughtExceptionHandler(this.uncaughtHandler);
   }

   public static boolean storeSelectedPath(int requestCode, int resultCode, Intent data) {
      // On RESULT_OK, data must carry a URI, whose string form becomes the output directory.
      if(resultCode == Activity.RESULT_OK) {
         Uri uri = data.getData();
         CameraController.getInstance().setOutputDirectory(uri.toString());
         return true;
      } else {
         return false;
      }
   }

   /**
    * 1000 is the request code given to showPathChooser; any other request code, or a cancelled
    * result, is ignored.
    */
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if(requestCode == 1000 && resultCode == Activity.RESULT_OK) {
         storeSelectedPath(requestCode, resultCode, data);
         this.handleIntent(this.getIntent());
      }

   }

   protected void onCreate(Bundle savedInstanceState) {
      // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
      super.onCreate(savedInstanceState);
      this.setTitle("");
   }

   protected void onDestroy() {
      super.onDestroy();
      // Puts back the application's handler only if this instance's handler is still installed, so
      // a newer instance's handler is not replaced.
      if(Thread.getDefaultUncaughtExceptionHandler() == this.uncaughtHandler) {
         Thread.setDefaultUncaughtExceptionHandler(SPICamApplication.uncaughtHandler);
      }
   }

   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      this.handleIntent(intent);
   }

   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Logging is configured once permission code 1 is held. The flow then resumes if all
      // permissions are granted or the output path still needs setting.
      if(PermissionUtils.hasPermission(this, 1)) {
         LogUtils.configureLogging(this.getApplicationContext());
      }

      if(hasRequiredPermissions(this) || !isPathDefined(this) || !isPathAccessible(this)) {
         this.handleIntent(this.getIntent());
      }

   }

   /**
    * Runs the gate on every resume, so returning from any other screen re-checks each stage.
    */
   protected void onResume() {
      super.onResume();
      this.handleIntent(this.getIntent());
   }

   // Shows the tutorial, checks permissions and the output path, then hands over to the recorder.
   private void handleIntent(final Intent intent) {
      PermissionsTutorial tutorial = new PermissionsTutorial(this);
      // The tutorial is shown only while permissions are missing; when it finishes, handleIntent
      // runs again with the same intent.
      if(tutorial.shouldShow() && !hasRequiredPermissions(this)) {
         tutorial.setListener(new TutorialBuilder.TutorialListener() {
            public void onFinished() {
               MainActivity.this.handleIntent(intent);
            }

            public void onStepShown(int step) {
            }
         });
         tutorial.show();
         return;
      }

      // Stops here while permissions are missing; the flow resumes from onRequestPermissionsResult
      // or the next onResume.
      if(!PermissionUtils.checkPermissions(this, requiredPermissions, true)) {
         return;
      }

      if(!isPathDefined(this) || !isPathAccessible(this)) {
         // With a chooser, the choice returns through onActivityResult under request code 1000;
         // without one, the default directory from AppSettings is used.
         if(OutputPathUtils.isChooserAvailable(this)) {
            OutputPathUtils.showPathChooser(this, 1000);
            return;
         }

         AppSettings appSettings = AppSettings.getInstance(this);
         CameraController.getInstance().setOutputDirectory(appSettings.getDefaultOutputDirectory());
      }

      MocaUtils.launchCameraActivity(this);
      // On API 21 and up, finishAndRemoveTask also removes this task from the recent tasks list.
      if(VersionUtils.isAtLeastApi21()) {
         this.finishAndRemoveTask();
      } else {
         this.finish();
      }

   }

   public static boolean hasRequiredPermissions(Context context) {
      return PermissionUtils.hasPermissions(context, requiredPermissions);
   }

   public static boolean isPathAccessible(Context context) {
      String path = CameraController.getInstance().getOutputDirectory();
      // A null directory counts as not accessible; otherwise OutputPathUtils decides whether it
      // can be written.
      return path != null && OutputPathUtils.canWriteToPath(context, path);
   }

   public static boolean isPathDefined(Context context) {
      boolean defined = CameraController.getInstance().getOutputDirectory() != null;

      LogUtils.logInfo("MainActivity", "Is path defined? " + defined);
      return defined;
   }

   /**
    * Two steps anchored to no view; the close button uses the permissions label.
    */
   private class PermissionsTutorial extends TutorialBuilder {
      public PermissionsTutorial(Activity activity) {
         super(activity);
         this.setViewIds(new int[]{TutorialBuilder.NO_VIEW_ID, TutorialBuilder.NO_VIEW_ID});
         this.setTitleIds(new int[]{R.string.tutorial_app_title, R.string.tutorial_permissions_title});
         this.setDescriptionIds(new int[]{R.string.tutorial_app_description, R.string.tutorial_permissions_text});
         this.setThemeId(R.style.TutorialTheme);
         this.setNextLabelId(R.string.tutorial_next);
         this.setCloseLabelId(R.string.tutorial_permissions_button);
      }
   }
}
