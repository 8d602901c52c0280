package co.com.fentator.commons.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class AppStorage {

	/**
	 * Joins name under the app directory, e.g. "x.txt" gives "<app dir>/x.txt".
	 */
	public static String getAppFilePath(String name) {
		return new File(getAppDirectory() + File.separator + name).getAbsolutePath();
	}

	public static String getAppDirectory() {
		// Falls back to the public Downloads directory, then Music, when the external storage root
		// is null.
		File externalPath = Environment.getExternalStorageDirectory();
		if(externalPath == null) {
			externalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if(externalPath == null) {
				externalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
			}
		}
		return new File(externalPath + File.separator + "fentator").getAbsolutePath();
	}

	public static String getAppName(Context context) {
		ApplicationInfo appinfo = context.getApplicationInfo();
		// labelRes 0 means the label is a plain string, not a resource.
		return appinfo.labelRes == 0 ? appinfo.nonLocalizedLabel.toString() : context.getString(appinfo.labelRes);
	}

	public static long getFreeBytes(String externalPath) {
		StatFs stats = new StatFs(externalPath);
		// Casts to long before multiplying so large volumes stay in range, e.g. 1,000,000 blocks
		// of 4096 bytes is 4,096,000,000, above the int limit.
		return ((long) stats.getFreeBlocks()) * stats.getBlockSize();
	}
}
