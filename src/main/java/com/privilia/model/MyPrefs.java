/*
 * Thin wrapper over the app's default SharedPreferences, the same file SharedPrefs uses. Each
 * getter reads one key, string values default to empty, and each setter commits at once. App lists
 * are kept as package names each followed by ';', and the locker service matches them as
 * substrings. The five grant keys each hold a single package name, which the service sets back to
 * empty when that app is left.
 */
package com.privilia.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The locker's settings: lock codes, locked and time-locked apps, the grants given on unlock and the
 * delay lock. Lists are "package;" tokens.
 */
public class MyPrefs {

	private final SharedPreferences prefs;

	public MyPrefs(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Missing keys read as empty, never null, so callers can append to the value or call contains
	 * on it directly.
	 */
	private String get(String key) {
		return prefs.getString(key, "");
	}

	private void put(String key, String value) {
		// commit writes synchronously, so the value is stored before the setter returns.
		prefs.edit().putString(key, value).commit();
	}

	public boolean isPay() {
		return prefs.getBoolean("pay", false);
	}

	public void Paid() {
		prefs.edit().putBoolean("pay", true).commit();
	}

	public boolean isActive() {
		// Defaults to true: the locker counts as active until something turns it off.
		return prefs.getBoolean("active", true);
	}

	public void setActive(boolean active) {
		prefs.edit().putBoolean("active", active).commit();
	}

	public String getDefaultLockcode() {
		return get("lock_code");
	}

	public void setDefaultLockcode(String code) {
		put("lock_code", code);
	}

	/** Further accepted pattern codes, "code;" tokens. */
	public String getExLockcode() {
		return get("ex_lock_code");
	}

	public String getEmail() {
		return get("email");
	}

	public void setEmail(String email) {
		put("email", email);
	}

	public String getLockedApp() {
		return get("locked_app");
	}

	public void setLockedApp(String apps) {
		put("locked_app", apps);
	}

	public String getTimeLockApp() {
		return get("time_lock_app");
	}

	public void setTimeLockApp(String apps) {
		put("time_lock_app", apps);
	}

	/** Entries "package;H:mm///H:mm#", the last one of a package counting. */
	public String getAddTimeLockApp() {
		return get("add_time_lock_app");
	}

	/**
	 * Replaces the whole value. With value com.b and times 9, 5, 17, 30, the key holds
	 * com.b;9:05///17:30#. To keep earlier entries, value must start with them and end with the
	 * package name.
	 */
	public void setAddTimeLockApp(String value, int startHour, int startMinute, int endHour,
			int endMinute) {
		put("add_time_lock_app", value + ";" + startHour + ":" + String.format("%02d", startMinute)
				+ "///" + endHour + ":" + String.format("%02d", endMinute) + "#");
	}

	public void setAppOpen(String packname, boolean open) {
		// Uses one boolean key per package, named app_open_ plus the package name.
		prefs.edit().putBoolean("app_open_" + packname, open).commit();
	}

	public String getGrantApp() {
		return get("grant_app");
	}

	public void setGrantApp(String packname) {
		put("grant_app", packname);
	}

	public String getSettingApp() {
		return get("setting_app");
	}

	public void setSettingApp(String packname) {
		put("setting_app", packname);
	}

	public String getStoreApp() {
		return get("store_app");
	}

	public void setStoreApp(String packname) {
		put("store_app", packname);
	}

	public String getInstallApp() {
		return get("install_app");
	}

	public void setInstallApp(String packname) {
		put("install_app", packname);
	}

	public String getUninstallApp() {
		return get("uninstall_app");
	}

	public void setUninstallApp(String packname) {
		put("uninstall_app", packname);
	}

	/** Milliseconds an unlocked app stays open; -1 keeps it open. */
	public int getDelayTime() {
		return prefs.getInt("delay_time", 0);
	}

	public void setDelayTime(int millis) {
		prefs.edit().putInt("delay_time", millis).commit();
	}

	/**
	 * Stored apart from delay_time; nothing here keeps the two in step.
	 */
	public int getDelayTimePosition() {
		return prefs.getInt("delay_time_position", 0);
	}

	public void setDelayTimePosition(int position) {
		prefs.edit().putInt("delay_time_position", position).commit();
	}

	public boolean isDelayLock() {
		return prefs.getBoolean("delay_lock", false);
	}

	public void setDelayLock(boolean delayLock) {
		prefs.edit().putBoolean("delay_lock", delayLock).commit();
	}

	public long getRelockTimeApp(String packname) {
		// Epoch milliseconds; 0 when unset, which is always in the past for the service's check
		// against the current time.
		return prefs.getLong("relock_time_" + packname, 0);
	}

	public void setRelockTimeApp(String packname, long time) {
		prefs.edit().putLong("relock_time_" + packname, time).commit();
	}
}
