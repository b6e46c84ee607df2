/*
 * Runs the locker service against a faked task list and checks when it starts the lock screen.
 * Before each test, the PIN 2468 and one locked package are saved, and the service is created and
 * started. front() makes a package the top task and lets 600 ms of main-looper time pass, so the
 * service can see it. Tests read the lock intents the app starts, unlock with the right PIN or
 * pattern, and check the grant, relock and uninstall entries in the preferences.
 */
package com.privilia.service;

import static com.privilia.Screens.app;
import static com.privilia.Screens.draw;
import static com.privilia.Screens.front;
import static com.privilia.Screens.idle;
import static com.privilia.Screens.next;
import static com.privilia.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.lanvinor.R;
import com.privilia.Preferences;
import com.privilia.activities.PassUINew;
import com.privilia.activities.PwdUIPattern;
import com.privilia.activities.SetCodeActivity;
import com.privilia.model.MyPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Jobs 5 and 16: the locker service's rules, and its restart. */
@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {

	private static final String BANK = "com.example.bank";
	private final MyPrefs prefs = Preferences.prefs();

	@Before
	public void startLocker() {
		prefs.setDefaultLockcode("2468");
		prefs.setLockedApp(BANK + ";");
		// startCommand delivers flags 0 and start id 1 to the created service.
		Robolectric.buildService(AppLockerService.class).create().startCommand(0, 1);
	}

	private static void bankInFront() {
		front(BANK, BANK + ".Main");
	}

	private static void home() {
		front("com.android.launcher", "com.android.launcher.Home");
	}

	private static void unlock(PassUINew lock, int... keys) {
		for (int key : keys) {
			lock.findViewById(key).performClick();
		}
	}

	/**
	 * The keys for 2468, the PIN saved before each test.
	 */
	private static final int[] RIGHT_PIN = { R.id.frg_pin_iv_numpad2, R.id.frg_pin_iv_numpad4,
			R.id.frg_pin_iv_numpad6, R.id.frg_pin_iv_numpad8 };

	@Test
	public void grantedAppPassesUntilLeft() {
		bankInFront();
		PassUINew lock = next(PassUINew.class);
		// The lock screen must start in unlock mode, with setting 0 for an ordinary locked app.
		assertEquals(PassUINew.UNLOCK_CODE, lock.getIntent().getIntExtra("onChange", -1));
		assertEquals(0, lock.getIntent().getIntExtra("setting", -1));
		// The app's own lock screen is made the top task while the PIN is typed.
		front(app().getPackageName(), PassUINew.class.getName());
		unlock(lock, RIGHT_PIN);
		// The right PIN must grant the bank, so it can return to the front without a lock. Only
		// when another package, such as the launcher, takes the front is the grant cleared.
		assertEquals(BANK, prefs.getGrantApp());
		bankInFront();
		assertNull(shadowOf(app()).getNextStartedActivity());
		home();
		assertEquals("", prefs.getGrantApp());
		bankInFront();
		next(PassUINew.class);
	}

	@Test
	public void delayLockKeepsAppOpenUntilRelockTime() {
		// With a 5000 ms delay, leaving and coming straight back must pass. Setting the relock
		// time 1 ms in the past makes the next return lock again.
		prefs.setDelayLock(true);
		prefs.setDelayTime(5000);
		bankInFront();
		unlock(next(PassUINew.class), RIGHT_PIN);
		home();
		bankInFront();
		assertNull(shadowOf(app()).getNextStartedActivity());
		home();
		prefs.setRelockTimeApp(BANK, System.currentTimeMillis() - 1);
		bankInFront();
		next(PassUINew.class);
	}

	@Test
	public void timeLockedAppIsLockedOnlyInsideItsWindow() {
		// Only time locks apply here, and the bank is locked from 0:00 to 23:59.
		prefs.setLockedApp("");
		prefs.setTimeLockApp(BANK + ";com.example.news;");
		prefs.setAddTimeLockApp(BANK, 0, 0, 23, 59);
		// The news window always falls in the other half of the day: at 10:00 it is 13:00 to
		// 14:00, and at 15:00 it is 1:00 to 2:00, so news must pass now.
		boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
		prefs.setAddTimeLockApp(prefs.getAddTimeLockApp() + "com.example.news", morning ? 13 : 1, 0,
				morning ? 14 : 2, 0);
		front("com.example.news", "com.example.news.Main");
		assertNull(shadowOf(app()).getNextStartedActivity());
		bankInFront();
		next(PassUINew.class);
	}

	@Test
	public void uninstallerIsLockedAsSettingFour() {
		String uninstaller = "com.android.packageinstaller.UninstallerActivity";
		prefs.setLockedApp(uninstaller + ";");
		// The locked uninstaller is matched by the top activity's class name. The lock screen must
		// get it as packname with setting 4, and unlocking must save it as the uninstall entry.
		front("com.android.packageinstaller", uninstaller);
		PassUINew lock = next(PassUINew.class);
		assertEquals(uninstaller, lock.getIntent().getStringExtra("packname"));
		assertEquals(4, lock.getIntent().getIntExtra("setting", -1));
		unlock(lock, RIGHT_PIN);
		assertEquals(uninstaller, prefs.getUninstallApp());
	}

	@Test
	public void patternCodeUnlocksThroughPatternScreen() {
		// The create screen's result carries the stored pattern code, which becomes the lock code,
		// so the service must ask for a pattern.
		PwdUIPattern create = open(PwdUIPattern.class,
				new Intent(PwdUIPattern.ACTION_CREATE_PATTERN, null, app(), PwdUIPattern.class));
		draw(create, 6, 3, 0, 1);
		draw(create, 6, 3, 0, 1);
		prefs.setDefaultLockcode(new String(shadowOf(create).getResultIntent()
				.getCharArrayExtra(PwdUIPattern.EXTRA_PATTERN)));
		bankInFront();
		// For a pattern code the lock passes through the start screen, then the PIN screen, which
		// starts the pattern screen for a result. Handing that result back to the PIN screen must
		// grant the bank.
		next(SetCodeActivity.class);
		PassUINew lock = next(PassUINew.class);
		PwdUIPattern compare = next(PwdUIPattern.class);
		draw(compare, 6, 3, 0, 1);
		shadowOf(lock).receiveResult(shadowOf(lock).getNextStartedActivityForResult().intent,
				shadowOf(compare).getResultCode(), shadowOf(compare).getResultIntent());
		assertEquals(BANK, prefs.getGrantApp());
	}

	@Test
	public void bootAndAlarmStartTheLocker() {
		// Opening the start screen must schedule a repeating alarm every fifteen minutes.
		open(SetCodeActivity.class, new Intent());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarms.getNextScheduledAlarm().interval);
		shadowOf(app()).clearStartedServices();
		// Boot completion must start the service while the active flag is set; after
		// setActive(false), boot must start nothing.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		assertEquals(AppLockerService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
		prefs.setActive(false);
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		assertNull(shadowOf(app()).getNextStartedService());
	}
}
