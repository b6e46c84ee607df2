/*
 * Starts this package's launcher activity under Robolectric, follows each activity that every
 * screen starts until none is left, and saves a PNG of the last screen's window. The package
 * manager resolves the launcher entry. Each started intent is built and set up in turn. The main
 * looper is drained before drawing, so posted layout and UI work appear in the picture.
 */
package com.privilia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: opens the launcher activity as the phone's launcher would, then each screen it
 * starts in turn, and saves what the last one shows to target/screens/launch.png.
 * Run: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		// Takes the first match; if this package has no launcher activity the list is empty and
		// get(0) throws.
		ResolveInfo entry = entries.get(0);
		// Gives the intent an explicit component, so the activity receives the same intent a
		// launcher would send it.
		launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
		Activity screen = Robolectric.buildActivity(
				Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
		Intent next;
		// Each pass asks the current screen for the next intent it started. A screen that starts
		// nothing ends the chain, and only that last screen is kept.
		while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		shadowOf(Looper.getMainLooper()).idle();
		View decor = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out width and height, and ARGB_8888 keeps full
		// colour for the PNG.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		File out = new File("target/screens/launch.png");
		// Creates target/screens if it is missing; the relative path resolves against the working
		// directory the test runs in.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println(screen.getClass().getSimpleName() + " shown in " + out);
	}
}
