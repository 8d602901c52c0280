/*
 * Reads settings through prefs and writes them through the setCfg helpers inherited from
 * SettingsManager. Each getter gives a default when its key is absent. One instance is created
 * lazily from the application context. Video quality and zoom use keys suffixed with the camera
 * index, so each camera keeps its own values. Icon ids are turned into entry names on write and
 * back into drawable ids on read.
 */
package co.com.fentator.moca_paid.camera;

import android.content.Context;

import co.com.fentator.commons.utils.AppStorage;
import co.com.fentator.commons.utils.GuiUtils;
import co.com.fentator.commons.utils.SettingsManager;

import fentator.moca_paid.R;

/**
 * The app's settings, kept in the default SharedPreferences. Icons are stored by drawable name.
 */
public class AppSettings extends SettingsManager {

    /**
     * The top of the sensitivity range. An unset sensitivity is half of it, 50.
     */
    private static final int MAX_SENSITIVITY = 100;

    private static AppSettings instance;

    private AppSettings(Context context) {
        super(context);
    }

    /**
     * Keeps the application context, so the static instance does not hold the Activity that was
     * passed in.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null)
            instance = new AppSettings(context.getApplicationContext());
        return instance;
    }

    /**
     * The default record, detect and stop icons, in that order. Integer items fit
     * IconArrayAdapter, which casts each item to Integer.
     */
    public static Integer[] getIconResources() {
        return new Integer[]{
                R.drawable.baseline_videocam_white_36,
                R.drawable.baseline_transfer_within_a_station_white_36,
                R.drawable.baseline_stop_white_36
        };
    }

    /**
     * null until an output directory is chosen or the default is stored.
     */
    public String getWorkingDirectory() {
        return prefs.getString("working.directory", null);
    }

    public void setWorkingDirectory(String directory) {
        setCfgString("working.directory", directory);
    }

    public String getDefaultOutputDirectory() {
        // Worked out on each call and never stored, so getWorkingDirectory stays null until
        // setWorkingDirectory is called.
        return AppStorage.getAppFilePath(AppStorage.getAppName(context));
    }

    public int getCamera() {
        // Camera index 0 when unset. The index also picks the per-camera keys below.
        return prefs.getInt("camera", 0);
    }

    public void setCamera(int camera) {
        setCfgInt("camera", camera);
    }

    public String getVideoQuality(int camera) {
        // One key per camera, for example video.quality.1 for camera 1. An unset key falls back to
        // the default_video_quality string resource.
        return prefs.getString("video.quality." + camera, context.getString(R.string.default_video_quality));
    }

    public void setVideoQuality(int camera, String quality) {
        setCfgString("video.quality." + camera, quality);
    }

    public int getZoom(int camera) {
        // zoom.0 holds camera 0's zoom. An absent key means 0.
        return prefs.getInt("zoom." + camera, 0);
    }

    public void setZoom(int camera, int zoom) {
        setCfgInt("zoom." + camera, zoom);
    }

    /**
     * Seconds.
     */
    public int getMaxVideoDuration() {
        // 600 seconds, ten minutes, when unset.
        return prefs.getInt("max.video.duration", 600);
    }

    public void setMaxVideoDuration(int seconds) {
        setCfgInt("max.video.duration", seconds);
    }

    /**
     * Seconds to wait after a recording ends before the next recording or detection starts.
     */
    public int getVideoRetention() {
        // 2 seconds when unset.
        return prefs.getInt("video.retention", 2);
    }

    public void setVideoRetention(int seconds) {
        setCfgInt("video.retention", seconds);
    }

    public int getStartDelay() {
        // Seconds. 0, the default, means the start is not delayed.
        return prefs.getInt("start.delay", 0);
    }

    public void setStartDelay(int seconds) {
        setCfgInt("start.delay", seconds);
    }

    public String getFileExtension() {
        // The default is read from a string resource each time and never written, so an unset
        // install follows that resource.
        return prefs.getString("file.extension", getDefaultFileExtension());
    }

    public void setFileExtension(String extension) {
        setCfgString("file.extension", extension);
    }

    public String getDefaultFileExtension() {
        return context.getString(R.string.default_file_extension);
    }

    public boolean getContinueAfterStop() {
        // On by default.
        return prefs.getBoolean("continue.after.stop", true);
    }

