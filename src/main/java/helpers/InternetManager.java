/*
 * Makes the app's HTTP calls to its server, tracks connectivity and the last known location, and
 * holds the three shared contact lists. The single instance comes from getInstance and must get a
 * context through setContext before isInternetConnection, getCountryCodeFromInternet or the
 * location client are used. checkWhatsapp posts the contacts as JSON, then on the main thread
 * stores each answered contact, sorts it into the lists and opens the lists screen. Every request
 * is a POST made by post, with a body built either by form (URL-encoded, always led by device) or
 * by part (multipart).
 */
package helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.zalrobex.verif.ContactsActivity;
import com.zalrobex.verif.MainActivity;
import com.zalrobex.verif.R;
import com.zalrobex.verif.SelectionActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import objects.ContactObject;

import org.json.JSONArray;
import org.json.JSONObject;

import utilities.Consts;

/**
 * The app's calls to its server, the network and location state, and the three contact lists
 * that the screens show.
 */
public class InternetManager implements GooglePlayServicesClient.ConnectionCallbacks {

    /**
     * Separates the multipart parts in uploadFile; it must not appear inside any part's content,
     * because multipart parsing splits the body on it.
     */
    private static final String BOUNDARY = "----verifBoundary";

    /** Filled and cleared in place, never replaced: the adapters hold these lists. */
    public static final ArrayList<ContactObject> fullContactList = new ArrayList<ContactObject>();
    public static final ArrayList<ContactObject> verifiedContactList = new ArrayList<ContactObject>();
    public static final ArrayList<ContactObject> unverifiedContactList = new ArrayList<ContactObject>();

    /**
     * Rebuilt by setContext whenever the application context changes, so it exists only after the
     * first setContext call, which connectToLocationService needs.
     */
    public static LocationClient locationClient;
    /**
     * The last known fix, set only in onConnected when the client has one; it stays null until
     * then, and while null getCountryCodeFromInternet returns null.
     */
    public static Location location;

    private static InternetManager instance;
    private Context context;
    /**
     * The application context the current location client was made for, so switching between
     * activities of one application keeps the same client.
     */
    private Context locationContext;

    private InternetManager() {
    }

    public static InternetManager getInstance() {
        if (instance == null) {
            instance = new InternetManager();
        }
        return instance;
    }

    /**
     * The activity now in front; the location client is made for its application.
     */
    public void setContext(Context context) {
        this.context = context;
        // This is an identity comparison; the first call always makes a client because
        // locationContext starts as null.
        if (locationContext != context.getApplicationContext()) {
            locationContext = context.getApplicationContext();
            locationClient = new LocationClient(locationContext, this);
        }
    }

    /**
     * Adds a contact to the full list and to the verified or the unverified one.
     */
    static void addToLists(ContactObject contact) {
        // Each call adds the contact to the full list and to exactly one of the other two.
        fullContactList.add(contact);
        if (contact.isHasWhatsapp()) {
            verifiedContactList.add(contact);
        } else {
            unverifiedContactList.add(contact);
        }
    }

