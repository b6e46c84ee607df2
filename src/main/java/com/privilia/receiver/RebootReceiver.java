/*
 * Starts AppLockerService on any broadcast it gets, as long as the locker is active. setReboot
 * makes AlarmManager send it such a broadcast about every fifteen minutes, which restarts a killed
 * service.
 */
package com.privilia.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privilia.Preferences;
import com.privilia.service.AppLockerService;

/**
 * Starts the locker service at boot and on its own repeating alarm, while the locker is active.
 */
public class RebootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Preferences.prefs().isActive()) {
			context.startService(new Intent(context, AppLockerService.class));
		}
	}

	public static void setReboot(Context context) {
		// Request code 0 and an equal intent give the same PendingIntent on each call, so
		// AlarmManager replaces the earlier alarm instead of adding a second one.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0,
				new Intent(context, RebootReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
				AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, pending);
	}
}
