/*
 * Lists apps that can be given a daily time lock and walks the user through two TimePickerDialogs
 * for the chosen app. Tapping a row's add icon calls setTime, which shows the start picker. This
 * adapter is the OnTimeSetListener for both pickers: isstart_timepicker tells onTimeSet which
 * picker answered, and isendtime_set tells the dismiss listeners whether to go on. A valid end
 * time saves the package and times to Preferences, removes the app from the list and pops the back
 * stack.
 */
package com.privilia.adapter;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanvinor.R;
import com.privilia.BaseFragment;
import com.privilia.ListFragment;
import com.privilia.Preferences;
import com.privilia.model.AppModel;
import com.privilia.model.SharedPrefs;

import java.util.ArrayList;
import java.util.Calendar;

public class SelectappListAdapter extends BaseAdapter implements
		TimePickerDialog.OnTimeSetListener {

	private Context context;
	/**
	 * True while the start picker is open and unanswered; onTimeSet clears it, and the start
	 * picker's dismiss listener reads it to tell a set time from a cancel.
	 */
	private boolean isstart_timepicker = false;
	private int starthourOfDay = 0;
	private int startminute = 0;
	private int endhourOfDay = 0;
	private int endminute = 0;
	private ArrayList<AppModel> data;
	private final LayoutInflater mInflater;
	/**
	 * Set by onTimeSet only when the end time is later than the start on the same day; the end
	 * picker's dismiss listener saves only then.
	 */
	private boolean isendtime_set = false;

	public SelectappListAdapter(Context context, ArrayList<AppModel> data) {

		this.context = context;
		// Kept by reference: saving a time lock removes the item from this same list.
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {

		// Rows are read from data by position in getView; this method always gives null and
		// getItemId always gives 0.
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
			// The theme is checked only when a new view is inflated; a recycled view keeps the
			// layout it was made with.
			if (new SharedPrefs(context).getThemeName().equalsIgnoreCase(
					"window")) {
				inflatedView = mInflater.inflate(R.layout.add_app_list_dark,
						parent, false);
			} else {
				inflatedView = mInflater.inflate(R.layout.add_app_list, parent,
						false);
			}
		}
		final AppModel item = data.get(position);
		ImageView imgIcon = (ImageView) inflatedView
				.findViewById(R.id.app_list_inflator_iv_appIcon);
		TextView txtTitle = (TextView) inflatedView
				.findViewById(R.id.app_list_inflator_tv_title);
		TextView txtCount = (TextView) inflatedView
				.findViewById(R.id.app_list_inflator_tv_description);

		ImageView app_list_inflator_iv_add_app = (ImageView) inflatedView
				.findViewById(R.id.app_list_inflator_iv_add_app);

		try {
			imgIcon.setImageDrawable(item.getIcon());
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
		txtTitle.setText(item.getLabel());
		txtCount.setVisibility(View.GONE);
		app_list_inflator_iv_add_app.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skips apps already time-locked, found either as ";pkg;" in the time-lock list or
				// as "#pkg;" in the stored time entries.
				if (!(";" + Preferences
						.prefs()
						.getTimeLockApp())
						.contains(";" + item.getApplicationPackageName() + ";")
						&& !("#" + Preferences.prefs()
								.getAddTimeLockApp())
								.contains("#" + item.getApplicationPackageName() + ";")) {
					setTime(item);
				}

			}
		});

		return inflatedView;
	}

	/**
	 * Asks for the start time, then for the end time, and saves the time lock.
	 */
	private void setTime(final AppModel item) {

		final Calendar c = Calendar.getInstance();
		final int hour = c.get(Calendar.HOUR_OF_DAY);
		final int minute = c.get(Calendar.MINUTE);
		TimePickerDialog timepiker = new TimePickerDialog(context,
				SelectappListAdapter.this, hour, minute,
				DateFormat.is24HourFormat(context));
		timepiker.setTitle(context.getString(R.string.start_app_lock_time));
		// Set before the dialog can answer, so the first onTimeSet call is taken as the start
		// time.
		isstart_timepicker = true;
		timepiker.show();
		timepiker.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				// A cancelled start picker leaves isstart_timepicker set: no end time is asked then.
				if (isstart_timepicker) {
					return;
				}
				final Calendar c = Calendar.getInstance();
				final int hour = c.get(Calendar.HOUR_OF_DAY);
				final int minute = c.get(Calendar.MINUTE);
				dialog.dismiss();
				// Reset so that cancelling the end picker saves nothing; the check in its dismiss
				// listener relies on onTimeSet having run first.
				isendtime_set = false;
				TimePickerDialog timepiker = new TimePickerDialog(context,
						SelectappListAdapter.this, hour, minute,
						DateFormat.is24HourFormat(context));
				timepiker.setTitle(context.getResources().getString(
						R.string.endapplocktime));
				timepiker.show();
				// Cleared so onTimeSet treats the next answer as the end time.
				isstart_timepicker = false;
				timepiker.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						dialog.dismiss();
						if (isendtime_set) {
							// The package is appended with a trailing ";" to the list. Its times
							// are stored through setAddTimeLockApp, which takes the old store with
							// the package name appended.
							Preferences.prefs().setTimeLockApp(
									Preferences.prefs().getTimeLockApp()
											+ item.getApplicationPackageName() + ";");
							data.remove(item);
							Preferences
									.prefs()
									.setAddTimeLockApp(
											Preferences.prefs().getAddTimeLockApp()
													+ item.getApplicationPackageName(),
											starthourOfDay, startminute,
											endhourOfDay, endminute);
							BaseFragment.Log.d(Preferences.prefs().getAddTimeLockApp());
							notifyDataSetChanged();
							notifyDataSetInvalidated();
							// After logging, the back stack is popped through a cast of context,
							// so the adapter must be built with a FragmentActivity or this throws
							// ClassCastException.
							ListFragment.Log.d(Preferences.prefs()
									.getTimeLockApp());
							((FragmentActivity) context)
									.getFragmentManager().popBackStack();
						}

					}
				});
			}
		});

	}

	

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		isendtime_set = false;
		// For the start picker the time is only stored; no check happens until the end is picked.
		if (isstart_timepicker) {
			starthourOfDay = hourOfDay;
			startminute = minute;
			isstart_timepicker = false;

		} else {
			// The end must be later than the start on the same day. With start 9:30, an end of
			// 10:00 passes on the hour and 9:45 passes on the minute. An end of 9:15, 9:30 or a
			// time past midnight such as 1:00 is refused with a toast.
			if (starthourOfDay < hourOfDay) {
				endhourOfDay = hourOfDay;
				endminute = minute;
				isendtime_set = true;
			} else {
				if (starthourOfDay == hourOfDay && startminute < minute) {
					endminute = minute;
					endhourOfDay = hourOfDay;
					isendtime_set = true;
				} else {
					Toast toast = Toast.makeText(context, context
							.getResources().getString(
									R.string.not_time_set_msg),
							Toast.LENGTH_SHORT);
					toast.show();
					isendtime_set = false;
				}
			}
		}
	}
}
