/*
 * Lists contacts from the shared static InternetManager.unverifiedContactList and lets the user
 * delete one through a long press and a confirmation dialog; unlike the other two fragments it has
 * no tap action. deleteContact removes the number from the database, drops every entry with that
 * number from fullContactList, refreshes FullList's adapter if it exists, and finally removes the
 * row from this list.
 */
package fragments;

import adapters.WhatsappUserListViewAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrobex.verif.R;

import helpers.DatabaseHandler;
import helpers.InternetManager;

import java.util.ArrayList;

import objects.ContactObject;

/**
 * Fragment class that contains all the unverified contacts. These contacts
 * either don't have WhatsApp or not registered.
 */
public class Unverified extends Fragment {

	private ListView unverifiedContactsListView;
	/**
	 * Static so FullList can notify it after filtering the unverified list.
	 */
	public static WhatsappUserListViewAdapter adapter;
	private DatabaseHandler db;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.unverified_fragment, container,
				false);

		db = DatabaseHandler.getInstance(getActivity());
		unverifiedContactsListView = (ListView) view
				.findViewById(R.id.unverifiedListView);

		adapter = new WhatsappUserListViewAdapter(getActivity(),
				R.layout.whatsapp_user_row,
				InternetManager.unverifiedContactList);


		unverifiedContactsListView.setAdapter(adapter);

		// Shown only if the list is empty when the view is created; later deletions never toggle
		// it.
		if (InternetManager.unverifiedContactList.size() == 0) {
			TextView tv = (TextView) view.findViewById(R.id.empty);
			tv.setVisibility(View.VISIBLE);

		}

		unverifiedContactsListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View itemView, int position, long id) {

						showDeleteItemDialog(position);
						// Consumes the long press so no regular click follows it.
						return true;
					}
				});

		return view;
	}

	/**
	 * Deletion happens only on OK, using the position captured when the row was long-pressed.
	 */
	public void showDeleteItemDialog(final int position) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(getString(R.string.confirm_deletion));
		alertDialog.setMessage(getString(R.string.are_you_sure_delete_this));
		alertDialog.setIcon(R.drawable.abc_ic_clear_normal);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteContact(position);
					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();

	}

	/**
	 * The database row is removed first, keyed by phone number, before any in-memory list changes.
	 */
	private void deleteContact(int position) {

		db.deleteContact(InternetManager.unverifiedContactList.get(position)
				.getPhoneNumber());

		ArrayList<ContactObject> tempList = new ArrayList<ContactObject>();

		// Copies every full-list entry whose number differs, so duplicates of the deleted number
		// are all dropped; the same list object is then refilled in place.
		for (ContactObject contact : InternetManager.fullContactList) {
			if (!InternetManager.unverifiedContactList.get(position)
					.getPhoneNumber().equals(contact.getPhoneNumber()))
				tempList.add(contact);
		}

		InternetManager.fullContactList.clear();
		InternetManager.fullContactList.addAll(tempList);

		// FullList.adapter is null until that fragment has created its view.
		if (FullList.adapter != null) {
			FullList.adapter.notifyDataSetChanged();
		}

		// This removal must come after the filter above, which still reads get(position); removing
		// first would make that call return the next row's contact.
		InternetManager.unverifiedContactList.remove(position);
		adapter.notifyDataSetChanged();

	}

}
