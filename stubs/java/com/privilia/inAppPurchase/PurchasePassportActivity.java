package com.privilia.inAppPurchase;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the billing purchase screen: no store can be reached here, so it answers unpaid
 * (RESULT_CANCELED). Only a test's own call to {@link #answerPaid} makes it answer paid.
 */
public class PurchasePassportActivity extends Activity {

	private static boolean paid;

	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(paid ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
