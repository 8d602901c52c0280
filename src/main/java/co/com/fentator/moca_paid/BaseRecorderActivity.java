/*
 * Base recorder screen that ties the start/stop button, detection checkbox, mode and camera
 * switches, zoom and sensitivity bars and an error banner to the CameraController, AppSettings and
 * RecordingManager singletons. It registers as a RecordingListener in onCreate and removes itself
 * in onDestroy. Each recording callback re-enables the button and reruns refreshControls, which
 * redraws every control from the singletons. Free builds drive banner, interstitial and
 * rewarded-video ads, and a watched video unlocks the paid options. A one-second task refreshes
 * the elapsed time while recording, and subclasses supply the layout, help tutorial and reactions
 * to toggles and camera switches.
 */
package co.com.fentator.moca_paid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import co.com.fentator.commons.adds.ActivityAdsLoader;
import co.com.fentator.commons.adds.Ads;
import co.com.fentator.commons.adds.AdsStatusListener;
import co.com.fentator.commons.adds.TimeManagedAds;
import co.com.fentator.commons.utils.GuiUtils;
import co.com.fentator.commons.utils.LogUtils;
import co.com.fentator.commons.utils.OutputPathUtils;
import co.com.fentator.commons.utils.RateMeUtils;
import co.com.fentator.commons.utils.Tutorial;
import co.com.fentator.commons.polls.PollsManager;
import co.com.fentator.moca_paid.camera.AppSettings;
import co.com.fentator.moca_paid.camera.CameraController;
import co.com.fentator.moca_paid.camera.CameraException.ErrorType;
import co.com.fentator.moca_paid.recording.RecordingListener;
import co.com.fentator.moca_paid.recording.RecordingManager;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import fentator.moca_paid.R;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public abstract class BaseRecorderActivity extends AppCompatActivity implements DirectoryChooserFragment.OnFragmentInteractionListener, LabelsDialog.LabelsDialogListener, RecordingListener {

    /**
     * Created on the thread that builds the activity, so timer ticks posted here run
     * updateRecordTime on that thread rather than on the scheduler thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Single background thread that only produces timer ticks; it is shut down in onDestroy, after
     * which startRecordTimer schedules nothing.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            updateRecordTime();
        }
    };
    /**
     * Posted through runOnUiThread by the recording and ad callbacks so refreshControls runs on
     * the UI thread whichever thread reports the event.
     */
    private final Runnable uiRefresher = new Runnable() {
        @Override
        public void run() {
            refreshControls();
        }
    };
    private ActivityAdsLoader adsLoader;
    /**
     * Set once a rewarded video has loaded; updatePaidOptionsLabel shows the locked paid-options
     * label to free users only when this is true.
     */
    private boolean videoLoaded = false;
    /**
     * Set when the interstitial is created; stopping a recording tries to show an interstitial
     * only after this is true.
     */
    private boolean interstitialLoaded = false;
    private LabelsDialog labelsDialog;
    private Animation blinkAnimation;
    /**
     * Handle of the current one-second tick task, null until the first recording timer starts.
     */
    private ScheduledFuture<?> recordTimerTask;
    /**
     * Paid builds open the labels editor; other builds offer the rewarded video or the paid app
     * instead.
     */
    private OnClickListener paidOptionsClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            if (MocaUtils.isPaidBuild()) {
                showLabelsDialog();
            } else {
                showRewardDialog(getString(R.string.video_reward_message));
            }

        }
    };
    private DirectoryChooserFragment directoryChooser;

    /**
     * Creates a new Activity.
     * Sets the uncaught exception handler, which passes each exception on to the application's;
     * onDestroy gives the application's handler its place back.
     */
    public BaseRecorderActivity() {
        // The uncaughtHandler field initializer has already run when this body executes, so a
        // non-null handler is installed.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }

    /**
     * Checks whether the user can access zoom configuration.
     * If it is not possible, the user only sees a dialog offering the rewarded video
     * or the paid app.
     *
     * @return true if it is possible to access configuration, false otherwise.
     */
    public boolean requireZoomAccess() {
        return requirePaidFeature(getString(R.string.video_reward_message));
    }

    /**
     * Returns true at once when unlocked; otherwise shows the reward dialog with the given message
     * and returns false, so callers must abandon the action.
     */
    public boolean requirePaidFeature(String message) {
        if (!isPaidUnlocked()) {
            showRewardDialog(message);
            return false;
        }
        return true;
    }

    /**
     * Checks if the paid options are enabled.
     *
     * @return true if the paid options was bought or it is possible to use them using
     * rewarding ad.
     */
    public boolean isPaidUnlocked() {
        // Paid builds always unlock; in free builds the answer comes from the ads settings flag,
        // not from CameraController's own paid-options flag.
        if (MocaUtils.isPaidBuild()) {
            return true;
        }
        if (TimeManagedAds.getAdsSettings().isPaidOptionsEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Returns all camera parameters to their default values
     */
    private void resetCameraState() {
        // Settings are reset only when the controller reports paid options disabled, so a
        // reward-unlocked session keeps its current camera settings; refreshControls then redraws
        // from the result.
        if (!CameraController.getInstance().isPaidOptionsEnabled()) CameraController.getInstance().resetToDefaults();
        refreshControls();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        GuiUtils.setFullscreen(this, true);

        setContentView(getLayoutId());

        final AppSettings appSettings = AppSettings.getInstance(this);
        final RecordingManager recordingManager = RecordingManager.getInstance(getApplicationContext());
        // Paired with removeListener in onDestroy.
        recordingManager.addListener(this);

        final ImageView startStopButton = (ImageView) findViewById(R.id.start_stop);
        startStopButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                LogUtils.logInfo("BaseRecorderActivity", "StartStop clicked. Enabled? " + startStopButton.isEnabled() + " Background? " + appSettings.isBackgroundRecording());

                if (!startStopButton.isEnabled()) {
                    return;
                }

                // Disabling blocks a second tap while a start or stop is in progress; the
                // recording callbacks and refreshControls enable the button again.
                startStopButton.setEnabled(false);

                // A stopped manager means this tap starts; any other state means it stops.
                if (recordingManager.isStopped()) {

                    // Background mode hands start and stop to a service; preview mode drives the
                    // RecordingManager directly and opens the camera activity.
                    if (appSettings.isBackgroundRecording()) {

                        MocaUtils.startService(BaseRecorderActivity.this);

                    } else {

                        // Orientation is passed to the manager before start.
                        recordingManager.setLandscape(GuiUtils.isLandscape(BaseRecorderActivity.this));
                        recordingManager.start();
                        MocaUtils.launchCameraActivity(BaseRecorderActivity.this);
                    }

                } else {

                    if (appSettings.isBackgroundRecording()) {

                        MocaUtils.stopService(BaseRecorderActivity.this);

                    } else {

                        recordingManager.stop();
                        MocaUtils.updateWidgetAndPreview(BaseRecorderActivity.this);
                    }

                    // The subclass is notified after a stop in either mode.
                    onRecordingToggled();

                    // Free users see an interstitial after stopping, but only if one has already
                    // loaded.
                    if (!isPaidUnlocked()) {
                        TimeManagedAds.allowShowingInterstitial();
                        if (interstitialLoaded) {
                            adsLoader.checkAndShowInterstitial();
                        }
                    }
                }
            }
        });
        startStopButton.setEnabled(true);

        // Fades from opaque to transparent in 500 ms and back, repeating forever, so the button
        // blinks once per second while recording.
        blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(500);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);

        // Restores the blink and the timer when the screen is recreated during an ongoing
        // recording.
        if (recordingManager.isRecording()) {
            startStopButton.startAnimation(blinkAnimation);
            startRecordTimer();
        }

        if (!MocaUtils.isPaidBuild()) {

            Log.i("BaseRecorderActivity", "Creating adds");
            // Both flags start false for each new loader and flip only from its callbacks.
            videoLoaded = false;
            interstitialLoaded = false;
            adsLoader = new ActivityAdsLoader(this).setBannerInfo(R.id.adView, "ADDS_DEFAULT_BANNER").setVideoId("ADDS_DEFAULT_VIDEO_REWARD").setInterstitialId("ADDS_DEFAULT_INTERSTITIAL");
            adsLoader.setAdsStatusListener(new AdsStatusListener() {

                @Override
                public void onVideoRewarded() {
                    // A watched video enables the paid options on the controller, notifies the
                    // subclass and redraws the controls.
                    CameraController.getInstance().setPaidOptionsEnabled(true);
                    onRecordingToggled();
                    runOnUiThread(uiRefresher);
                }

                @Override
                public void onVideoCancelled() {
                    // Sets the flag to the build type, which is false here because only free
                    // builds create this loader.
                    CameraController.getInstance().setPaidOptionsEnabled(MocaUtils.isPaidBuild());
                }

                @Override
                public void onVideoLoadSuccess(Activity activity, String adsName, Ads ads) {
                    videoLoaded = true;
                    runOnUiThread(uiRefresher);
                }

                @Override
                public void onInterstitialCreationSuccess(Activity activity, String interstitialName, Ads ads) {
                    interstitialLoaded = true;
                }

            });

            adsLoader.execute();
        }

        TextView paidLabels = (TextView) findViewById(R.id.paid_options_label);
        paidLabels.setOnClickListener(paidOptionsClickListener);

        CameraController cameraController = CameraController.getInstance();

        CheckBox useDetection = (CheckBox) findViewById(R.id.camera_use_detection);
        useDetection.setChecked(cameraController.isMotionDetection());
        useDetection.setOnClickListener(detectionClickListener);

        ImageView cameraMode = (ImageView) findViewById(R.id.camera_switch_modes);
        cameraMode.setImageResource(appSettings.isBackgroundRecording() ? R.drawable.camera_preview_enable : R.drawable.camera_preview_disable);
        cameraMode.setOnClickListener(modeSwitchListener);

        ImageView switchCameras = (ImageView) findViewById(R.id.camera_switch_cameras);
        switchCameras.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RecordingManager.getInstance(BaseRecorderActivity.this).isStopped()) {
                    showError(R.string.error_cannot_switch_camera_while_recording);
                    return;
                }

                CameraController cameraController = CameraController.getInstance();
                // Cycles through the available cameras by index; with two cameras, id 0 becomes 1
                // and id 1 wraps to 0.
                cameraController.setCameraId((AppSettings.getInstance(BaseRecorderActivity.this).getCamera() + 1) % cameraController.getCameraNames().size());
                onCameraSwitched();
            }
        });

        ImageView help = (ImageView) findViewById(R.id.camera_help);
        help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tutorial tutorial = createHelpTutorial();
                tutorial.reset();
                if (tutorial.isPending()) {
                    tutorial.show();
                }
            }
        });

        ImageView rateMe = (ImageView) findViewById(R.id.camera_rate_me);
        rateMe.setVisibility(View.GONE);
        rateMe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RateMeUtils.showRateMePoll(BaseRecorderActivity.this);
            }
        });

        SeekBar zoomBar = (SeekBar) findViewById(R.id.zoomBar);
        zoomBar.setOnSeekBarChangeListener(zoomChangeListener);

        SeekBar sensBar = (SeekBar) findViewById(R.id.sensitivityBar);
        sensBar.setOnSeekBarChangeListener(sensitivityChangeListener);

        updatePaidOptionsLabel();
    }

    /**
     * Paid builds show the change-labels text; free builds show whether options are unlocked, and
     * the locked label stays hidden until a rewarded video has loaded, since tapping it offers
     * that video.
     */
    private void updatePaidOptionsLabel() {
        TextView paidOptionsLabel = (TextView) findViewById(R.id.paid_options_label);
        if (MocaUtils.isPaidBuild()) {
            paidOptionsLabel.setText(R.string.change_labels);
        } else {
            if (TimeManagedAds.getAdsSettings().isPaidOptionsEnabled()) {
                paidOptionsLabel.setText(R.string.paid_options_enabled);
                paidOptionsLabel.setClickable(false);
            } else {
                paidOptionsLabel.setText(R.string.paid_options_disabled);
                paidOptionsLabel.setClickable(true);
                paidOptionsLabel.setVisibility(videoLoaded ? View.VISIBLE : View.GONE);
            }

        }
    }

    /**
     * Dismisses any earlier instance first; on the first call the field is null and the catch
     * absorbs that, along with failures on a dialog already gone.
     */
    private void showLabelsDialog() {
        try {
            labelsDialog.dismiss();
        } catch (Exception ignored) {
        }
        labelsDialog = new LabelsDialog();
        labelsDialog.setListener(this);
        labelsDialog.show(getFragmentManager(), null);
    }

    /**
     * Positive plays the rewarded video, negative opens the store page of the paid package,
     * neutral only closes the dialog.
     */
    DialogInterface.OnClickListener rewardDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                adsLoader.checkAndShowVideoReward("ADDS_DEFAULT_VIDEO_REWARD");
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {

                // The paid package name is this package name with a suffix, for example a.b
                // becomes a.b_paid.
                String packageName = BaseRecorderActivity.this.getPackageName() + "_paid";
                GuiUtils.openMarketPage(BaseRecorderActivity.this, packageName);
            }
        }
    };

    public void showRewardDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.view_video_reward, rewardDialogListener).setNegativeButton(R.string.buy_paid, rewardDialogListener).setNeutralButton(android.R.string.cancel, rewardDialogListener).show();
    }

    @Override
    protected void onDestroy() {
        // The ads loader exists only in free builds, so every lifecycle forward to it is guarded
        // by the build check.
        if (!MocaUtils.isPaidBuild()) {
            adsLoader.onDestroy(this);
        }
        super.onDestroy();
        // The tick task is cancelled before its executor is shut down.
        cancelRecordTimer();
        scheduler.shutdown();

        RecordingManager.getInstance(getApplicationContext()).removeListener(this);
        // The process-wide handler must not keep this destroyed screen.
        if (Thread.getDefaultUncaughtExceptionHandler() == uncaughtHandler) {
            Thread.setDefaultUncaughtExceptionHandler(SPICamApplication.uncaughtHandler);
        }
    }

    @Override
    protected void onPause() {
        if (!MocaUtils.isPaidBuild()) {
            adsLoader.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!MocaUtils.isPaidBuild()) {
            adsLoader.checkAndShowBanner();
            adsLoader.onResume(this);
        }
        // Runs on every return to the screen, so camera settings are reapplied and the controls
        // redrawn before the tutorial check.
        resetCameraState();
        showTutorial();
        super.onResume();
    }

    private void showTutorial() {
        final CameraController cameraController = CameraController.getInstance();

        // The tutorial title and text follow the current mode, detection or recording.
        Tutorial tutorial = Tutorial.create(this, R.id.start_stop_layout, cameraController.isMotionDetection() ? R.string.label_detect : R.string.label_record, cameraController.isMotionDetection() ? R.string.tutorial_detect_button_description : R.string.tutorial_record_button_description, R.style.TutorialTheme_Trasparent, R.string.tutorial_next, R.string.tutorial_close);

        // Polls are offered only when no tutorial is waiting, so the two never compete for the
        // screen.
        if (tutorial.isPending()) {
            tutorial.show();
        } else {
            PollsManager.validateAndShowPolls(this);
        }
    }

    private void cancelRecordTimer() {
        if (recordTimerTask != null) {
            // Passing false lets a tick already running finish instead of interrupting it.
            recordTimerTask.cancel(false);
        }
    }

    private void startRecordTimer() {
        // Any earlier task is cancelled first so only one tick stream exists; a zero initial delay
        // shows the time immediately.
        cancelRecordTimer();
        // Once onDestroy has shut the executor down, scheduling would throw
        // RejectedExecutionException, so a late recording callback schedules nothing.
        if (!scheduler.isShutdown()) {
            recordTimerTask = scheduler.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    // Only the post happens on the scheduler thread; the view work stays on the
                    // handler's thread.
                    mHandler.post(timeUpdater);
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    void updateZoomBar() {

        RecordingManager manager = RecordingManager.getInstance(this);

        // The bar is rebuilt only while idle, so a recording in progress keeps the zoom it started
        // with.
        if (manager.isStopped() && !manager.isBusy()) {

            SeekBar zoomBar = (SeekBar) findViewById(R.id.zoomBar);
            CameraController cameraController = CameraController.getInstance();

            // Unsupported cameras get the bar reset to 0 and hidden.
            if (!cameraController.isZoomSupported(cameraController.getCameraId())) {
                LogUtils.logInfo("BaseRecorderActivity", "No Zoom supported. Hiding zoom component");
                zoomBar.setProgress(0);
                zoomBar.setVisibility(View.GONE);
            } else {

                int maxZoom = cameraController.getMaxZoom(cameraController.getCameraId());

                // Free users without the unlock are put back to zoom 0 before the bar is filled.
                if (!isPaidUnlocked()) {
                    cameraController.setZoom(cameraController.getCameraId(), 0);
                }

                // Read before setMax, which reports the bar's old progress to zoomChangeListener
                int zoom = cameraController.getZoomLevel(cameraController.getCameraId());
                zoomBar.setVisibility(View.VISIBLE);
                zoomBar.setMax(maxZoom);
                // This fires zoomChangeListener, which writes the same level back to the
                // controller.
                zoomBar.setProgress(zoom);
            }
        }
    }

    /**
     * Prepares the sensitivity bar to show the expected values when viewing the main screen.
     */
    void updateSensitivityBar() {

        SeekBar sensBar = (SeekBar) findViewById(R.id.sensitivityBar);
        CameraController cameraController = CameraController.getInstance();

        // Max and progress come straight from the controller; the sensitivity row is visible only
        // in motion-detection mode.
        sensBar.setMax(cameraController.getMaxSensitivity());
        sensBar.setProgress(cameraController.getSensitivity());
        findViewById(R.id.sensitivity_layout).setVisibility(cameraController.isMotionDetection() ? View.VISIBLE : View.GONE);
    }

    private void updateRecordTime() {

        final RecordingManager recordingManager = RecordingManager.getInstance(getApplicationContext());
        final TextView recordTime = (TextView) findViewById(R.id.record_time);
        // During the manager's start delay the text shows a delay status instead of an elapsed
        // time.
        if (recordingManager.isDelaying()) {
            recordTime.setText(R.string.status_delay);
        } else {
            recordTime.setText(MocaUtils.formatDuration(recordingManager.getElapsedTime()));
        }
    }

    /**
     * Redraws every control from the singletons; called through uiRefresher and directly after
     * settings change, and it re-enables the start/stop button.
     */
    protected void refreshControls() {

        final CameraController controller = CameraController.getInstance();
        final int state = RecordingManager.getInstance(getApplicationContext()).getState();

        ImageView startStop = (ImageView) findViewById(R.id.start_stop);
        // The icon depends on recording state, detection mode and orientation.
        startStop.setImageResource(MocaUtils.getIconResource(this, state, controller.isMotionDetection(), GuiUtils.isLandscape(this)));
        startStop.setEnabled(true);

        TextView label = (TextView) findViewById(R.id.start_stop_label);
        label.setText(MocaUtils.getModeLabel(this, state, controller.isMotionDetection()));

        TextView status = (TextView) findViewById(R.id.record_status);
        status.setText(MocaUtils.getStatusStringRes(state, controller.isMotionDetection()));

        setTitle(AppSettings.getInstance(this).getAppTitle());

        CheckBox useDetection = (CheckBox) findViewById(R.id.camera_use_detection);
        useDetection.setChecked(controller.isMotionDetection());

        updateZoomBar();
        updateSensitivityBar();
        updateRecordTime();
        updatePaidOptionsLabel();
    }

    @Override
    public void onLabelsChanged() {
        // Labels and icons are read from AppSettings when the controls redraw, so a refresh plus a
        // widget update shows the edit.
        runOnUiThread(uiRefresher);
        SPICamWidgetProvider.updateWidgets(getApplicationContext());
    }

    @Override
    public void onRecordingStarted() {
        final ImageView startStop = (ImageView) findViewById(R.id.start_stop);
        startStop.setEnabled(true);
        // The blink and the one-second timer run only between the started and stopped callbacks.
        startStop.startAnimation(blinkAnimation);
        runOnUiThread(uiRefresher);
        startRecordTimer();
    }

    @Override
    public void onDelayStarted() {
        final ImageView startStop = (ImageView) findViewById(R.id.start_stop);
        startStop.setEnabled(true);
        runOnUiThread(uiRefresher);
    }

    @Override
    public void onDetectionStarted() {
        final ImageView startStop = (ImageView) findViewById(R.id.start_stop);
        startStop.setEnabled(true);
        runOnUiThread(uiRefresher);
    }

    @Override
    public void onRecordingStopped() {

        final ImageView startStop = (ImageView) findViewById(R.id.start_stop);
        startStop.setEnabled(true);
        // Cancel stops the blink and reset rewinds it, so the next recording starts the blink from
        // its first frame.
        blinkAnimation.cancel();
        blinkAnimation.reset();
        runOnUiThread(uiRefresher);
        cancelRecordTimer();
    }

    @Override
    public void onDetectionStopped() {

        final ImageView startStop = (ImageView) findViewById(R.id.start_stop);
        startStop.setEnabled(true);
        runOnUiThread(uiRefresher);
    }

    @Override
    public void onRecordingLimitReached() {

        // Handled like a manual stop: widget and preview updated, subclass notified, controls
        // redrawn.
        MocaUtils.updateWidgetAndPreview(this);
        onRecordingToggled();
        runOnUiThread(uiRefresher);
    }

    @Override
    public void onError(ErrorType error) {

        final ImageView startStop = (ImageView) findViewById(R.id.start_stop);
        startStop.setEnabled(true);
        runOnUiThread(uiRefresher);
        // The error type is mapped to a string resource and shown in the banner.
        showError(MocaUtils.getErrorStringRes(error));
    }

    /**
     * Shows the message for 5000 ms, then hides the banner; a later error replaces the text, but
     * each earlier timer still hides the banner when it fires.
     */
    public void showError(int errorMessage) {

        TextView errorMsg = (TextView) findViewById(R.id.error_message);
        errorMsg.setText(errorMessage);
        final View generalError = findViewById(R.id.general_error);
        generalError.setVisibility(View.VISIBLE);

        generalError.postDelayed(new Runnable() {
            @Override
            public void run() {
                generalError.setVisibility(View.GONE);
            }
        }, 5000);

        // Each error shown while no output directory is set also opens the directory chooser.
        if (!hasOutputPath(this)) {
            showOutputDirectoryChooser();
        }
    }

    /**
     * True when the controller has a non-null output directory; the context argument plays no
     * part.
     */
    public static boolean hasOutputPath(Context context) {
        final CameraController controller = CameraController.getInstance();
        return controller.getOutputDirectory() != null;
    }

    @Override
    public void onMotionDetected() {
    }

    /**
     * Also handles programmatic changes, since fromUser is not checked.
     */
    OnSeekBarChangeListener zoomChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { /* Ignore */ }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { /* Ignore */ }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            // A locked user dragging to 5 gets the reward dialog, the bar snaps back to 0, and
            // that change re-enters here with 0 and sets zoom 0.
            if (progress != 0 && !requireZoomAccess()) {
                seekBar.setProgress(0);
            } else {
                CameraController cameraController = CameraController.getInstance();
                cameraController.setZoom(cameraController.getCameraId(), progress);
            }
        }
    };

    OnSeekBarChangeListener sensitivityChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { /* Ignore */ }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { /* Ignore */ }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every progress change, including the setProgress in updateSensitivityBar, is written
            // to the manager.
            RecordingManager.getInstance(BaseRecorderActivity.this).setSensitivity(progress);
        }
    };

    /**
     * The toast names the mode being switched to because it reads the setting before the flip; the
     * camera activity is then relaunched and this one finished.
     */
    private void switchRecordingMode() {

        final AppSettings appSettings = AppSettings.getInstance(this);
        Toast.makeText(this, appSettings.isBackgroundRecording() ? R.string.changing_to_preview_recording : R.string.changing_to_background_recording, Toast.LENGTH_LONG).show();
        appSettings.setBackgroundRecording(!appSettings.isBackgroundRecording());

        MocaUtils.launchCameraActivity(this);
        finish();
    }

    OnClickListener modeSwitchListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mode changes are refused unless recording is fully stopped.
            if (!RecordingManager.getInstance(BaseRecorderActivity.this).isStopped()) {
                showError(R.string.error_cannot_switch_mode_while_recording);
                return;
            }

            switchRecordingMode();
        }
    };

    OnClickListener detectionClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            RecordingManager recordingManager = RecordingManager.getInstance(BaseRecorderActivity.this);
            CameraController cameraController = CameraController.getInstance();

            // The click has already toggled the checkbox, so while recording it is set back to the
            // controller's value before the error is shown.
            if (!recordingManager.isStopped()) {

                ((CheckBox) view).setChecked(cameraController.isMotionDetection());
                showError(R.string.error_cannot_switch_mode_while_recording);
                return;
            }

            // Toggling updates widgets and controls, then reshows the tutorial for the new mode.
            cameraController.setMotionDetection(!cameraController.isMotionDetection());
            SPICamWidgetProvider.updateWidgets(getApplicationContext());
            refreshControls();
            showTutorial();
        }
    };

    void showOutputDirectoryChooser() {

        // The system chooser returns through onActivityResult with request code 1000; otherwise a
        // DirectoryChooserFragment opens at the current output directory, proposing a new folder
        // named with the current year, month and day digits.
        if (OutputPathUtils.isChooserAvailable(this)) {
            OutputPathUtils.showPathChooser(this, 1000);

        } else {

            try {
                // Dismisses a chooser already open; the catch also covers the null field on first
                // use.
                directoryChooser.dismiss();
            } catch (Exception ignored) {
            }

            CameraController cameraController = CameraController.getInstance();

            directoryChooser = DirectoryChooserFragment.newInstance(DirectoryChooserConfig.builder().initialDirectory(cameraController.getOutputDirectory()).newDirectoryName(DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString()).allowReadOnlyDirectory(true).build());

            directoryChooser.show(getFragmentManager(), null);
        }

        refreshControls();
    }

    @Override
    public void onSelectDirectory(String selectedFolder) {

        if (directoryChooser != null) {
            try {
                directoryChooser.dismiss();
            } catch (Exception ignored) {
            }
            directoryChooser = null;
        }

        // Only a writable folder is stored; otherwise the error banner is shown, which reopens the
        // chooser when no output directory is set yet.
        boolean success = new File(selectedFolder).canWrite();

        if (success) {
            CameraController.getInstance().setOutputDirectory(selectedFolder);
        } else {
            showError(R.string.error_path_not_accessible);
        }
        refreshControls();
    }

    @Override
    public void onCancelChooser() {

        if (directoryChooser != null) {
            try {
                directoryChooser.dismiss();
            } catch (Exception ignored) {
            }
            directoryChooser = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result for the chooser's request code 1000 is handled; a cancelled
        // pick changes nothing.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            boolean success = MainActivity.storeSelectedPath(requestCode, resultCode, data);

            if (!success) {
                showError(R.string.error_path_not_accessible);
            }

            refreshControls();
        }
    }

    /**
     * Layout inflated in onCreate; it must contain every view id this class looks up.
     */
    abstract int getLayoutId();

    /**
     * Called after a stop from the button, after a recording limit and after a rewarded video.
     */
    abstract void onRecordingToggled();

    /**
     * Called after the camera index changes, which happens only while stopped.
     */
    abstract void onCameraSwitched();

    /**
     * Supplies the tutorial that the help button resets and shows.
     */
    abstract Tutorial createHelpTutorial();

    /**
     * Logs the crash, sends logs by email, finishes this activity, then hands the exception to the
     * application's handler so its handling still runs.
     */
    public Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {

            LogUtils.logErrorWithThrowable("BaseRecorderActivity", "Uncaught exception in application.", ex);
            GuiUtils.sendLogsByEmail(BaseRecorderActivity.this);
            finish();
            SPICamApplication.uncaughtHandler.uncaughtException(thread, ex);
        }
    };

}
