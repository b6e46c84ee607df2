/*
 * Covers the start screen's first-run and later-run paths, and the pattern screen's own checks.
 * SetCodeActivity starts a code screen chosen by the saved lock code. Tests open that screen with
 * next(), drive it with taps or drawn patterns, and hand its result back with answer(). The start
 * screen then saves codes, asks for an e-mail account and a language, or opens the main screen.
 * WebServices records registrations sent in the background, which until() waits for.
 */
package com.privilia.activities;

import static com.privilia.Screens.app;
import static com.privilia.Screens.draw;
import static com.privilia.Screens.idle;
import static com.privilia.Screens.next;
import static com.privilia.Screens.open;
import static com.privilia.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinor.R;
import com.privilia.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import standin.WebServices;

/** Jobs 1 and 2: the first start and later starts, with the pattern screen's rules. */
@RunWith(RobolectricTestRunner.class)
public class CodeScreensTest {

	/**
	 * Builds the stored form of a pattern through PwdUIPattern.hash, so tests can preset the saved
	 * lock code or compare against it.
	 */
	private static String pattern(Integer... cells) {
		return PwdUIPattern.hash(new ArrayList<Integer>(Arrays.asList(cells)));
	}

	private static String info(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Hands a finished screen's answer back to the screen that asked for it. */
	private static void answer(Activity asker, Activity asked) {
		// The asker's pending for-result intent, together with the asked screen's code and data,
		// delivers the result as if that screen had finished normally.
		shadowOf(asker).receiveResult(shadowOf(asker).getNextStartedActivityForResult().intent,
				shadowOf(asked).getResultCode(), shadowOf(asked).getResultIntent());
	}

	@Test
	public void firstStartCreatesPatternThenAsksEmailAndLanguage() throws Exception {
		WebServices.start();
		shadowOf(AccountManager.get(app())).addAccount(new Account("first@example.com", "com.google"));
		SetCodeActivity start = open(SetCodeActivity.class, new Intent());
		PwdUIPattern create = next(PwdUIPattern.class);
		// Takes one more started activity off the queue, so later next() calls see only what the
		// flow starts afterwards.
		shadowOf(app()).getNextStartedActivity();
		// The first draw must ask for confirmation, and the identical second draw must finish the
		// create screen.
		draw(create, 0, 1, 2, 5);
		assertEquals(app().getString(R.string.pattern_confirm), info(create, R.id.pattern_info));
		draw(create, 0, 1, 2, 5);
		assertTrue(create.isFinishing());
		answer(start, create);
		assertEquals(pattern(0, 1, 2, 5), Preferences.prefs().getDefaultLockcode());

		// Once the pattern is saved, the start screen asks for an e-mail account; confirming must
		// save the only account on the device.
		AlertDialog email = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("first@example.com", Preferences.prefs().getEmail());
		// Registration happens in the background, so the test waits until one is recorded, then
		// checks the vEmail field of the latest.
		until(() -> !WebServices.registrations.isEmpty());
		Map<String, String> sent = WebServices.registrations.get(WebServices.registrations.size() - 1);
		assertEquals("first@example.com", sent.get("vEmail"));

		AlertDialog language = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView languages = (ListView) language.findViewById(R.id.dlg_language_lv_languagelist);
		// Picking position 1 must switch the app's string resources to that language. The start
		// screen must then finish and open the main screen.
		languages.performItemClick(null, 1, 1);
		assertEquals("Bloqueador de Apps", app().getResources().getString(R.string.app_name));
		assertTrue(start.isFinishing());
		next(MainActivityNew.class);
	}

	@Test
	public void firstStartWithoutAccountGoesOnToLanguage() {
		SetCodeActivity start = open(SetCodeActivity.class, new Intent());
		PwdUIPattern create = next(PwdUIPattern.class);
		draw(create, 0, 1, 2, 5);
		draw(create, 0, 1, 2, 5);
		answer(start, create);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("", Preferences.prefs().getEmail());
		assertTrue(ShadowAlertDialog.getLatestDialog().findViewById(R.id.dlg_language_lv_languagelist).isShown());
	}

	@Test
	public void laterStartAsksPinAndShakesOnWrongOne() {
		Preferences.prefs().setDefaultLockcode("1234");
		open(SetCodeActivity.class, new Intent());
		PassUINew pin = next(PassUINew.class);
		for (int key : new int[] { R.id.frg_pin_iv_numpad1, R.id.frg_pin_iv_numpad2,
				R.id.frg_pin_iv_numpad3, R.id.frg_pin_iv_numpad5 }) {
			pin.findViewById(key).performClick();
		}
		idle(300);
		assertEquals(app().getString(R.string.passwd_wrong), info(pin, R.id.frg_pin_tv_infotext));
		assertFalse(pin.isFinishing());
		pin.findViewById(R.id.frg_pin_iv_numpadBack).performClick();
		pin.findViewById(R.id.frg_pin_iv_numpad4).performClick();
		assertTrue(pin.isFinishing());
		next(MainActivityNew.class);
	}

	@Test
	public void laterStartAsksPatternAndClosesAfterThreeWrongOnes() {
		Preferences.prefs().setDefaultLockcode(pattern(0, 4, 8, 5));
		SetCodeActivity start = open(SetCodeActivity.class, new Intent());
		PwdUIPattern compare = next(PwdUIPattern.class);
		// Drawing 0, 4, 8, 7 against the saved 0, 4, 8, 5 must show the wrong-pattern message; the
		// right pattern then must finish the screen.
		draw(compare, 0, 4, 8, 7);
		assertEquals(app().getString(R.string.pattern_wrong), info(compare, R.id.pattern_info));
		draw(compare, 0, 4, 8, 5);
		assertTrue(compare.isFinishing());
		answer(start, compare);
		next(MainActivityNew.class);

		start = open(SetCodeActivity.class, new Intent());
		compare = next(PwdUIPattern.class);
		// Three wrong patterns must end the screen with RESULT_CANCELED; the start screen must
		// then finish and start nothing.
		for (int i = 0; i < 3; i++) {
			draw(compare, 2, 4, 6, 8);
		}
		assertEquals(Activity.RESULT_CANCELED, shadowOf(compare).getResultCode());
		answer(start, compare);
		assertTrue(start.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void createRefusesShortAndDifferentPatterns() {
		PwdUIPattern create = open(PwdUIPattern.class,
				new Intent(PwdUIPattern.ACTION_CREATE_PATTERN, null, app(), PwdUIPattern.class));
		// Three cells must be refused as too short. A first draw of 0, 1, 2, 5 followed by 0, 1,
		// 2, 4 must be a mismatch, and after it one more 0, 1, 2, 5 must not finish the screen.
		draw(create, 0, 1, 2);
		assertEquals(app().getString(R.string.pattern_too_short), info(create, R.id.pattern_info));
		draw(create, 0, 1, 2, 5);
		draw(create, 0, 1, 2, 4);
		assertEquals(app().getString(R.string.pattern_mismatch), info(create, R.id.pattern_info));
		draw(create, 0, 1, 2, 5);
		assertFalse(create.isFinishing());
	}
}
