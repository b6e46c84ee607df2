/*
 * Lock settings screen: each row either launches an activity to create a PIN or pattern, toggles
 * delayed relocking, opens a web page or switches language. The saved theme name picks the layout,
 * and findViewById binds every view and listener before onResume reads the toggles. PIN and
 * pattern results both land in one default lock code in Preferences, and onResume shows which
 * toggle is on from that code's length. The delay toggle and spinner share one
 * position-to-milliseconds table, store the delay and reset the relock time of each locked app.
 */
package com.privilia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.lanvinor.R;
import com.privilia.activities.MainActivityNew;
import com.privilia.activities.PassUINew;
import com.privilia.activities.PwdUIPattern;
import com.privilia.model.SharedPrefs;

import java.util.Calendar;
import java.util.Locale;

public class LockSettingFragment extends Fragment {

	/**
	 * Request codes for the two creation activities; onActivityResult treats every code other than
	 * REQ_CREATE_LOCK as a pattern result.
	 */
	private static final int REQ_CREATE_PATTERN = 0;
	private static final int REQ_CREATE_LOCK = 1;
	private RelativeLayout rlPinLock, rlPattenLock, rlDelayLock, rlContactus,
			rlChnageLanguage;
	private ToggleButton pinlock_toggle, patten_lock_toggle, delay_lock_toggle;
	private Spinner mDelayLockSpinner;
	private View mView;
	private SharedPrefs mPrefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the theme name "window" (any case) selects the plain layout; any other stored name
		// gets the dark layout.
		mPrefs = new SharedPrefs(getActivity());

		if (mPrefs.getThemeName().equalsIgnoreCase("window")) {
			mView = inflater
					.inflate(R.layout.frg_lock_setting, container, false);
		} else {
			mView = inflater.inflate(R.layout.frg_lock_setting_dark, container,
					false);
		}

