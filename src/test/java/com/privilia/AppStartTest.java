/*
 * Robolectric tests of work done at app start and on incoming data. sim sets the SIM country that
 * the TelephonyManager shadow reports. The tests check three things: starting the app turns the
 * locker on and saves the country into the Parse installation; a custom push notifies only for
 * listed countries; and an extra bundle handed to MainActivityNew shows a promo dialog whose image
 * comes from a local HTTP server.
 */
package com.privilia;

import static com.privilia.Screens.app;
import static com.privilia.Screens.idle;
import static com.privilia.Screens.open;
import static com.privilia.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.lanvinor.R;
import com.parse.ParseInstallation;
import com.privilia.activities.MainActivityNew;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Jobs 13, 14 and 15: the custom push, the promo message and the app start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private static void sim(String country) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
	}

	@Test
	public void appStartActivatesLockerAndSavesCountry() {
		sim("br");
		// Set off first, so the check below shows that onCreate turned it on.
		Preferences.prefs().setActive(false);
		app().onCreate();
		assertTrue(Preferences.prefs().isActive());
		assertEquals("br", ParseInstallation.getCurrentInstallation().getString("country_code"));
	}

	@Test
	public void customPushNotifiesOnlyListedSimCountries() {
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The same push arrives under a us SIM and a br SIM; only br is listed, so exactly one
		// notification is expected.
		for (String country : new String[] { "us", "br" }) {
			sim(country);
			app().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app().getPackageName())
					.putExtra("com.parse.Data", "{\"action\":\"com.privilia.CUSTOM_NOTIFICATION\",\"push_title\":"
							+ "\"Sale\",\"push_message\":\"Half price\",\"push_url\":\"http://promo.example\","
							+ "\"push_countries\":[\"br\"]}"));
			idle(0);
		}
		// 1434 is the id the app posts this notification under.
		Notification shown = shadowOf(notifications).getNotification(1434);
		assertEquals(1, shadowOf(notifications).size());
		assertEquals("Sale", shadowOf(shown).getContentTitle());
		assertEquals("http://promo.example", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void promoMessageShowsImageAndTextAndOpensLink() throws Exception {
		// Serves the app's real launcher image, so the dialog gets bytes that decode as a picture.
		byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
		// Port 0 lets the system choose a free port, which is read back from the server address
		// below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/promo.png", exchange -> {
			exchange.sendResponseHeaders(200, image.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(image);
			}
		});
		server.start();
		try {
			Dialog none = ShadowDialog.getLatestDialog();
			open(MainActivityNew.class, new Intent());
			idle(0);
			// Without the extra bundle, no new dialog may appear.
			assertEquals(none, ShadowDialog.getLatestDialog());
			// The empty url checks the path where the image view is hidden.
			for (String url : new String[] { "http://127.0.0.1:" + server.getAddress().getPort() + "/promo.png", "" }) {
				Dialog before = ShadowDialog.getLatestDialog();
				Bundle extra = new Bundle();
				extra.putString("vImage", url);
				extra.putString("vDesc", "Half price");
				extra.putString("vLink", "promo.example/sale");
				open(MainActivityNew.class, new Intent().putExtra("extra", extra));
				until(() -> ShadowDialog.getLatestDialog() != before);
				Dialog promo = ShadowDialog.getLatestDialog();
				assertEquals(url.isEmpty() ? View.GONE : View.VISIBLE, promo.findViewById(R.id.gcm_image).getVisibility());
				assertEquals("Half price", ((TextView) promo.findViewById(R.id.gcm_text)).getText().toString());
				promo.findViewById(R.id.gcm_btn).performClick();
				idle(0);
				assertEquals("http://promo.example/sale", shadowOf(app()).getNextStartedActivity().getDataString());
			}
		} finally {
			// In finally, so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}
}
