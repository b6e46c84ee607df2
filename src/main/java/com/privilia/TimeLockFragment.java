/*
 * List of the installed apps whose package names are in the stored time-lock list. A loader
 * supplies all apps, and onLoadFinished keeps those whose package name matches a ";"-separated
 * stored entry, in stored order. The list is hidden until the first load finishes. While resumed,
 * the fragment makes the main activity's time-lock plus icon visible.
 */
package com.privilia;

import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.lanvinor.R;
import com.privilia.activities.MainActivityNew;
import com.privilia.adapter.TimeLockappListAdapter;
import com.privilia.model.AppModel;
import com.privilia.model.AppsLoader;
import com.privilia.receiver.RebootReceiver;

import java.util.ArrayList;

public class TimeLockFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<ArrayList<AppModel>> {

	private ArrayList<AppModel> time_lock_apps;
	private TimeLockappListAdapter mlistAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets the shared BaseFragment.CURRENT_FRAGMENT value to 0 each time the activity is
		// created.
		BaseFragment.CURRENT_FRAGMENT = 0;
		setEmptyText(getResources().getString(R.string.no_application));

		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setDividerHeight(10);
		getListView().setPadding(20, 20, 20, 20);
		getListView().setDivider(
				getResources().getDrawable(R.drawable.ic_drawer));
		getListView().setVerticalScrollBarEnabled(false);
		// Hidden until onLoadFinished shows the list or the empty text.
		setListShown(false);

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);
		// The loader starts with null arguments, so onCreateLoader uses an empty filter.
		registerForContextMenu(getListView());
	}

	@Override
	public void onResume() {
		// The plus icon is a static view on MainActivityNew, so that activity must already have
		// set it.
		MainActivityNew.ivTimeLockPlus.setVisibility(View.VISIBLE);
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs on every view creation, including recreations.
		RebootReceiver.setReboot(getActivity());
	}

	@Override
	public Loader<ArrayList<AppModel>> onCreateLoader(int id, Bundle bundle) {
		String filter = "";
		if (bundle != null) {
			// A bundle that lacks the "filter" key yields null here, not "".
			filter = bundle.getString("filter");
		}
		return new AppsLoader(getActivity(), filter);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<AppModel>> loader,
			ArrayList<AppModel> apps) {
		// Rebuilt on every load; because the outer loop walks stored entries, the order follows
		// storage, e.g. "b;a" lists b before a.
		time_lock_apps = new ArrayList<AppModel>();
		// Each stored entry is matched by its whole package name, and an app is added once.
		String[] arr = Preferences.prefs().getTimeLockApp().split(";");
		for (int j = 0; j < arr.length; j++) {
			for (int i = 0; i < apps.size(); i++) {
				AppModel app = apps.get(i);
				if (arr[j].equals(app.getApplicationPackageName()) && !time_lock_apps.contains(app)) {
					time_lock_apps.add(app);
					Log.d(app.getLabel() + " remove");
				}

			}
		}
		// With no matches, the earlier list is dropped and the empty text shows.
		if (time_lock_apps != null && time_lock_apps.size() > 0) {
			// A new adapter is built on each load rather than refreshing the old one.
			mlistAdapter = new TimeLockappListAdapter(getActivity(),
					time_lock_apps);
			setListAdapter(mlistAdapter);
		} else {
			setListAdapter(null);
		}

		// Animates the reveal only when the fragment is resumed.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<AppModel>> loader) {
		// Drops the adapter so the list keeps no reference to the reset loader's data.
		setListAdapter(null);
	}
}
