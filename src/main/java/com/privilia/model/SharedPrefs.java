/*
 * Reads and writes screen settings in the same default SharedPreferences file as MyPrefs, so its
 * key names must stay distinct from those. String getters default to empty, and setters commit
 * synchronously.
 */
package com.privilia.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Screen-side settings: the theme name, the first-run marker and the uninstall flags.
 */
public class SharedPrefs {

	private final SharedPreferences prefs;

	public SharedPrefs(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getThemeName() {
		return prefs.getString("theme_name", "");
	}

	public void setThemeName(String themeName) {
		prefs.edit().putString("theme_name", themeName).commit();
	}

	public String getCHECKPOWER() {
		return prefs.getString("check_power", "");
	}

	public void setCHECKPOWER(String value) {
		prefs.edit().putString("check_power", value).commit();
	}

	/**
	 * Only written here; no getter reads this key.
	 */
	public void setCatchFirstTime(boolean value) {
		prefs.edit().putBoolean("catch_first_time", value).commit();
	}

	public void setCancelUninstallation(boolean value) {
		prefs.edit().putBoolean("cancel_uninstallation", value).commit();
	}

	/**
	 * Only read here; it stays empty until something else stores the key.
	 */
	public String getGCMKey() {
		return prefs.getString("gcm_key", "");
	}
}
