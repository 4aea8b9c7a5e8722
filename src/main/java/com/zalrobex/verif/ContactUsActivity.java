/*
 * Shows the contact form and, when Send is tapped, posts the name, e-mail and message through the
 * shared InternetManager if a network is connected, or shows the no-connection alert if not. The
 * manager is given this activity as its context first, because its connectivity check reads a
 * system service from that context.
 */
package com.zalrobex.verif;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import helpers.InternetManager;

/**
 * Contact us: a name, an e-mail address and a message, posted to Consts.CONTACT_US_URL; the
 * answer shows in an alert.
 */
public class ContactUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);

		final InternetManager internetManager = InternetManager.getInstance();
		internetManager.setContext(this);
		final EditText name = (EditText) findViewById(R.id.contactUsName);
		final EditText email = (EditText) findViewById(R.id.contactUsEmail);
		final EditText message = (EditText) findViewById(R.id.contactUsMessage);

		Button send = (Button) findViewById(R.id.contactUsSend);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fields are read when Send is tapped, not when the screen is created, so the
				// text typed by then is what gets sent.
				if (internetManager.isInternetConnection()) {
					internetManager.sendContactUs(name.getText().toString(),
							email.getText().toString(), message.getText().toString(),
							ContactUsActivity.this);
				} else {
					internetManager.dialogAlert(getString(R.string.no_internet_connection),
							ContactUsActivity.this);
				}
			}
		});
	}
}
