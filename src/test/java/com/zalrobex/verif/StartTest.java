/*
 * Drives the app's entry screens under Robolectric: one test checks that the activity Start.launch
 * returns shows the fr flag and its number, OK and contacts views; the other checks that a
 * WelcomePage left early starts nothing later.
 */
package com.zalrobex.verif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startReachesMainActivityWithTheDefaultCountry() throws Exception {
		MainActivity main = Start.launch();
		ImageButton flag = (ImageButton) main.findViewById(R.id.countryButtonMain);
		assertEquals(R.drawable.fr, shadowOf(flag.getDrawable()).getCreatedFromResId());
		assertNotNull(main.findViewById(R.id.phoneNumberMain));
		assertNotNull(main.findViewById(R.id.okButtonMain));
		assertNotNull(main.findViewById(R.id.chooseContactsButtonMain));
	}

	@Test
	public void leavingTheWelcomeScreenStopsItsTimers() {
		ActivityController<WelcomePage> welcome = Robolectric.buildActivity(WelcomePage.class).setup();
		welcome.get().onBackPressed();
		welcome.pause().stop().destroy();
		// idleFor runs main-looper tasks falling due within nine seconds, so a timer still posted
		// after destroy would leave a started activity to find.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
	}
}