		// Must run before onResume, which uses the toggle and spinner fields this assigns.
		findViewById();
		return mView;
	}

	public static class MyAdmin extends DeviceAdminReceiver {
	}

	@Override
	public void onResume() {
		// The toggles only display state; changes go through the row click listeners.
		pinlock_toggle.setEnabled(false);
		patten_lock_toggle.setEnabled(false);
		delay_lock_toggle.setEnabled(false);

		// for pin
		if (Preferences.prefs().getDefaultLockcode().length() == 0) {
			// An empty stored code means no lock, so both toggles show off.
			pinlock_toggle.setChecked(false);
			patten_lock_toggle.setChecked(false);
		} else if (Preferences.prefs().getDefaultLockcode().length() > 3
				&& Preferences.prefs().getDefaultLockcode().length() < 9) {
			// A length of 4 to 8 counts as a PIN, e.g. a 6-character code.
			pinlock_toggle.setChecked(true);
			patten_lock_toggle.setChecked(false);
		} else {
			// Any other non-empty length (1 to 3, or 9 and up) is shown as a pattern, since
			// onActivityResult stores a pattern as its joined characters.
			pinlock_toggle.setChecked(false);
			patten_lock_toggle.setChecked(true);
		}

		// for timelock
		if (Preferences.prefs().isDelayLock()) {
			delay_lock_toggle.setChecked(true);
			// The saved spinner position is restored only while delay lock is on.
			mDelayLockSpinner
					.setSelection(Preferences.prefs().getDelayTimePosition());
			mDelayLockSpinner.setVisibility(View.VISIBLE);
		} else {
			delay_lock_toggle.setChecked(false);
			mDelayLockSpinner.setVisibility(View.GONE);
			// Turning off resets the saved position, so the spinner starts at its first entry next
			// time.
			Preferences.prefs().setDelayTimePosition(0);
		}
		// super.onResume runs after the toggles are set.
		super.onResume();
	}

	@SuppressWarnings("static-access")
	private void findViewById() {
		rlPinLock = (RelativeLayout) mView
				.findViewById(R.id.frg_lockSetting_rl_pinLock);
		rlPinLock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent pwdIntent = new Intent(getActivity(), PassUINew.class);
				// SET_CODE plus setDefault asks PassUINew for a new code; it is returned under the
				// "lockcode" extra with REQ_CREATE_LOCK.
				pwdIntent.putExtra("onChange", PassUINew.SET_CODE);
				pwdIntent.putExtra("setDefault", true);
				startActivityForResult(pwdIntent, REQ_CREATE_LOCK);
			}
		});

		rlPattenLock = (RelativeLayout) mView
				.findViewById(R.id.frg_lockSetting_rl_pattenLock);
		rlPattenLock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // The result comes back under REQ_CREATE_PATTERN with the pattern in
				 // EXTRA_PATTERN.
				 Intent intent = new Intent(PwdUIPattern.ACTION_CREATE_PATTERN, null, getActivity(), PwdUIPattern.class);
				 startActivityForResult(intent, REQ_CREATE_PATTERN);
			}
		});

		rlDelayLock = (RelativeLayout) mView
				.findViewById(R.id.frg_lockSetting_rl_delayLock);
		rlDelayLock.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// The flag is flipped first and read back, so the branch below follows the new
				// state.
				Preferences.prefs().setDelayLock(
						!Preferences.prefs().isDelayLock());
				if (Preferences.prefs().isDelayLock()) {
					delay_lock_toggle.setChecked(true);
					mDelayLockSpinner.setVisibility(View.VISIBLE);
					int delayMillis = 0;
					// Position to delay: 0 is 5000 ms, 1 is 15000, 2 is 30000, 3 is 60000, 4 is
					// 300000 (5 × 60 × 1000) and 5 is -1; any other position keeps 0.
					switch (mDelayLockSpinner.getSelectedItemPosition()) {
					case 0:
						delayMillis = 5 * 1000;
						break;

					case 1:
						delayMillis = 15 * 1000;
						break;

					case 2:
						delayMillis = 30 * 1000;
						break;

					case 3:
						delayMillis = 60 * 1000;
						break;

					case 4:
						delayMillis = 5 * 60 * 1000;
						break;

					case 5:
						delayMillis = -1;
						break;
					}
					String lockedapp = Preferences.prefs().getLockedApp();

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					calendar.add(Calendar.MILLISECOND, delayMillis);
					Preferences.prefs().setDelayTime(delayMillis);
					// Locked apps are stored as one ";"-separated string; each entry's relock time
					// is reset to 0. An empty string still splits into one empty entry.
					String[] appList = lockedapp.split(";");
					for (int i = 0; i < appList.length; i++) {
						Preferences.prefs().setRelockTimeApp(appList[i], 0l);
					}

				} else {
					String lockedapp = Preferences.prefs().getLockedApp();

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					calendar.add(Calendar.MILLISECOND, 0);
					// Turning off resets the saved position and, below, each locked app's relock
					// time.
					Preferences.prefs().setDelayTimePosition(0);
					String[] appList = lockedapp.split(";");
					for (int i = 0; i < appList.length; i++) {
						Preferences.prefs().setRelockTimeApp(appList[i], 0l);
					}
					delay_lock_toggle.setChecked(false);
					mDelayLockSpinner.setVisibility(View.GONE);
				}

			}
		});

		pinlock_toggle = (ToggleButton) mView.findViewById(R.id.pinlock_toggle);

		patten_lock_toggle = (ToggleButton) mView
				.findViewById(R.id.patten_lock_toggle);

		delay_lock_toggle = (ToggleButton) mView
				.findViewById(R.id.delay_lock_toggle);

		mDelayLockSpinner = (Spinner) mView
				.findViewById(R.id.delay_lock_spinner);
		mDelayLockSpinner.setSelection(Preferences.prefs()
				.getDelayTimePosition());
		mDelayLockSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@SuppressWarnings("static-access")
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Each pick saves the position, then uses the same table as the row click
						// to store the delay and reset every locked app's relock time.
						Preferences.prefs().setDelayTimePosition(position);
						int delayMillis = 0;
						switch (position) {
						case 0:
							delayMillis = 5 * 1000;
							break;

						case 1:
							delayMillis = 15 * 1000;
							break;

						case 2:
							delayMillis = 30 * 1000;
							break;

						case 3:
							delayMillis = 60 * 1000;
							break;

						case 4:
							delayMillis = 5 * 60 * 1000;
							break;

						case 5:
							delayMillis = -1;
							break;
						}

						String lockedapp = Preferences.prefs().getLockedApp();

						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.add(Calendar.MILLISECOND, delayMillis);
						BaseFragment.Log.d("TAG", "screen Time Out" + delayMillis);
						Preferences.prefs().setDelayTime(delayMillis);
						String[] appList = lockedapp.split(";");

						for (int i = 0; i < appList.length; i++) {
							Preferences.prefs().setRelockTimeApp(appList[i],
									0l);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		rlContactus = (RelativeLayout) mView
				.findViewById(R.id.frg_lockSetting_rl_contactus);
		rlContactus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // ACTION_VIEW hands the address to whatever app handles it; startActivity throws
				 // ActivityNotFoundException if none does.
				 String url = "http://www.contact-site.example";
				Intent mIntent = new Intent(Intent.ACTION_VIEW);
				mIntent.setData(Uri.parse(url));
				startActivity(mIntent);
			}
		});

		rlChnageLanguage = (RelativeLayout) mView
				.findViewById(R.id.frg_lockSetting_rl_changeLanguage);
		rlChnageLanguage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLanguageAlert();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK changes the stored code, so a cancelled creation keeps the old one.
		if (resultCode == Activity.RESULT_OK) {
			String s = "";
			if (requestCode == REQ_CREATE_LOCK) {
				// PIN creation returns its code as a string in the "lockcode" extra.
				s = data.getStringExtra("lockcode");
			} else {
				char[] savedPattern = data
						.getCharArrayExtra(PwdUIPattern.EXTRA_PATTERN);
				// The pattern characters are joined in order, e.g. {'1','5','9'} becomes "159",
				// and onResume later classifies the result by length alone.
				for (int i = 0; i < savedPattern.length; i++) {
					s = s + savedPattern[i];
				}
			}
			// PIN and pattern overwrite the same single default code.
			Preferences.prefs().setDefaultLockcode(s);
		}
	}

	/**
	 * Shows the R.array.languages entries in a ListView inside a dialog; a tap sets the locale,
	 * then restarts the main activity.
	 */
	private void showLanguageAlert() {
		final AlertDialog builder = new AlertDialog.Builder(getActivity())
				.create();
		builder.setTitle(getResources().getString(R.string.choose_language));

		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, getResources()
						.getStringArray(R.array.languages)));
		list.setCacheColorHint(getResources().getColor(R.color.trans));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 selects "en"; every other position selects "pt". The JVM default
				// locale and the activity's resources are both updated.
				if (position == 0) {
					Locale locale = new Locale("en");
					Locale.setDefault(locale);
					Configuration config = new Configuration();
					config.locale = locale;
					getActivity()
							.getResources()
							.updateConfiguration(
									config,
									getActivity().getResources()
											.getDisplayMetrics());
				} else {
					Locale locale = new Locale("pt");
					Locale.setDefault(locale);
					Configuration config = new Configuration();
					config.locale = locale;
					getActivity()
							.getResources()
							.updateConfiguration(
									config,
									getActivity().getResources()
											.getDisplayMetrics());
				}
				// The main activity is restarted with chngLan and this activity finished, so
				// screens are rebuilt with the new locale.
				builder.dismiss();
				startActivity(new Intent(getActivity(), MainActivityNew.class)
						.putExtra("chngLan", true));
				getActivity().finish();
			}
		});

		builder.setView(list);
		builder.show();

	}
}