    public void setContinueAfterStop(boolean value) {
        setCfgBool("continue.after.stop", value);
    }

    public boolean isIncludeAudio() {
        // On by default. Detection, shutter muting, phone muting and background recording below
        // default to off.
        return prefs.getBoolean("include.audio", true);
    }

    public void setIncludeAudio(boolean value) {
        setCfgBool("include.audio", value);
    }

    public boolean isMotionDetection() {
        return prefs.getBoolean("motion.detection", false);
    }

    public void setMotionDetection(boolean value) {
        setCfgBool("motion.detection", value);
    }

    public boolean isMuteShutter() {
        return prefs.getBoolean("mute.shutter", false);
    }

    public void setMuteShutter(boolean value) {
        setCfgBool("mute.shutter", value);
    }

    public boolean isMutePhone() {
        return prefs.getBoolean("mute.phone", false);
    }

    public void setMutePhone(boolean value) {
        setCfgBool("mute.phone", value);
    }

    public int getSensitivity() {
        // With MAX_SENSITIVITY at 100, an unset value is 50.
        return prefs.getInt("sensitivity", MAX_SENSITIVITY / 2);
    }

    public void setSensitivity(int sensitivity) {
        setCfgInt("sensitivity", sensitivity);
    }

    public int getMaxSensitivity() {
        return MAX_SENSITIVITY;
    }

    public boolean isBackgroundRecording() {
        // WidgetButtonsReceiver reads this to choose between starting a service and opening the
        // camera screen.
        return prefs.getBoolean("background.recording", false);
    }

    public void setBackgroundRecording(boolean value) {
        setCfgBool("background.recording", value);
    }

    public String getAppTitle() {
        // Labels that are unset fall back to string resources read at each call, so the stored
        // value stays absent until a setter runs.
        return prefs.getString("app.title", getDefaultAppTitle());
    }

    public void setAppTitle(String title) {
        setCfgString("app.title", title);
    }

    public String getDefaultAppTitle() {
        return context.getString(R.string.app_name);
    }

    public String getStopLabel() {
        return prefs.getString("stop.label", getDefaultStopLabel());
    }

    public void setStopLabel(String label) {
        setCfgString("stop.label", label);
    }

    public String getDefaultStopLabel() {
        return context.getString(R.string.label_stop);
    }

    public String getRecordLabel() {
        return prefs.getString("record.label", getDefaultRecordLabel());
    }

    public void setRecordLabel(String label) {
        setCfgString("record.label", label);
    }

    public String getDefaultRecordLabel() {
        return context.getString(R.string.label_record);
    }

    public String getDetectLabel() {
        return prefs.getString("detect.label", getDefaultDetectLabel());
    }

    public void setDetectLabel(String label) {
        setCfgString("detect.label", label);
    }

    public String getDefaultDetectLabel() {
        return context.getString(R.string.label_detect);
    }

    public int getStopIcon() {
        // The default icon is used only while no name is stored.
        return getIcon("stop.icon", getDefaultStopIcon());
    }

    public void setStopIcon(int icon) {
        setIcon("stop.icon", icon);
    }

    public int getDefaultStopIcon() {
        return R.drawable.baseline_stop_white_36;
    }

    public int getRecordIcon() {
        return getIcon("record.icon", getDefaultRecordIcon());
    }

    public void setRecordIcon(int icon) {
        setIcon("record.icon", icon);
    }

    public int getDefaultRecordIcon() {
        return R.drawable.baseline_videocam_white_36;
    }

    public int getDetectIcon() {
        return getIcon("detect.icon", getDefaultDetectIcon());
    }

    public void setDetectIcon(int icon) {
        setIcon("detect.icon", icon);
    }

    public int getDefaultDetectIcon() {
        return R.drawable.baseline_transfer_within_a_station_white_36;
    }

    private int getIcon(String key, int defaultIcon) {
        // Only an absent key gives the default. A stored name is always passed to
        // GuiUtils.getDrawableId.
        String name = prefs.getString(key, null);
        return name == null ? defaultIcon : GuiUtils.getDrawableId(context, name);
    }

    private void setIcon(String key, int icon) {
        // Stores the entry name, such as baseline_stop_white_36, instead of the int id. icon must
        // be a real resource id, or getResourceEntryName throws Resources.NotFoundException.
        setCfgString(key, context.getResources().getResourceEntryName(icon));
    }
}
