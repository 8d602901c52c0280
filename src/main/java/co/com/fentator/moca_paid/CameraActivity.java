/*
 * Shows the live camera preview on a SurfaceView and keeps it running across surface changes,
 * camera switches and the end of a recording or detection. Surface callbacks are attached in
 * onResume and removed in onPause. surfaceCreated and surfaceDestroyed register and unregister
 * this activity as a RecordingManager listener. restartPreviewer is the shared path: during a
 * recording it only hands the new surface to the recorder; otherwise it releases the camera, sets
 * it up again on the surface and restarts the preview.
 */
package co.com.fentator.moca_paid;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import co.com.fentator.commons.utils.GuiUtils;
import co.com.fentator.commons.utils.LogUtils;
import co.com.fentator.commons.utils.TutorialBuilder;
import co.com.fentator.moca_paid.camera.AppSettings;
import co.com.fentator.moca_paid.camera.CameraController;
import co.com.fentator.moca_paid.recording.RecordingManager;

import fentator.moca_paid.R;

public class CameraActivity extends BaseRecorderActivity implements SurfaceHolder.Callback
{
	private String TAG = CameraActivity.class.getSimpleName();

	private SurfaceView previewView;

	/**
	 * Restarts the preview on the current surface and refreshes the zoom and sensitivity bars for
	 * the new camera.
	 */
	@Override
	void onCameraSwitched()
	{
		restartPreviewer(previewView.getHolder());
		updateZoomBar();
		updateSensitivityBar();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		previewView = (SurfaceView) findViewById(R.id.preview);
	}

	@Override
	protected void onResume()
	{
		// In background-recording mode this screen closes and relaunches through
		// launchCameraActivity, without taking the camera. super.onResume still runs, because
		// Android throws SuperNotCalledException if it is skipped.
		if (AppSettings.getInstance(this).isBackgroundRecording())
		{
			finish();
			MocaUtils.launchCameraActivity(this);
			super.onResume();
			return;
		}

		// Added on each resume and removed in onPause, so callbacks never pile up.
		previewView.getHolder().addCallback(this);

		super.onResume();

		try
		{
			// Errors from releasing are ignored so that startPreview is still tried.
			CameraController.getInstance().releaseCamera();
		}
		catch (final Exception e)
		{
		}

		try
		{
			// A start failure is logged and reported with an error message instead of propagating.
			CameraController.getInstance().startPreview(previewView.getHolder(), previewCallback, false, GuiUtils.isLandscape(this));
		}
		catch (final Exception e)
		{
			LogUtils.logErrorWithThrowable(TAG, "Error in startPreview. ", e);
			showError(R.string.error_cannot_start_previewer);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		previewView.getHolder().removeCallback(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height)
	{
		LogUtils.logDebug(TAG, "surfaceChanged");

		restartPreviewer(holder);
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder)
	{
		LogUtils.logDebug(TAG, "surfaceCreated");
		RecordingManager.getInstance(getApplicationContext()).addListener(this);
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder)
	{
		LogUtils.logDebug(TAG, "surfaceDestroyed");
		final RecordingManager recordingManager = RecordingManager.getInstance(getApplicationContext());
		// Stops an active recording before the surface goes away, then drops the listener added in
		// surfaceCreated.
		if (!recordingManager.isIdle())
		{
			recordingManager.stop();
		}
		recordingManager.removeListener(this);
	}

	@SuppressWarnings("deprecation")
	private void restartPreviewer(final SurfaceHolder holder)
	{
		LogUtils.logDebug(TAG, "restarting previewer using new surfaceHolder");
		final RecordingManager recordingManager = RecordingManager.getInstance(getApplicationContext());
		// During a recording, the recorder keeps running on the new surface, with audio on only in
		// landscape.
		if (!recordingManager.isIdle())
		{
			recordingManager.setAudioEnabled(GuiUtils.isLandscape(this));
			recordingManager.updateSurface(holder);
		}
		else
		{
			final CameraController cameraController = CameraController.getInstance();
			try
			{
				cameraController.releaseCamera();
			}
			catch (final Exception e)
			{
			}
			// Idle path: the camera is set up again on this holder before the preview starts.
			recordingManager.initCamera(holder);

			try
			{
				cameraController.startPreview(holder, previewCallback, false, GuiUtils.isLandscape(this));
			}
			catch (final Exception e)
			{
				LogUtils.logErrorWithThrowable(TAG, "Error in startPreview. ", e);
				showError(R.string.error_cannot_start_previewer);
			}
		}
	}

	@Override
	void onRecordingToggled()
	{
	}

	/**
	 * Each end-of-recording or end-of-detection callback runs the base handling, then brings the
	 * preview back.
	 */
	@Override
	public void onRecordingStopped()
	{
		super.onRecordingStopped();
		restartPreviewer(previewView.getHolder());
	}

	@Override
	public void onDetectionStopped()
	{
		super.onDetectionStopped();
		restartPreviewer(previewView.getHolder());
	}

	@Override
	public void onRecordingLimitReached()
	{
		super.onRecordingLimitReached();
		restartPreviewer(previewView.getHolder());
	}

	/**
	 * Passed to every startPreview call; frames are received and ignored.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
	{
		// called for each frame
		@Override
		public void onPreviewFrame(final byte[] data, final Camera camera)
		{
		}
	};

	@Override
	int getLayoutId()
	{
		return R.layout.activity_camera;
	}

	@Override
	TutorialBuilder createHelpTutorial()
	{
		return new CameraTutorial(this);
	}

	/**
	 * Two tutorial steps; view ids, titles and descriptions pair up by index.
	 */
	private class CameraTutorial extends TutorialBuilder
	{
		public CameraTutorial(final Activity activity)
		{
			super(activity);
			setViewIds(new int[] { R.id.camera_switch_modes, R.id.camera_use_detection });
			setTitleIds(new int[] { R.string.tutorial_switch_to_background_title, R.string.tutorial_detect_title });
			setDescriptionIds(new int[] { R.string.tutorial_switch_to_background_description, R.string.tutorial_detect_description });
			setThemeId(R.style.TutorialTheme_Trasparent);
			setNextLabelId(R.string.tutorial_next);
			setCloseLabelId(R.string.tutorial_close);
		}
	}
}
