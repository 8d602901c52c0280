package co.com.fentator.commons.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import co.com.fentator.commons.R;

import java.io.File;
import java.io.FileInputStream;

public class GuiUtils {

	/**
	 * Sets the fullscreen
	 * @param mode True for full screen, false for normal screen
	 */
	@SuppressWarnings("deprecation")
	public static void setFullscreen(Activity activity, boolean mode) {

		// true hides the navigation bar and status bar through both the decor view and the window
		// flag. false resets visibility to 0 and clears the flag.
		Window window = activity.getWindow();
		if(mode) {
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.getDecorView().setSystemUiVisibility(0);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Opens the google play page of the application with the given packageId
	 * @param packageId The package id
	 */
	public static void openMarketPage(Context context, String packageId) {
		// Tries the Play Store app scheme first and falls back to the web page when no activity
		// handles market: links.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageId)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
		}
	}

	public static void sendEmail(Activity activity, String to, String subject, String body) {
		sendEmailIntent(activity, activity.getString(R.string.email_choose_tool), to, subject, body);
	}

	public static void sendLogsByEmail(Activity activity) {
		sendLogFile(activity, String.format(activity.getString(R.string.logs_email_dialog), AppStorage.getAppName(activity)));
	}

	/**
	 * Sends the whole log file as the email body. Failures reading the file or sending are logged,
	 * not thrown.
	 */
	public static void sendLogFile(Activity activity, String title) {
		String emailTo = activity.getString(R.string.rate_me_email_to);
		String subject = String.format(activity.getString(R.string.logs_email_subject), AppStorage.getAppName(activity));
		try {
			String body = new String(StreamUtils.readAllBytes(new FileInputStream(LogUtils.getFileName())));
			sendEmailIntent(activity, title, emailTo, subject, body);
		} catch (Exception e) {
			LogUtils.logErrorWithThrowable("GuiUtils", "Error sharing the error log file", e);
		}
	}

	private static void sendEmailIntent(Activity activity, String title, String to, String subject, String body) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		// With both recipient and subject set, shows a chooser for message/rfc822 with request
		// code 1. Otherwise the plain-text intent is started directly.
		if(to != null && subject != null) {
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.setType("message/rfc822");

			//Show the different apps to share
			try {
				activity.startActivityForResult(Intent.createChooser(emailIntent, title), 1);
			} catch(Exception e) {
				LogUtils.logErrorWithThrowable("GuiUtils", "Error sharing content.", e);
			}

		} else {
			emailIntent.setType("text/plain");
			activity.startActivity(emailIntent);
		}
	}

	public static boolean isIntentResolvable(Context context, Intent intent) {
		return intent.resolveActivityInfo(context.getPackageManager(), 0) != null;
	}

	public static Intent createFolderIntent(Context context, String folder) {
		File fFolder = new File(folder);
		// For a file, the folder containing it is opened instead.
		String path = fFolder.isFile() ? fFolder.getParent() : folder;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(path), "resource/folder");
		return intent;
	}

	public static void startServiceSafely(Context context, Class c) {
		try {
			context.startService(new Intent(context, c));
		} catch (Exception e) {
			// If startService throws, retries as a foreground service on API 26 and up. Below that
			// the failure is dropped. A service started this way has to call startForeground.
			if(VersionUtils.isAtLeastApi26()) {
				context.startForegroundService(new Intent(context, c));
			}
		}
	}

	public static void stopServiceByClass(Context context, Class c) {
		context.stopService(new Intent(context, c));
	}

	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void startActivityWithExtras(Context context, Class clazz, Bundle extras) {
		Intent intent = new Intent(context, clazz);
		if(extras != null) {
			intent.putExtras(extras);
		}

		// Start on a new task, clearing the activities already on it
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		intent.addFlags(flags);

		context.startActivity(intent);
	}

	public static int getResourceId(Context context, String name) {
		// Looks in drawables first, then mipmaps. 0 means neither has the name.
		int id = getDrawableId(context, name);
		if (id == 0) {
			id = getMipmapId(context, name);
		}
		return id;
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceIdOfType(context, name, "drawable");
	}

	public static int getMipmapId(Context context, String name) {
		return getResourceIdOfType(context, name, "mipmap");
	}

	private static int getResourceIdOfType(Context context, String name, String type) {
		String pkgName = context.getPackageName();
		return context.getResources().getIdentifier(name, type, pkgName);
	}
}
