/*
 * An unchecked exception that carries an `ErrorType` alongside the usual message and cause.
 * `CameraController` throws it for recording failures, and `MocaUtils.getErrorStringRes` turns the
 * type into a user-facing string resource.
 */
package co.com.fentator.moca_paid.camera;

public class CameraException extends RuntimeException {

    private ErrorType errorType;

    /**
     * Message and cause stay null with this constructor. Only the type is set.
     */
    public CameraException(ErrorType errorType) {
        this.errorType = errorType;
    }

    public CameraException(String detailMessage, ErrorType errorType) {
        super(detailMessage);
        this.errorType = errorType;
    }

    public CameraException(String detailMessage, Throwable throwable, ErrorType errorType) {
        super(detailMessage, throwable);
        this.errorType = errorType;
    }

    public enum ErrorType {
        GENERIC_ERROR,
        VIDEO_RECORDING_ERROR,
        NOT_ENOUGH_SPACE,
        NOT_ENOUGH_BATTERY,
        MOTION_DETECTION_ERROR
    }

    /**
     * It is null if a constructor received null, and switching on it then throws.
     */
    public ErrorType getErrorType() {
        return errorType;
    }
}
