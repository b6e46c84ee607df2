/*
 * Shows the apps that have a time lock, each with its start and end time, and lets the user remove
 * one. getView looks up the app's times in the "#"-separated store from getAddTimeLockApp and
 * formats them with to12HourFormat. The remove icon edits both that store and the ";"-separated
 * time-lock list, then drops the row from the shared data list.
 */
package com.privilia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinor.R;
import com.privilia.ListFragment;
import com.privilia.Preferences;
import com.privilia.model.AppModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeLockappListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Shared with the caller by reference; removing an app changes that list too.
	 */
	private ArrayList<AppModel> data;
	private final LayoutInflater mInflater;

	public TimeLockappListAdapter(Context context, ArrayList<AppModel> data) {
		this.data = data;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View inflatedView = convertView;
		if (convertView == null) {
			inflatedView = mInflater.inflate(R.layout.timelock_app_list,
					parent, false);
		}
		final AppModel item = data.get(position);
		ImageView imgIcon = (ImageView) inflatedView
				.findViewById(R.id.app_list_inflator_iv_appIcon);
		TextView txtTitle = (TextView) inflatedView
				.findViewById(R.id.app_list_inflator_tv_title);
		TextView txtCount = (TextView) inflatedView
				.findViewById(R.id.app_list_inflator_tv_description);
		ImageView app_list_inflator_iv_remove_app = (ImageView) inflatedView
				.findViewById(R.id.app_list_inflator_iv_remove_app);

		try {
			imgIcon.setImageDrawable(item.getIcon());
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
		txtTitle.setText(item.getLabel());
		// Hidden first so a recycled row shows no times from its previous app unless a match below
		// shows them again.
		txtCount.setVisibility(View.GONE);
		// The substring test only pre-filters. The exact token comparison below decides the match,
		// so a package whose name is part of another's is not shown with the other's times.
		if (Preferences.prefs().getAddTimeLockApp()
				.contains(item.getApplicationPackageName())) {
			// Entries are separated by "#", each entry is "package;start///end"
			final String alldata[] = Preferences.prefs().getAddTimeLockApp()
					.split("#");

			for (int j = 0; j < alldata.length; j++) {
				// Worked case: the entry "com.x;9:30///17:05" splits into "com.x" and
				// "9:30///17:05". The token after the match then splits into start "9:30" and end
				// "17:05".
				final String packlist[] = alldata[j].split(";");
				for (int i = 0; i < packlist.length; i++) {
					if (!packlist[i].equals("")) {
						if (packlist[i].equals(item.getApplicationPackageName())) {
							final String timelist[] = packlist[i + 1]
									.split("///");
							for (int k = 0; k < timelist.length; k++) {
								if (!timelist[k].equals("")) {
									if (timelist.length > 0) {

										String start_time = timelist[0];
										String end_time = timelist[1];
										// When several entries name the package, the text from the
										// last one remains.
										txtCount.setVisibility(View.VISIBLE);
										txtCount
												.setText(context.getResources().getString(R.string.start_lock_time)
														+ to12HourFormat(start_time) + " \n"
														+ context.getResources().getString(R.string.end_lock_time)
														+ to12HourFormat(end_time) + " \n");

									}
								}
							}
						}
					}
				}
			}

		}

		app_list_inflator_iv_remove_app.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removal deletes the "package;" token, appends zeroed times for it to the store and
				// drops the row.
				if ((";" + Preferences
						.prefs()
						.getTimeLockApp())
						.contains(";" + item.getApplicationPackageName() + ";")) {
					// Removal by padded replace: "a;b;c;" with b removed becomes ";a;b;c;", then
					// ";a;c;". substring(1) drops the added ";" to leave "a;c;".
					Preferences
							.prefs()
							.setTimeLockApp(
									(";" + Preferences
											.prefs()
											.getTimeLockApp())
											.replace(";" + item.getApplicationPackageName() + ";",
													";").substring(1));
					Preferences.prefs().setAddTimeLockApp(Preferences.prefs().getAddTimeLockApp()
							+ item.getApplicationPackageName(), 0, 0, 0, 0);
					data.remove(item);
					notifyDataSetChanged();
					notifyDataSetInvalidated();
					ListFragment.Log.d(Preferences.prefs().getTimeLockApp());
				}
			}
		});

		return inflatedView;

	}

	private String to12HourFormat(String time) {
		String str_new = time;
		try {
			// Parses an hour without a leading zero and formats it as 12-hour time, e.g. "17:05"
			// becomes "05:05 PM"; the AM/PM text follows the default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
			Date dateObj = sdf.parse(time);

			SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
			str_new = sdf1.format(dateObj);

		} catch (final ParseException e) {
			// On a parse failure the input string is returned unchanged.
			e.printStackTrace();
		}

		return str_new;

	}
}
