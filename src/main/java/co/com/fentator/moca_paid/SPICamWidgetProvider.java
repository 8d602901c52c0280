/*
 * Home-screen widget with one start/stop button. updateWidgets builds a single RemoteViews whose
 * label and icon come from the recorder state and motion detection, then pushes it to every placed
 * instance. The button broadcasts the action "Record" to WidgetButtonsReceiver. onUpdate,
 * onAppWidgetOptionsChanged and onEnabled redraw through updateWidgets, while the other callbacks
 * only log. Because updateWidgets is static, the application calls it at startup as well.
 */
package co.com.fentator.moca_paid;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import co.com.fentator.commons.utils.LogUtils;
import co.com.fentator.moca_paid.broadcastReceivers.WidgetButtonsReceiver;
import co.com.fentator.moca_paid.camera.CameraController;
import co.com.fentator.moca_paid.recording.RecordingManager;

import fentator.moca_paid.R;

public class SPICamWidgetProvider extends AppWidgetProvider {

    private static String TAG = "SPICamWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtils.logDebug(TAG, "onUpdate called");
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        updateWidgets(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        LogUtils.logDebug(TAG, "onAppWidgetOptionsChanged called");
        updateWidgets(context);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        LogUtils.logDebug(TAG, "onDeleted called");
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        LogUtils.logDebug(TAG, "onEnabled called");
        updateWidgets(context);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        LogUtils.logDebug(TAG, "onDisabled called");
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.logDebug(TAG, "onReceive called");
        super.onReceive(context, intent);
    }

    private static void setButtonIntent(Context context, RemoteViews views, String action, int buttonId) {
        Intent intent = new Intent(context, WidgetButtonsReceiver.class);
        intent.setAction(action);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 0);
        views.setOnClickPendingIntent(buttonId, pendingIntent);
    }

    public static void updateWidgets(Context context) {
        final RecordingManager recorder = RecordingManager.getInstance(context);
        final CameraController controller = CameraController.getInstance();

        // The whole layout is rebuilt on each call instead of being patched, so every instance
        // receives the full current state.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // Start/stop button sends the record action to the receiver
        setButtonIntent(context, remoteViews, "Record", R.id.widget_start_stop);

        // The label and icon both come from the recorder state and motion detection, so the button
        // text and image stay consistent.
        String txt = MocaUtils.getModeLabel(context, recorder.getState(), controller.isMotionDetection());
        int res = MocaUtils.getIconResource(context, recorder.getState(), controller.isMotionDetection(), false);
        remoteViews.setTextViewText(R.id.widget_start_stop_label, txt);
        remoteViews.setImageViewResource(R.id.widget_start_stop, res);

        // Push the new views to all instances of the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetName = new ComponentName(context, SPICamWidgetProvider.class);
        // Updating by ComponentName replaces the views on every instance, so the widget ids passed
        // to the callbacks are not needed.
        appWidgetManager.updateAppWidget(widgetName, remoteViews);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        LogUtils.logDebug(TAG, "onRestored called");
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }
}
