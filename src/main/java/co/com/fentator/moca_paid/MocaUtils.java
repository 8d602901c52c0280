/*
 * Static helpers that turn recording state, durations and camera error types into icons, labels
 * and string resources, and that start or stop the recording service, open the right camera screen
 * and reset paid-only options. Several of them read `AppSettings` or the `CameraController`
 * singleton, so their results follow whatever those currently hold.
 */
package co.com.fentator.moca_paid;

import android.content.Context;

import co.com.fentator.commons.adds.TimeManagedAds;
import co.com.fentator.commons.utils.GuiUtils;
import co.com.fentator.moca_paid.camera.AppSettings;
import co.com.fentator.moca_paid.camera.CameraController;
import co.com.fentator.moca_paid.camera.CameraException;
import co.com.fentator.moca_paid.recording.RecordingManager;
import co.com.fentator.moca_paid.services.SPICamService;

import fentator.moca_paid.R;

public class MocaUtils {

    /**
     * Any state other than `STATE_STOPPED` gives the stop icon, whatever `isDetecting` says. When
     * `small` is set, the three known 36-pixel drawables map to their 24-pixel variants, and any
     * other icon is returned unchanged.
     */
    public static int getIconResource(Context context, int status, boolean isDetecting, boolean small) {

        AppSettings settings = AppSettings.getInstance(context);
        int icon;
        if(status != RecordingManager.STATE_STOPPED) {
            icon =settings.getStopIcon();
        } else if (isDetecting) {
            icon = settings.getDetectIcon();
        } else {
            icon = settings.getRecordIcon();
        }

        if (!small) {
            return icon;
        } else {
            switch (icon) {
                case R.drawable.baseline_stop_white_36:
                    return R.drawable.baseline_stop_white_24;
                case R.drawable.baseline_transfer_within_a_station_white_36:
                    return R.drawable.baseline_transfer_within_a_station_white_24;
                case R.drawable.baseline_videocam_white_36:
                    return R.drawable.baseline_videocam_white_24;
                default:
                    return icon;
            }
        }
    }

    /**
     * Picks the label with the same rule as `getIconResource`: stop when not stopped, otherwise
     * detect or record depending on `isDetecting`.
     */
    public static String getModeLabel(Context context, int status, boolean isDetecting) {
        AppSettings settings = AppSettings.getInstance(context);
        if(status != RecordingManager.STATE_STOPPED) {
            return settings.getStopLabel();
        } else if(isDetecting) {
            return settings.getDetectLabel();
        } else {
            return settings.getRecordLabel();
        }
    }

    public static int getStatusStringRes(int status, boolean isDetecting){

        // STATE_WAITING is the only state whose label depends on isDetecting. Any other state than
        // these three reads as recording.
        switch (status) {
            case RecordingManager.STATE_STOPPED:
                return R.string.status_stoped;
            case RecordingManager.STATE_DETECTING:
                return R.string.status_detecting;
            case RecordingManager.STATE_WAITING:
                if(!isDetecting) {
                    return R.string.status_recording;
                } else {
                    return R.string.status_detecting;
                }
            default:
                return R.string.status_recording;
        }
    }


    /**
     * Splits whole seconds into zero-padded minutes and seconds, for example 125 gives "02:05".
     * Minutes are not capped at 59, so 3600 gives "60:00" and 6000 gives "100:00".
     */
    public static String formatDuration (int duration) {
        int seconds = duration % 60;
        int minutes = duration / 60;
        return (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    /**
     * `GENERIC_ERROR` and any unlisted constant fall through to the generic error message.
     */
    public static int getErrorStringRes(CameraException.ErrorType type) {
        switch (type) {
            case MOTION_DETECTION_ERROR:
                return R.string.error_cannot_start_detection;

            case NOT_ENOUGH_SPACE:
                return R.string.error_not_enough_space;

            case NOT_ENOUGH_BATTERY:
                return R.string.error_not_enough_battery;

            case VIDEO_RECORDING_ERROR:
                return R.string.error_cannot_record_video;

            case GENERIC_ERROR:
            default:
                return R.string.error_generic;
        }
    }

    public static void startService (Context context) {
        GuiUtils.startServiceSafely(context, SPICamService.class);
    }

    public static void stopService (Context context) {
        GuiUtils.stopServiceByClass(context, SPICamService.class);
    }

    /**
     * Checks the fully qualified class name, which includes the package, for the substring "paid".
     */
    public static boolean isPaidBuild() {
        return MocaUtils.class.getName().contains("paid");
    }

    /**
     * With background recording enabled, the service-based activity is launched. Otherwise the
     * plain camera activity is launched. No extras are passed in either case.
     */
    public static void launchCameraActivity(Context context) {
        Class<?> cls;
        if(AppSettings.getInstance(context).isBackgroundRecording()) {
            cls = SPICamActivity.class;
        } else {
            cls = CameraActivity.class;
        }
        GuiUtils.startActivityWithExtras(context, cls, null);
    }

    /**
     * Widgets are refreshed first. Then, only when `isPaidBuild` is false, paid options are
     * switched off in both the ad settings and the camera controller.
     */
    public static void resetPaidOptions(Context context) {
        //Updates the widgets icons if needed
        SPICamWidgetProvider.updateWidgets(context);
        if (!isPaidBuild()) {
            TimeManagedAds.getAdsSettings().setPaidOptionsEnabled(false);
            CameraController.getInstance().setPaidOptionsEnabled(false);
        }
    }

    /**
     * Runs `resetToDefaults` only while paid options are off. That method needs the controller to
     * have been given a context through `init`, because it writes through `settings`.
     */
    public static void updateWidgetAndPreview(Context context) {
        //Updates the widgets icons if needed
        SPICamWidgetProvider.updateWidgets(context);
        //Restores the default values for some camera settings
        CameraController controller = CameraController.getInstance();
        // `resetToDefaults` also checks `paidOptionsEnabled` before its quality change, so that
        // step is guarded twice.
        if (!controller.isPaidOptionsEnabled()) {
            controller.resetToDefaults();
        }
    }




}
