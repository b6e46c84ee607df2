/*
 * Shows the installed apps so the user can pick ones to lock. AppsLoader loads them in the
 * background, and SelectappListAdapter displays them. onActivityCreated styles the list, hides it
 * behind a progress indicator and starts loader 0. onLoadFinished then drops every app whose
 * package name is in the ';'-separated time-lock preference, binds the rest and reveals the list.
 * The fragment also switches the locker on at first start and toggles it from the options menu,
 * through the shared active flag in Preferences.
 */
package com.privilia;

import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanvinor.R;
import com.privilia.adapter.SelectappListAdapter;
import com.privilia.model.AppModel;
import com.privilia.model.AppsLoader;
import com.privilia.model.SharedPrefs;

import java.util.ArrayList;

public class AddAppForLockFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<ArrayList<AppModel>> {

	private SelectappListAdapter mAdapter;
	private SharedPrefs mPrefs;

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BaseFragment.CURRENT_FRAGMENT = 0;
		setEmptyText(getResources().getString(R.string.no_application));

		mPrefs = new SharedPrefs(getActivity());
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setDividerHeight(10);
		getListView().setPadding(20, 20, 20, 20);
		getListView().setDivider(
				getResources().getDrawable(R.drawable.ic_drawer));

		getListView().setVerticalScrollBarEnabled(false);
		setListShown(false);

		// Loader id 0 with null args, so onCreateLoader builds an AppsLoader with an empty filter.
		getLoaderManager().initLoader(0, null, this);
		registerForContextMenu(getListView());
		
		// Runs only while CHECKPOWER is empty: it sets the locker active once, then stores
		// "poseron" so later starts skip it.
		if (mPrefs.getCHECKPOWER().equals("")) {
			Preferences.prefs().setActive(true);
			mPrefs.setCHECKPOWER("poseron");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}


	@Override
	public Loader<ArrayList<AppModel>> onCreateLoader(int id, Bundle args) {
		// The filter stays "" when no Bundle is passed, as with the initLoader call in
		// onActivityCreated.
		String filter = "";

		if (args != null) {
			filter = args.getString("filter");
		}

		return new AppsLoader(getActivity(), filter);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<AppModel>> loader,
			ArrayList<AppModel> data) {
		
		// Hide apps that are already time-locked
		String[] arr = Preferences.prefs().getTimeLockApp().split(";");
		// Each stored entry is compared with every loaded package name. For example "com.a;com.b"
		// splits into com.a and com.b, and an AppModel with either package is removed from data
		// before the adapter gets it.
		for (int j = 0; j < arr.length; j++) {
			for (int i = 0; i < data.size(); i++) {
				AppModel app = data.get(i);
				if (arr[j].equals(app.getApplicationPackageName()))
					data.remove(app);
			}
		}

		
		mAdapter = new SelectappListAdapter(getActivity(),data);
		setListAdapter(mAdapter);
		
		// Animate the reveal only while the fragment is resumed; otherwise show the list at once.
		if (isResumed())
			setListShown(true);
		else
			setListShownNoAnimation(true);
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<AppModel>> loader) {
		// Detaching the adapter stops the list from using data the loader is releasing.
		setListAdapter(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		AppModel app = (AppModel) getListAdapter().getItem(position);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Menu item 2 flips the global active flag and sets the icon to match the new state.
		// Storing "poseron" here also keeps the first-start block in onActivityCreated from
		// turning the locker back on over the user's choice.
		case 2:
			mPrefs.setCHECKPOWER("poseron");
			Preferences.prefs().setActive(!Preferences.prefs().isActive());
			item.setIcon(Preferences.prefs().isActive() ? R.drawable.ic_power_on
					: R.drawable.ic_power_off);
			break;

		
		default:
			break;
		}

		// Returns true for every item, handled or not, so each menu selection counts as consumed
		// here.
		return true;
	}

}
