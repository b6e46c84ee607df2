package com.privilia.inAppPurchase;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the purchase screen; its answer comes back to the activity with request code 15.
 */
public class Navigator {

	private final Activity activity;

	public Navigator(Activity activity) {
		this.activity = activity;
	}

	public void toPurchasePassportActivityForResult() {
		activity.startActivityForResult(new Intent(activity, PurchasePassportActivity.class), 15);
	}
}
