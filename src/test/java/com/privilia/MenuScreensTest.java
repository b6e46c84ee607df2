/*
 * Drives the main screen's side menu to check three settings screens: lock settings, theme
 * switching and the time-lock list. Each test gets a fresh main activity and opens a menu row
 * through menu(). It then clicks views and reads results back from Preferences, the fragment shown
 * and the intents the app started. Screens the app starts for a result are opened with next(), and
 * their answers are routed back through answer().
 */
package com.privilia;

import static com.privilia.Screens.app;
import static com.privilia.Screens.draw;
import static com.privilia.Screens.idle;
import static com.privilia.Screens.install;
import static com.privilia.Screens.next;
import static com.privilia.Screens.open;
import static com.privilia.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvinor.R;
import com.privilia.activities.MainActivityNew;
import com.privilia.activities.PassUINew;
import com.privilia.activities.PwdUIPattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6, 7 and 8: lock settings, themes and time lock, each reached from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/**
	 * JUnit builds a new instance for each test, so every test gets its own set-up main activity,
	 * started with the isService extra.
	 */
	private ActivityController<MainActivityNew> controller = Robolectric.buildActivity(
			MainActivityNew.class, new Intent().putExtra("isService", true)).setup();
	private MainActivityNew main = controller.get();

	/**
	 * Opens the side menu from the header icon and clicks the given row. It then lets the main
	 * looper run 500 ms, so the fragment change lands before the container's fragment is returned.
	 */
	private Fragment menu(int row) {
		main.findViewById(R.id.main_header_iv_menu).performClick();
		main.findViewById(row).performClick();
		idle(500);
		return main.getFragmentManager().findFragmentById(R.id.main_fragment_container);
	}

	/**
	 * The cast throws if the id does not name a CompoundButton.
	 */
	private boolean checked(int toggle) {
		return ((CompoundButton) main.findViewById(toggle)).isChecked();
	}

	/** Hands the answer of the screen the app opened back to it, and returns to the app. */
	private void answer(Activity asked) {
		// The intent the app started for a result identifies the request. Pairing it with the
		// asked screen's result code and data delivers the answer as if that screen had finished.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(asked).getResultCode(), shadowOf(asked).getResultIntent());
		// Pause then resume runs the main activity's resume path, so any work it does on resume
		// sees the new answer.
		controller.pause().resume();
	}

	@Test
	public void lockSettingsSetCodesDelayContactAndLanguage() {
		menu(R.id.menu_ll_LockSettingMenu);
		main.findViewById(R.id.frg_lockSetting_rl_pinLock).performClick();
		PassUINew pin = next(PassUINew.class);
		// Taps 1, 1, 2, 2; once the answer is handed back, the saved code must read 1122 and the
		// PIN toggle must be on.
		for (int key : new int[] { R.id.frg_pin_iv_numpad1, R.id.frg_pin_iv_numpad1,
				R.id.frg_pin_iv_numpad2, R.id.frg_pin_iv_numpad2 }) {
			pin.findViewById(key).performClick();
		}
		answer(pin);
		assertEquals("1122", Preferences.prefs().getDefaultLockcode());
		assertTrue(checked(R.id.pinlock_toggle));

		main.findViewById(R.id.frg_lockSetting_rl_pattenLock).performClick();
		PwdUIPattern pattern = next(PwdUIPattern.class);
		// A new pattern needs a confirming repeat, so it is drawn twice: cells 4, 5, 8, 7 are
		// centre, middle right, bottom right and bottom middle.
		draw(pattern, 4, 5, 8, 7);
		draw(pattern, 4, 5, 8, 7);
		answer(pattern);
		// A pattern is stored as a 40-character string rather than digits, and saving it turns the
		// PIN toggle off.
		assertEquals(40, Preferences.prefs().getDefaultLockcode().length());
		assertTrue(checked(R.id.patten_lock_toggle));
		assertFalse(checked(R.id.pinlock_toggle));

		main.findViewById(R.id.frg_lockSetting_rl_delayLock).performClick();
		Spinner delays = (Spinner) main.findViewById(R.id.delay_lock_spinner);
		assertEquals(View.VISIBLE, delays.getVisibility());
		// Position 5 must save -1 and position 3 must save 60000 ms. Each idle(0) lets the
		// selection listener run before the read.
		delays.setSelection(5);
		idle(0);
		assertEquals(-1, Preferences.prefs().getDelayTime());
		delays.setSelection(3);
		idle(0);
		assertEquals(60000, Preferences.prefs().getDelayTime());
		assertTrue(Preferences.prefs().isDelayLock());

		main.findViewById(R.id.frg_lockSetting_rl_contactus).performClick();
		// The contact row must start a VIEW intent, read from the application's started-activity
		// queue.
		assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());

		main.findViewById(R.id.frg_lockSetting_rl_changeLanguage).performClick();
		ListView languages = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Picking position 1 restarts the main screen, which must reopen on lock settings with the
		// menu label in Portuguese.
		languages.performItemClick(null, 1, 1);
		MainActivityNew again = next(MainActivityNew.class);
		assertTrue(again.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof LockSettingFragment);
		assertEquals("Configurações", ((TextView) ((ViewGroup) again
				.findViewById(R.id.menu_ll_LockSettingMenu)).getChildAt(0)).getText().toString());
	}

	/**
	 * Assumes the view's background is a plain ColorDrawable; any other drawable makes the cast
	 * throw.
	 */
	private static int background(Activity screen, int view) {
		return ((ColorDrawable) screen.findViewById(view).getBackground()).getColor();
	}

	@Test
	public void themesReopenTheScreensInTheChosenTheme() {
		// The colour at start is kept as the dark theme's, so the test can compare it after
		// switching back.
		int dark = background(main, R.id.main_ll_view);
		menu(R.id.menu_ll_themeMenu);
		main.findViewById(R.id.frg_theme_btn_windowtheme).performClick();
		// Choosing a theme finishes the main screen and starts a new one, which must show the
		// light background 0xFFFAFAFA.
		assertTrue(main.isFinishing());
		MainActivityNew window = next(MainActivityNew.class);
		assertEquals(0xFFFAFAFA, background(window, R.id.main_ll_view));
		// A PIN screen opened after the switch must also use the light theme's text colour.
		PassUINew pin = open(PassUINew.class, new Intent().putExtra("onChange", PassUINew.CHECK_CODE));
		assertEquals(0xFF212121, ((TextView) pin.findViewById(R.id.frg_pin_tv_infotext)).getCurrentTextColor());
		window.findViewById(R.id.frg_theme_btn_darktheme).performClick();
		assertEquals(dark, background(next(MainActivityNew.class), R.id.main_ll_view));
	}

	/**
	 * Returns whatever is in the main container as a ListFragment; a fragment of another kind
	 * makes the cast throw.
	 */
	private ListFragment shown() {
		return (ListFragment) main.getFragmentManager().findFragmentById(R.id.main_fragment_container);
	}

	/** The row of an app in the list shown, bound as the list binds it. */
	private View row(String label) throws Exception {
		// Waits until the list fragment and its adapter both exist, since the adapter may be set
		// after the fragment appears.
		until(() -> shown() != null && shown().getListAdapter() != null);
		ListView apps = shown().getListView();
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			// Each row is built from the adapter with no recycled view, so it carries the data
			// bound now, even for rows off screen.
			View row = apps.getAdapter().getView(i, null, apps);
			if (((TextView) row.findViewById(R.id.app_list_inflator_tv_title)).getText().equals(label)) {
				return row;
			}
		}
		// Fails with the missing label as the message when no row matches.
		throw new AssertionError(label);
	}

	/**
	 * Opens the add-app list from the header and taps the add icon on the app's row. It then
	 * answers the two time pickers: the start time at minute 0, then the end time.
	 */
	private void addTimeLock(String label, int startHour, int endHour, int endMinute) throws Exception {
		main.findViewById(R.id.main_header_iv_timelockList).performClick();
		idle(0);
		until(() -> shown() instanceof AddAppForLockFragment);
		row(label).findViewById(R.id.app_list_inflator_iv_add_app).performClick();
		for (int[] time : new int[][] { { startHour, 0 }, { endHour, endMinute } }) {
			// Confirms the latest dialog each pass; idle(0) lets the second picker appear after
			// the first is confirmed.
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateTime(time[0], time[1]);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(0);
		}
	}

	@Test
	public void timeLockAddsRefusesEarlyEndAndRemoves() throws Exception {
		install("com.example.alpha", "Alpha");
		install("com.example.beta", "Beta");
		menu(R.id.menu_ll_LockTimeMenu);
		// Nine to eight ends before it starts, so the not-time-set toast must show and nothing
		// must be saved.
		addTimeLock("Alpha", 9, 8, 0);
		assertEquals(app().getString(R.string.not_time_set_msg), ShadowToast.getTextOfLatestToast());
		assertEquals("", Preferences.prefs().getTimeLockApp());
		// Tapping add again and cancelling the first picker must close it without saving; back
		// then returns to the time-lock list.
		row("Alpha").findViewById(R.id.app_list_inflator_iv_add_app).performClick();
		ShadowDialog.getLatestDialog().cancel();
		idle(0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		main.onBackPressed();
		idle(0);
		addTimeLock("Alpha", 9, 17, 30);
		addTimeLock("Beta", 10, 11, 15);
		// Packages are saved as a semicolon list, and each window as package;H:MM///H:MM#. For
		// example, 9, 17, 30 gives com.example.alpha;9:00///17:30#.
		assertEquals("com.example.alpha;com.example.beta;", Preferences.prefs().getTimeLockApp());
		assertEquals("com.example.alpha;9:00///17:30#com.example.beta;10:00///11:15#",
				Preferences.prefs().getAddTimeLockApp());
		assertTrue(shown() instanceof TimeLockFragment);
		// Removing Alpha must leave only Beta saved. Beta's row must then show its window in
		// 12-hour form, such as 10:00 AM.
		row("Alpha").findViewById(R.id.app_list_inflator_iv_remove_app).performClick();
		assertEquals("com.example.beta;", Preferences.prefs().getTimeLockApp());
		TextView times = (TextView) row("Beta").findViewById(R.id.app_list_inflator_tv_description);
		assertEquals(View.VISIBLE, times.getVisibility());
		assertTrue(times.getText().toString().contains("10:00 AM"));
	}
}
