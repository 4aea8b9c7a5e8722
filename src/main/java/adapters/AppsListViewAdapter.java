/*
 * Binds each AppObject to a row with an icon, a name and a check box, reusing recycled rows
 * through a ViewHolder kept in the row's tag. The icon is the drawable resource whose name equals
 * the app's name. The check box is set from the object on every bind.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrobex.verif.R;

import java.util.ArrayList;

import objects.AppObject;

public class AppsListViewAdapter extends ArrayAdapter<AppObject> {
    private ArrayList<AppObject> entries;
    private Activity activity;
    /**
     * Overwritten on every getView call, so it only refers to the holder of the row being bound at
     * that moment.
     */
    ViewHolder viewHolder;
    private LayoutInflater inflater;

    public AppsListViewAdapter(Activity a, int textViewResourceId, ArrayList<AppObject> entries) {
        super(a, textViewResourceId, entries);
        this.entries = entries;
        this.activity = a;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means the list has no recycled row to offer, so the layout is
        // inflated and its child views are looked up once and cached in the tag; later binds skip
        // findViewById.
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.apps_row, null);
            viewHolder = new ViewHolder();
            viewHolder.appName = (TextView) convertView.findViewById(R.id.appName);
            viewHolder.appCheckBox = (CheckBox) convertView.findViewById(R.id.appCheckBox);
            viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.appIcon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getting app object of current position and populating the app object into the view
        AppObject appObject = entries.get(position);
        if (appObject != null) {
            // getIdentifier returns 0 when no drawable has exactly the app's name, so the name
            // must match a drawable file name in this package.
            viewHolder.appIcon.setImageResource(activity.getResources().getIdentifier(appObject.getName(), "drawable",activity.getPackageName()));
            viewHolder.appName.setText(appObject.getName());
            // Both branches are needed because a recycled row still shows the previous item's
            // check state.
            if(appObject.isChecked()){
                viewHolder.appCheckBox.setChecked(true);
            }else{
                viewHolder.appCheckBox.setChecked(false);
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView appName;
        public CheckBox appCheckBox;
        public ImageView appIcon;
    }
}
