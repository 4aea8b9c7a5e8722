package helpers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zalrobex.verif.ContactsActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import objects.ContactObject;
import objects.Country;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Files, phone numbers and the phone's contacts: the countries asset, number parsing, the
 * contacts provider, media files for the camera and the stored contacts.
 */
public class FileManager {

    /** Pictures are decoded to fit this many pixels on their longer side. */
    private static final int PIC_SIZE = 300;

    private static FileManager instance;
    private Context context;
    private File lastFile;

    private FileManager() {
    }

    public static FileManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileManager();
        }
        instance.context = context;
        return instance;
    }

    /**
     * Reads assets/countries.json: an array of objects with name, alphacode, code and digits.
     */
    public ArrayList<Country> getCountriesFromJson() {
        ArrayList<Country> countries = new ArrayList<Country>();
        try {
            InputStream in = context.getAssets().open("countries.json");
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            JSONArray array = new JSONArray(new String(buffer, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject country = array.getJSONObject(i);
                countries.add(new Country(country.getString("name"),
                        country.getString("alphacode"), country.getString("code"),
                        country.getInt("digits")));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countries;
    }

    /**
     * The SIM's country as an alpha code, "" when there is none.
     */
    public String getCountryAlfaCode() {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String code = manager == null ? null : manager.getSimCountryIso();
        return code == null ? "" : code;
    }

    /**
     * Parses the number as dialled in the given region (upper-case alpha code); null when it
     * can't be parsed.
     */
    public Phonenumber.PhoneNumber prepareNumberForSending(String phoneNumber, String region) {
        try {
            return PhoneNumberUtil.getInstance().parse(phoneNumber, region);
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * Fills the three lists of InternetManager from the database, in place.
     */
    public void fillListsFromDatabase() {
        InternetManager.fullContactList.clear();
        InternetManager.verifiedContactList.clear();
        InternetManager.unverifiedContactList.clear();
        for (ContactObject contact : DatabaseHandler.getInstance(context).getAllContacts()) {
            InternetManager.addToLists(contact);
        }
    }

    /**
     * The phone's contacts that have a number, one per number.
     */
    public ArrayList<ContactObject> getContactList() {
        ArrayList<ContactObject> contacts = new ArrayList<ContactObject>();
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI }, null, null, null);
        if (cursor == null) {
            return contacts;
        }
        while (cursor.moveToNext()) {
            String photo = cursor.getString(2);
            contacts.add(new ContactObject(cursor.getString(0), cursor.getString(1),
                    photo == null ? null : Uri.parse(photo)));
        }
        cursor.close();
        return contacts;
    }

    /**
     * The ticked contacts, each number made country code + national number as MainActivity sends
     * it. Numbers without '+' are read as dialled in ContactsActivity.currentCountryCode; a
     * number that can't be parsed is left out.
     */
    public ArrayList<ContactObject> getAvailableContactList(ArrayList<ContactObject> contacts) {
        ArrayList<ContactObject> available = new ArrayList<ContactObject>();
        String region = ContactsActivity.currentCountryCode == null ? ""
                : ContactsActivity.currentCountryCode.toUpperCase(Locale.US);
        for (ContactObject contact : contacts) {
            if (contact.isChecked()) {
                Phonenumber.PhoneNumber number = prepareNumberForSending(
                        contact.getPhoneNumber(), region);
                if (number != null) {
                    available.add(new ContactObject(contact.getName(),
                            number.getCountryCode() + String.valueOf(number.getNationalNumber())));
                }
            }
        }
        return available;
    }

    /**
     * Creates an empty file for the camera: mode 1 a photo, 2 a video, 3 a sound.
     */
    public File createMediaFile(int mode) throws IOException {
        String[] kinds = { Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES,
                Environment.DIRECTORY_MUSIC };
        String[] suffixes = { ".jpg", ".mp4", ".3gp" };
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = context.getExternalFilesDir(kinds[mode - 1]);
        lastFile = File.createTempFile("verif_" + stamp + "_", suffixes[mode - 1], dir);
        return lastFile;
    }

    public File getLastFile() {
        return lastFile;
    }

    /**
     * Decodes the picture at path, scaled down to PIC_SIZE pixels on its longer side.
     */
    public Bitmap setPic(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int scale = Math.max(1, Math.max(options.outWidth, options.outHeight) / PIC_SIZE);
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The names of the contact behind a picked phone: dname (display name), fname (given name)
     * and, when it has one, lname (family name).
     */
    public HashMap<String, String> retrieveContactDisplayName(Uri uri) {
        HashMap<String, String> details = new HashMap<String, String>();
        String contactId = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactId = cursor.getString(0);
                details.put("dname", cursor.getString(1));
            }
            cursor.close();
        }
        if (contactId == null) {
            return details;
        }
        cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME },
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE
                        + " = ?",
                new String[] { contactId,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE },
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                details.put("fname", cursor.getString(0));
                if (cursor.getString(1) != null) {
                    details.put("lname", cursor.getString(1));
                }
            }
            cursor.close();
        }
        return details;
    }

    public String getContactPhoneNumberFromUri(Uri uri) {
        String number = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                number = cursor.getString(0);
            }
            cursor.close();
        }
        return number;
    }
}
