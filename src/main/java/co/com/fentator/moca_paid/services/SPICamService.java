package co.com.fentator.moca_paid.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import co.com.fentator.commons.utils.GuiUtils;
import co.com.fentator.commons.utils.LogUtils;
import co.com.fentator.commons.utils.VersionUtils;
import co.com.fentator.moca_paid.SPICamWidgetProvider;
import co.com.fentator.moca_paid.camera.AppSettings;
import co.com.fentator.moca_paid.recording.RecordingManager;

import fentator.moca_paid.R;

/**
 * Records in the background: a foreground service whose 1x1 overlay window gives the camera a
 * surface while no activity is on screen. Recording starts once that surface exists and ends
 * when the service is stopped.
 */
public class SPICamService extends Service implements SurfaceHolder.Callback {

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "recording";

    private SurfaceView surfaceView;
    private boolean surfaceReady;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, createNotification());

        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
                VersionUtils.isAtLeastApi26() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(surfaceView, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (surfaceReady) {
            startRecording();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startRecording();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        RecordingManager.getInstance(this).updateSurface(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private void startRecording() {
        RecordingManager manager = RecordingManager.getInstance(this);
        manager.updateSurface(surfaceView.getHolder());
        if (manager.isStopped()) {
            LogUtils.logInfo("SPICamService", "Starting background recording");
            manager.setLandscape(GuiUtils.isLandscape(this));
            manager.start();
        }
    }

    @Override
    public void onDestroy() {
        RecordingManager manager = RecordingManager.getInstance(this);
        if (!manager.isStopped()) {
            manager.stop();
        }
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(surfaceView);
        stopForeground(true);
        SPICamWidgetProvider.updateWidgets(this);
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private Notification createNotification() {
        Notification.Builder builder;
        if (VersionUtils.isAtLeastApi26()) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.baseline_videocam_white_24)
                .setContentTitle(AppSettings.getInstance(this).getAppTitle())
                .setContentText(getString(R.string.recording_notification))
                .setOngoing(true)
                .build();
    }
}
