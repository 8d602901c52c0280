package co.com.fentator.moca_paid.recording;

import co.com.fentator.moca_paid.camera.CameraException;

/**
 * Told by RecordingManager of each change of its state, on the main thread.
 */
public interface RecordingListener {

    void onRecordingStarted();

    void onDelayStarted();

    void onDetectionStarted();

    void onRecordingStopped();

    void onDetectionStopped();

    void onRecordingLimitReached();

    void onError(CameraException.ErrorType error);

    void onMotionDetected();
}
