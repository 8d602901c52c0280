package co.com.fentator.moca_paid.recording;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import co.com.fentator.commons.utils.LogUtils;
import co.com.fentator.moca_paid.SPICamWidgetProvider;
import co.com.fentator.moca_paid.camera.CameraController;
import co.com.fentator.moca_paid.camera.CameraException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one recorder of the process. It drives CameraController on the main thread: the start
 * delay, the recording or the motion detection, the limits and the pause of the stop delay before
 * the next recording or detection. Every listener hears each change of state.
 */
public class RecordingManager {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_DETECTING = 2;
    public static final int STATE_DELAYING = 3;
    /**
     * The stop delay between a recording that ended and the next recording or detection.
     */
    public static final int STATE_WAITING = 4;

    // Events told to the listeners
    private static final int RECORDING_STARTED = 0;
    private static final int DELAY_STARTED = 1;
    private static final int DETECTION_STARTED = 2;
    private static final int RECORDING_STOPPED = 3;
    private static final int DETECTION_STOPPED = 4;
    private static final int LIMIT_REACHED = 5;
    private static final int MOTION_DETECTED = 6;

    // A luminance change above this counts as a changed pixel
    private static final int PIXEL_THRESHOLD = 32;

    private static RecordingManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RecordingListener> listeners = new CopyOnWriteArrayList<>();

    private int state = STATE_STOPPED;
    private boolean busy;
    private boolean landscape;
    private boolean audioEnabled = true;
    private boolean surfaceWanted;
    private SurfaceHolder surfaceHolder;
    private long recordingStartTime;
    private byte[] lastFrame;

    private final Runnable begin = new Runnable() {
        @Override
        public void run() {
            // With no preview surface yet, this runs when the preview screen hands one on
            surfaceWanted = surfaceHolder == null;
            if (surfaceWanted) {
                return;
            }
            if (CameraController.getInstance().isMotionDetection()) {
                startDetection();
            } else {
                startRecording();
            }
        }
    };

