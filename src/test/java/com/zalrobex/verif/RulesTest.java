/*
 * Tests helpers without UI: number parsing and filtering in FileManager, storage in
 * DatabaseHandler, and the bundled country list. It also checks that GcmClass keeps a registration
 * id tied to the app version.
 */
package com.zalrobex.verif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import helpers.DatabaseHandler;
import helpers.FileManager;
import helpers.GcmClass;
import helpers.InternetManager;

import java.util.ArrayList;
import java.util.Arrays;

import objects.ContactObject;
import objects.Country;

import org.junit.Test;
import org.robolectric.Robolectric;

import utilities.Consts;

public class RulesTest extends AppTestBase {

	static ContactObject ticked(String name, String number) {
		ContactObject contact = new ContactObject(name, number);
		contact.setChecked(true);
		return contact;
	}

	@Test
	public void numbersAreParsedInTheirRegion() {
		FileManager files = FileManager.getInstance(app());
		// The region sets how national numbers are read, and an international '+' prefix takes
		// precedence; text that is not a number gives null.
		assertEquals(612345678L, files.prepareNumberForSending("06 12 34 56 78", "FR").getNationalNumber());
		assertEquals(44, files.prepareNumberForSending("+44 7911 123456", "FR").getCountryCode());
		assertNull(files.prepareNumberForSending("call me", "FR"));

		// getAvailableContactList reads the static country code; it is expected to drop unticked
		// and unparsable contacts, keep the order, and rewrite numbers as country code plus
		// national number, e.g. 33612345678.
		ContactsActivity.currentCountryCode = "fr";
		ContactObject unticked = new ContactObject("Unticked", "0611111111");
		ArrayList<ContactObject> available = files.getAvailableContactList(new ArrayList<ContactObject>(
				Arrays.asList(ticked("Local", "06 12 34 56 78"), ticked("Abroad", "+44 7911 123456"),
						unticked, ticked("Broken", "call me"))));
		assertEquals(2, available.size());
		assertEquals("33612345678", available.get(0).getPhoneNumber());
		assertEquals("447911123456", available.get(1).getPhoneNumber());

		// With an empty country code, even a ticked local number is left out.
		ContactsActivity.currentCountryCode = "";
		assertTrue(files.getAvailableContactList(new ArrayList<ContactObject>(
				Arrays.asList(ticked("Local", "06 12 34 56 78")))).isEmpty());
	}

	@Test
	public void databaseStoresReadsAndDeletes() {
		DatabaseHandler db = DatabaseHandler.getInstance(app());
		ContactObject verified = new ContactObject("Ann", KNOWN);
		verified.setHasWhatsapp(true);
		db.addContact(verified);
		db.addContact(new ContactObject("Bob", "33687654321"));
		// A second contact with the same number leaves one entry, named "Bob again".
		db.addContact(new ContactObject("Bob again", "33687654321"));

		FileManager.getInstance(app()).fillListsFromDatabase();
		assertEquals(2, InternetManager.fullContactList.size());
		assertEquals(KNOWN, InternetManager.verifiedContactList.get(0).getPhoneNumber());
		assertEquals("Bob again", InternetManager.unverifiedContactList.get(0).getName());

		// After deleting KNOWN, only Bob is left, not marked as on WhatsApp.
		db.deleteContact(KNOWN);
		assertEquals(1, db.getAllContacts().size());
		assertFalse(db.getAllContacts().get(0).isHasWhatsapp());
	}

	@Test
	public void countriesFileHasEveryCountryWithItsFlag() {
		ArrayList<Country> countries = FileManager.getInstance(app()).getCountriesFromJson();
		assertTrue(countries.size() > 240);
		for (Country country : countries) {
			assertTrue(country.getCode().matches("[0-9]+") && country.getDigits() > 3);
			// Every country needs a flag drawable named after its alpha code, except "do" and
			// "in".
			if (!Arrays.asList("do", "in").contains(country.getAlphacode())) {
				assertNotEquals(country.getName(), 0, app().getResources().getIdentifier(
						country.getAlphacode(), "drawable", app().getPackageName()));
			}
			if (country.getAlphacode().equals("fr")) {
				assertEquals("France 33 9", country.getName() + " " + country.getCode() + " " + country.getDigits());
			}
		}
	}

	@Test
	public void registrationIdIsKeptWithTheAppVersion() throws Exception {
		GcmClass gcm = new GcmClass(Robolectric.setupActivity(ContactUsActivity.class));
		assertTrue(gcm.checkPlayServices());
		// Before registration, the stored id reads as empty.
		assertEquals("", gcm.getRegistrationId());
		gcm.registerInBackground();
		await(() -> !gcm.getRegistrationId().isEmpty());
		assertEquals(Chat.regid, gcm.getRegistrationId());

		// With the stored app version set to 0, the saved id is expected to read as empty, since
		// it counts only for the version saved with it.
		app().getSharedPreferences(Consts.SHARED_PREFS_GCM, Context.MODE_PRIVATE).edit()
				.putInt(Consts.PROPERTY_APP_VERSION, 0).commit();
		assertEquals("", gcm.getRegistrationId());
	}
}
