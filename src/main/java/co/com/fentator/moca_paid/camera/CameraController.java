/*
 * Owns the device camera and a `MediaRecorder`, and keeps the recording options, persisting each
 * change through `AppSettings`. The singleton lists cameras and their distinct quality profiles on
 * construction. `init(context)` must then load the settings before any setter, muting or recording
 * call, since those use `settings` and `context`. `startPreview` and `releaseCamera` pair for
 * detection preview, and `startRecording` and `stopRecording` pair for recording: each start opens
 * the camera and each stop releases it. `applyMuting(false)` silences the shutter, ringer and
 * system stream and saves their prior state. `applyMuting(true)` restores that state.
 */
package co.com.fentator.moca_paid.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;

import co.com.fentator.commons.utils.LogUtils;
import co.com.fentator.commons.utils.OutputPathUtils;
import co.com.fentator.commons.utils.VersionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CameraController {

    /**
     * Parallel to `profileNames`: the same index gives a `CamcorderProfile` constant and its name.
     * The order runs from highest to lowest quality, which is the order `initCameras` walks when
     * it drops duplicates.
     */
    private static final int profileQualities[] = {
            CamcorderProfile.QUALITY_HIGH,
            CamcorderProfile.QUALITY_2160P,
            CamcorderProfile.QUALITY_1080P,
            CamcorderProfile.QUALITY_720P,
            CamcorderProfile.QUALITY_480P,
            CamcorderProfile.QUALITY_CIF,
            CamcorderProfile.QUALITY_QVGA,
            CamcorderProfile.QUALITY_QCIF,
            CamcorderProfile.QUALITY_LOW
    };

    /**
     * These strings are what get stored as the quality setting, inserted into file names, and
     * mapped back by `getProfileForQuality`. Renaming one breaks that round trip for stored
     * values.
     */
    private static final String profileNames[] = {
            "HIGH",
            "2160P",
            "1080P",
            "720P",
            "480P",
            "CIF",
            "QVGA",
            "QCIF",
            "LOW"
    };

    /**
     * Not loaded by `init`. It is set only through `setPaidOptionsEnabled`, so it starts out
     * false.
     */
    private boolean paidOptionsEnabled;
    //Streams going to be muted and unmuted
    private static final int[] mutedStreams = {AudioManager.STREAM_SYSTEM};

    /**
     * Lazily created by `getInstance`. `initCameras` runs once, during that construction.
     */
    private static CameraController instance;

    private int cameraCount;

    private ArrayList<String> cameraNames;

    /**
     * One list per camera id, holding the names of the distinct qualities it supports, in
     * `profileNames` order.
     */
    private ArrayList<ArrayList<String>> qualityNames;

    private String outputDirectory;

    private String quality;

    private boolean motionDetection;

    /**
     * Ringer mode saved when the ringer is silenced, and null when nothing is waiting to be
     * restored.
     */
    private Integer savedRingerMode;

    private AppSettings settings;

    /*
    Previous volume of the silenced streams, restored when they are unmuted.
     */
    private JSONObject savedVolumes;

    private boolean continueAfterStop;

    private int maxDuration;

    private int stopDelay;

    private int startDelay;

    private String fileExtension;

    private boolean shutterSoundMuted;

    private boolean audioMuted;

    private boolean recordAudio;

    /**
     * Recreated on each `startRecording` call. `releaseRecorder` resets and releases it, but does
     * not clear the field.
     */
    private MediaRecorder recorder = null;

    private Camera cameraDevice;

    private int cameraId;

    private int zoom;

    private Context context;

    /**
     * Set by `startPreview` and cleared by `releaseCamera`, so `stopPreview` is called only after
     * a preview was actually started.
     */
    private boolean previewing;


    private CameraController () {
        initCameras();
    }

    /**
     * Copies the persisted settings into fields. Quality and zoom are read for the saved camera
     * id, and those two are reloaded by `setCameraId` whenever the camera changes.
     */
    public void init(Context context) {
        this.context = context;
        settings = AppSettings.getInstance(context);
        outputDirectory  = settings.getWorkingDirectory();
        cameraId         = settings.getCamera();
        quality          = settings.getVideoQuality(cameraId);
        zoom             = settings.getZoom(cameraId);
        maxDuration      = settings.getMaxVideoDuration();
        stopDelay        = settings.getVideoRetention();
        startDelay       = settings.getStartDelay();
        fileExtension    = settings.getFileExtension();
        continueAfterStop = settings.getContinueAfterStop();
        recordAudio      = settings.isIncludeAudio();
        motionDetection  = settings.isMotionDetection();
        shutterSoundMuted = settings.isMuteShutter();
        audioMuted       = settings.isMutePhone();
    }

    /**
     * Reverts audio, continuation, muting and extension options, persisting each. If paid options
     * are off and the current quality is the first listed one for this camera, index 1 is selected
     * instead. Because lists are ordered from highest quality down, that is the next lower
     * distinct quality.
     */
    public void resetToDefaults() {
        setRecordAudio(true);
        setContinueAfterStop(true);
        setShutterSoundMuted(false);
        setAudioMuted(false);
        setFileExtension(settings.getDefaultFileExtension());
        if (!paidOptionsEnabled && getQualityNames(getCameraId()).get(0).equals(getQuality())) {
            selectQuality(1);
        }
    }

    public ArrayList<String> getCameraNames() {
        return cameraNames;
    }

    public void setPaidOptionsEnabled(boolean paidOptionsEnabled) {
        this.paidOptionsEnabled = paidOptionsEnabled;
    }

    public boolean isPaidOptionsEnabled() {
        return paidOptionsEnabled;
    }

    /**
     * Returns a copy, so callers can change the list without touching the cached per-camera list.
     */
    public ArrayList<String> getQualityNames(int cameraId) {
        return new ArrayList<>(qualityNames.get(cameraId));
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    /**
     * The directory is created before being persisted, and `startRecording` ensures it again
     * before each file.
     */
    public void setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
        OutputPathUtils.ensureDirectory(outputDirectory);
        settings.setWorkingDirectory(outputDirectory);
    }

    public String getQuality() {
        return quality;
    }

    /**
     * `position` indexes this camera's quality list as returned by `getQualityNames`. The chosen
     * name is kept in memory and saved per camera.
     */
    public void selectQuality(int position) {
        this.quality = qualityNames.get(this.cameraId).get(position);
        settings.setVideoQuality(this.cameraId, quality);
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * The setters from here through `setMotionDetection` all update the field and write the same
     * value to `AppSettings`, so it survives a later `init`.
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        settings.setMaxVideoDuration(maxDuration);
    }

    public int getStopDelay() {
        return stopDelay;
    }

    public void setStopDelay(int stopDelay) {
        this.stopDelay = stopDelay;
        settings.setVideoRetention(stopDelay);
    }

    public int getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(int startDelay) {
        this.startDelay = startDelay;
        settings.setStartDelay(startDelay);
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
        settings.setFileExtension(fileExtension);
    }

    public boolean isContinueAfterStop() {
        return continueAfterStop;
    }

    public void setContinueAfterStop(boolean continueAfterStop) {
        this.continueAfterStop = continueAfterStop;
        settings.setContinueAfterStop(continueAfterStop);
    }

    public boolean isShutterSoundMuted() {
        return shutterSoundMuted;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public void setShutterSoundMuted(boolean shutterSoundMuted) {
        this.shutterSoundMuted = shutterSoundMuted;
        settings.setMuteShutter(shutterSoundMuted);
    }

    public void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
        settings.setMutePhone(audioMuted);
    }

    public boolean isRecordAudio() {
        return recordAudio;
    }

    public void setRecordAudio(boolean recordAudio) {
        this.recordAudio = recordAudio;
        settings.setIncludeAudio(recordAudio);
    }

    public boolean isMotionDetection() {
        return motionDetection;
    }

    public void setMotionDetection(boolean motionDetection) {
        this.motionDetection = motionDetection;
        settings.setMotionDetection(motionDetection);
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Quality and zoom are per-camera settings, so they are reloaded here. Otherwise the previous
     * camera's values would be used.
     */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
        //When changing camera, reload other settings related to this camera.
        settings.setCamera(cameraId);
        this.quality = settings.getVideoQuality(cameraId);
        this.zoom = settings.getZoom(cameraId);
    }

    /**
     * Video stabilization is applied only when the platform is API 15 or later and the camera
     * reports support. Otherwise it just logs.
     */
    private void applyStabilization(Camera.Parameters params) {
        if (VersionUtils.isAtLeastApi15() && params.isVideoStabilizationSupported()) {
            params.setVideoStabilization(true);
        } else {
            LogUtils.logInfo("CameraController", "No Stabilization is supported");
        }
    }

    /**
     * Returns early when the requested zoom is already set. Any exception from the parameters is
     * logged rather than thrown, so a bad zoom value never aborts building the parameters.
     */
    private void applyZoom(Camera.Parameters params, int zoom) {
        try {
            if (params.getZoom() == zoom) {
                return;
            }
            if (params.isZoomSupported()) {
                params.setZoom(zoom);
            } else {
                LogUtils.logInfo("CameraController", "No Zoom is supported");
            }
        } catch (Exception e) {
            LogUtils.logInfo("CameraController", "Error setting zoom to " + zoom + ". " + e.getMessage());
        }
    }

    /**
     * The zoom is persisted and kept in memory even with no camera open. It is pushed to the
     * device only when one is open, and failures there are ignored.
     */
    public void setZoom(int cameraId, int zoom) {
        settings.setZoom(cameraId, zoom);
        this.zoom = zoom;
        if (cameraDevice == null)
            return;
        try {
            Camera.Parameters params = cameraDevice.getParameters();
            applyZoom(params, zoom);
            cameraDevice.setParameters(params);
        } catch (Exception e) {}
    }

    public int getZoomLevel(int cameraId) {
        return settings.getZoom(cameraId);
    }

    public void setZoomLevel(int zoomLevel) {
        setZoom(cameraId, zoomLevel);
    }

    public void setSensitivity(int sensitivity) {
        settings.setSensitivity(sensitivity);
    }

    public int getSensitivity() {
        return settings.getSensitivity();
    }

    public int getMaxSensitivity() {
        return settings.getMaxSensitivity();
    }

    /**
     * With a camera already open, its parameters are used. If that throws, for example because
     * `cameraDevice` is null, the requested camera is opened briefly just to read its maximum zoom
     * and is then released.
     */
    public int getMaxZoom(int cameraId) {
        try {
            return cameraDevice.getParameters().getMaxZoom();
        } catch (Exception e) {
            // No open camera: open the requested one only to read its parameters
            Camera camera = null;
            try {
                camera = Camera.open(cameraId);
                return camera.getParameters().getMaxZoom();
            } finally {
                try {
                    camera.release();
                } catch (Exception e2) {
                    return 0;
                }
            }

        }
    }

    public boolean isZoomSupported(int cameraId) {
        boolean zoomSupported;

        try {
            zoomSupported = cameraDevice.getParameters().isZoomSupported();
        } catch (Exception e) {
            // No open camera: open the requested one only to read its parameters
            Camera camera = null;
            try {
                camera = Camera.open(cameraId);
                zoomSupported = camera.getParameters().isZoomSupported();
            } finally {
                try {
                    // As in getMaxZoom, a failed open reaches release with null, and returning
                    // false here discards the exception.
                    camera.release();
                } catch (Exception e2) {
                    return false;
                }
            }
        }
        return zoomSupported;
    }

    /**
     * `index` is not read. The result is 0 while paid options are enabled and 1 otherwise.
     */
    public int getPaidCameraIndex(int index) {
        return isPaidOptionsEnabled() ? 0 : 1;
    }

    /**
     * `value` false silences and true restores. Each part acts only when its option is on: shutter
     * muting for the shutter sound, audio muting for both the system stream and the ringer.
     */
    public void applyMuting (boolean value)  {
        if (isShutterSoundMuted()) {
            setShutterSoundEnabled(value);
        }
        if (isAudioMuted()) {
            setStreamMuted(value);
            setRingerEnabled(value);
        }
    }

    /**
     * Muting saves the current ringer mode before switching to silent. Restoring happens only when
     * a mode was saved, and the saved mode is then cleared so a second restore does nothing.
     */
    private void setRingerEnabled (boolean value) {
        LogUtils.logInfo("CameraController", "Setting ringer enabled to " + value);
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (!value) {
            savedRingerMode = manager.getRingerMode();
            try {
                manager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable("CameraController", "Error setting ringtone to false", e);
            }
        } else if (savedRingerMode != null) {
            try {
                manager.setRingerMode(savedRingerMode);
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable("CameraController", "Error setting ringtone to false", e);
            }
            savedRingerMode = null;
        }
    }

    /**
     * Needs an open camera and API 17 or later. Otherwise it does nothing. Any failure is logged
     * and swallowed.
     */
    private void setShutterSoundEnabled (boolean value) {
        try {
            if (cameraDevice != null && VersionUtils.isAtLeastApi17() && cameraDevice.enableShutterSound(value) != value) {
                LogUtils.logInfo("CameraController", "Shutter sound cannot be disabled for camera " + cameraId);
            }
        } catch (Exception e) {
            LogUtils.logError("CameraController", "Error silencing shutter sound");
        }
    }

    /**
     * Volumes are saved in a `JSONObject` under keys "stream_" plus the stream constant, then each
     * stream is muted and set to 0. Restoring unmutes, sets each saved volume back and drops the
     * saved object. If a key is missing, `getInt` throws, and that stream is logged and skipped.
     */
    private void setStreamMuted (boolean value) {

        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (!value) {
            // Save the previous volume value
            savedVolumes = new JSONObject();
            for (int stream : mutedStreams) {
                try {
                    int volume = manager.getStreamVolume(stream);
                    savedVolumes.put("stream_" + stream, volume);
                } catch (Exception e) {
                    LogUtils.logErrorWithThrowable("CameraController", "Error getting stream status.", e);
                }
            }
            // Change the values
            for (int stream : mutedStreams) {
                try {
                    manager.setStreamMute(stream, true);
                    manager.setStreamVolume(stream, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } catch (Exception e) {
                    LogUtils.logErrorWithThrowable("CameraController", "Error muting stream.", e);
                }
            }
        } else {
            // Revert the stream values to the saved ones
            if (savedVolumes != null) {
                for (int stream : mutedStreams) {
                    try {
                        manager.setStreamMute(stream, false);
                        manager.setStreamVolume(stream, savedVolumes.getInt("stream_" + stream), AudioManager.FLAG_ALLOW_RINGER_MODES);
                    } catch (Exception e) {
                        LogUtils.logErrorWithThrowable("CameraController", "Error unmuting stream.", e);
                    }
                }
                savedVolumes = null;
            }
        }
    }

    /**
     * A failed open is only logged and leaves `cameraDevice` as it was. Callers then fail on their
     * next use of the camera.
     */
    private void openCamera(int cameraId) {
        try {
            cameraDevice = Camera.open(this.cameraId);
        } catch (Exception e) {
            LogUtils.logInfo("CameraController", "Cannot open camera " + e.getMessage());
        }
    }

    /**
     * Opens the camera, applies focus, zoom and stabilization, unlocks the camera and hands it to
     * a new `MediaRecorder`, then configures and starts recording. The camera must be unlocked
     * before `setCamera`, and the sources must be set before the format and encoders, as
     * `MediaRecorder` requires. On any failure the recorder is released, the camera relocked and
     * the shutter sound restored. A `CameraException` is rethrown as it is. Anything else is
     * wrapped as `VIDEO_RECORDING_ERROR`.
     */
    public void startRecording(SurfaceHolder previewHolder, MediaRecorder.OnInfoListener listener, boolean isDisplayInLandscape, boolean withAudio) {
        LogUtils.logInfo("CameraController", "Start recording. Landscape? " + isDisplayInLandscape);
        try {

            openCamera(cameraId);

            Camera.Parameters params = createParameters(false, false);

            cameraDevice.setParameters(params);

            // The display orientation is computed with camera id 0. In portrait it is always 90,
            // while the orientation hint below uses the real camera id.
            cameraDevice.setDisplayOrientation(getDisplayRotation(isDisplayInLandscape, 0));
            cameraDevice.setPreviewCallback(null);

            recorder = new MediaRecorder();

            if (isShutterSoundMuted()) {
                setShutterSoundEnabled(false);
            }

            cameraDevice.unlock();
            LogUtils.logInfo("CameraController", "Camera unlocked");

            recorder.setPreviewDisplay(previewHolder.getSurface());
            recorder.setCamera(cameraDevice);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // `quality` is mapped back to a profile constant. An unknown name falls back to
            // `QUALITY_LOW`.
            CamcorderProfile profile = CamcorderProfile.get(cameraId, getProfileForQuality(quality));

            // If we are not using audio recorder, we need to specifically set these settings
            if(recordAudio && withAudio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                recorder.setProfile(profile);
            } else {
                recorder.setOutputFormat(profile.fileFormat);
                recorder.setVideoFrameRate(profile.videoFrameRate);
                recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                recorder.setVideoEncodingBitRate(profile.videoBitRate);
                recorder.setVideoEncoder(profile.videoCodec);
            }

            OutputPathUtils.ensureDirectory(outputDirectory);

            String timestamp = DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()).toString();
            // The name joins the timestamp, quality and extension, for example
            // "20240101_130501_720P_MOCA.mp4" for quality 720P and extension mp4.
            String fileName  = timestamp + "_" + quality + "_MOCA." + getFileExtension();

            OutputPathUtils.setRecorderOutput(recorder, context, outputDirectory, fileName);

            // The limit leaves 10 MiB (10485760 bytes) of free space. For example, with 50 MiB
            // free the limit is 40 MiB. With 11 MiB free the limit is exactly 1 MiB, which fails
            // the check below and raises `NOT_ENOUGH_SPACE`.
            long maxFileSize = OutputPathUtils.getAvailableSpace(context, outputDirectory) - 10 * 1024 * 1024;
            LogUtils.logInfo("CameraController", "Setting max file size to " + maxFileSize + " bytes.");

            if (maxFileSize > 1024 * 1024) {
                recorder.setMaxFileSize(maxFileSize);
            } else {
                // The camera is relocked and the shutter restored before throwing. The catch below
                // repeats both steps and then rethrows this `CameraException` unchanged.
                cameraDevice.lock();
                if (isShutterSoundMuted()) {
                    setShutterSoundEnabled(true);
                }
                throw new CameraException("Not enough space", CameraException.ErrorType.NOT_ENOUGH_SPACE);
            }

            // `maxDuration` is multiplied by 1000 because `MediaRecorder` takes milliseconds.
            // Reaching this limit or the size limit is reported to `listener`.
            recorder.setMaxDuration(maxDuration * 1000);
            recorder.setOnInfoListener(listener);

            // Passes the real camera id: id 0 gives 90 in portrait, any other id gives 270, and
            // landscape gives 0.
            recorder.setOrientationHint(getDisplayRotation(isDisplayInLandscape, cameraId));
            recorder.prepare();
            recorder.start();

            LogUtils.logInfo("CameraController", "Recording started. FileName " + outputDirectory + "/" + fileName + " Camera " + cameraId
                    + " Zoom " + zoom + " Quality " + quality + " Duration " + maxDuration + " MaxSize "+ maxFileSize);

        } catch (Exception e) {
            releaseRecorder();
            try {
                cameraDevice.lock();
                if (isShutterSoundMuted()) {
                    setShutterSoundEnabled(true);
                }
            } catch (Exception ex2) {}
            throw e instanceof CameraException ? (CameraException) e : new CameraException("Could not record video. " + e.getMessage() + ": " + e.getStackTrace()[0].toString(), e, CameraException.ErrorType.VIDEO_RECORDING_ERROR);
        }
    }

    /**
     * Each step has its own try, so a failing stop still releases the recorder, relocks and
     * restores the shutter sound, and releases the camera. The camera is locked before release,
     * since it was unlocked for the recorder.
     */
    public void stopRecording() {
        try {
            recorder.setPreviewDisplay(null);
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("CameraController", "Error setting preview display", e);
        }

        try {
            recorder.stop();
        } catch (Exception e) {
            LogUtils.logError("CameraController", "Error stopping the recording." + e.getMessage());
        }

        releaseRecorder();
        try {
            cameraDevice.lock();
            if (isShutterSoundMuted()) {
                setShutterSoundEnabled(true);
            }
            cameraDevice.release();
        } catch (Exception e) {
            LogUtils.logError("CameraController", "Error releasing the camera." + e.getMessage());
        }
    }

    public void releaseRecorder() {
        try {
            recorder.reset();
            recorder.release();
        } catch (Exception e) {
            LogUtils.logError("CameraController", "Error releasing the recording." + e.getMessage());
        }
    }

    /**
     * `usePreviewSize` is true only for previews. `smallPreview` then chooses the smallest rather
     * than the largest supported size. Recording passes false, leaving the preview size as the
     * device reports it.
     */
    private Camera.Parameters createParameters(boolean usePreviewSize, boolean smallPreview) {
        Camera.Parameters params = cameraDevice.getParameters();

        if(usePreviewSize) {
            Camera.Size previewSize = findPreviewSize(params, smallPreview);
            if (previewSize != null) {
                params.setPreviewSize(previewSize.width, previewSize.height);
                LogUtils.logDebug("CameraController", "Detection parameters width=" + previewSize.width + " height=" + previewSize.height);
            }
        }

        String focusMode = findFocusMode(params.getSupportedFocusModes());
        if (focusMode != null) {
            params.setFocusMode(focusMode);
            LogUtils.logDebug("CameraController", "Setting auto-focus mode " + focusMode);
        }
        applyZoom(params, zoom);
        applyStabilization(params);
        return params;
    }

    /**
     * Opens the camera, attaches the surface and the frame callback, applies the largest or
     * smallest preview size, and starts the preview. A failure to set the display surface is only
     * logged, and the preview still starts.
     */
    public void startPreview (SurfaceHolder previewHolder, Camera.PreviewCallback callback, boolean smallPreview, boolean isDisplayInLandscape) {
        openCamera(cameraId);

        try {
            cameraDevice.setPreviewDisplay(previewHolder);
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("CameraController", "Error setting preview display", e);
        }

        cameraDevice.setPreviewCallback(callback);

        Camera.Parameters parameters = createParameters(true, smallPreview);

        cameraDevice.setParameters(parameters);

        cameraDevice.setDisplayOrientation(getDisplayRotation(isDisplayInLandscape, 0));

        cameraDevice.startPreview();

        previewing = true;
    }

    /**
     * Returns the first mode in this priority list that the camera supports: continuous video,
     * then continuous picture, auto, macro, and EDOF. It returns null when none match, and the
     * focus mode is then left unchanged.
     */
    private String findFocusMode(List<String> supportedModes) {

        final List<String> focusModes = Arrays.asList(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                Camera.Parameters.FOCUS_MODE_AUTO,
                Camera.Parameters.FOCUS_MODE_MACRO,
                Camera.Parameters.FOCUS_MODE_EDOF
        );

        for (String mode: focusModes) {
            if (supportedModes.contains(mode)) {
                return mode;
            }
        }

        return null;
    }

    /**
     * Detaches the preview callback before stopping, and stops the preview only if one was
     * started. The camera is released even when those steps throw.
     */
    public void releaseCamera() {
        LogUtils.logDebug("CameraController", "Releasing Camera.");
        if (cameraDevice != null) {
            try {
                cameraDevice.setPreviewCallback(null);
                if (previewing)
                    cameraDevice.stopPreview();
            } catch (Exception e) {}

            previewing = false;
            try {
                cameraDevice.release();
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable("CameraController", "Error releasing camera.", e);
            }
        }
    }

    private int getProfileForQuality(String quality) {
        switch (quality) {
            case "HIGH":
                return CamcorderProfile.QUALITY_HIGH;
            case "2160P":
                return CamcorderProfile.QUALITY_2160P;
            case "QVGA":
                return CamcorderProfile.QUALITY_QVGA;
            case "CIF":
                return CamcorderProfile.QUALITY_CIF;
            case "QCIF":
                return CamcorderProfile.QUALITY_QCIF;
            case "LOW":
                return CamcorderProfile.QUALITY_LOW;
            case "480P":
                return CamcorderProfile.QUALITY_480P;
            case "720P":
                return CamcorderProfile.QUALITY_720P;
            case "1080P":
                return CamcorderProfile.QUALITY_1080P;
            default:
                return CamcorderProfile.QUALITY_LOW;
        }
    }

    /**
     * For each camera, the qualities are walked from HIGH to LOW. A name is kept only when its
     * profile differs from the previous supported one. For example, if HIGH and 1080P share a
     * profile, HIGH is listed and 1080P is skipped. Only adjacent duplicates are removed. With no
     * cameras it returns before creating the lists, so both stay null.
     */
    public void initCameras() {

        cameraCount = Camera.getNumberOfCameras();
        if (cameraCount == 0)
            return;
        qualityNames = new ArrayList<>();
        for(int cameraId = 0; cameraId < cameraCount; cameraId++) {
            ArrayList<String> cameraQualityList = new ArrayList<>();
            CamcorderProfile supportedProfile = null;
            for(int index =0; index < profileQualities.length; index++) {
                if(CamcorderProfile.hasProfile(cameraId, profileQualities[index])) {
                    try {
                        CamcorderProfile current = CamcorderProfile.get(cameraId, profileQualities[index]);
                        // Skip qualities whose profile equals the previous supported one
                        if(supportedProfile == null || !isSameProfile(current, supportedProfile)) {
                            cameraQualityList.add(profileNames[index]);
                        }
                        // This updates even when the current profile was skipped, so the
                        // comparison is always against the last supported quality, not the last
                        // one listed.
                        supportedProfile = current;
                    } catch (Exception e) {
                        LogUtils.logError("CameraController", "Error getting profile " + profileNames[index] + " for camera " + cameraId + " " + e.getMessage());
                    }
                }
            }
            //Saves the supported qualities
            qualityNames.add(cameraQualityList);
        }

        // Id 0 is "MAIN", id 1 "SECONDARY", and ids from 2 up are numbered from 1, so id 2 becomes
        // "CAMERA 3".
        cameraNames = new ArrayList<>();
        cameraNames.add(0, "MAIN");
        if(cameraCount > 1) {
            cameraNames.add(1, "SECONDARY");
            for (int index = 2; index < cameraCount; index++) {
                cameraNames.add(index, "CAMERA " + (index + 1));
            }
        }
    }

    /**
     * Profiles count as equal when their file format, frame rate, frame size, video bit rate and
     * video codec all match. Audio fields are not compared.
     */
    private boolean isSameProfile(CamcorderProfile profile1, CamcorderProfile profile2) {
        if(profile1 == profile2)
            return true;
        return profile1.fileFormat == profile2.fileFormat &&
                profile1.videoFrameRate == profile2.videoFrameRate &&
                profile1.videoFrameWidth == profile2.videoFrameWidth &&
                profile1.videoFrameHeight == profile2.videoFrameHeight &&
                profile1.videoBitRate == profile2.videoBitRate &&
                profile1.videoCodec == profile2.videoCodec;
    }

    /**
     * Compares sizes by area (width × height). On equal areas the size seen first is kept. An
     * empty list gives null.
     */
    private static Camera.Size findPreviewSize(Camera.Parameters parameters, boolean preferSmallPreview) {

        final List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();

        Camera.Size bestSize = null;

        for(Camera.Size size: previewSizes) {
            if (bestSize == null) {
                bestSize = size;
            } else {
                int sizeValue = size.width * size.height;
                int bestSizeValue = bestSize.width * bestSize.height;
                if (preferSmallPreview && sizeValue < bestSizeValue) {
                    bestSize = size;
                } else if (!preferSmallPreview && sizeValue > bestSizeValue) {
                    bestSize = size;
                }
            }
        }

        return bestSize;
    }


    /**
     * Creates the controller on the first call, which also runs `initCameras`. `init(context)`
     * must still be called before anything that uses settings.
     */
    public static CameraController getInstance(){
        if (instance == null)
            instance = new CameraController();
        return instance;
    }

    /**
     * Landscape always gives 0. In portrait, the camera id is compared with `CAMERA_FACING_BACK`
     * (0), so id 0 gives 90 and any other id gives 270.
     */
    private int getDisplayRotation(boolean isDisplayInLandscape, int cameraId) {
        if (isDisplayInLandscape) {
            return 0;
        } else {
            return cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
        }
    }

}
