/*
 * Shows the device's contacts as a searchable list where the user ticks contacts, then sends the
 * ticked ones that are not already in InternetManager.fullContactList to
 * InternetManager.checkWhatsapp. onCreate loads the contacts from FileManager and starts a
 * background task that stores the country code in the static currentCountryCode. It then wires
 * three listeners: a tap on an item toggles that contact's checked flag and re-evaluates the check
 * button, the check button filters the list and submits it, and the search box swaps in a filtered
 * list with a new adapter. contactsList and adapter are static fields that the search listener
 * replaces together.
 */
package com.zalrobex.verif;

import adapters.ContactListViewAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import helpers.FileManager;
import helpers.InternetManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import objects.ContactObject;

public class ContactsActivity extends Activity {
	/**
	 * Static, so it outlives this instance; the search listener reassigns it to a filtered copy,
	 * and from then on taps and showSelectButtons work on that copy.
	 */
	public static ArrayList<ContactObject> contactsList;
	private ListView contactsListView;
	public static ContactListViewAdapter adapter;
	private FileManager fileManager;
	private InternetManager internetManager;
	private Button check;
	/**
	 * Filled by the check button: it starts as FileManager.getAvailableContactList(contactsList)
	 * and is then trimmed of numbers already in InternetManager.fullContactList.
	 */
	public ArrayList<ContactObject> availableContactList;
	public static ProgressDialog loadingWhatsappDialog;
	public static String currentCountryCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Panning instead of resizing keeps the layout in place when the keyboard opens over the
		// search box.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contacts);

		fileManager = FileManager.getInstance(ContactsActivity.this);
		contactsList = fileManager.getContactList();

		internetManager = InternetManager.getInstance();
		// The shared InternetManager gets this activity as its context here and again in onResume,
		// because MainActivity also sets it to itself.
		internetManager.setContext(ContactsActivity.this);

		// get the country code from internet call with thread
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			// From Honeycomb on, execute() runs tasks one at a time on a serial executor, so the
			// thread pool lets this task run alongside others.
			new GetCountryCodeFromInternet()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new GetCountryCodeFromInternet().execute();
		}

		internetManager.dialogAlert(getString(R.string.you_can_choose_more_than_one_contact),
				ContactsActivity.this);

		contactsListView = (ListView) findViewById(R.id.contactsListView);
		// The adapter holds the same list object that is sorted in place next, so it sees the
		// sorted order.
		adapter = new ContactListViewAdapter(this, 0, contactsList);
		contactsListView.setAdapter(adapter);
		// String.compareTo is case-sensitive, so "Zoe" sorts before "adam" because uppercase
		// letters have lower code points.
		Collections.sort(contactsList, new Comparator<ContactObject>() {

			@Override
			public int compare(ContactObject contact1, ContactObject contact2) {

				return contact1.getName().compareTo(contact2.getName());
			}
		});

		contactsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// toggle the checked state of the clicked contact
						if (contactsList.get(position).isChecked()) {
							contactsList.get(position).setChecked(false);
						} else {
							contactsList.get(position).setChecked(true);
						}

						showSelectButtons();

						adapter.notifyDataSetChanged();

					}

				});

		check = (Button) findViewById(R.id.check);
		// Stays disabled until showSelectButtons finds a checked contact.
		check.setEnabled(false);
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isFound = false;
				if (internetManager.isInternetConnection()) {
					
					// Built from the current contactsList, which may be the search-filtered one.
					availableContactList = fileManager
							.getAvailableContactList(contactsList);
					
					// When fullContactList is empty, the filter is skipped and every available
					// contact is sent.
					if (!InternetManager.fullContactList.isEmpty()) {
						
						ArrayList<ContactObject> tempList = new ArrayList<ContactObject>();
						// For each contact, isFound ends true if any entry in fullContactList has
						// an equal phone number, and only unmatched contacts go into tempList;
						// available {A:111, B:222} with full {222} leaves tempList {A}.
						for (ContactObject contact : availableContactList) {
							
							for(ContactObject  object: InternetManager.fullContactList){
								
								if(contact.getPhoneNumber().equals(object.getPhoneNumber())){
									isFound = true;
									break;
								}else{
									isFound = false;
								}
							}
							if(isFound == false){
								tempList.add(contact);
								isFound = false;
								
							}
							
						}
						
						// The list is cleared and refilled rather than reassigned, so
						// availableContactList keeps the same list object.
						availableContactList.clear();
						availableContactList.addAll(tempList);

						
					}

					internetManager.checkWhatsapp(availableContactList,
							ContactsActivity.this,getString(R.string.loading));
				} else {

					internetManager.dialogAlert(
							getString(R.string.no_internet_connection),
							ContactsActivity.this);
				}

			}
		});

		EditText searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Filters the full list from FileManager, not the current contactsList, so
				// deleting characters widens the results again; matching is a case-insensitive
				// substring test, empty names are skipped, and an empty query matches every
				// non-empty name.
				ArrayList<ContactObject> tempArrayList = new ArrayList<ContactObject>();

				for (ContactObject c : fileManager.getContactList()) {
					if (c.getName().length() > 0) {
						if (c.getName()
								.toLowerCase()
								.contains(
										s.toString().toLowerCase())) {
							tempArrayList.add(c);
						}
					}
				}

				// A new adapter is set instead of notifying the old one, because contactsList now
				// points to a different list.
				contactsList = tempArrayList;
				adapter = new ContactListViewAdapter(ContactsActivity.this, 0,
						contactsList);
				contactsListView.setAdapter(adapter);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	protected void onResume() {
		internetManager.setContext(ContactsActivity.this);
		super.onResume();
	}

	/**
	 * Enables check when at least one contact in the current contactsList is checked, stopping at
	 * the first one found; an empty list disables it.
	 */
	private void showSelectButtons() {
		// if there is one ContactObject checked, enable the "check" button

		boolean isSomeoneChecked = false;

		// look if any ContactObject is checked and set boolean to true

		for (ContactObject contact : contactsList) {
			if (contact.isChecked()) {
				isSomeoneChecked = true;

				break;
			}
		}
		if (isSomeoneChecked) {
			check.setEnabled(true);
		} else {
			check.setEnabled(false);

		}

	}
	
	/**
	 * Fetches the country code off the main thread; the result is only written to the static
	 * field, since there is no onPostExecute.
	 */
	private class GetCountryCodeFromInternet extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// internetManager is the outer activity's field, set in onCreate before this task is
			// started.
			currentCountryCode = internetManager.getCountryCodeFromInternet();

			// A null result becomes an empty string, so code that reads currentCountryCode after
			// the task does not get null.
			if (currentCountryCode == null)
				currentCountryCode = "";
			return null;
		}
		

	}

}
