/*
 * Checks number entry from start to finish. It covers the country picker of MainActivity and typed
 * or phone-book numbers sent to the server for a WhatsApp check. It also covers what ends up in
 * the database and in the static lists, and the SelectionActivity lists built from them.
 * pickCountry and flagOf are shared with MenusTest. check waits on
 * MainActivity.loadingWhatsappDialog, the dialog shown while a check runs.
 */
package com.zalrobex.verif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import helpers.DatabaseHandler;
import helpers.InternetManager;

import java.util.ArrayList;

import objects.ContactObject;
import objects.Country;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CheckNumbersTest extends AppTestBase {

	static int flagOf(ImageButton button) {
		// The resource id the flag drawable was made from, which can be compared with R.drawable
		// ids.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** The position of the country with this alpha code in the country list. */
	static int position(ListView list, String alphacode) {
		int i = 0;
		// Linear search with no end bound, so the code must be in the list.
		while (!((Country) list.getItemAtPosition(i)).getAlphacode().equals(alphacode)) {
			i++;
		}
		return i;
	}

	static ListView pickCountry(ImageButton button, String alphacode) {
		button.performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.flagsListView);
		int i = position(list, alphacode);
		// Taps the row as a user would, with the position also used as the id.
		list.performItemClick(null, i, i);
		return list;
	}

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Types the number, presses OK and waits for the check to end. */
	static void check(MainActivity main, String number) throws Exception {
		((EditText) main.findViewById(R.id.phoneNumberMain)).setText(number);
		main.findViewById(R.id.okButtonMain).performClick();
		// A check can end without making a dialog, e.g. on an invalid-number alert, so the wait
		// happens only when one exists.
		if (MainActivity.loadingWhatsappDialog != null) {
			await(() -> !MainActivity.loadingWhatsappDialog.isShowing());
		}
	}

	@Test
	public void pickedCountrySetsTheFlagAndTheListReopensThere() {
		MainActivity main = main();
		ImageButton flag = (ImageButton) main.findViewById(R.id.countryButtonMain);
		ListView list = pickCountry(flag, "gb");
		// Picking a country sets its flag and closes the picker.
		assertEquals(R.drawable.gb, flagOf(flag));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		flag.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView reopened = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.flagsListView);
		// The reopened list is expected to scroll so that the last picked country is the first row
		// shown.
		assertEquals("United Kingdom", ((Country) reopened.getItemAtPosition(reopened.getFirstVisiblePosition())).getName());
		// Binding India into a row made for United Kingdom checks that a reused row is fully
		// rebound. The flag is null because "in" has no drawable, one of the two codes RulesTest
		// exempts.
		View row = reopened.getAdapter().getView(reopened.getFirstVisiblePosition(), null, reopened);
		row = reopened.getAdapter().getView(position(reopened, "in"), row, reopened);
		assertEquals("India +91", ((TextView) row.findViewById(R.id.countryName)).getText() + " "
				+ ((TextView) row.findViewById(R.id.countryCode)).getText());
		assertNull(((ImageView) row.findViewById(R.id.flagImageView)).getDrawable());
	}

	@Test
	public void typingACountryCodeSelectsItsCountry() {
		// With "aq" as the SIM country, the flag is expected to start as France.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("aq");
		MainActivity main = main();
		assertEquals(R.drawable.fr, flagOf((ImageButton) main.findViewById(R.id.countryButtonMain)));
		((EditText) main.findViewById(R.id.phoneNumberMain)).setText("+44");
		assertEquals(R.drawable.gb, flagOf((ImageButton) main.findViewById(R.id.countryButtonMain)));
	}

	@Test
	public void typedNumbersAreCheckedStoredAndListed() throws Exception {
		MainActivity main = main();
		// In France, "06 12 34 56 78" becomes KNOWN; it is verified, and SelectionActivity is
		// opened.
		check(main, "06 12 34 56 78");
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectionActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(KNOWN, InternetManager.verifiedContactList.get(0).getPhoneNumber());

		check(main, "0687654321");
		// A number the server does not know is kept as unverified, in international form.
		assertEquals("33687654321", InternetManager.unverifiedContactList.get(0).getPhoneNumber());
		assertEquals(2, DatabaseHandler.getInstance(main).getAllContacts().size());
		assertTrue(DatabaseHandler.getInstance(main).getAllContacts().get(0).isHasWhatsapp());

		// The same number without spaces is expected to count as a duplicate.
		check(main, "0612345678");
		assertEquals(main.getString(R.string.contact_already_exist), alert());
		// Six digits are too few for a French number, giving the invalid-number alert.
		check(main, "061234");
		assertEquals(main.getString(R.string.invalid_phone_number), alert());
		offline();
		check(main, "0611111111");
		assertEquals(main.getString(R.string.no_internet_connection), alert());
		// None of the three failed checks adds to the list, so it still holds two contacts.
		assertEquals(2, InternetManager.fullContactList.size());
	}

	@Test
	public void tickedContactsAreCheckedFromTheContactsScreen() throws Exception {
		Contacts.install(new String[] { "1", "Zoe", "+33 6 12 34 56 78" },
				new String[] { "2", "Adam", "+44 7911 123456" }, new String[] { "3", "Bob", "+33 6 99 99 99 99" });
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		assertEquals(contacts.getString(R.string.you_can_choose_more_than_one_contact), alert());
		ListView list = (ListView) contacts.findViewById(R.id.contactsListView);
		// Rows are expected in name order, so Adam comes first and Zoe third.
		assertEquals("Adam", ((ContactObject) list.getItemAtPosition(0)).getName());
		assertEquals("Zoe", ((ContactObject) list.getItemAtPosition(2)).getName());

		((EditText) contacts.findViewById(R.id.searchEditText)).setText("o");
		list = (ListView) contacts.findViewById(R.id.contactsListView);
		assertEquals(2, list.getCount());
		View check = contacts.findViewById(R.id.check);
		// The check button stays disabled until a contact is ticked.
		assertFalse(check.isEnabled());
		list.performItemClick(null, 0, 0);
		assertTrue(check.isEnabled());

		check.performClick();
		await(() -> !ContactsActivity.loadingWhatsappDialog.isShowing());
		ArrayList<ContactObject> stored = DatabaseHandler.getInstance(contacts).getAllContacts();
		// Only one contact is stored after the check, with KNOWN as its number and marked as on
		// WhatsApp.
		assertEquals(1, stored.size());
		assertEquals(KNOWN, stored.get(0).getPhoneNumber());
		assertTrue(stored.get(0).isHasWhatsapp());
	}

	@Test
	public void listsShowOpenChatAndDelete() throws Exception {
		SelectionActivity empty = Robolectric.buildActivity(SelectionActivity.class).setup().get();
		// With an empty database, the empty view shows.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());
		MainActivity main = main();
		check(main, "06 12 34 56 78");
		check(main, "0687654321");
		SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) selection.findViewById(R.id.pager);
		assertEquals("Verified", pager.getAdapter().getPageTitle(1));
		ListView full = (ListView) selection.findViewById(R.id.fullListView);
		ListView verified = (ListView) selection.findViewById(R.id.verifiedListView);
		assertEquals(2, full.getCount());
		assertEquals(1, verified.getCount());

		verified.performItemClick(null, 0, 0);
		Intent chat = shadowOf(selection).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals(KNOWN, chat.getStringExtra("contactPhoneNumber"));
		// Numbers typed by hand are expected to carry the name "Unidentified User".
		assertEquals("Unidentified User", chat.getStringExtra("chatContactName"));

		offline();
		// The verified tap above was made online; offline, a tap on the full list gives the
		// no-internet alert.
		full.performItemClick(null, 0, 0);
		assertEquals(selection.getString(R.string.no_internet_connection), alert());
		// A long click and confirm on the verified row removes it from the verified list, from the
		// full list and from the database.
		verified.getOnItemLongClickListener().onItemLongClick(verified, null, 0, 0);
		confirm();
		assertEquals(1, full.getAdapter().getCount());
		assertEquals(0, InternetManager.verifiedContactList.size());
		assertEquals(1, DatabaseHandler.getInstance(selection).getAllContacts().size());
	}
}
