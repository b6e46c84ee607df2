/*
 * Sets up app-wide state at process start. It prepares Preferences, starts the Appjolt and Parse
 * SDKs and marks the locker active. It also saves the SIM country code on the Parse installation
 * record.
 */
package com.privilia;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.appjolt.sdk.Appjolt;
import com.privilia.model.SharedPrefs;
import com.parse.Parse;
import com.parse.ParseInstallation;

public class BaseApplication extends Application {

    /*
	 * @see android.app.Application#onCreate()
	 */
    @Override
    public void onCreate() {

        super.onCreate();

        // Called before the Preferences.prefs() use just below, so setup comes before first use.
        Preferences.setup(getApplicationContext());
        Appjolt.init(this);

        // The locker is marked active each time the application starts, whatever was chosen
        // before.
        Preferences.prefs().setActive(true);
        Parse.initialize(BaseApplication.this, "YOUR_PARSE_APPLICATION_ID",
                "YOUR_PARSE_CLIENT_KEY");

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = null;

        if (tm != null) countryCodeValue = tm.getSimCountryIso();

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();

        // A missing TelephonyManager and an empty SIM code both end up stored as "".
        if (countryCodeValue != null && !countryCodeValue.equals("")) {
            installation.put("country_code", countryCodeValue);
        } else {
            installation.put("country_code", "");
        }

        // Saves the installation without blocking onCreate.
        installation.saveInBackground();

        prefs = new SharedPrefs(getApplicationContext());
    }

    private SharedPrefs prefs;
}
