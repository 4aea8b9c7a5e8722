/*
 * Lists contacts with phone number and name, plus an icon that is in colour when the contact has
 * WhatsApp and grey when not. Row views are cached in a ViewHolder in the tag and reused for
 * recycled rows.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrobex.verif.R;

import java.util.ArrayList;

import objects.ContactObject;

public class WhatsappUserListViewAdapter extends ArrayAdapter<ContactObject> {
	private ArrayList<ContactObject> entries;
	private Activity activity;
	ViewHolder viewHolder;
	private LayoutInflater inflater;
	
	public WhatsappUserListViewAdapter(Activity a, int textViewResourceId, ArrayList<ContactObject> entries) {
        super(a, textViewResourceId, entries);
        this.entries = entries;
        this.activity = a;
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated and its four child views looked up once; a recycled row takes them
		// from its tag.
		if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.whatsapp_user_row, null);
            viewHolder = new ViewHolder();
            viewHolder.userPhoneNumber = (TextView)convertView.findViewById(R.id.userPhone);
            viewHolder.userName = (TextView)convertView.findViewById(R.id.userName);
            viewHolder.whatsapp = (ImageView)convertView.findViewById(R.id.whatsapp);
            viewHolder.apply = (ImageView)convertView.findViewById(R.id.apply);
            convertView.setTag(viewHolder);
        } 
        else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }

		// getting contact object of current position and populating the contact object into the view
		ContactObject item = entries.get(position);
		if (item != null) {
			// Every text field is rewritten on each bind, so recycled rows never show stale
			// contact data.
			viewHolder.userPhoneNumber.setText(item.getPhoneNumber());
			viewHolder.userName.setText(item.getName());
		
			// Both icons are drawables looked up by name at bind time, "whatsapp" for users and
			// "whatsappgrey" for others; setting one on every bind keeps recycled rows correct.
			if (item.isHasWhatsapp()) 
				viewHolder.whatsapp.setImageResource(activity.getResources().getIdentifier("whatsapp", "drawable", activity.getPackageName()));
			else
				viewHolder.whatsapp.setImageResource(activity.getResources().getIdentifier("whatsappgrey", "drawable", activity.getPackageName()));
				
		}
		
		return convertView;
	}
	
	
	public class ViewHolder {
		public TextView userName;
		public TextView userPhoneNumber;
		public ImageView whatsapp;
		/**
		 * Looked up when the row is inflated, but getView sets nothing on it.
		 */
		public ImageView apply;
		
	}
}
