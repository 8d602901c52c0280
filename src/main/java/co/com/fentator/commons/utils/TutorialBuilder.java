/*
 * Lets callers set up a Tutorial through id-named setters, which pass straight to the parent's
 * setters. It also forwards the step and finish hooks to one optional listener, so a tutorial can
 * be watched without subclassing it.
 */
package co.com.fentator.commons.utils;

import android.app.Activity;
import android.view.View;

/**
 * A Tutorial set up by resource ids, whose listener hears each step and the end.
 */
public class TutorialBuilder extends Tutorial {

	/**
	 * Given as a step's view id, it leaves that step's dialog at its default position, since no
	 * view is found.
	 */
	public static final int NO_VIEW_ID = View.NO_ID;

	private TutorialListener listener;

	public TutorialBuilder(Activity activity) {
		super(activity);
	}

	public void setTitleIds(int[] titleIds) {
		setTitles(titleIds);
	}

	public void setDescriptionIds(int[] descriptionIds) {
		setDescriptions(descriptionIds);
	}

	public void setThemeId(int themeId) {
		setThemeStyle(themeId);
	}

	public void setNextLabelId(int nextLabelId) {
		setNextLabel(nextLabelId);
	}

	public void setCloseLabelId(int closeLabelId) {
		setCloseLabel(closeLabelId);
	}

	/**
	 * Same as isPending: true until show() has stored the flag or after reset().
	 */
	public boolean shouldShow() {
		return isPending();
	}

	public void setListener(TutorialListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onStepShown(int step) {
		// Without a listener, the hooks do nothing.
		if (listener != null) {
			listener.onStepShown(step);
		}
	}

	@Override
	protected void onFinished() {
		if (listener != null) {
			listener.onFinished();
		}
	}

	public interface TutorialListener {

		void onFinished();

		void onStepShown(int step);
	}
}
