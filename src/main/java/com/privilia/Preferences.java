/*
 * Holds one MyPrefs shared across the process, created on the first prefs() call from the context
 * given to setup. setup must run before that first call.
 */
package com.privilia;

import android.content.Context;

import com.privilia.model.MyPrefs;

/**
 * Static wrapper for {@link MyPrefs object}.
 */
public class Preferences {

	private static MyPrefs prefs;
	private static Context context;

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// Methods
	public static void setup(Context context) {
		Preferences.context = context;
	}

	public static MyPrefs prefs() {
		if (prefs == null) {
			synchronized (Preferences.class) {
				if (Preferences.prefs == null) {
					prefs = new MyPrefs(context);
				}
			}
		}
		return prefs;
	}

}
