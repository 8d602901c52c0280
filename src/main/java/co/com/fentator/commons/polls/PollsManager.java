/*
 * Decides when in-app polls from a JSON model are shown and records the user's answers in
 * preferences. The public check and show methods first call validateAndInitModel, which loads the
 * model once into shared static state together with a PollsSettings store. The methods that need
 * the model return false or do nothing while it has failed to load. A poll is eligible unless it
 * was declined for good or answered. Its lapse in days since it was last asked must also have run
 * out, and the package name must match its optional regex. showPollDialog builds a
 * FileChooserDialog from the poll's texts in the device language and routes each button or list
 * choice through processChosenOption, which updates settings or opens a browser, store page or
 * email dialog.
 */
package co.com.fentator.commons.polls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import co.com.fentator.commons.json.JsonModelManager;
import co.com.fentator.commons.utils.SettingsManager;
import co.com.fentator.commons.utils.AppStorage;
import co.com.fentator.commons.utils.GuiUtils;
import co.com.fentator.commons.utils.LogUtils;
import co.com.fentator.commons.utils.dialogs.FileChooserDialog;
import co.com.fentator.commons.utils.dialogs.FileChooserListener;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PollsManager
{
	private static final String TAG = "PollsManager";

	/**
	 * Null until a load succeeds; callers test it to know whether the model can be used.
	 */
	private static JsonModelManager jsonModelManager;

	/**
	 * The poll dialog on screen, if any; showing a new one dismisses this one first.
	 */
	private static Dialog currentPollDialog;

	private static PollsSettings settings;

	/**
	 * True once the poll was declined with dont-ask-again or answered from its list. It reads only
	 * settings, which exist even when the model failed to load.
	 */
	public static boolean doNotShowAnymore(final Context context, final String pollId)
	{

		validateAndInitModel(context);
		return settings.isDontAsk(pollId) || settings.isPollSelected(pollId);
	}

	public static boolean shouldShowAnyPoll(final Context context)
	{
		validateAndInitModel(context);
		if (jsonModelManager == null)
		{
			return false;
		}
		for (final Poll poll : getModel().getPolls())
		{
			if (shouldShowPoll(context, poll.getId()))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean shouldShowPoll(final Context context, final String pollId)
	{
		validateAndInitModel(context);
		if (jsonModelManager == null)
		{
			return false;
		}

		if (doNotShowAnymore(context, pollId))
		{
			return false;
		}

		final Poll poll = getModel().getPoll(pollId);

		// A poll never asked falls back to getFirstInstallTime, so its first lapse counts from
		// there. Example: a lapse of 7 and a last ask 3 days ago give 3 days < 7 days, so the poll
		// is not due.
		final long lastAsked = settings.getLastAsked(pollId);
		final long millis = TimeUnit.DAYS.toMillis(poll.getLapseInt());
		if (System.currentTimeMillis() - lastAsked < millis)
		{
			return false;
		}

		// A null regex allows any app; otherwise String.matches requires the whole package name to
		// match.
		final String appsRegex = poll.getAppsRegex();

		if (appsRegex != null)
		{
			if (!context.getPackageName().matches(appsRegex))
			{
				return false;
			}
		}
		return true;
	}

	public static void validateAndShowPoll(final Activity context, final String pollId)
	{
		validateAndInitModel(context);

		if (!shouldShowPoll(context, pollId))
		{
			return;
		}

		showPollDialog(context, pollId);
	}

	public static void validateAndShowPolls(final Activity context)
	{
		validateAndInitModel(context);
		if (jsonModelManager == null)
		{
			return;
		}

		// Takes the newest last-asked time over all polls, so two hours must pass after any poll
		// was last asked. Example: last asked at 10:00 and now 11:30 gives 1.5 h < 2 h, so nothing
		// is shown. Only ask-later and dont-ask-again write that time.
		final long lastPollShownDate = getLastPollShownDate();
		final long millis = TimeUnit.HOURS.toMillis(2);
		if (System.currentTimeMillis() - lastPollShownDate < millis)
		{
			return;
		}

		// At most one poll is shown per call: the first eligible one in model order.
		for (final Poll poll : getModel().getPolls())
		{
			if (shouldShowPoll(context, poll.getId()))
			{
				showPollDialog(context, poll.getId());
				break;
			}
		}

		return;
	}

	private static long getLastPollShownDate()
	{
		long res = 0;
		for (final Poll poll : getModel().getPolls())
		{
			final long pollTime = settings.getLastAsked(poll.getId());
			if (pollTime > res)
			{
				res = pollTime;
			}
		}
		return res;
	}

	public static void showPollDialog(final Activity context, final String pollId)
	{
		validateAndInitModel(context);
		if (jsonModelManager == null)
		{
			return;
		}

		// The empty catch also covers the first call, when currentPollDialog is still null and
		// dismiss throws.
		try
		{
			currentPollDialog.dismiss();
		}
		catch (final Exception e)
		{
		}

		final FileChooserDialog builder = new FileChooserDialog(context);

		// Language code of the default locale, such as "es", used to pick every text below.
		final String language = Locale.getDefault().getLanguage().toLowerCase();

		final Poll pollInfo = getModel().getPoll(pollId);
		final Translatable title = pollInfo.getTitle();
		final Translatable description = pollInfo.getDescription();
		final List<String> optionsTitles = pollInfo.getOptionsTitles(language);
		final PollOption ok = pollInfo.getOkOption();
		final PollOption no = pollInfo.getNoOption();
		final PollOption neutral = pollInfo.getNeutralOption();

		builder.setTitle(title.getText(language));
		if (description != null)
		{
			builder.setMessage(description.getText(language));
		}
		if (optionsTitles.size() > 0)
		{
			builder.setItems(optionsTitles);
		}
		// Each button text is set only when that option exists in the poll.
		if (ok != null)
		{
			builder.setOkText(ok.getText(language));
		}
		if (no != null)
		{
			builder.setNoText(no.getText(language));
		}
		if (neutral != null)
		{
			builder.setNeutralText(neutral.getText(language));
		}

		currentPollDialog = builder.create(new FileChooserListener()
		{
			@Override
			public void onOK(final List<String> selected)
			{
				processChosenOption(context, pollId, ok);
			}

			@Override
			public void onNeutral(final List<String> selected)
			{
				processChosenOption(context, pollId, neutral);
			}

			@Override
			public void onNO(final List<String> selected)
			{
				processChosenOption(context, pollId, no);
			}

			@Override
			public void onChoiceSelected(final int which, final List<String> selected)
			{
				// which indexes getOptions(), so the titles from getOptionsTitles must come in the
				// same order.
				final PollOption option = pollInfo.getOptions().get(which);
				processChosenOption(context, pollId, option);

				// This runs after processChosenOption, so a list choice always ends up marked as
				// selected, even when its action is "ask-later".
				settings.setPollSelected(pollId, true);

				try
				{
					currentPollDialog.dismiss();
				}
				catch (final Exception e)
				{
				}
			}

		});
		currentPollDialog.show();
	}

	/**
	 * Dispatches on the option's action string; an unknown action does nothing. Only ask-later and
	 * dont-ask-again write settings, and both stamp the current time as last asked.
	 */
	private static void processChosenOption(final Activity context, final String pollId, final PollOption option)
	{
		if (option.getAction().equals("ask-later"))
		{
			// Clears both flags, so the poll becomes due again once its lapse has passed.
			settings.setDontAsk(pollId, false);
			settings.setPollSelected(pollId, false);
			settings.setLastAsked(pollId, System.currentTimeMillis());

		}
		else if (option.getAction().equals("dont-ask-again"))
		{
			settings.setLastAsked(pollId, System.currentTimeMillis());
			// Sets the permanent flag that doNotShowAnymore checks.
			settings.setDontAsk(pollId, true);

		}
		else if (option.getAction().equals("open-url"))
		{
			openBrowser(context, option);

		}
		else if (option.getAction().equals("playstore"))
		{
			openInPlaystore(context, option);

		}
		else if (option.getAction().equals("email"))
		{
			showEmailDialog(context, option);
		}
	}

	private static void openBrowser(final Context context, final PollOption option)
	{
		final Map<String, Translatable> params = option.getActionParameters();

		final String lang = Locale.getDefault().getLanguage().toLowerCase();

		// The address parameter must be present; its text is picked per language like the poll
		// texts.
		final String url = params.get("address").getText(lang);

		GuiUtils.openUrl(context, url);
	}

	private static void openInPlaystore(final Context context, final PollOption option)
	{
		final Map<String, Translatable> params = option.getActionParameters();

		final String lang = Locale.getDefault().getLanguage().toLowerCase();

		Translatable translatable = params.get("playstore.package");
		// Without a playstore.package parameter, the store page of this app's own package opens.
		String packageName = translatable != null ? translatable.getText(lang) : context.getPackageName();

		GuiUtils.openMarketPage(context, packageName);
	}

	/**
	 * Kept so that opening a new email dialog dismisses the previous one first.
	 */
	private static AlertDialog emailDialog;

	private static void showEmailDialog(final Activity context, final PollOption option)
	{
		final String lang = Locale.getDefault().getLanguage().toLowerCase();
		final Map<String, Translatable> params = option.getActionParameters();

		final FileChooserDialog builder = new FileChooserDialog(context);
		// All four mail.dialog texts and the three mail.send parameters must be present in the
		// option's parameters.
		builder.setTitle(params.get("mail.dialog.title").getText(lang));
		builder.setMessage(params.get("mail.dialog.message").getText(lang));
		builder.setOkText(params.get("mail.dialog.ok").getText(lang));
		builder.setNoText(params.get("mail.dialog.no").getText(lang));
		try
		{
			emailDialog.dismiss();
		}
		catch (final Exception e)
		{
		}
		emailDialog = builder.create(new FileChooserListener()
		{
			@Override
			public void onNeutral(final List<String> selected)
			{
			}

			@Override
			public void onNO(final List<String> selected)
			{
			}

			@Override
			public void onOK(final List<String> selected)
			{
				// mail.send.title is a format pattern: its first %s gets the chosen option's text
				// and its second the app name. For example, "Poll: %s from %s" with option "Yes"
				// and app "Cam" gives "Poll: Yes from Cam".
				GuiUtils.sendEmail(context, //
						params.get("mail.send.to").getText(lang), //
						String.format(params.get("mail.send.title").getText(lang), option.getText(lang), AppStorage.getAppName(context)), //
						params.get("mail.send.message").getText(lang));
			}

			@Override
			public void onChoiceSelected(final int which, final List<String> selected)
			{
			}
		});
		emailDialog.show();
	}

	/**
	 * Synchronized so only one caller builds the model. When loading throws, the error is only
	 * logged and the manager stays null, so the next call tries again; until then no poll shows.
	 */
	private synchronized static void validateAndInitModel(final Context context)
	{
		if (jsonModelManager != null)
		{
			return;
		}

		// settings is built before loading, so it exists even if loading throws; while the manager
		// stays null, each call replaces it.
		settings = new PollsSettings(context);
		try
		{
			jsonModelManager = new JsonModelManager(context, "polls", "polls-2.json");
		}
		catch (final Exception e)
		{
			LogUtils.logErrorWithThrowable(TAG, "ERROR", e);
		}
	}

	public static PollsModel getModel()
	{
		// Does not load the model itself; call it only after the manager was found non-null, or
		// the dereference throws.
		return (PollsModel) jsonModelManager.getData();
	}

	/**
	 * Per-poll preferences keyed by poll id plus a suffix: for poll "p1" the keys are
	 * "p1.dont.ask", "p1.rated" and "p1.last.asked".
	 */
	private static class PollsSettings extends SettingsManager
	{
		protected PollsSettings(final Context context)
		{
			super(context);
		}

		public boolean isDontAsk(final String pollId)
		{
			return prefs.getBoolean(pollId + ".dont.ask", false);
		}

		public void setDontAsk(final String pollId, final boolean value)
		{
			setCfgBool(pollId + ".dont.ask", value);
		}

		public boolean isPollSelected(final String pollId)
		{
			return prefs.getBoolean(pollId + ".rated", false);
		}

		public void setPollSelected(final String pollId, final boolean value)
		{
			setCfgBool(pollId + ".rated", value);
		}

		public long getLastAsked(final String pollId)
		{
			final long firstInstallTime = getFirstInstallTime();
			return prefs.getLong(pollId + ".last.asked", firstInstallTime);
		}

		public void setLastAsked(final String pollId, final long lastAppRatingTime)
		{
			setCfgLong(pollId + ".last.asked", lastAppRatingTime);
		}

	}
}
