package com.zalrobex.verif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
