package co.com.fentator.commons.utils;

import android.app.Activity;

import co.com.fentator.commons.polls.PollsManager;

public class RateMeUtils {

	public static void showRateMePoll(final Activity activity) {
		// Shows the PollsManager poll with id "rateme".
		PollsManager.showPollDialog(activity, "rateme");
	}
}
