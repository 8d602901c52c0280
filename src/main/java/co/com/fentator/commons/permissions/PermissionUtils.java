/*
 * Maps the app's small integer permission codes to Android manifest permissions, then checks or
 * requests them. hasPermission and hasPermissions only read whether each permission is granted.
 * checkPermissions also collects the missing ones and, when asked, requests them all through one
 * system dialog under REQUEST_CODE.
 */
package co.com.fentator.commons.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests the app's permissions by their codes.
 */
public class PermissionUtils {

	/**
	 * The code under which the result reaches onRequestPermissionsResult, so the activity can
	 * match it there.
	 */
	private static final int REQUEST_CODE = 100;

	/**
	 * Only codes 0, 1, 2, 4 and 5 are mapped. Any other code, 3 included, throws
	 * IllegalArgumentException, and so does every method below that receives it.
	 */
	private static String getPermission(int code) {
		switch (code) {
			case 0:
				return Manifest.permission.CAMERA;
			case 1:
				return Manifest.permission.WRITE_EXTERNAL_STORAGE;
			case 2:
				return Manifest.permission.READ_EXTERNAL_STORAGE;
			case 4:
				return Manifest.permission.RECORD_AUDIO;
			case 5:
				return Manifest.permission.ACCESS_NOTIFICATION_POLICY;
			default:
				throw new IllegalArgumentException("Unknown permission code " + code);
		}
	}

	public static boolean hasPermission(Context context, int code) {
		return ContextCompat.checkSelfPermission(context, getPermission(code)) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasPermissions(Context context, int[] codes) {
		// Stops at the first code that is not granted. An empty array yields true.
		for (int code : codes) {
			if (!hasPermission(context, code)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when all are granted. Otherwise the missing ones are requested when request is true, and
	 * the result reaches the activity's onRequestPermissionsResult.
	 */
	public static boolean checkPermissions(Activity activity, int[] codes, boolean request) {
		// Gathering the missing permissions first lets one request cover all of them, instead of
		// one dialog per code.
		List<String> missing = new ArrayList<String>();
		for (int code : codes) {
			if (!hasPermission(activity, code)) {
				missing.add(getPermission(code));
			}
		}
		if (!missing.isEmpty() && request) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
		}
		// Reports the state before any request, so it stays false even while the request just
		// started is pending. An empty codes array yields true.
		return missing.isEmpty();
	}
}
