/*
 * Handles Parse custom push broadcasts with the action com.privilia.CUSTOM_NOTIFICATION. It reads
 * a title, message, URL and country list from the JSON in the com.parse.Data extra, then posts a
 * notification that opens the URL. The notification appears when the SIM country code is in that
 * list, or whenever no SIM country is available. A malformed payload or a missing key ends
 * handling with no notification.
 */
package com.privilia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.lanvinor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomNotificationReceiver extends BroadcastReceiver {

	private static final String PARSE_CUSTOM_NOTIFICATION = "com.privilia.CUSTOM_NOTIFICATION";

	private static final String TITLE = "push_title";
	private static final String MESSAGE = "push_message";
	private static final String URL = "push_url";
	private static final String COUNTRIES = "push_countries";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getAction().equals(PARSE_CUSTOM_NOTIFICATION)) {
			try {

				// getString and getJSONArray throw JSONException when a key is absent, so a push
				// missing any of the four fields shows nothing.
				JSONObject jsonData = new JSONObject(intent.getExtras().getString("com.parse.Data"));
				final String titleValue = jsonData.getString(TITLE);
				final String messageValue = jsonData.getString(MESSAGE);
				final String urlValue = jsonData.getString(URL);
				
				JSONArray countries = jsonData.getJSONArray(COUNTRIES);
				
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String countryCodeValue = null;
				
				if (tm != null) countryCodeValue = tm.getSimCountryIso();
				
				if ( countryCodeValue != null && !countryCodeValue.equals("")) {
					// The match is an exact, case-sensitive equals. A list that repeats the code,
					// e.g. ["es","es"] with SIM code "es", calls sendNotification twice, and the
					// second post replaces the first.
					for (int i=0; i< countries.length();i++) {
						if (countries.getString(i).equals(countryCodeValue)) {
							sendNotification(context, titleValue, messageValue, urlValue);
						}
					}
				} else {
					// Without a SIM country the country list is ignored and the push is always
					// shown.
					sendNotification(context, titleValue, messageValue, urlValue);
				}

			} catch (JSONException ex) {
				// catches for the whole block
			}
		}
	}

	private void sendNotification(Context context, String titleValue, String messageValue, String urlValue) {

		Intent appIntent = new Intent(Intent.ACTION_VIEW);
		appIntent.setData(Uri.parse(urlValue));

		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so a tap
		// opens the newest URL.
		PendingIntent pi = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder b = new NotificationCompat.Builder(context);
		b.setSmallIcon(R.drawable.ic_launcher).setContentText(messageValue)
				.setContentTitle(titleValue).setAutoCancel(true)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setContentIntent(pi);

		Notification n = b.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id of 1434 means a new push replaces the visible one instead of stacking beside
		// it.
		nm.notify(1434, n);
	}
}
