/*
 * Shows every stored contact in a list backed by the shared static
 * InternetManager.fullContactList, and keeps the verified and unverified lists in step when a
 * contact is deleted. onCreateView builds the adapter, publishes it through the static adapter
 * field so the other two fragments can refresh this list, and wires a tap to open Chat and a long
 * press to a confirmation dialog. Confirming calls deleteContact, which removes the number from
 * the database, filters it out of whichever sub-list matches the contact's WhatsApp flag, and only
 * then removes the row here.
 */
package fragments;

import adapters.WhatsappUserListViewAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrobex.verif.Chat;
import com.zalrobex.verif.R;

import helpers.DatabaseHandler;
import helpers.InternetManager;

import java.util.ArrayList;

import objects.ContactObject;

import utilities.Consts;

/**
 * Fragment class that contains all the contacts that have been saved on the
 * database.
 */
public class FullList extends Fragment {

	private ListView fullContactsListView;

	private DatabaseHandler db;
	/**
	 * Static so Unverified and Verified can notify it after they edit fullContactList; it holds
	 * the adapter from the most recent onCreateView.
	 */
	public static WhatsappUserListViewAdapter adapter;
	private InternetManager internetManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fulllist_fragment, container,
				false);

		// The shared manager gets this activity as its context before the tap listener below uses
		// it for connectivity checks and alerts.
		internetManager = InternetManager.getInstance();
		internetManager.setContext(getActivity());
		db = DatabaseHandler.getInstance(getActivity());
		fullContactsListView = (ListView) view
				.findViewById(R.id.fullListView);
		adapter = new WhatsappUserListViewAdapter(getActivity(),
				R.layout.whatsapp_user_row, InternetManager.fullContactList);


		// Set empty-view when list is empty.
		fullContactsListView.setAdapter(adapter);

		// The empty notice depends only on the size at creation time; deleting the last row later
		// does not reveal it.
		if (InternetManager.fullContactList.size() == 0) {
			TextView tv = (TextView) view.findViewById(R.id.empty);
			tv.setVisibility(View.VISIBLE);
		}

		fullContactsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
											int position, long id) {

						// A tap opens Chat only when online and the contact has WhatsApp; offline
						// shows an alert, while an online tap on a contact without WhatsApp does
						// nothing.
						if (internetManager.isInternetConnection()) {
							if (InternetManager.fullContactList.get(position)
									.isHasWhatsapp()) {
								Intent intent = new Intent(
										FullList.this.getActivity(), Chat.class);

								intent.putExtra(
										Consts.CHAT_CONTACT_NAME,
										InternetManager.fullContactList.get(position)
												.getName());
								intent.putExtra(
										Consts.CONTACT_PHONE_NUMBER,
										InternetManager.fullContactList.get(position)
												.getPhoneNumber());

								startActivity(intent);
							}

						} else {
							internetManager.dialogAlert(
									FullList.this.getString(R.string.no_internet_connection),
									FullList.this.getActivity());
						}

					}
				});

		fullContactsListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View itemView, int position, long id) {

						showDeleteItemDialog(position);
						// Returning true marks the long press as handled so the list does not also
						// deliver a regular click for it.
						return true;
					}
				});
		return view;
	}


	/**
	 * Deletion runs only from OK; the position is the one captured at long-press time.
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
	 * The order matters: database first, then the matching sub-list, then this list, because every
	 * step before the last reads fullContactList.get(position).
	 */
	private void deleteContact(int position) {

		ArrayList<ContactObject> tempList = new ArrayList<ContactObject>();
		//Delete contact from database.
		db.deleteContact(InternetManager.fullContactList.get(position)
				.getPhoneNumber());

		// Once we delete on the full list it will automatically delete on
		// both verified and unverified list.
		// Condition just determines which will the change appear.
		if (InternetManager.fullContactList.get(position).isHasWhatsapp()) {
			// Keeps every verified entry whose number differs, so all duplicates of the deleted
			// number go; clear and addAll refill the same list object instead of replacing it.
			for(ContactObject contact : InternetManager.verifiedContactList){
				if(!InternetManager.fullContactList.get(position)
						.getPhoneNumber().equals(contact.getPhoneNumber())) tempList.add(contact);
			}
			InternetManager.verifiedContactList.clear();
			InternetManager.verifiedContactList.addAll(tempList);

			// The adapter stays null until the Verified fragment has built its view, so it is
			// refreshed only if present.
			if (Verified.adapter != null) {
				Verified.adapter.notifyDataSetChanged();
			}

		} else {
			for(ContactObject contact : InternetManager.unverifiedContactList){
				if(!InternetManager.fullContactList.get(position)
						.getPhoneNumber().equals(contact.getPhoneNumber())) tempList.add(contact);
			}
			InternetManager.unverifiedContactList.clear();
			InternetManager.unverifiedContactList.addAll(tempList);
			if(Unverified.adapter != null){
				Unverified.adapter.notifyDataSetChanged();
			}
		}

		// Removing earlier would shift rows: with A, B, C and position 1, get(1) would then return
		// C, and C's number would be filtered instead of B's.
		InternetManager.fullContactList.remove(position);
		adapter.notifyDataSetChanged();
	}
}
