/*
 * Shows chat messages as bubbles that are either text or an image, aligned left or right. Rows are
 * recycled through a ViewHolder in the tag, while the row's wrapper layout is looked up again on
 * every bind. Tapping an image bubble acts on the message type: it opens a capture in a dialog,
 * hands video or audio to an external viewer, or opens a map at the location stored in
 * InternetManager.
 */
package adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrobex.verif.R;

import helpers.InternetManager;

import java.util.ArrayList;

import objects.MessageObject;

import utilities.Consts;

public class ChatListViewAdapter extends ArrayAdapter<MessageObject> {
    private ArrayList<MessageObject> entries;
    private Activity activity;
    ViewHolder viewHolder;
    private LayoutInflater inflater;
    private LinearLayout wrapper;

    public ChatListViewAdapter(Activity a, int textViewResourceId, ArrayList<MessageObject> entries) {
        // The base adapter gets no list here, so the getCount and getItem overrides below are what
        // make the list read from entries.
        super(a, textViewResourceId);
        this.activity = a;
        this.entries = entries;
    }

    /**
     * Reads the live entries list, so items added to it show once the adapter is told the data
     * changed.
     */
    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public MessageObject getItem(int index) {
        return this.entries.get(index);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.chat_row, null);
            viewHolder = new ViewHolder();
            viewHolder.messageText = (TextView) convertView.findViewById(R.id.message_text);
            viewHolder.messageImage = (ImageView) convertView.findViewById(R.id.message_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Not kept in the holder, so this lookup runs on every bind, recycled or not.
        wrapper = (LinearLayout) convertView.findViewById(R.id.chatLinearLayout);
        // getting message object of current position and populating the message object into the view
        final MessageObject item = entries.get(position);
        if (item != null) {
            // Alignment and bubble colour are set on every bind, so a recycled row never keeps the
            // other side's look.
            if (item.isLeftSide) {
                viewHolder.messageText.setBackgroundResource(R.drawable.yellow);
                wrapper.setGravity(Gravity.LEFT);
            } else {
                viewHolder.messageText.setBackgroundResource(R.drawable.green);
                wrapper.setGravity(Gravity.RIGHT);
            }
            // A comment wins over a bitmap: a message with both shows only its text, and the image
            // view is hidden.
            if (item.getComment() != null) {
                viewHolder.messageText.setVisibility(View.VISIBLE);
                viewHolder.messageText.setText(item.getComment());
                viewHolder.messageImage.setVisibility(View.GONE);
            } else if (item.getBitmap() != null) {
                viewHolder.messageImage.setVisibility(View.VISIBLE);
                viewHolder.messageImage.setImageBitmap(item.getBitmap());
                viewHolder.messageText.setVisibility(View.GONE);
                // The listener captures this position's item; a recycled image row gets a new
                // listener that replaces the old one.
                viewHolder.messageImage.setOnClickListener(new OnClickListener() {
                    // One field shared by the video and audio cases; each case builds a fresh
                    // Intent before using it.
                    Intent intent;

                    @Override
                    public void onClick(View v) {
                        // Any other type does nothing on tap.
                        switch (item.getType()) {
                            case Consts.REQUEST_IMAGE_CAPTURE:
                                final Dialog imageDialog = new Dialog(activity);
                                imageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                imageDialog.setContentView(R.layout.image_whatsapp_dialog);
                                // Fixed size of 500 by 700 pixels, whatever the screen size.
                                imageDialog.getWindow().setLayout(500, 700);
                                ImageView image = (ImageView) imageDialog.findViewById(R.id.imageView1);
                                image.setImageBitmap(item.getBitmap());
                                // Tapping the enlarged image is the way to close the dialog, since
                                // it has no title bar.
                                image.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        imageDialog.dismiss();
                                    }
                                });
                                imageDialog.show();
                                break;

                            case Consts.REQUEST_VIDEO_CAPTURE:
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // The MIME wildcard lets the system pick any installed player for
                                // the message's file Uri.
                                intent.setDataAndType(item.getFileUri(), "video/*");
                                activity.startActivity(intent);
                                break;

                            case Consts.REQUEST_AUDIO_CAPTURE:
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(item.getFileUri(), "audio/*");
                                activity.startActivity(intent);
                                break;

                            case Consts.REQUEST_LOCATION:
                                // Built from the shared InternetManager.location read at tap time,
                                // not from data in the message; latitude 1.5 and longitude 2.5
                                // give "geo:1.5,2.5?q=1.5,2.5", where q drops a pin at that point.
                                String uri = "geo:" + InternetManager.location.getLatitude() + "," + InternetManager.location.getLongitude() +
                                        "?q=" + InternetManager.location.getLatitude() + "," + InternetManager.location.getLongitude();
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(uri)));
                                break;
                        }
                    }
                });
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView messageText;
        public ImageView messageImage;
    }
}
