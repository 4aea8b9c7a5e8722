/*
 * Main screen for checking one phone number: the user picks a country from a flag dialog, by
 * typing "+code", or through the stored alpha code, enters a number and an optional name, and the
 * OK button validates the number with FileManager and passes a single ContactObject to
 * InternetManager.checkWhatsapp. chosenCountry is the state every path shares: the flag dialog,
 * the phone text watcher and the default lookup write it, and the OK button and the validation
 * read it. countries must be loaded before the default lookup. InternetManager.locationClient is
 * disconnected in onPause and connected again in onResume.
 */
package com.zalrobex.verif;

import adapters.AppsListViewAdapter;
import adapters.FlagsListviewAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.i18n.phonenumbers.Phonenumber;

import helpers.FileManager;
import helpers.InternetManager;

import java.util.ArrayList;

import objects.AppObject;
import objects.ContactObject;
import objects.Country;

public class MainActivity extends Activity {
	private Menu menu;
	private ImageButton countryButtonChooser;
	private ImageButton countryButtonChooserDialog;
	private EditText phoneNumberText;
	private EditText destinationNameText;
	private ListView appsListView;
	private AppsListViewAdapter adapter;
	private InternetManager internetManager;
	private FileManager fileManager;
	private ArrayList<Country> countries;
	private Country chosenCountry;
	private ArrayList<AppObject> appsList;
	/**
	 * Lowercased alpha code from FileManager, used only to pick the starting country.
	 */
	private String countryAlfaCode;
	/**
	 * Index of the last flag picked in showCountries, used to scroll the dialog back to it.
	 */
	private int currentFlagPosition = 0;
	public static ProgressDialog loadingWhatsappDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);

		fileManager = FileManager.getInstance(getApplicationContext());
		// countries must be filled before setDefaultChosenCountry below, which searches it.
		countries = fileManager.getCountriesFromJson();

		internetManager = InternetManager.getInstance();
		internetManager.setContext(MainActivity.this);

		fileManager.fillListsFromDatabase();

		// connect to location service
		if (internetManager.isInternetConnection()) {

			internetManager.connectToLocationService();
		} else {
			// When offline only this alert is shown, but onResume still calls
			// locationClient.connect().
			internetManager.dialogAlert(
					getString(R.string.no_internet_connection),
					MainActivity.this);
		}

	
		// The stored alpha code is lowercased; an empty one, or one that no country matches,
		// falls back to "FR".
		countryAlfaCode = fileManager.getCountryAlfaCode().toLowerCase();
		if (countryAlfaCode.isEmpty()) {
			setDefaultChosenCountry("FR");
		} else {
			setDefaultChosenCountry(countryAlfaCode);
		}
		// Covers a stored code that matches no country, since chosenCountry starts as null and
		// setDefaultChosenCountry leaves it unchanged when nothing matches.
		if (chosenCountry == null) {
			setDefaultChosenCountry("FR");
		}

		countryButtonChooser = (ImageButton) findViewById(R.id.countryButtonMain);
		// Flags are looked up as drawables named after the alpha code, so each country's alpha
		// code must match a drawable resource name; getIdentifier returns 0 when none does.
		countryButtonChooser.setImageResource(getResources().getIdentifier(
				chosenCountry.getAlphacode(), "drawable", getPackageName()));

		countryButtonChooser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCountries(countryButtonChooser);
			}
		});

		phoneNumberText = (EditText) findViewById(R.id.phoneNumberMain);

		phoneNumberText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only text of the form "+rest", with at least one character after '+', is
				// compared, and the whole rest must equal a code: "+33" matches a country whose
				// getCode() is "33", while "+336" then no longer matches and leaves the choice as
				// it was.
				String countryCodeText = null;

				if (s.length() > 1 && s.charAt(0) == '+') {
					countryCodeText = s.subSequence(1, s.length()).toString();
				}

				// find the country
				if (countryCodeText != null) {
					// The loop does not stop at a match, so if several countries share a code the
					// last one wins.
					for (Country country : countries) {

						String countryCode = country.getCode();
						if (countryCodeText.equalsIgnoreCase(
								countryCode)) {

							Log.v(null, "Chosen country: " + country.getName());
							chosenCountry = country;
							countryButtonChooser.setImageResource(getResources().getIdentifier(
									chosenCountry.getAlphacode(), "drawable", getPackageName()));
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		destinationNameText = (EditText) findViewById(R.id.userNameMain);

		final Button ok = (Button) findViewById(R.id.okButtonMain);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (internetManager.isInternetConnection()) {

					ArrayList<ContactObject> contacts = new ArrayList<ContactObject>();
					// Used as the name when the name field is left empty.
					String destinationName = "Unidentified User";

					// check the phone number validation
					Phonenumber.PhoneNumber numberObject = isPhoneNumberValid(phoneNumberText
							.getText().toString());

					if (numberObject != null) {
						if (!destinationNameText.getText().toString().isEmpty()) {
							destinationName = destinationNameText.getText()
									.toString();
						}
						
						boolean isContainedInList = false;
						// Builds the number the same way as the contact below, country code
						// followed by national number, e.g. "33" and 612345678 give "33612345678";
						// any equal entry, ignoring case, sets the flag.
						for(ContactObject  object: InternetManager.fullContactList){
							
							if(object.getPhoneNumber().equalsIgnoreCase(chosenCountry.getCode() + String.valueOf(numberObject.getNationalNumber())))
								isContainedInList = true;
						}
						
						if(!isContainedInList){
							
							// This single contact is the only entry sent.
							contacts.add(new ContactObject(destinationName,chosenCountry.getCode()
									+ String.valueOf(numberObject
											.getNationalNumber())));

							internetManager.checkWhatsapp(contacts,
									MainActivity.this,getString(R.string.loading));	
						}else {
							
							internetManager.dialogAlert(
									getString(R.string.contact_already_exist),
									MainActivity.this);
						}
						
					} else {
						internetManager.dialogAlert(
								getString(R.string.invalid_phone_number),
								MainActivity.this);
					}

				} else {

					internetManager.dialogAlert(
							getString(R.string.no_internet_connection),
							MainActivity.this);
				}
			}
		});

		Button chooseContactsButton = (Button) findViewById(R.id.chooseContactsButtonMain);
		chooseContactsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						ContactsActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onPause() {

		// disconnect from location service
		InternetManager.locationClient.disconnect();
		super.onPause();
	}

	@Override
	protected void onResume() {
		internetManager.setContext(MainActivity.this);
		// Pairs with the disconnect in onPause; it also runs on first start, right after onCreate.
		InternetManager.locationClient.connect();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Starts the home screen as a new task before the default back handling finishes this
		// activity, so back leaves the launcher in front.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Kept so onKeyUp can open the overflow item from the hardware menu key; it is null until
		// this method has run.
		this.menu = menu;
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_selection:

			// open the selection screen only when online
			if (internetManager.isInternetConnection()) {
				Intent intent = new Intent(MainActivity.this,
						SelectionActivity.class);

				// Started for a result with request code 0.
				startActivityForResult(intent, 0);
			} else {
				internetManager.dialogAlert("No internet connection",
						MainActivity.this);
			}
			return true;
		case R.id.menu_share:
			// shareMenu does not read its view argument, so a null focus has no effect.
			shareMenu(getCurrentFocus());
			return true;

		case R.id.menu_contact_us:
			Intent i = new Intent(MainActivity.this, ContactUsActivity.class);
			startActivity(i);
			return true;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyUp(int keycode, KeyEvent e) {
		switch (keycode) {
		case KeyEvent.KEYCODE_MENU:
			if (menu != null) {
				menu.performIdentifierAction(R.id.menu_overflow, 0);
			}
			break;
		}
		return super.onKeyUp(keycode, e);
	}

	public void shareMenu(View view) {

		String packName = getPackageName();

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
		// share_desc is followed directly by the package name, with no separator added here.
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_desc)
				+ packName);
		startActivity(Intent.createChooser(share, "Share"));
	}

	/**
	 * Opens a dialog of all countries scrolled to the last pick; a tap sets chosenCountry, shows
	 * its flag on the given button (the main one or the dialog's), remembers the index and closes
	 * the dialog.
	 */
	public void showCountries(final ImageButton imageButton) {
		final Dialog d = new Dialog(MainActivity.this);
		d.setTitle(getString(R.string.select_your_country));
		d.setContentView(R.layout.flags);
		final ListView flagsListView = (ListView) d
				.findViewById(R.id.flagsListView);

		FlagsListviewAdapter adapter = new FlagsListviewAdapter(this,
				R.layout.flags, countries);
		flagsListView.setAdapter(adapter);
		flagsListView.setSelection(currentFlagPosition);
		flagsListView.smoothScrollToPosition(currentFlagPosition);

		flagsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				chosenCountry = countries.get(position);
				imageButton.setImageResource(getApplicationContext()
						.getResources().getIdentifier(
								chosenCountry.getAlphacode(), "drawable",
								getApplicationContext().getPackageName()));
				currentFlagPosition = position;

				d.dismiss();
			}

		});

		d.show();

	}

	/**
	 * The dialog cannot be cancelled, so only its two buttons close it, and both just dismiss it;
	 * its flag button reuses showCountries with its own button, and chosenCountry must be set
	 * before this is called.
	 */
	public void showUserNumberDialog() {
		final Dialog d = new Dialog(this);
		d.setTitle("Don't wait");
		d.setCancelable(false);
		d.setContentView(R.layout.enter_number_dialog);
		countryButtonChooserDialog = (ImageButton) d
				.findViewById(R.id.countryButtonDialog);
		countryButtonChooserDialog.setImageResource(this.getResources()
				.getIdentifier(chosenCountry.getAlphacode(), "drawable",
						this.getPackageName()));
		countryButtonChooserDialog
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showCountries(countryButtonChooserDialog);
					}
				});
		Button later = (Button) d.findViewById(R.id.laterButtonDialog);
		later.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		Button sms = (Button) d.findViewById(R.id.smsButtonDialog);
		sms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();

	}

	/**
	 * Parses the number through FileManager with the chosen country's uppercase alpha code as
	 * region, then returns null if parsing fails or if the national number's digit count differs
	 * from getDigits(): with 9 digits, 612345678 passes and 61234567 fails.
	 */
	private Phonenumber.PhoneNumber isPhoneNumberValid(String phoneNumber) {
		Phonenumber.PhoneNumber numberObject = fileManager.prepareNumberForSending(
				phoneNumber, chosenCountry.getAlphacode().toUpperCase());
		if (numberObject != null)
			if (String.valueOf(numberObject.getNationalNumber()).length() != chosenCountry
					.getDigits()) {
				numberObject = null;
			}

		return numberObject;

	}

	/**
	 * Picks the first country whose alpha code matches, ignoring case; with no match chosenCountry
	 * keeps its previous value.
	 */
	private void setDefaultChosenCountry(String alphacode) {
		for (Country country : countries) {
			if (country.getAlphacode().equalsIgnoreCase(alphacode)) {
				chosenCountry = country;
				break;
			}
		}
	}

}
