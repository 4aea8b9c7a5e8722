/*
 * Lists contacts from the shared static InternetManager.verifiedContactList, opens Chat for a
 * tapped contact, and deletes one after a long press and confirmation. onCreateView sets up the
 * shared InternetManager with this activity, binds the adapter and publishes it through the static
 * adapter field so FullList can refresh this list after its own deletions. deleteContact removes
 * the number from the database, rebuilds fullContactList without that number, refreshes FullList's
 * adapter if it exists, and finally removes the row here.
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
 * Fragment class that holds all the contacts that have Whatsapp account and
 * already registered.
 */
public class Verified extends Fragment {

	private ListView verifiedContactsListView;
	/**
	 * Static so FullList can notify it after deleting a contact that has WhatsApp.
	 */
	public static WhatsappUserListViewAdapter adapter;
	private DatabaseHandler db;
	private InternetManager internetManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.verified_fragment, container,
				false);

		// The context must be set before the tap listener calls isInternetConnection and
		// dialogAlert.
		internetManager = InternetManager.getInstance();
		internetManager.setContext(getActivity());
		db = DatabaseHandler.getInstance(getActivity());
		verifiedContactsListView = (ListView) view
				.findViewById(R.id.verifiedListView);

		adapter = new WhatsappUserListViewAdapter(getActivity(),
				R.layout.whatsapp_user_row,
				InternetManager.verifiedContactList);


		verifiedContactsListView.setAdapter(adapter);

		// Depends only on the size at creation; rows deleted later leave the notice hidden.
		if (InternetManager.verifiedContactList.size() == 0) {
			TextView tv = (TextView) view.findViewById(R.id.empty);
			tv.setVisibility(View.VISIBLE);
		}

		verifiedContactsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
											int position, long id) {

						// Offline taps show a no-connection alert instead of opening Chat.
						if (internetManager.isInternetConnection()) {

							// Even in this list, an entry whose WhatsApp flag is false is silently
							// ignored on tap.
							if (InternetManager.verifiedContactList.get(position)
									.isHasWhatsapp()) {
								Intent intent = new Intent(
										Verified.this.getActivity(), Chat.class);

								// Chat receives the contact's name and phone number under the keys
								// defined in Consts.
								intent.putExtra(
										Consts.CHAT_CONTACT_NAME,
										InternetManager.verifiedContactList.get(
												position).getName());
								intent.putExtra(
										Consts.CONTACT_PHONE_NUMBER,
										InternetManager.verifiedContactList.get(
												position).getPhoneNumber());

								startActivity(intent);
							}

						} else {
							internetManager
									.dialogAlert(
											Verified.this
													.getString(R.string.no_internet_connection),
											Verified.this.getActivity());
						}

					}
				});

		verifiedContactsListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View itemView, int position, long id) {

						showDeleteItemDialog(position);
						// Returning true stops a regular click from also firing for this long
						// press.
						return true;
					}
				});
		return view;
	}

	/**
	 * The position is fixed when the dialog is built; only OK deletes.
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
	 * The database deletion comes first, keyed by the contact's phone number.
	 */
	private void deleteContact(int position) {

		db.deleteContact(InternetManager.verifiedContactList.get(position)
				.getPhoneNumber());

		ArrayList<ContactObject> tempList = new ArrayList<ContactObject>();

		// Keeps only entries whose number differs, so every copy of that number leaves the full
		// list; clear and addAll keep the same list object.
		for (ContactObject contact : InternetManager.fullContactList) {
			if (!InternetManager.verifiedContactList.get(position)
					.getPhoneNumber().equals(contact.getPhoneNumber()))
				tempList.add(contact);
		}

		InternetManager.fullContactList.clear();
		InternetManager.fullContactList.addAll(tempList);

		// Skipped when FullList has not yet created its view.
		if (FullList.adapter != null) {
			FullList.adapter.notifyDataSetChanged();
		}

		// Kept last because the loop above reads get(position); with A, B, C and position 1, an
		// earlier removal would make it filter C instead of B.
		InternetManager.verifiedContactList.remove(position);
		adapter.notifyDataSetChanged();

	}
}
