package com.haibison.android.lockpattern.util;

import android.content.Context;

/**
 * Stand-in for the lock pattern library's settings, which no registry here serves: it keeps the
 * number of tries the pattern screen allows.
 */
public class Settings {

	public static class Display {

		private static final String PREFS = "lockpattern_settings";
		private static final String MAX_RETRIES = "max_retries";

		public static void setMaxRetries(Context context, int maxRetries) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putInt(MAX_RETRIES, maxRetries).commit();
		}

		public static int getMaxRetries(Context context) {
			return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(MAX_RETRIES, 5);
		}
	}
}
