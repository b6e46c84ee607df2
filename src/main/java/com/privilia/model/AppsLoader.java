/*
 * Runs on a loader thread and asks the PackageManager for every launcher activity. It keeps one
 * entry per package whose label contains the lowercased filter, then sorts the entries by label,
 * ignoring case. onStartLoading always forces a new query, so each start reloads rather than
 * reusing an earlier result.
 */
package com.privilia.model;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Loads the installed apps that have a launcher entry, sorted by label; a non-empty filter keeps
 * the labels that contain it.
 */
public class AppsLoader extends AsyncTaskLoader<ArrayList<AppModel>> {

	private final String filter;

	public AppsLoader(Context context, String filter) {
		super(context);
		// A null filter becomes empty, so every label passes the contains test.
		this.filter = filter == null ? "" : filter.toLowerCase();
	}

	@Override
	public ArrayList<AppModel> loadInBackground() {
		PackageManager pm = getContext().getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ArrayList<AppModel> apps = new ArrayList<AppModel>();
		HashSet<String> packages = new HashSet<String>();
		for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
			String label = info.loadLabel(pm).toString();
			// The package is marked before the label test. So if a package's first launcher entry
			// is filtered out, a later entry of that package with a matching label is skipped too.
			if (packages.add(info.activityInfo.packageName)
					&& label.toLowerCase().contains(filter)) {
				apps.add(new AppModel(label, info.loadIcon(pm), info.activityInfo.packageName));
			}
		}
		Collections.sort(apps, new Comparator<AppModel>() {
			@Override
			public int compare(AppModel a, AppModel b) {
				return a.getLabel().compareToIgnoreCase(b.getLabel());
			}
		});
		return apps;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}
}
