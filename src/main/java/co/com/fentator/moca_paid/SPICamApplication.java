/*
 * Application start-up. It configures logging when permission code 1 is held and chains a
 * crash-logging default exception handler in front of the previous one. It then initialises the
 * CameraController singleton, sets paid options from the ad settings on free builds or always on
 * for the paid build, and finally draws the home-screen widgets.
 */
package co.com.fentator.moca_paid;

import android.app.Application;

import co.com.fentator.commons.adds.TimeManagedAds;
import co.com.fentator.commons.permissions.PermissionUtils;
import co.com.fentator.commons.utils.LogUtils;
import co.com.fentator.moca_paid.camera.CameraController;

public class SPICamApplication extends Application {

    /**
     * This holds the handler in place before startup so uncaughtHandler can delegate to it. When
     * it is null, the exception is only logged.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;

    public static Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            LogUtils.logErrorWithThrowable("SPICamApplication", "Uncaught exception in application.", ex);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        if (PermissionUtils.hasPermission(getApplicationContext(), 1)) {
            LogUtils.configureLogging(getApplicationContext());
        }
        // The handler logs, then passes the exception on to the default handler it replaces.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);

        CameraController controller = CameraController.getInstance();
        controller.init(getApplicationContext());
        // Free builds initialise ads with rewards off, then take the paid-options flag from the ad
        // settings.
        if (!MocaUtils.isPaidBuild()) {
            TimeManagedAds.initAdds(getApplicationContext());
            TimeManagedAds.setEnableAdsRewards(false);
            controller.setPaidOptionsEnabled(TimeManagedAds.getAdsSettings().isPaidOptionsEnabled());
        }else {
            controller.setPaidOptionsEnabled(true);
        }

        // The widget refresh runs after controller.init, so its label and icon read an initialised
        // controller.
        SPICamWidgetProvider.updateWidgets(getApplicationContext());
    }

}
