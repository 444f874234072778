/*
 * Opens the app as the launcher would and prints what its first screen shows: it starts the
 * ShopServer, asks the package manager for the manifest's launch intent, builds that activity from
 * it and, once loading ends, prints every text in the window's view tree.
 */
package com.fenlavio.tuopinbang;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopstub.ShopServer;

/**
 * The app's start (README): starts the shop server's stand-in, launches the manifest's launcher activity from its
 * MAIN/LAUNCHER intent, waits for the home page and prints the texts that the first screen shows. Not a test of a job.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShopServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class comes from the intent's component, so the run follows whichever activity the
		// manifest marks as launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		Screens.settle();
		Screens.loaded();
		System.out.println("== " + launcher.getSimpleName() + " shows:");
		for (String text : Screens.texts(activity.getWindow().getDecorView())) {
			System.out.println(text);
		}
	}
}
