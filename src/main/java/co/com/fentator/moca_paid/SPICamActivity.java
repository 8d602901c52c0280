/*
 * Settings screen for background recording that binds switches, spinners and edit boxes to the
 * shared CameraController singleton. onCreate wires the listeners once. refreshControls rewrites
 * every control from controller state and, while RecordingManager reports the recorder is not
 * idle, disables the ones that must not change mid-recording. onRecordingToggled and
 * onCameraSwitched rebuild the camera-dependent spinners and bars. Each switch and spinner
 * listener first returns when the control already matches the controller, so programmatic updates
 * do not write back or prompt again. onResume hands off to the camera activity whenever background
 * recording is turned off.
 */
package co.com.fentator.moca_paid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import co.com.fentator.commons.permissions.PermissionUtils;
import co.com.fentator.commons.utils.GuiUtils;
import co.com.fentator.commons.utils.LogUtils;
import co.com.fentator.commons.utils.OutputPathUtils;
import co.com.fentator.commons.utils.Tutorial;
import co.com.fentator.moca_paid.camera.AppSettings;
import co.com.fentator.moca_paid.camera.CameraController;
import co.com.fentator.moca_paid.recording.RecordingManager;

import java.util.ArrayList;

import fentator.moca_paid.R;

public class SPICamActivity extends BaseRecorderActivity {

    /**
     * Each watcher is created once per activity and tagged with a type code: 0 start delay, 1 max
     * duration, 2 file extension, 3 stop delay. refreshControls removes and re-adds the same
     * instance, so a box never holds two copies.
     */
    private SettingTextWatcher maxDurationWatcher        = new SettingTextWatcher(1);
    private SettingTextWatcher delayWatcher              = new SettingTextWatcher(0);
    private SettingTextWatcher retentionWatcher          = new SettingTextWatcher(3);
    private SettingTextWatcher extensionWatcher          = new SettingTextWatcher(2);

    @Override
    void onRecordingToggled() {
        // The refresh is posted to the UI thread so its view updates run there, whatever thread
        // reports the toggle.
        runOnUiThread(cameraControlsRefresher);
    }

