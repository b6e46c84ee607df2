/*
 * Theme picker: each of two buttons saves a theme name ("dark" or "window") that other screens
 * read to choose layouts. A click that changes the theme restarts MainActivityNew with
 * isThemeChange and finishes the current activity.
 */
package com.privilia;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanvinor.R;
import com.privilia.activities.MainActivityNew;
import com.privilia.model.SharedPrefs;

public class ThemeFragment extends Fragment {

	private View mView;
	private SharedPrefs mPrefs;
	private Button btnWindowThemeApply, btnDarkThemeApply;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.frg_theme, container, false);
		findViewById();
		// mPrefs is assigned after the listeners are attached; this works because it is read only
		// inside click handlers, which run later.
		mPrefs = new SharedPrefs(getActivity());
		return mView;
	}

	private void findViewById() {
		// Bound to the dark-theme button id and sets the theme to "dark", whatever the field name
		// says.
		btnWindowThemeApply = (Button) mView
				.findViewById(R.id.frg_theme_btn_darktheme);
		btnWindowThemeApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the theme already saved does nothing; only a change is saved and
				// triggers the restart.
				if (!mPrefs.getThemeName().equalsIgnoreCase("dark")) {
					mPrefs.setThemeName("dark");
					Intent mIntent = new Intent(getActivity(),
							MainActivityNew.class);
					mIntent.putExtra("isThemeChange", true);
					getActivity().startActivity(mIntent);
					getActivity().finish();

				}

			}
		});
		// Bound to the window-theme button id and sets "window".
		btnDarkThemeApply = (Button) mView
				.findViewById(R.id.frg_theme_btn_windowtheme);
		btnDarkThemeApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mPrefs.getThemeName().equalsIgnoreCase("window")) {
					mPrefs.setThemeName("window");
					Intent mIntent = new Intent(getActivity(),
							MainActivityNew.class);
					mIntent.putExtra("isThemeChange", true);
					getActivity().startActivity(mIntent);
					getActivity().finish();

				}
			}
		});
	}

}
