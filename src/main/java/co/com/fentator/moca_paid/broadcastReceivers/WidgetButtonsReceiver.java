package co.com.fentator.moca_paid.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.com.fentator.commons.utils.GuiUtils;
import co.com.fentator.moca_paid.MocaUtils;
import co.com.fentator.moca_paid.SPICamWidgetProvider;
import co.com.fentator.moca_paid.camera.AppSettings;
import co.com.fentator.moca_paid.recording.RecordingManager;

/**
 * The widget's start/stop button: starts as the start button of the current mode does, or stops.
 */
public class WidgetButtonsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"Record".equals(intent.getAction())) {
            return;
        }
        RecordingManager manager = RecordingManager.getInstance(context);
        boolean background = AppSettings.getInstance(context).isBackgroundRecording();
        if (manager.isStopped()) {
            if (background) {
                MocaUtils.startService(context);
            } else {
                // The held surface, if any, is of a screen that is gone: the one opened below hands its own on
                manager.updateSurface(null);
                manager.setLandscape(GuiUtils.isLandscape(context));
                manager.start();
                MocaUtils.launchCameraActivity(context);
            }
        } else if (background) {
            MocaUtils.stopService(context);
        } else {
            manager.stop();
        }
        SPICamWidgetProvider.updateWidgets(context);
    }
}
