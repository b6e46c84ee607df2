/*
 * Checks the flows that reach outside the app: the remove-ads purchase, the ad SDK calls made for
 * unpaid users, and the forgotten-code flow that mails a new PIN. The purchase screen is told
 * beforehand whether to report a payment. SDK calls are read from the recorded call lists. The
 * mail service is started from WebServices and its sent mails inspected. Paid status and the lock
 * code in Preferences are the shared state these checks read.
 */
package com.privilia;

import static com.privilia.Screens.app;
import static com.privilia.Screens.idle;
import static com.privilia.Screens.next;
import static com.privilia.Screens.open;
import static com.privilia.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import com.appjolt.sdk.Appjolt;
import com.appodeal.ads.Appodeal;
import com.lanvinor.R;
import com.privilia.activities.MainActivityNew;
import com.privilia.activities.PassUINew;
import com.privilia.inAppPurchase.PurchasePassportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.WebServices;

/** Jobs 10, 11 and 12: remove ads, ads for unpaid users, and the forgotten code. */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {

	/**
	 * Opens the main screen with the isService extra set, as each test here starts it.
	 */
	private static MainActivityNew main() {
		return open(MainActivityNew.class, new Intent().putExtra("isService", true));
	}

	@Test
	public void removeAdsStaysUnpaidUntilATestPays() {
		MainActivityNew main = main();
		// An unpaid answer must leave isPay false, then a paid one must set it. Each time, the
		// purchase screen's result is routed back to the main screen.
		for (boolean paid : new boolean[] { false, true }) {
			PurchasePassportActivity.answerPaid(paid);
			main.findViewById(R.id.menu_ll_removeadsMenu).performClick();
			PurchasePassportActivity purchase = next(PurchasePassportActivity.class);
			Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
			shadowOf(main).receiveResult(asked, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
			assertEquals(paid, Preferences.prefs().isPay());
		}
		// Once paid, tapping remove-ads must show the already-purchased toast, whatever the
		// purchase screen would answer.
		PurchasePassportActivity.answerPaid(false);
		main.findViewById(R.id.menu_ll_removeadsMenu).performClick();
		assertEquals(app().getString(R.string.already_purchase), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adsAreAskedForOnlyForUnpaidUsers() {
		for (boolean paid : new boolean[] { false, true }) {
			// The call lists are static and outlive each pass, so they are cleared before each
			// pass is checked.
			Appodeal.calls.clear();
			Appjolt.calls.clear();
			main();
			open(PassUINew.class, new Intent().putExtra("onChange", PassUINew.CHECK_CODE));
			// On the unpaid first pass these must be recorded: Appodeal's initialize with the app
			// id and 1, show with 64, and Appjolt's identify. After Paid() the second pass must
			// record none of them.
			assertEquals(!paid, Appodeal.calls.contains("initialize " + app().getString(R.string.appodeal_ID) + " 1"));
			assertEquals(!paid, Appodeal.calls.contains("show 64"));
			assertEquals(!paid, Appjolt.calls.contains("identify " + app().getString(R.string.appjolt_ID)));
			Preferences.prefs().Paid();
		}
	}

	/**
	 * Opens the forgot dialog, picks the account at the given spinner position and confirms. It
	 * then waits for the information dialog, whose message is the service's answer.
	 */
	private static String forgot(PassUINew pin, int account) throws Exception {
		pin.findViewById(R.id.frg_pin_iv_forgot).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) shadowOf(choose).getView()).setSelection(account);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> app().getString(R.string.information)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void forgottenCodeIsMailedAndSavedOrTheServiceSaysWhy() throws Exception {
		WebServices.start();
		Preferences.prefs().setDefaultLockcode("1234");
		PassUINew pin = open(PassUINew.class, new Intent().putExtra("onChange", PassUINew.CHECK_CODE));
		pin.findViewById(R.id.frg_pin_iv_forgot).performClick();
		// With no account on the device, confirming the dialog must leave the PIN screen open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(pin.isFinishing());
		shadowOf(AccountManager.get(app())).addAccount(new Account("me@example.com", "com.google"));
		shadowOf(AccountManager.get(app())).addAccount(new Account("nobody", "com.google"));
		// Account 1 has no matching address at the mail service, so its error is shown and the
		// code stays 1234.
		assertEquals("No such email address", forgot(pin, 1));
		assertEquals("1234", Preferences.prefs().getDefaultLockcode());
		idle(0);
		// Account 0 gets a new code: the last mail sent to it must equal the saved code, which
		// must be four digits.
		assertEquals(app().getString(R.string.new_password_sent_in_your_email_address), forgot(pin, 0));
		List<String> mailed = WebServices.mails.get("me@example.com");
		assertEquals(mailed.get(mailed.size() - 1), Preferences.prefs().getDefaultLockcode());
		assertTrue(Preferences.prefs().getDefaultLockcode().matches("[0-9]{4}"));
	}
}
