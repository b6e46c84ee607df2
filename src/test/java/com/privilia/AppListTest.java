/*
 * Robolectric tests of the main screen's app list. Before each test, three fake apps are
 * installed, Zeta is locked, and MainActivityNew is opened and waited on until its list shows four
 * rows. list, labels and row read the ListFragment in the main container. The tests cover lock
 * ordering, toggling a lock by tap with the service putting up the lock screen, searching, and the
 * side menu with back navigation and the exit dialog.
 */
package com.privilia;

import static com.privilia.Screens.app;
import static com.privilia.Screens.front;
import static com.privilia.Screens.idle;
import static com.privilia.Screens.install;
import static com.privilia.Screens.next;
import static com.privilia.Screens.open;
import static com.privilia.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvinor.R;
import com.privilia.activities.MainActivityNew;
import com.privilia.activities.PassUINew;
import com.privilia.model.AppModel;
import com.privilia.service.AppLockerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 3, 4, 5 and 9: the app list, its search, locking from it, and the side menu. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	private MainActivityNew main;

	@Before
	public void openMain() throws Exception {
		install("com.example.zeta", "Zeta");
		install("com.example.alpha", "Alpha");
		install("com.example.mail", "Mail");
		Preferences.prefs().setLockedApp("com.example.zeta;");
		main = open(MainActivityNew.class, new Intent().putExtra("isService", true));
		// Four rows are the three installed apps plus App Locker itself, as the first test's
		// labels show.
		until(() -> list().getAdapter() != null && list().getAdapter().getCount() == 4);
	}

	private ListView list() {
		return ((ListFragment) main.getFragmentManager().findFragmentById(R.id.main_fragment_container))
				.getListView();
	}

	private String labels() {
		ListAdapter rows = list().getAdapter();
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			all.append(((AppModel) rows.getItem(i)).getLabel()).append(",");
		}
		return all.toString();
	}

	private int row(String label) {
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			if (((AppModel) list().getAdapter().getItem(i)).getLabel().equals(label)) {
				return i;
			}
		}
		// Fails with the label, so a missing row names itself.
		throw new AssertionError(label);
	}

	@Test
	public void lockedAppsFirstAndTapLocksOnFirstRun() throws Exception {
		// Locked apps come first and the rest follow by label, ignoring case: Alpha comes before
		// App Locker because l sorts before p.
		assertEquals("Zeta,Alpha,App Locker,Mail,", labels());
		View first = list().getAdapter().getView(0, null, list());
		assertEquals(View.VISIBLE, first.findViewById(R.id.app_list_inflator_iv_lockstatus_on).getVisibility());

		// Cleared so that the next started service is the one the tap causes.
		shadowOf(app()).clearStartedServices();
		list().performItemClick(null, row("Alpha"), 0);
		assertEquals("com.example.zeta;com.example.alpha;", Preferences.prefs().getLockedApp());
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(AppLockerService.class.getName(), service.getComponent().getClassName());

		// the service, started as the system would, puts the lock screen over Alpha
		Robolectric.buildService(AppLockerService.class, service).create().startCommand(0, 1);
		// A four-character code, so the service picks PassUINew rather than SetCodeActivity.
		Preferences.prefs().setDefaultLockcode("1357");
		shadowOf(app()).clearNextStartedActivities();
		front("com.example.alpha", "com.example.alpha.Main");
		PassUINew lock = next(PassUINew.class);
		// Backing out of the lock screen sends the user to the home screen instead of to the
		// locked app.
		lock.onBackPressed();
		Intent home = shadowOf(app()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		// A second tap on Alpha removes its token, leaving only Zeta's.
		list().performItemClick(null, row("Alpha"), 0);
		assertEquals("com.example.zeta;", Preferences.prefs().getLockedApp());

		// the system makes the screen anew, as on rotation
		main = Robolectric.buildActivity(MainActivityNew.class, new Intent().putExtra("isService", true))
				.setup().recreate().get();
		until(() -> list().getAdapter() != null && list().getAdapter().getCount() == 4);
	}

	@Test
	public void searchFiltersByNameAndCloseBringsAllBack() throws Exception {
		main.findViewById(R.id.main_header_iv_search).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_layout).getVisibility());
		((EditText) main.findViewById(R.id.search_edittext)).setText("AL");
		// The filter is lowercased to al: only alpha contains it, not app locker, mail or zeta.
		assertEquals("Alpha,", labels());
		main.findViewById(R.id.btn_search_close).performClick();
		// Runs queued main-thread work so the close action finishes before the wait for a full
		// list.
		idle(0);
		until(() -> list().getAdapter() != null && list().getAdapter().getCount() == 4);
		assertEquals(View.GONE, main.findViewById(R.id.search_layout).getVisibility());
	}

	@Test
	public void menuSlidesAndBackNavigates() {
		View mainView = main.findViewById(R.id.main_ll_view);
		main.findViewById(R.id.main_header_iv_menu).performClick();
		idle(500);
		// 272 pixels is the menu width that ExpandAnimation leaves the view at in this test setup.
		assertEquals(272f, mainView.getTranslationX(), 1f);
		main.onBackPressed();
		idle(500);
		assertEquals(0f, mainView.getTranslationX(), 0f);

		main.findViewById(R.id.main_header_iv_menu).performClick();
		main.findViewById(R.id.menu_ll_themeMenu).performClick();
		idle(500);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof ThemeFragment);
		main.onBackPressed();
		idle(500);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof HomeFragment);
		// Back on the home list asks before exiting; the dialog's yes button finishes the
		// activity.
		main.onBackPressed();
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(main.isFinishing());
	}
}
