/*
 * Binds Country objects to rows showing a flag, the country name and the calling code with a plus
 * sign. The flag is the drawable whose name is the country's alpha code. Rows are recycled through
 * a ViewHolder kept in the tag.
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

import objects.Country;

public class FlagsListviewAdapter extends ArrayAdapter<Country> {
    private ArrayList<Country> entries;
    private Activity activity;
    ViewHolder viewHolder;
    private LayoutInflater inflater;
    private ArrayList<String> current;

    public FlagsListviewAdapter(Activity a, int textViewResourceId, ArrayList<Country> entries) {
        super(a, textViewResourceId, entries);
        this.entries = entries;
        this.activity = a;
        current = new ArrayList<String>();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a new row is inflated and has its views looked up; a recycled row gets its holder
        // from the tag.
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.flags_dialog_row, null);
            viewHolder = new ViewHolder();
            viewHolder.flag = (ImageView) convertView.findViewById(R.id.flagImageView);
            viewHolder.countryName = (TextView)convertView.findViewById(R.id.countryName);
            viewHolder.countryCode = (TextView)convertView.findViewById(R.id.countryCode);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getting country object of current position and populating the country object into the view
        Country country = entries.get(position);
        if (country != null) {
            // A result of 0 means no drawable is named after this alpha code.
            int id = activity.getResources().getIdentifier(country.getAlphacode(), "drawable", activity.getPackageName());
            if(id != 0){
                viewHolder.flag.setImageResource(id);
            }else{
                // Clears the image, so a reused row does not show another country's flag when this
                // one has none.
                viewHolder.flag.setImageDrawable(null);
            }
            viewHolder.countryName.setText(country.getName());
            // Adds the plus sign to the stored code, so a code of 44 is shown as "+44".
            viewHolder.countryCode.setText("+"+country.getCode());
        }

        return convertView;
    }


    public class ViewHolder {
        public ImageView flag;
        public TextView countryName,countryCode;
    }
}
