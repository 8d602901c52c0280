package co.com.fentator.commons.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import de.mindpipe.android.logging.log4j.LogConfigurator;

/**
 * Logs go to Logcat until configureLogging succeeds, then to the log4j file.
 */
public class LogUtils {

	private static LogConfigurator logConfigurator = new LogConfigurator();
	private static boolean configured = false;
	private static Context context;

	/**
	 * Configures the log file
	 */
	public static void configureLogging(Context context) {
		// Checked again inside the lock so only one call configures. A failure leaves configured
		// false, so a later call retries. The stored context is replaced on each call until then.
		if (!configured) {
			LogUtils.context = context;
			synchronized (logConfigurator) {
				if (!configured) {
					try {
						String appName = AppStorage.getAppName(LogUtils.context);
						// The file is "<app file path for app name>/logs/log4j.txt".
						logConfigurator.setFileName(AppStorage.getAppFilePath(appName) + File.separator + "logs" + File.separator + "log4j.txt");
						logConfigurator.setFilePattern("%d{MMM dd, HH:mm:ss,SSS} %-1p [%c{1}]-%m%n");
						// Rolls at 100 KB (102,400 bytes) and keeps one backup.
						logConfigurator.setMaxFileSize(100 * 1024);
						logConfigurator.setImmediateFlush(true);
						logConfigurator.setMaxBackupSize(1);
						logConfigurator.setRootLevel(Level.INFO);
						logConfigurator.setLevel("org.apache", Level.ERROR);
						logConfigurator.configure();
						configured = true;
					} catch (Exception e) {
						Log.e("LogUtils", "Error configuring log file", e);
					}
				}
			}
		}
	}

	public static String getFileName() {
		return logConfigurator.getFileName();
	}

	public static void logInfo(String tag, Object... message) {
		String strMessage = joinMessages(message);
		if (!configured) {
			Log.i(tag, strMessage);
		} else {
			Logger.getLogger(tag).info(strMessage);
		}
	}

	public static void logDebug(String tag, Object... message) {
		String strMessage = joinMessages(message);
		if (!configured) {
			Log.d(tag, strMessage);
		} else {
			Logger.getLogger(tag).debug(strMessage);
		}
	}

	public static void logWarn(String tag, Object... message) {
		String strMessage = joinMessages(message);
		if (!configured) {
			Log.w(tag, strMessage);
		} else {
			Logger.getLogger(tag).warn(strMessage);
		}
	}

	public static void logError(String tag, Object... message) {
		String strMessage = joinMessages(message);
		if (!configured) {
			Log.e(tag, strMessage);
		} else {
			Logger.getLogger(tag).error(strMessage);
		}
	}

	public static void logErrorWithThrowable(String tag, String message, Throwable t) {
		if (!configured) {
			Log.e(tag, message, t);
		} else {
			Logger.getLogger(tag).error(message, t);
		}
	}
	
	private static String joinMessages(Object... message) {
		// A single argument uses its own toString(), and a null one gives "null". Zero or several
		// are concatenated, e.g. ("a", 1, null) gives "a1null". A null array gives "".
		if(message == null || message.length != 1) {
			StringBuilder builder = new StringBuilder();
			if(message != null) {
				for (Object s : message) {
					builder.append(s);
				}
			}
			return builder.toString();
		} else {
			return String.valueOf(message[0]);
		}
	}
}
