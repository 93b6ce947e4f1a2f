/*
 * Robolectric checks of app start-up: the splash screen shows its version text and then starts
 * MainActivity for a result. A second check covers ActivityPushAlarm, which forwards its
 * notification extras as a broadcast and finishes.
 */
package com.pritefen.a_ramsII;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashShowsVersionThenOpensMainActivity() throws Exception {
		// setup() runs create, start and resume, so the layout is inflated before the version view
		// is read.
		ActivityController<SplashScreen> ctlSplash = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen splash = ctlSplash.get();
		assertEquals("Ver 2.16.0", ((TextView) splash.findViewById(R.id.textView_Version)).getText().toString());

		ShadowActivity.IntentForResult started = null;
		// Polls up to 100 times at 50 ms, giving the splash about 5 seconds to start the next
		// activity; the loop stops at the first recorded start.
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(50);
			started = shadowOf(splash).getNextStartedActivityForResult();
		}
		assertNotNull(started);
		assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(40, started.requestCode);
		ctlSplash.pause().stop().destroy();
	}

	@Test
	public void pushAlarmSendsItsExtrasOnAndFinishes() {
		// The values are all non-zero, so a missing extra would read back as the default 0 and
		// fail.
		Intent intent = new Intent().putExtra("NotificationID", 3).putExtra("DeviceID", 7).putExtra("ItemType", 1);
		ActivityPushAlarm alarm = Robolectric.buildActivity(ActivityPushAlarm.class, intent).create().get();

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the most recent broadcast is checked, because earlier ones may already be in the
		// application's list.
		Intent broadcast = sent.get(sent.size() - 1);
		assertEquals("com.pritefen.a_ramsII.SEND_BROAD_CAST", broadcast.getAction());
		assertEquals(3, broadcast.getIntExtra("NotificationID", 0));
		assertEquals(7, broadcast.getIntExtra("DeviceID", 0));
		assertEquals(1, broadcast.getIntExtra("ItemType", 0));
		// create() alone is driven, so the activity must call finish while it is being created.
		assertTrue(alarm.isFinishing());
	}
}
