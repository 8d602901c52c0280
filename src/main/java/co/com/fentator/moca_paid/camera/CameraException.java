package co.com.fentator.moca_paid.camera;

/**
 * Unchecked, so camera failures propagate without throws clauses. The ErrorType picks the message
 * in MocaUtils.getErrorStringRes.
 */
public class CameraException extends RuntimeException {

    private ErrorType controller;

    public CameraException(ErrorType controller) {
        this.controller = controller;
    }

    public CameraException(String detailMessage, ErrorType controller) {
        super(detailMessage);
        this.controller = controller;
    }

    public CameraException(String detailMessage, Throwable throwable, ErrorType controller) {
        super(detailMessage, throwable);
        this.controller = controller;
    }

    public enum ErrorType {
        GENERIC_ERROR,
        VIDEO_RECORDING_ERROR,
        NOT_ENOUGH_SPACE,
        NOT_ENOUGH_BATTERY,
        MOTION_DETECTION_ERROR
    }

    /**
     * Returns the ErrorType despite the name. It is null if a constructor received null, and
     * switching on it then throws.
     */
    public ErrorType getController() {
        return controller;
    }
}
