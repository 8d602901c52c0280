package co.com.fentator.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Base for settings classes, backed by the app's default SharedPreferences.
 */
public class SettingsManager {

	private static final String TAG = "SettingsManager";

	protected SharedPreferences prefs;
	protected Context context;

	protected SettingsManager(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		LogUtils.logDebug(TAG, "SettingsManager created");
	}

	/**
	 * Each setter uses apply(), so the value is visible in prefs at once but written to disk in
	 * the background.
	 */
	protected void setCfgStringSet(String cfgName, Set<String> data) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(cfgName, data);
		editor.apply();
	}

	protected void setCfgString(String cfgName, String data) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(cfgName, data);
		editor.apply();
	}

	protected void setCfgBool(String cfgName, boolean data) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(cfgName, data);
		editor.apply();
	}

	protected void setCfgInt(String cfgName, int data) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(cfgName, data);
		editor.apply();
	}

	protected void setCfgLong(String cfgName, long data) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(cfgName, data);
		editor.apply();
	}

	protected void setCfgFloat(String cfgName, float data) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(cfgName, data);
		editor.apply();
	}

	/**
	 * null when the package cannot be found. The getters below then return null or 0.
	 */
	protected PackageInfo getPackageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public String getVersionName() {
		PackageInfo packageInfo = getPackageInfo();
		return packageInfo == null ? null : packageInfo.versionName;
	}

	public int getVersionCode() {
		PackageInfo packageInfo = getPackageInfo();
		return packageInfo == null ? 0 : packageInfo.versionCode;
	}

	public long getFirstInstallTime() {
		PackageInfo packageInfo = getPackageInfo();
		return packageInfo == null ? 0 : packageInfo.firstInstallTime;
	}

	public long getLastUpdateTime() {
		PackageInfo packageInfo = getPackageInfo();
		return packageInfo == null ? 0 : packageInfo.lastUpdateTime;
	}

	public boolean isFirstInstall() {
		// True until the app is first updated, since both times are equal before that. Also true
		// when package info is missing, as 0 equals 0.
		return getFirstInstallTime() == getLastUpdateTime();
	}
}
