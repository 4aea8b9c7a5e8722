/*
 * Stores the contacts checked against the server in one SQLite table keyed by phone number, behind
 * a single shared handler. addContact upserts, so a number checked again replaces its earlier row.
 * getAllContacts reads the rows back in rowid order, and deleteContact removes a row by its
 * number. The WhatsApp flag is kept as the integer 1 or 0 and read back as true only for 1. A
 * schema version change drops the table and creates it again, so stored rows are lost.
 */
package helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import objects.ContactObject;

/**
 * Keeps the checked contacts: one table of name, phone number and whether the number has
 * WhatsApp.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "contactsManager";
    private static final String TABLE_CONTACTS = "contacts";
    private static final String KEY_NAME = "name";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_HAS_WHATSAPP = "hasWhatsapp";

    /**
     * The shared handler, which getInstance replaces when it is asked with a different application
     * context.
     */
    private static DatabaseHandler instance;
    private Context context;

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One handler for the application; a new application context gets a new one.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        // Compares against the application context rather than the caller's activity, so all
        // activities of one application share one handler; an old handler is closed before its
        // replacement is made.
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHandler(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (" + KEY_PHONE + " TEXT PRIMARY KEY, "
                + KEY_NAME + " TEXT, " + KEY_HAS_WHATSAPP + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    /**
     * Stores the contact, replacing a stored one with the same phone number.
     */
    public void addContact(ContactObject contact) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_PHONE, contact.getPhoneNumber());
        values.put(KEY_HAS_WHATSAPP, contact.isHasWhatsapp() ? 1 : 0);
        // CONFLICT_REPLACE on the phone primary key means storing 33612345678 twice keeps one row,
        // with the latest name and flag; the replacing row gets a new rowid, which places it last
        // in getAllContacts.
        getWritableDatabase().insertWithOnConflict(TABLE_CONTACTS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<ContactObject> getAllContacts() {
        ArrayList<ContactObject> contacts = new ArrayList<ContactObject>();
        Cursor cursor = getReadableDatabase().query(TABLE_CONTACTS,
                new String[] { KEY_NAME, KEY_PHONE, KEY_HAS_WHATSAPP }, null, null, null, null,
                "rowid");
        // Column indexes follow the projection order above: 0 is the name, 1 the phone and 2 the
        // flag.
        while (cursor.moveToNext()) {
            ContactObject contact = new ContactObject(cursor.getString(0), cursor.getString(1));
            contact.setHasWhatsapp(cursor.getInt(2) == 1);
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }

    /**
     * The number is passed as a bound argument, so it is matched exactly and not read as SQL; a
     * number that is not stored changes nothing.
     */
    public void deleteContact(String phoneNumber) {
        getWritableDatabase().delete(TABLE_CONTACTS, KEY_PHONE + " = ?",
                new String[] { phoneNumber });
    }
}
