package com.appjolt.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Appjolt SDK, which no registry here serves. It records each call, so that a
 * test can see what the app asked of it.
 */
public class Appjolt {

	public static final List<String> calls = new ArrayList<String>();

	public static void init(Application application) {
		calls.add("init");
	}

	/** Whether the app was installed from the Play store, as the package manager says. */
	public static boolean isGooglePlayInstall(Context context) {
		return "com.android.vending".equals(context.getPackageManager()
				.getInstallerPackageName(context.getPackageName()));
	}

	public static void showEULA(Activity activity) {
		calls.add("showEULA");
	}

	public static void identify(Activity activity, String appId) {
		calls.add("identify " + appId);
	}
}
