/*
 * Shows a swipeable pager whose pages the adapter builds from the support fragment manager and the
 * selection_tabs string array.
 */
package com.zalrobex.verif;

import adapters.ExternalContactsPagerAdapter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

/**
 * The lists screen: three pages, all / verified / unverified contacts.
 */
public class SelectionActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selection);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ExternalContactsPagerAdapter(getSupportFragmentManager(),
				getResources().getStringArray(R.array.selection_tabs)));
	}
}
