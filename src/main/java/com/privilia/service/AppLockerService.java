/*
 * onStartCommand posts a check on a Handler made with the service; the check reruns itself every
 * 500 ms until onDestroy. Each check reads the top task and maps the settings app, the store, the
 * package installer and its uninstaller screen to grant slots 1 to 4, and every other app to slot
 * 0. It acts only when the front package differs from the last pass. It then clears the grant of
 * the app just left, unless delay lock keeps it open, and starts the lock screen for a locked app
 * whose slot doesn't hold it. frontPackage and frontSetting carry the previous front app between
 * passes.
 */
package com.privilia.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.privilia.Preferences;
import com.privilia.activities.PassUINew;
import com.privilia.activities.SetCodeActivity;
import com.privilia.model.MyPrefs;

import java.util.Calendar;
import java.util.List;

/**
 * Watches the front app about every 500 ms and puts the lock screen over a locked one, unless the
 * code was given for it and, with delay lock on, its relock time is still ahead.
 */
public class AppLockerService extends Service {

	private static final String UNINSTALLER = "com.android.packageinstaller.UninstallerActivity";
	private final Handler handler = new Handler();
	private String frontPackage = "";
	private int frontSetting;

	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			checkFrontApp();
			handler.postDelayed(this, 500);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first keeps repeated start commands from running two polling loops at once.
		handler.removeCallbacks(check);
		handler.post(check);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void checkFrontApp() {
		@SuppressWarnings("deprecation")
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
				.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return;
		}
		ComponentName top = tasks.get(0).topActivity;
		String packname = top.getPackageName();
		int setting = 0;
		// The uninstaller screen is keyed by its class name, so it gets a grant slot apart from
		// the rest of the installer package.
		if (top.getClassName().equals(UNINSTALLER)) {
			packname = UNINSTALLER;
			setting = 4;
		} else if (packname.equals("com.android.packageinstaller")) {
			setting = 3;
		} else if (packname.equals("com.android.vending")) {
			setting = 2;
		} else if (packname.equals("com.android.settings")) {
			setting = 1;
		}
		// Staying on one app does nothing, so the lock screen is started at most once per switch.
		if (packname.equals(frontPackage)) {
			return;
		}
		MyPrefs prefs = Preferences.prefs();
		// Leaving an app that holds its slot's grant clears that grant, so coming back asks for
		// the code again unless delay lock keeps the app open.
		if (getGrant(frontSetting).equals(frontPackage) && !delayKeepsOpen(frontPackage)) {
			setGrant(frontSetting, "");
		}
		frontPackage = packname;
		frontSetting = setting;
		// Example: a locked app that holds its own slot's grant passes while delay lock is off;
		// with delay lock on, it passes only while delayKeepsOpen holds.
		if (isLocked(prefs, packname)
				&& !(getGrant(setting).equals(packname) && (!prefs.isDelayLock() || delayKeepsOpen(packname)))) {
			String code = prefs.getDefaultLockcode();
			Intent lock;
			// A code of 4 to 8 characters counts as set and is asked for; anything else, such as
			// an empty code, leads to the screen that makes one.
			if (code.length() > 3 && code.length() < 9) {
				lock = new Intent(this, PassUINew.class).putExtra("onChange", PassUINew.UNLOCK_CODE);
			} else {
				lock = new Intent(this, SetCodeActivity.class);
			}
			lock.putExtra("packname", packname).putExtra("setting", setting);
			lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(lock);
		}
	}

	/**
	 * With delay lock on, a granted app stays open after leaving it until its relock time, or always
	 * for the delay -1.
	 */
	private static boolean delayKeepsOpen(String packname) {
		MyPrefs prefs = Preferences.prefs();
		return prefs.isDelayLock() && (prefs.getDelayTime() == -1
				|| prefs.getRelockTimeApp(packname) > System.currentTimeMillis());
	}

	private static boolean isLocked(MyPrefs prefs, String packname) {
		// The leading ';' anchors the match: com.a matches ;com.b;com.a; but not com.ab; or
		// xcom.a;.
		if ((";" + prefs.getLockedApp()).contains(";" + packname + ";")) {
			return true;
		}
		if (!(";" + prefs.getTimeLockApp()).contains(";" + packname + ";")) {
			return false;
		}
		String window = null;
		for (String entry : prefs.getAddTimeLockApp().split("#")) {
			if (entry.startsWith(packname + ";")) {
				window = entry.substring(packname.length() + 1);
			}
		}
		if (window == null) {
			return false;
		}
		String[] times = window.split("///");
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Both ends are inclusive: 9:05///17:30 spans minutes 545 to 1050, so 17:30 still locks
		// and 17:31 doesn't.
		return minutes(times[0]) <= minute && minute <= minutes(times[1]);
	}

	private static int minutes(String time) {
		String[] parts = time.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	private static String getGrant(int setting) {
		MyPrefs prefs = Preferences.prefs();
		switch (setting) {
		case 1:
			return prefs.getSettingApp();
		case 2:
			return prefs.getStoreApp();
		case 3:
			return prefs.getInstallApp();
		case 4:
			return prefs.getUninstallApp();
		default:
			return prefs.getGrantApp();
		}
	}

	private static void setGrant(int setting, String packname) {
		MyPrefs prefs = Preferences.prefs();
		switch (setting) {
		case 1:
			prefs.setSettingApp(packname);
			break;
		case 2:
			prefs.setStoreApp(packname);
			break;
		case 3:
			prefs.setInstallApp(packname);
			break;
		case 4:
			prefs.setUninstallApp(packname);
			break;
		default:
			prefs.setGrantApp(packname);
		}
	}
}
