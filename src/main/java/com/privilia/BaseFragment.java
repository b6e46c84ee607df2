/*
 * Base fragment with a toast helper, a static CURRENT_FRAGMENT index that the list fragments reset
 * to 0, and a nested Log wrapper that writes each message under the tag "tag".
 */
package com.privilia;

import android.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {
	
	public static int CURRENT_FRAGMENT = 0;
	
	public void toast(String msg) {
		// Prefixing "" turns a null msg into the text "null" rather than passing null to makeText.
		Toast.makeText(getActivity(),"" + msg, Toast.LENGTH_SHORT).show();
	}

	public static class Log {

		/*
		 * Send a DEBUG log message.
		 */
		public static void d(String msg) {
			android.util.Log.d("tag", "" + msg);
		}
		public static void d(String tag,String msg) {
			android.util.Log.d("tag", "" + msg);
		}
		public static void d(int value) {
			android.util.Log.d("tag", "" + value);
		}
		/*
		 * Send an error
		 */
		public static void e(Exception e) {
			android.util.Log.e("tag", e.getMessage(), e);
		}
		public static void e(String e,String msg, Throwable tr) {
			android.util.Log.e("tag", tr.getMessage(), tr);
		}
		
	}

}
