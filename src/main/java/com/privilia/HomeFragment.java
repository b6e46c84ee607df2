/*
 * Main list of installed apps, where tapping a row toggles whether that app is locked. The list
 * comes from the constructor argument or, if none was given, from AppsLoader. Either way it is
 * kept in appslist so the search watcher registered with MainActivityNew can filter it by label.
 * Locked apps live in the Preferences locked-app string. Each toggle rewrites that string,
 * animates the row's status icons and restarts AppLockerService, or only stops it when the locker
 * is off.
 */
package com.privilia;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvinor.R;
import com.privilia.activities.MainActivityNew;
import com.privilia.adapter.AppListAdapter;
import com.privilia.model.AppModel;
import com.privilia.model.AppsLoader;
import com.privilia.model.SharedPrefs;
import com.privilia.service.AppLockerService;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class HomeFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<ArrayList<AppModel>> {

	private AppListAdapter mAdapter;
	private SharedPrefs mPrefs;

	/**
	 * Holds the full unfiltered list. The adapter may show a filtered subset, but each search
	 * starts again from this list.
	 */
	private ArrayList<AppModel> appslist = null;

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Case-insensitive substring match on the label: typing "MA" keeps both "Gmail" and
			// "Maps", and clearing the text keeps every app. While appslist is still null, only
			// the refresh below runs.
			if (appslist != null) {

				ArrayList<AppModel> search_appslist = new ArrayList<AppModel>();
				for (AppModel appModel : appslist) {
					if (appModel.getLabel().toLowerCase()
							.contains(s.toString().toLowerCase())) {
						search_appslist.add(appModel);
					}
				}
				mAdapter.setData(search_appslist);
			}
			mAdapter.notifyDataSetChanged();

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Used when the system makes the fragment anew; the list is then loaded.
	 */
	public HomeFragment() {
	}

	/**
	 * Passing a list here makes onActivityCreated show it directly and skip the loader.
	 */
	public HomeFragment(ArrayList<AppModel> appslist) {
		this.appslist = appslist;
	}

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

		// The adapter is created before either data path below, because both call setData on it.
		mAdapter = new AppListAdapter(getActivity());
		setListAdapter(mAdapter);

		getListView().setVerticalScrollBarEnabled(false);
		setListShown(false);

		// With no list from the constructor, loader 0 fetches one and onLoadFinished fills the
		// adapter. Otherwise the given list is shown right away.
		if (appslist == null)
			getLoaderManager().initLoader(0, null, this);
		else {
			mAdapter.setData(appslist);

			if (isResumed())
				setListShown(true);
			else
				setListShownNoAnimation(true);

		}
		// Same one-time power-on as in the add-app screen, guarded by the stored CHECKPOWER value.
		if (mPrefs.getCHECKPOWER().equals("")) {
			Preferences.prefs().setActive(true);
			mPrefs.setCHECKPOWER("poseron");
		}

		// Registers the search watcher on the host, which must be a MainActivityNew or the cast
		// throws ClassCastException.
		getListView().setTextFilterEnabled(true);
		((MainActivityNew) getActivity()).setSearchViewListener(mTextWatcher);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public Loader<ArrayList<AppModel>> onCreateLoader(int id, Bundle args) {
		String filter = "";

		if (args != null) {
			filter = args.getString("filter");
		}

		return new AppsLoader(getActivity(), filter);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<AppModel>> loader,
			ArrayList<AppModel> data) {
		// Keeps the loaded list so later searches filter the complete set, not the current
		// filtered view.
		appslist = data;
		mAdapter.setData(data);

		if (isResumed())
			setListShown(true);
		else
			setListShownNoAnimation(true);
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<AppModel>> loader) {
		// Clears the adapter's data when the loader's data is reset.
		mAdapter.setData(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		AppModel app = (AppModel) getListAdapter().getItem(position);
		// Asks the adapter for the row view, passing the clicked view v, then finds that row's two
		// lock-status icons in it.
		ViewGroup vg = (ViewGroup) getListAdapter().getView(position, v, l);

		ImageView ivStatus_on = (ImageView) vg
				.findViewById(R.id.app_list_inflator_iv_lockstatus_on);
		ImageView ivStatus_off = (ImageView) vg
				.findViewById(R.id.app_list_inflator_iv_lockstatus_off);

		if (app != null) {
			// Locked apps are stored as package names each followed by ';'. For example, removing
			// com.b from "com.a;com.b;" leaves "com.a;". The ';' on both sides of the lookup stops
			// com.a from matching com.ab or org.com.a.
			if ((";" + Preferences.prefs().getLockedApp())
					.contains(";" + app.getApplicationPackageName() + ";")) {
				// substring(1) strips the ';' that was prefixed for the lookup, so the stored form
				// keeps only trailing separators.
				Preferences.prefs().setLockedApp(
						(";" + Preferences.prefs()
								.getLockedApp())
								.replace(
										";" + app.getApplicationPackageName() + ";",
										";").substring(1));

				// Unlock branch: the off icon becomes visible and animates in, while the on icon
				// animates and is then hidden.
				ivStatus_off.setVisibility(View.VISIBLE);

				Animation anim5 = AnimationUtils.loadAnimation(getActivity(),
						R.anim.bottom_to_center);
				ivStatus_on.startAnimation(anim5);

				Animation anim6 = AnimationUtils.loadAnimation(getActivity(),
						R.anim.center_to_top_fad_in);
				ivStatus_off.startAnimation(anim6);

				ivStatus_on.setVisibility(View.INVISIBLE);
			} else {
				// Lock branch: the off icon animates and is hidden, while the on icon becomes
				// visible and animates in.
				Animation anim5 = AnimationUtils.loadAnimation(getActivity(),
						R.anim.top_to_center);
				ivStatus_off.startAnimation(anim5);

				ivStatus_off.setVisibility(View.INVISIBLE);
				ivStatus_on.setVisibility(View.VISIBLE);

				Animation anim6 = AnimationUtils.loadAnimation(getActivity(),
						R.anim.center_to_top);
				ivStatus_on.startAnimation(anim6);

				// Appends the package name plus ';', e.g. "com.a;" becomes "com.a;com.b;". This
				// keeps the trailing-';' form that the lookup above depends on.
				Preferences
						.prefs()
						.setLockedApp(
								Preferences.prefs().getLockedApp()
										+ app.getApplicationPackageName() + ";");

			}

			// Restart the locker service so it picks up the new list
			Intent intent = new Intent(getActivity(), AppLockerService.class);
			// When the locker is inactive, the service is only stopped and not started again.
			if (Preferences.prefs().isActive()) {
				getActivity().stopService(intent);
				getActivity().startService(intent);

			} else {
				getActivity().stopService(intent);
			}
			// Redraws the rows after the locked-app string has changed.
			mAdapter.notifyDataSetChanged();
		}

	}

}
