/*
 * Walks through help dialogs, one step for each index of titles. Each dialog cannot be cancelled,
 * and its positive button opens the next step, until the last one calls onFinished. The viewIds,
 * titles and descriptions arrays are read at the same index, so they must be the same length.
 * show() stores a SharedPreferences flag under a key built from the class name and the titles'
 * entry names, which makes isPending false. Subclasses override onStepShown and onFinished to
 * react.
 */
package co.com.fentator.commons.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows its steps one dialog at a time: a title and a description, placed below the step's view
 * when it has one. A tutorial is shown once; reset() makes it pending again.
 */
public class Tutorial {

	private final Activity activity;
	/**
	 * The arrays start empty, so show() needs at least one title set first, since step 0 reads
	 * titles[0].
	 */
	private int[] viewIds = new int[0];
	private int[] titles = new int[0];
	private int[] descriptions = new int[0];
	private int themeStyle;
	/**
	 * The label of the positive button on every step before the last. The last step uses
	 * closeLabel.
	 */
	private int nextLabel = android.R.string.ok;
	private int closeLabel = android.R.string.ok;

	public Tutorial(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Builds a one-step tutorial, so its only dialog shows closeLabel and then calls onFinished.
	 */
	public static Tutorial create(Activity activity, int viewId, int title, int description, int themeStyle, int nextLabel, int closeLabel) {
		Tutorial tutorial = new Tutorial(activity);
		tutorial.setViewIds(new int[]{viewId});
		tutorial.setTitles(new int[]{title});
		tutorial.setDescriptions(new int[]{description});
		tutorial.setThemeStyle(themeStyle);
		tutorial.setNextLabel(nextLabel);
		tutorial.setCloseLabel(closeLabel);
		return tutorial;
	}

	public void setViewIds(int[] viewIds) {
		this.viewIds = viewIds;
	}

	public void setTitles(int[] titles) {
		this.titles = titles;
	}

	public void setDescriptions(int[] descriptions) {
		this.descriptions = descriptions;
	}

	public void setThemeStyle(int themeStyle) {
		this.themeStyle = themeStyle;
	}

	public void setNextLabel(int nextLabel) {
		this.nextLabel = nextLabel;
	}

	public void setCloseLabel(int closeLabel) {
		this.closeLabel = closeLabel;
	}

	public boolean isPending() {
		return !getPreferences().getBoolean(getKey(), false);
	}

	public void reset() {
		getPreferences().edit().remove(getKey()).apply();
	}

	public void show() {
		// The flag is stored before the first dialog, so the tutorial counts as shown even when
		// the user leaves midway.
		getPreferences().edit().putBoolean(getKey(), true).apply();
		showStep(0);
	}

	protected void onStepShown(int step) {
	}

	protected void onFinished() {
	}

	private void showStep(final int step) {
		// With three titles, steps 0 and 1 show nextLabel and step 2 shows closeLabel.
		final boolean last = step == titles.length - 1;
		AlertDialog dialog = new AlertDialog.Builder(activity, themeStyle)
				.setTitle(titles[step])
				.setMessage(descriptions[step])
				.setCancelable(false)
				.setPositiveButton(last ? closeLabel : nextLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (last) {
							onFinished();
						} else {
							showStep(step + 1);
						}
					}
				})
				.create();

		// When no view has that id, the dialog keeps its default position.
		View view = activity.findViewById(viewIds[step]);
		if (view != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.gravity = Gravity.TOP;
			// Puts the dialog's top at the view's bottom edge. A view at y 200 px with height 100
			// px gives an offset of 300.
			params.y = location[1] + view.getHeight();
			dialog.getWindow().setAttributes(params);
		}
		dialog.show();
		// Runs right after show(), before the user answers the dialog.
		onStepShown(step);
	}

	/**
	 * One key per tutorial class and titles, so the record and the detect tutorials are told apart.
	 */
	private String getKey() {
		// For titles with entry names intro and finish, the key is "tutorial.", then the class
		// name, then ".intro.finish". A change to the titles therefore makes the tutorial pending
		// again.
		StringBuilder key = new StringBuilder("tutorial.").append(getClass().getName());
		for (int title : titles) {
			key.append('.').append(activity.getResources().getResourceEntryName(title));
		}
		return key.toString();
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}
}
