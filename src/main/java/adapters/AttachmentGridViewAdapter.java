/*
 * Binds attachment names from a String list to grid cells that show a drawable looked up by that
 * name and the name as a caption. Each cell's child views are cached in a ViewHolder stored in its
 * tag, so recycled cells skip the lookups.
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

public class AttachmentGridViewAdapter extends ArrayAdapter<String> {

    private ArrayList<String> entries;
    private Activity activity;
    ViewHolder viewHolder;
    private LayoutInflater inflater;

    public AttachmentGridViewAdapter(Activity a, int textViewResourceId, ArrayList<String> entries) {
        super(a, textViewResourceId, entries);
        this.entries = entries;
        this.activity = a;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation and view lookup happen only for new cells; recycled cells get their holder
        // back from the tag.
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.attach_row, null);
            viewHolder = new ViewHolder();
            viewHolder.attachImage = (ImageView) convertView.findViewById(R.id.attachImage);
            viewHolder.attachText = (TextView) convertView.findViewById(R.id.attachText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getting attachment name of current position and populating it into the view
        String attachItem = entries.get(position);
        if (attachItem != null) {
            // The string serves both as the drawable's resource name and as the caption, so a name
            // with no matching drawable gets resource id 0.
            viewHolder.attachImage.setImageResource(activity.getResources().getIdentifier(attachItem, "drawable",activity.getPackageName()));
            viewHolder.attachText.setText(attachItem);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView attachText;
        public ImageView attachImage;
    }
}
