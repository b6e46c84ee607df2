package com.appodeal.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Appodeal ads SDK, which no registry here serves. It shows no ads; it records
 * each call, so that a test can see which screens asked for ads.
 */
public class Appodeal {

	public static final List<String> calls = new ArrayList<String>();

	public static void setAutoCache(int adTypes, boolean autoCache) {
		calls.add("setAutoCache " + adTypes + " " + autoCache);
	}

	public static void initialize(Activity activity, String appKey, int adTypes) {
		calls.add("initialize " + appKey + " " + adTypes);
	}

	public static void cache(Activity activity, int adTypes) {
		calls.add("cache " + adTypes);
	}

	public static void setBannerViewId(int viewId) {
		calls.add("setBannerViewId " + viewId);
	}

	public static boolean show(Activity activity, int adTypes) {
		calls.add("show " + adTypes);
		return false;
	}
}