    public boolean isInternetConnection() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts here as no
        // connection.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void dialogAlert(String message, Context activity) {
        // Built on the given context, which must be an activity because a dialog needs a window;
        // the single OK button only dismisses it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(Consts.APP_NAME);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public void connectToLocationService() {
        // Connecting is asynchronous: the last location arrives later in onConnected, not when
        // this returns.
        locationClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A previous fix is kept when the client has none, so a null last location never erases a
        // known one.
        Location last = locationClient.getLastLocation();
        if (last != null) {
            location = last;
        }
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * The alpha code of the country the device is in, from its last location; null when unknown.
     */
    public String getCountryCodeFromInternet() {
        // Geocoder.isPresent is false on devices without a geocoding backend, and then no lookup
        // is tried.
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            // Asks for at most one address; the lookup can go over the network and blocks the
            // calling thread.
            List<Address> addresses = new Geocoder(context).getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getCountryCode();
            }
        } catch (IOException e) {
            Log.v(null, "Geocoder: " + e);
        }
        return null;
    }

    /**
     * Asks the server which of the contacts use WhatsApp, stores the answers and opens the lists
     * screen. The loading dialog goes in the calling activity's loadingWhatsappDialog.
     */
    public void checkWhatsapp(final ArrayList<ContactObject> contacts, final Activity activity,
            String loadingText) {
        // An indeterminate spinner with no title, dismissed in onPostExecute whatever the outcome.
        final ProgressDialog dialog = ProgressDialog.show(activity, "", loadingText, true);
        // Any activity other than ContactsActivity is treated as MainActivity, so every other
        // caller's dialog goes in MainActivity's field.
        if (activity instanceof ContactsActivity) {
            ContactsActivity.loadingWhatsappDialog = dialog;
        } else {
            MainActivity.loadingWhatsappDialog = dialog;
        }

        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... params) {
                try {
                    // Each contact becomes an object with its name and phone under the Consts
                    // keys; the whole array is sent as one form field under Consts.CONTACTS,
                    // URL-encoded by form.
                    JSONArray array = new JSONArray();
                    for (ContactObject contact : contacts) {
                        array.put(new JSONObject().put(Consts.CONTACT_NAME, contact.getName())
                                .put(Consts.CONTACT_PHONE_NUMBER, contact.getPhoneNumber()));
                    }
                    String answer = post(Consts.WTSUP_JSON_CONTACTS_URL,
                            "application/x-www-form-urlencoded",
                            form(Consts.CONTACTS, array.toString()));
                    // The answer must be a JSON object holding an array under the same CONTACTS
                    // key; a non-200 status, a parse error or a missing key all fall into the
                    // catch and give null.
                    return new JSONObject(answer).getJSONArray(Consts.CONTACTS);
                } catch (Exception e) {
                    Log.v(null, "Check failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray answers) {
                dialog.dismiss();
                // Null stands for any failure of the request or its parsing; it is shown as no
                // internet connection, and the lists screen does not open.
                if (answers == null) {
                    dialogAlert(activity.getString(R.string.no_internet_connection), activity);
                    return;
                }
                DatabaseHandler db = DatabaseHandler.getInstance(activity);
                // Each answer is compared with every contact by exact phone string, so an answer
                // whose number is formatted differently matches no contact, and that contact is
                // neither stored nor listed.
                for (int i = 0; i < answers.length(); i++) {
                    JSONObject answer = answers.optJSONObject(i);
                    for (ContactObject contact : contacts) {
                        if (contact.getPhoneNumber().equals(
                                answer.optString(Consts.CONTACT_PHONE_NUMBER))
                                && answer.optInt(Consts.ANSWER) != Consts.ERROR_WHATSAPP) {
                            // Any code other than HAS_WHATSAPP marks the contact as lacking
                            // WhatsApp, which puts it in the unverified list.
                            contact.setHasWhatsapp(
                                    answer.optInt(Consts.ANSWER) == Consts.HAS_WHATSAPP);
                            db.addContact(contact);
                            addToLists(contact);
                        }
                    }
                }
                // Opens once all answers are processed, even when none of them matched.
                activity.startActivity(new Intent(activity, SelectionActivity.class));
            }
        }.execute();
    }

    /**
     * Sends one text message. Returns at once and sends in the background, releasing the
     * semaphore when the send ends, whatever the outcome.
     */
    public void sendMessage(final String phoneNumber, final String message, final String regid,
            final Semaphore semaphore) {
        // A new plain thread for each call, so sends don't queue behind one another as
        // AsyncTask.execute would.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server's answer text is not used; only an IOException is logged.
                try {
                    post(Consts.WTSUP_SEND_MESSAGE, "application/x-www-form-urlencoded",
                            form(Consts.CONTACT_PHONE_NUMBER, phoneNumber, "regid", regid,
                                    "message", message));
                } catch (IOException e) {
                    Log.v(null, "Send failed: " + e);
                } finally {
                    semaphore.release();
                }
            }
        }).start();
    }

    /**
     * Uploads a file, or a JSON object when file is null, of the given type (image, video,
     * audio, gps, vcard) to the contact's conversation.
     */
    public void uploadFile(final File file, final JSONObject json, final String regid,
            final String phoneNumber, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole multipart body, file included, is built in memory before the
                    // request starts, because post needs its length up front for fixed-length
                    // streaming.
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    part(body, Consts.CONTACT_PHONE_NUMBER, null, phoneNumber.getBytes("UTF-8"));
                    // String.valueOf turns a null regid into the text null instead of failing.
                    part(body, "regid", null, String.valueOf(regid).getBytes("UTF-8"));
                    part(body, "type", null, type.getBytes("UTF-8"));
                    part(body, "device", null, Consts.WTSUP_DEVICE.getBytes("UTF-8"));
                    if (file != null) {
                        // Only the file part carries a filename, which marks it as a file upload
                        // in the multipart form.
                        part(body, "file", file.getName(), read(new FileInputStream(file)));
                    } else {
                        part(body, "json", null, json.toString().getBytes("UTF-8"));
                    }
                    // The closing delimiter is the boundary followed by two dashes, and it ends
                    // the body after the last part.
                    body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                    // The same boundary goes in the Content-Type header so the receiver can find
                    // the parts.
                    post(Consts.WTSUP_SEND_FILE, "multipart/form-data; boundary=" + BOUNDARY,
                            body.toByteArray());
                } catch (IOException e) {
                    Log.v(null, "Upload failed: " + e);
                }
            }
        }).start();
    }

    public void closeConversation(String phoneNumber, String regid) {
        // Passing no activity means the server's answer and any failure are dropped without an
        // alert.
        postInBackground(Consts.WTSUP_CLOSE_CONVERSATION, null, null,
                Consts.CONTACT_PHONE_NUMBER, phoneNumber, "regid", regid);
    }

    /**
     * Posts the Contact us form; the server's answer shows in an alert.
     */
    public void sendContactUs(String name, String email, String message, Activity activity) {
        // On failure the alert shows the no-connection text in place of the server's answer.
        postInBackground(Consts.CONTACT_US_URL, activity,
                activity.getString(R.string.no_internet_connection), Consts.CONTACT_NAME, name,
                Consts.CONTACT_EMAIL, email, "message", message);
    }

    /**
     * Posts a form off the main thread; with an activity, the answer (or failure, when the call
     * fails) shows in an alert on it.
     */
    private void postInBackground(final String url, final Activity activity,
            final String failure, final String... keysAndValues) {
        // Runs on the thread pool, so these posts don't wait behind checkWhatsapp or other
        // AsyncTasks started with execute.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return post(url, "application/x-www-form-urlencoded", form(keysAndValues));
                } catch (IOException e) {
                    Log.v(null, "Post failed: " + e);
                    return failure;
                }
            }

            @Override
            protected void onPostExecute(String answer) {
                // onPostExecute runs on the main thread, where the alert can be shown.
                if (activity != null) {
                    dialogAlert(answer, activity);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static byte[] form(String... keysAndValues) throws IOException {
        // Keys are written raw and only the values are URL-encoded; for example form("regid", "a
        // b") gives device=, then WTSUP_DEVICE, then &regid=a+b.
        StringBuilder form = new StringBuilder("device=" + Consts.WTSUP_DEVICE);
        // keysAndValues must come in key and value pairs; an odd length throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append('&').append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), "UTF-8"));
        }
        return form.toString().getBytes("UTF-8");
    }

    private static void part(ByteArrayOutputStream body, String name, String fileName,
            byte[] content) throws IOException {
        // Each part is a delimiter line, a Content-Disposition header, a blank line, the raw
        // content and then a CRLF before the next delimiter.
        String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
                + "\"" + (fileName == null ? "" : "; filename=\"" + fileName + "\"") + "\r\n\r\n";
        body.write(head.getBytes("UTF-8"));
        body.write(content);
        body.write("\r\n".getBytes("UTF-8"));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 only at the end of the stream, and a partial read appends just its n
        // bytes; the stream is closed here, so callers pass ownership of it.
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * POSTs the body and returns the answer's text; a status other than 200 is an IOException.
     */
    private static String post(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            // Fixed-length streaming sends Content-Length from the body size, so exactly
            // body.length bytes must be written.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // getResponseCode waits for the status; anything but 200, including other 2xx codes,
            // throws.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return new String(read(connection.getInputStream()), "UTF-8");
        } finally {
            // Done in finally, so the connection is released whether the call returned or threw.
            connection.disconnect();
        }
    }
}
