/*
 * Tests MainActivity's menus and dialogs and two list adapters: the share chooser, and the
 * contact-us form posted to the server. It also covers the menu key and back, and the user-number
 * dialog, which reuses the CheckNumbersTest picker helpers. Last, it checks row binding in
 * AppsListViewAdapter and AttachmentGridViewAdapter.
 */
package com.zalrobex.verif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapters.AppsListViewAdapter;
import adapters.AttachmentGridViewAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import objects.AppObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MenusTest extends AppTestBase {

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void shareStartsAChooserWithTheDescriptionAndPackage() {
		MainActivity main = main();
		shadowOf(main).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.share_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the description followed directly by the package name.
		assertEquals(main.getString(R.string.share_desc) + "com.zalrobex.verif", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void contactUsPostsTheFormAndShowsTheAnswer() throws Exception {
		MainActivity main = main();
		shadowOf(main).clickMenuItem(R.id.menu_contact_us);
		Intent opened = shadowOf(main).getNextStartedActivity();
		// Robolectric only records the started intent, so the form activity is built from that
		// intent.
		ContactUsActivity form = Robolectric.buildActivity(ContactUsActivity.class, opened).setup().get();
		((EditText) form.findViewById(R.id.contactUsName)).setText("Ann");
		((EditText) form.findViewById(R.id.contactUsEmail)).setText("ann@example.org");
		((EditText) form.findViewById(R.id.contactUsMessage)).setText("Hello");
		form.findViewById(R.id.contactUsSend).performClick();
		// The answer comes back after a network call, so the test waits for an alert to appear.
		await(() -> alert() != null);
		assertEquals("Thank you Ann, we received your message.", alert());
		// The server keeps the form under the e-mail address, not under a phone number.
		assertEquals("Hello", server.kept("ann@example.org").get(0).get("message"));
	}

	@Test
	public void backOpensHomeAndMenuKeyOpensTheOverflow() {
		MainActivity main = main();
		// Releasing the menu key is expected to open the overflow popup.
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		PopupWindow overflow = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(overflow.isShowing());
		// Back is expected to start the home screen and finish the activity, not just go back.
		main.onBackPressed();
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(main.isFinishing());
	}

	@Test
	public void userNumberDialogPicksACountryAndCloses() {
		MainActivity main = main();
		main.showUserNumberDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageButton flag = (ImageButton) dialog.findViewById(R.id.countryButtonDialog);
		// The dialog's flag starts as France, and picking "de" in its own picker changes it.
		assertEquals(R.drawable.fr, CheckNumbersTest.flagOf(flag));
		CheckNumbersTest.pickCountry(flag, "de");
		assertEquals(R.drawable.de, CheckNumbersTest.flagOf(flag));
		// Both the later button and the SMS button close the dialog.
		dialog.findViewById(R.id.laterButtonDialog).performClick();
		assertFalse(dialog.isShowing());

		main.showUserNumberDialog();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.smsButtonDialog).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void adaptersBindTheirRows() {
		MainActivity main = main();
		AppsListViewAdapter apps = new AppsListViewAdapter(main, 0, new ArrayList<AppObject>(
				Arrays.asList(new AppObject("whatsapp", true), new AppObject("contact", false))));
		// A null convertView makes a new row; passing that row back for position 0 rebinds it, so
		// the checkbox follows each item's checked flag.
		View row = apps.getView(1, null, null);
		assertEquals("contact", ((TextView) row.findViewById(R.id.appName)).getText().toString());
		assertFalse(((CheckBox) row.findViewById(R.id.appCheckBox)).isChecked());
		row = apps.getView(0, row, null);
		assertTrue(((CheckBox) row.findViewById(R.id.appCheckBox)).isChecked());
		// The icon is the drawable whose name equals the app name.
		assertEquals(R.drawable.whatsapp, shadowOf(((ImageView) row.findViewById(R.id.appIcon)).getDrawable()).getCreatedFromResId());

		AttachmentGridViewAdapter attach = new AttachmentGridViewAdapter(main, 0, new ArrayList<String>(
				Arrays.asList("attach_location", "attach_voice")));
		row = attach.getView(1, null, null);
		// The grid row shows the raw name as its text and uses the drawable with that same name.
		assertEquals("attach_voice", ((TextView) row.findViewById(R.id.attachText)).getText().toString());
		assertEquals(R.drawable.attach_voice, shadowOf(((ImageView) row.findViewById(R.id.attachImage)).getDrawable()).getCreatedFromResId());
	}
}
