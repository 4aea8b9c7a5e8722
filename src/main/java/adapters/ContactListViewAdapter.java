/*
 * Shows contacts with name, phone number, a photo or a default picture, and a check mark for
 * selected entries. It is Filterable through ArrayAdapter's built-in filter, so rows are read with
 * getItem, which follows the filtered list, rather than from the entries field.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrobex.verif.R;

import java.util.ArrayList;

import objects.ContactObject;

public class ContactListViewAdapter extends ArrayAdapter<ContactObject> implements Filterable {
    private ArrayList<ContactObject> entries;
    private Activity activity;
    ViewHolder viewHolder;
    private LayoutInflater inflater;

    public ContactListViewAdapter(Activity a, int textViewResourceId, ArrayList<ContactObject> entries) {
        super(a, textViewResourceId, entries);
        this.entries = entries;
        this.activity = a;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // New rows are inflated and their child views cached in the tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.contact_row, null);
            viewHolder = new ViewHolder();
            viewHolder.contactName = (TextView) convertView.findViewById(R.id.contactName);
            viewHolder.contactImage = (ImageView)convertView.findViewById(R.id.contactImage);
            viewHolder.phoneNumber = (TextView)convertView.findViewById(R.id.contactPhoneNumber);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem reads the list the adapter shows now, which the inherited filter replaces.
        ContactObject cntObj = getItem(position);
        if (cntObj != null) {
            viewHolder.contactName.setText(cntObj.getName());
            viewHolder.phoneNumber.setText(cntObj.getPhoneNumber());
            // A missing photo Uri falls back to the bundled contact drawable, so a recycled row
            // never shows the last contact's photo.
            if(cntObj.getPhoto() != null){
                viewHolder.contactImage.setImageURI(cntObj.getPhoto());
            }else{
                viewHolder.contactImage.setImageResource(R.drawable.contact);
            }
            // The check view is found by id on each bind, since it is not kept in the holder.
            if (cntObj.isChecked()) {
                convertView.findViewById(R.id.check).setVisibility(View.VISIBLE);
            } else {
                // Only the unchecked branch clears the background to transparent; the checked
                // branch changes only the check mark.
                convertView.setBackgroundColor(Color.TRANSPARENT);
                convertView.findViewById(R.id.check).setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }


    public class ViewHolder {
        public TextView contactName, phoneNumber;
        public ImageView contactImage;
    }
}