    @Override
    void onCameraSwitched() {
        // The camera list is rebuilt before the quality list because setupQualitySpinner reads
        // controller.getCameraId().
        setupCameraSpinner();
        setupQualitySpinner();
        updateZoomBar();
        updateSensitivityBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CameraController controller = CameraController.getInstance();

        ((Switch) findViewById(R.id.continue_after))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Returning on a match stops the setChecked calls in refreshControls from
                        // echoing back into the controller.
                        if (isChecked == controller.isContinueAfterStop()) {
                            return;
                        }
                        controller.setContinueAfterStop(isChecked);
                    }
                });

        ((Switch) findViewById(R.id.mute_shutter))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == controller.isShutterSoundMuted()) {
                            return;
                        }
                        // When requireZoomAccess refuses, the switch is flipped back. That
                        // re-enters this listener with the old value, which now equals the
                        // controller and hits the early return. For example: checked true,
                        // controller false, refused, setChecked(false), listener sees false ==
                        // false and returns.
                        if (requireZoomAccess()) {
                            controller.setShutterSoundMuted(isChecked);
                        } else {
                            buttonView.setChecked(!isChecked);
                        }
                    }
                });

        ((Switch) findViewById(R.id.mute_phone))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == controller.isAudioMuted()) {
                            return;
                        }
                        // The change is only attempted after permission code 5 passes. When the
                        // check fails, nothing is written to the controller and the switch is left
                        // as the user set it.
                        if (PermissionUtils.checkPermissions(SPICamActivity.this, new int[]{5}, true)) {
                            if (requireZoomAccess()) {
                                controller.setAudioMuted(isChecked);
                            } else {
                                buttonView.setChecked(!isChecked);
                            }
                        }
                    }
                });

        ((Switch) findViewById(R.id.include_audio))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == controller.isRecordAudio()) {
                            return;
                        }
                        if (requireZoomAccess()) {
                            controller.setRecordAudio(isChecked);
                        } else {
                            buttonView.setChecked(!isChecked);
                        }
                    }
                });

        TextView outputDirView = (TextView) findViewById(R.id.output_dir);
        // The label shows the controller's output directory in display form; tapping it opens the
        // chooser.
        outputDirView.setText(OutputPathUtils.toDisplayPath(controller.getOutputDirectory()));
        outputDirView.setOnClickListener(outputDirClickListener);

        final AppSettings settings = AppSettings.getInstance(this);
        // The open-folder intent uses the AppSettings working directory. The icon is hidden when
        // no installed app resolves that intent, so its click handler can only be reached when a
        // launch is possible.
        Intent intent = GuiUtils.createFolderIntent(this, settings.getWorkingDirectory());
        boolean supportsOpenFolder = GuiUtils.isIntentResolvable(this, intent);
        ImageView outputDirOpen = (ImageView) findViewById(R.id.output_dir_open);
        outputDirOpen.setVisibility(supportsOpenFolder ? View.VISIBLE : View.GONE);
        outputDirOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is rebuilt on each click so that a working directory changed after
                // onCreate is used.
                Intent intent = GuiUtils.createFolderIntent(SPICamActivity.this, settings.getWorkingDirectory());
                startActivity(intent);
            }
        });

        setupCameraSpinner();
        setupQualitySpinner();
    }

    private void setupCameraSpinner() {
        final CameraController controller = CameraController.getInstance();
        Spinner cameras = (Spinner)findViewById(R.id.cameras_list);
        // Spinner positions double as camera ids: a selected position goes straight to
        // setCameraId, and getCameraId picks the position back. The order of getCameraNames must
        // therefore match camera ids.
        ArrayAdapter<String> cameraAdapter = new ArrayAdapter<String>(SPICamActivity.this, android.R.layout.simple_spinner_item, controller.getCameraNames());
        cameraAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cameras.setAdapter(cameraAdapter);
        cameras.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.logInfo("SPICamActivity", "Selected camera from list is: " + position);
                // Setting the selection at the end of setup makes the spinner report it. Returning
                // when the id is unchanged avoids rebuilding the quality list and bars for that
                // report.
                if (position == controller.getCameraId()) {
                    return;
                }
                controller.setCameraId(position);
                setupQualitySpinner();
                updateZoomBar();
                updateSensitivityBar();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        cameras.setSelection(controller.getCameraId());
    }

    private void setupQualitySpinner() {
        final CameraController controller = CameraController.getInstance();
        // The names come from the currently selected camera, so this list is rebuilt after every
        // camera change.
        final ArrayList<String> qualities = controller.getQualityNames(controller.getCameraId());
        final Spinner quality = (Spinner)findViewById(R.id.video_quality_list);
        final ArrayAdapter<String> qualityAdapter = new ArrayAdapter<String>(SPICamActivity.this, android.R.layout.simple_spinner_item, qualities);
        qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        quality.setAdapter(qualityAdapter);
        quality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.logInfo("SPICamActivity", "Selected quality from list is: " + position);
                // The comparison uses the position of the controller's quality name in this list.
                // getPosition returns -1 when the name is absent, and in that case every position
                // proceeds.
                if (position == qualityAdapter.getPosition(controller.getQuality())) {
                    return;
                }
                // Position 0 is the high-quality entry and is gated by requirePaidFeature. On
                // refusal the spinner jumps to position 1 and nothing is saved here. The
                // re-entered callback for position 1 then selects quality 1, unless that is
                // already the controller's quality.
                if (position == 0 && !requirePaidFeature(getString(R.string.high_quality_message))) {
                    quality.setSelection(1);
                    return;
                }
                controller.selectQuality(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The selection is made after the listener is attached, so its callback matches the
        // controller's quality and hits the early return.
        quality.setSelection(qualityAdapter.getPosition(controller.getQuality()));
    }

    /**
     * Tapping the output directory label shows the directory chooser.
     */
    private View.OnClickListener outputDirClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showOutputDirectoryChooser();
        }
    };

    /**
     * Only ACTION_DOWN is examined. Returning true consumes the touch so the view never sees the
     * tap; when requireZoomAccess passes, false lets the touch through. This blocker is attached
     * to the output directory while recording and to the extension label when paid options are
     * locked.
     */
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (requireZoomAccess()) {
                return false;
            } else {
                return true;
            }
        }
    };



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The check runs before super.onResume. With background recording off, this screen
        // finishes and the camera activity is launched in its place.
        AppSettings appSettings = AppSettings.getInstance(this);
        if (!appSettings.isBackgroundRecording()) {
            finish();
            MocaUtils.launchCameraActivity(this);
        }
        super.onResume();
    }

    @Override
    protected void refreshControls() {
        // Every control is rewritten from the controller on each call, so values set elsewhere
        // show up here.
        final CameraController controller = CameraController.getInstance();
        final RecordingManager recorder = RecordingManager.getInstance(getApplicationContext());
        ((Spinner)findViewById(R.id.video_quality_list)).setEnabled(recorder.isIdle());
        ((Spinner)findViewById(R.id.cameras_list)).setEnabled(recorder.isIdle());

        final EditText maxDurationEdit = (EditText) findViewById(R.id.video_max_duration_edit);
        final TextView maxDurationView = (TextView) findViewById(R.id.video_max_duration_view);
        maxDurationEdit.setVisibility(View.VISIBLE);
        // On later refreshes the watcher added earlier is still attached, so this setText passes
        // the value back through it. The value is clamped to at least 10; for example, a stored 5
        // becomes 10.
        maxDurationEdit.setText(String.valueOf(controller.getMaxDuration()));
        maxDurationEdit.setEnabled(recorder.isIdle());
        // Remove-then-add keeps exactly one watcher instance on the box, however often this runs.
        maxDurationEdit.removeTextChangedListener(maxDurationWatcher);
        maxDurationEdit.addTextChangedListener(maxDurationWatcher);
        maxDurationView.setVisibility(View.GONE);

        final EditText delayEdit = (EditText) findViewById(R.id.video_delay_edit);
        final TextView delayView = (TextView) findViewById(R.id.video_delay_view);
        delayEdit.setVisibility(View.VISIBLE);
        delayEdit.setText(String.valueOf(controller.getStartDelay()));
        delayEdit.setEnabled(recorder.isIdle());
        delayEdit.removeTextChangedListener(delayWatcher);
        delayEdit.addTextChangedListener(delayWatcher);
        delayView.setVisibility(View.GONE);

        final EditText retentionEdit = (EditText) findViewById(R.id.video_retention_edit);
        final TextView retentionView = (TextView) findViewById(R.id.video_retention_view);
        retentionEdit.setVisibility(View.VISIBLE);
        retentionEdit.setText(String.valueOf(controller.getStopDelay()));
        // Unlike the other boxes, the stop delay stays editable while a recording is running.
        retentionEdit.setEnabled(true);
        retentionEdit.removeTextChangedListener(retentionWatcher);
        retentionEdit.addTextChangedListener(retentionWatcher);
        retentionView.setVisibility(View.GONE);

        TextView recordingTime = (TextView)findViewById(R.id.label_time);
        // Labels switch between detecting and recording wording based on isMotionDetection.
        int messageId = controller.isMotionDetection() ?
                R.string.label_max_duration_detecting :
                R.string.label_max_duration_recording;
        recordingTime.setText(messageId);

        Switch continueSwitch = (Switch) findViewById(R.id.continue_after);
        messageId = controller.isMotionDetection() ?
                R.string.label_auto_continue_detect : R.string.label_auto_continue_record;
        continueSwitch.setText(messageId);
        // The continue_after switch reflects isContinueAfterStop, the same flag its listener writes.
        continueSwitch.setChecked(controller.isContinueAfterStop());

        Switch mutedShutter = (Switch) findViewById(R.id.mute_shutter);
        mutedShutter.setChecked(controller.isShutterSoundMuted());
        mutedShutter.setEnabled(recorder.isIdle());

        Switch mutedPhone = (Switch) findViewById(R.id.mute_phone);
        mutedPhone.setChecked(controller.isAudioMuted());
        mutedPhone.setEnabled(recorder.isIdle());

        Switch recordAudio = (Switch) findViewById(R.id.include_audio);
        recordAudio.setChecked(controller.isRecordAudio());
        recordAudio.setEnabled(recorder.isIdle());

        TextView outputDirView = (TextView) findViewById(R.id.output_dir);
        outputDirView.setText(OutputPathUtils.toDisplayPath(controller.getOutputDirectory()));
        outputDirView.setEnabled(recorder.isIdle());
        // A null listener clears the blocker when idle. While recording, the disabled label gets
        // touchBlocker instead.
        outputDirView.setOnTouchListener(outputDirView.isEnabled() ? null : touchBlocker);

        // Extension box
        final EditText extensionEdit = (EditText) findViewById(R.id.extension_edit);
        final TextView extensionView = (TextView) findViewById(R.id.extension_view);
        // With paid options unlocked, the editable box is shown and saved through
        // extensionWatcher. Otherwise a read-only label shows the same extension, and a tap on it
        // goes through touchBlocker.
        if (isPaidUnlocked()) {
            extensionEdit.setVisibility(View.VISIBLE);
            extensionEdit.setText(String.valueOf(controller.getFileExtension()));
            extensionEdit.setEnabled(recorder.isIdle());
            extensionEdit.removeTextChangedListener(extensionWatcher);
            extensionEdit.addTextChangedListener(extensionWatcher);
            extensionView.setVisibility(View.GONE);
        }else {
            extensionView.setVisibility(View.VISIBLE);
            extensionView.setText(String.valueOf(controller.getFileExtension()));
            extensionView.setOnTouchListener(touchBlocker);
            extensionView.setEnabled(recorder.isIdle());
            extensionEdit.setVisibility(View.GONE);
        }

        super.refreshControls();
    }

    /**
     * Used by onRecordingToggled. It refreshes only the quality list and bars, not the camera
     * list.
     */
    private final Runnable cameraControlsRefresher = new Runnable() {

        @Override
        public void run() {
            setupQualitySpinner();
            updateZoomBar();
            updateSensitivityBar();
        }
    };



    @Override
    int getLayoutId() {
        return R.layout.activity_camera_spy;
    }



    /**
     * Turns the edited text into a controller setting chosen by type. Empty numeric text counts as
     * "0" and is then raised to the type's minimum: delay 0, duration 10, retention 2. For
     * example, clearing the duration box stores 10 while the box stays empty. Integer.parseInt
     * throws on text that is not a decimal int, such as a value above 2147483647.
     */
    private class SettingTextWatcher implements TextWatcher {

        private int type;

        SettingTextWatcher(int type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Empty
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            // The extension is stored exactly as typed, including an empty string.
            if (type == 2) {
                CameraController.getInstance().setFileExtension(str);
            }else {
                if (str.length() == 0) {
                    str = "0";
                }
                if (type == 0) {
                    int delay = Math.max( Integer.parseInt(str), 0 );
                    CameraController.getInstance().setStartDelay(delay);
                }else if (type == 1) {
                    int duration = Math.max( Integer.parseInt(str), 10 );
                    CameraController.getInstance().setMaxDuration(duration);
                }else if (type == 3) {
                    int retention = Math.max( Integer.parseInt(str), 2 );
                    CameraController.getInstance().setStopDelay(retention);
                }
            }

        }
    }

    @Override
    Tutorial createHelpTutorial() {
        return new TutorialSetup(this);
    }

    /**
     * The three arrays line up by index: view i gets title i and description i, so they must keep
     * the same length and order. The fifth pair follows motion detection as it was when the
     * tutorial was built. The sixth pair follows the build type.
     */
    private class TutorialSetup extends Tutorial {

        public TutorialSetup(Activity parent) {
            super(parent);
            boolean motionDetection = CameraController.getInstance().isMotionDetection();

            setViewIds(
                new int[]{
                        R.id.camera_switch_modes,
                        R.id.camera_use_detection,
                        R.id.camera_configuration_layout,
                        R.id.other_configuration_layout,
                        R.id.recording_configuration_layout,
                        R.id.paid_options_label
                }
            );
            setTitles(
                new int[]{
                        R.string.tutorial_switch_to_foreground_title,
                        R.string.tutorial_detect_title,
                        R.string.tutorial_config_title,
                        R.string.tutorial_other_title,
                        motionDetection ?
                                R.string.tutorial_detecting_title : R.string.tutorial_recording_title,
                        MocaUtils.isPaidBuild() ? R.string.tutorial_mask_title : R.string.tutorial_paid_options_title
                }
            );
            setDescriptions(
                new int[]{
                        R.string.tutorial_switch_to_foreground_description,
                        R.string.tutorial_detect_description,
                        R.string.tutorial_config_description,
                        R.string.tutorial_other_description,
                        motionDetection ?
                                R.string.tutorial_detecting_description : R.string.tutorial_recording_description,
                        MocaUtils.isPaidBuild() ? R.string.tutorial_mask_description : R.string.tutorial_paid_options_description
                }
            );
            setThemeStyle(R.style.TutorialTheme_Trasparent);
            setNextLabel(R.string.tutorial_next);
            setCloseLabel(R.string.tutorial_close);
        }

    }

}
