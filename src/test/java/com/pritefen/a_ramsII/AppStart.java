package com.pritefen.a_ramsII;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host, as a launcher would: the manifest's launcher activity (the splash),
 * then the screen it opens. Prints what each shows. Run with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pritefen.a_ramsII");
		ActivityController<SplashScreen> ctlSplash = Robolectric.buildActivity(SplashScreen.class, launch).setup();
		Activity splash = ctlSplash.get();
		System.out.println("[start] " + launch.getComponent().getShortClassName() + " shows: "
				+ ((TextView) splash.findViewById(R.id.textView_Version)).getText());

		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ExpandableListView list = main.findViewById(R.id.main_listDvr);
		System.out.println("[start] then " + next.getComponent().getShortClassName() + " \"" + main.getTitle()
				+ "\" with " + list.getCount() + " row(s): " + list.getItemAtPosition(0));
		ctlSplash.pause().stop().destroy();
	}
}
