/*
 * Static helpers used by activities: an exit confirmation dialog and a network connectivity check.
 */
package com.privilia.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvinor.R;

public class Utility {

	/**
	 * Asks whether to leave the app; yes finishes the activity.
	 */
	public static void exitAlert(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.exit_confirm))
				.setPositiveButton(activity.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Dismissing first keeps the dialog from being left attached to a
								// finishing activity.
								dialog.dismiss();
								activity.finish();
							}
						})
				.setNegativeButton(activity.getString(R.string.no), null).show();
	}

	public static boolean hasConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this returns null, which the next line turns into false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