    private final MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder recorder, int what, int extra) {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                    || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                onLimitReached();
            }
        }
    };

    private final Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (state != STATE_DETECTING || data == null) {
                return;
            }
            byte[] previous = lastFrame;
            // The camera may reuse its buffer for the next frame
            lastFrame = data.clone();
            if (previous != null && isMotion(previous, data)) {
                LogUtils.logInfo("RecordingManager", "Motion detected");
                tell(MOTION_DETECTED, null);
                startRecording();
            }
        }
    };

    private RecordingManager(Context context) {
        this.context = context;
    }

    public static synchronized RecordingManager getInstance(Context context) {
        if (instance == null)
            instance = new RecordingManager(context.getApplicationContext());
        return instance;
    }

    public void addListener(RecordingListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RecordingListener listener) {
        listeners.remove(listener);
    }

    public int getState() {
        return state;
    }

    public boolean isStopped() {
        return state == STATE_STOPPED;
    }

    /**
     * True while the camera is being opened, started or released.
     */
    public boolean isBusy() {
        return busy;
    }

    public boolean isIdle() {
        return isStopped() && !busy;
    }

    public boolean isRecording() {
        return state == STATE_RECORDING;
    }

    public boolean isDelaying() {
        return state == STATE_DELAYING;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Audio for the rest of the run in progress (its next recordings), within the user's "Record
     * audio" choice, which stays stored as chosen. Each run that start() begins has audio again.
     */
    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    /**
     * The surface the next recording or detection shows its preview on.
     */
    public void updateSurface(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (surfaceWanted) {
            begin.run();
        }
    }

    public void initCamera(SurfaceHolder holder) {
        updateSurface(holder);
    }

    public void setSensitivity(int sensitivity) {
        CameraController.getInstance().setSensitivity(sensitivity);
    }

    /**
     * Whole seconds of the running recording, 0 when none runs.
     */
    public int getElapsedTime() {
        return isRecording() ? (int) ((SystemClock.elapsedRealtime() - recordingStartTime) / 1000) : 0;
    }

    /**
     * Records, or detects motion when detection is on, after the start delay.
     */
    public void start() {
        if (!isStopped()) {
            return;
        }
        audioEnabled = true;
        int delay = CameraController.getInstance().getStartDelay();
        if (delay > 0 || surfaceHolder == null) {
            changeState(STATE_DELAYING);
            tell(DELAY_STARTED, null);
            handler.postDelayed(begin, delay * 1000L);
        } else {
            begin.run();
        }
    }

    public void stop() {
        handler.removeCallbacks(begin);
        surfaceWanted = false;
        int previous = state;
        CameraController controller = CameraController.getInstance();
        busy = true;
        if (previous == STATE_RECORDING) {
            endRecording();
        } else if (previous == STATE_DETECTING) {
            controller.releaseCamera();
        }
        busy = false;
        changeState(STATE_STOPPED);
        boolean detection = previous == STATE_DETECTING || (previous != STATE_RECORDING && controller.isMotionDetection());
        tell(detection ? DETECTION_STOPPED : RECORDING_STOPPED, null);
    }

    private void startRecording() {
        CameraController controller = CameraController.getInstance();
        busy = true;
        try {
            // The camera of the preview or the detection is freed for the recorder
            controller.releaseCamera();
            controller.applyMuting(false);
            controller.startRecording(surfaceHolder, infoListener, landscape, audioEnabled);
            recordingStartTime = SystemClock.elapsedRealtime();
            busy = false;
            changeState(STATE_RECORDING);
            tell(RECORDING_STARTED, null);
        } catch (CameraException e) {
            LogUtils.logErrorWithThrowable("RecordingManager", "Error starting the recording", e);
            controller.applyMuting(true);
            fail(e.getErrorType());
        }
    }

    private void startDetection() {
        CameraController controller = CameraController.getInstance();
        lastFrame = null;
        busy = true;
        try {
            controller.releaseCamera();
            controller.startPreview(surfaceHolder, frameCallback, true, landscape);
            busy = false;
            changeState(STATE_DETECTING);
            tell(DETECTION_STARTED, null);
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("RecordingManager", "Error starting the detection", e);
            controller.releaseCamera();
            fail(CameraException.ErrorType.MOTION_DETECTION_ERROR);
        }
    }

    private void fail(CameraException.ErrorType error) {
        busy = false;
        changeState(STATE_STOPPED);
        tell(-1, error);
    }

    private void endRecording() {
        CameraController controller = CameraController.getInstance();
        controller.stopRecording();
        controller.applyMuting(true);
    }

    /**
     * Max duration or max file size: with detection on or continue-after on, the next detection or
     * recording starts after the stop delay.
     */
    private void onLimitReached() {
        CameraController controller = CameraController.getInstance();
        busy = true;
        endRecording();
        busy = false;
        boolean restart = controller.isMotionDetection() || controller.isContinueAfterStop();
        changeState(restart ? STATE_WAITING : STATE_STOPPED);
        tell(LIMIT_REACHED, null);
        if (restart) {
            handler.postDelayed(begin, controller.getStopDelay() * 1000L);
        } else {
            tell(RECORDING_STOPPED, null);
        }
    }

    /**
     * Compares the luminance plane (the first two thirds of an NV21 frame). A higher sensitivity
     * needs fewer changed pixels: from a quarter of the frame at 0 down to one pixel at the maximum.
     */
    private boolean isMotion(byte[] previous, byte[] current) {
        if (previous.length != current.length) {
            return false;
        }
        int pixels = current.length * 2 / 3;
        long changed = 0;
        for (int i = 0; i < pixels; i++) {
            if (Math.abs((previous[i] & 0xff) - (current[i] & 0xff)) > PIXEL_THRESHOLD) {
                changed++;
            }
        }
        CameraController controller = CameraController.getInstance();
        int max = controller.getMaxSensitivity();
        return changed > 0 && changed * 4 * max > (long) (max - controller.getSensitivity()) * pixels;
    }

    private void changeState(int newState) {
        state = newState;
        SPICamWidgetProvider.updateWidgets(context);
    }

    private void tell(int event, CameraException.ErrorType error) {
        for (RecordingListener listener : listeners) {
            switch (event) {
                case RECORDING_STARTED:
                    listener.onRecordingStarted();
                    break;
                case DELAY_STARTED:
                    listener.onDelayStarted();
                    break;
                case DETECTION_STARTED:
                    listener.onDetectionStarted();
                    break;
                case RECORDING_STOPPED:
                    listener.onRecordingStopped();
                    break;
                case DETECTION_STOPPED:
                    listener.onDetectionStopped();
                    break;
                case LIMIT_REACHED:
                    listener.onRecordingLimitReached();
                    break;
                case MOTION_DETECTED:
                    listener.onMotionDetected();
                    break;
                default:
                    listener.onError(error);
            }
        }
    }
}
