package com.privilia;

import com.parse.ParseTestReset;

import java.lang.reflect.Field;

/**
 * The app as Robolectric starts it for the tests: Parse's static state and the preferences held
 * from an earlier test's application are cleared before each start.
 */
public class TestBaseApplication extends BaseApplication {
	@Override
	public void onCreate() {
		ParseTestReset.reset();
		try {
			Field prefs = Preferences.class.getDeclaredField("prefs");
			prefs.setAccessible(true);
			prefs.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
