/*
 * Constant values shared across the app: preference keys for a stored GCM registration id and app
 * version, codes for whether WhatsApp is present, intent request codes, JSON key names for contact
 * data, and server endpoint addresses. Being static final primitives and strings, they are
 * compile-time constants and are inlined into the classes that use them.
 */
package utilities;

public class Consts {

    public static final String APP_NAME = "verif";

    /**
     * GCM
     */
    // Shared Preferences to store the GCM registeration id and app version.
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String SHARED_PREFS_GCM = "sharedPrefs";
    public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Does the device have WhatsApp installed
     */
    public final static int ERROR_WHATSAPP = -1;
    /**
     * The error code is negative so it stays apart from the absent (0) and present (1) results.
     */
    public final static int NO_WHATSAPP = 0;
    public final static int HAS_WHATSAPP = 1;

    /**
     * Intent request types
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Each request code from 1 to 7 is distinct, so any two can be told apart when compared.
     */
    public static final int REQUEST_VIDEO_CAPTURE = 2;
    public static final int REQUEST_AUDIO_CAPTURE = 3;
    public static final int REQUEST_TEXT = 4;
    public static final int REQUEST_GALLERY = 5;
    public static final int REQUEST_LOCATION = 6;
    public static final int REQUEST_CONTACT = 7;



    /**
     * JSON Keys
     */
    public static final String CONTACTS = "contacts";
    /**
     * These strings are the exact JSON field names, so editing one renames that field.
     */
    public static final String CONTACT_NAME = "contactName";
    public static final String CONTACT_PHONE_NUMBER = "contactPhoneNumber";
    public static final String CONTACT_ADDRESS = "contactAddress";
    public static final String CONTACT_EMAIL = "contactEmail";
    public static final String CHAT_CONTACT_NAME = "chatContactName";
    public static final String ANSWER = "answer";

    /**
     * Contact Us
     */
    public final static String CONTACT_US_URL = "http://apps.vendor.example/iphone_datas/supportVoyance.php";

    /**
     * wtSUP urls
     */
    public static final String WTSUP_JSON_CONTACTS_URL = "http://2014.apps.vendor.example/verif/receiver_test.php";
    public static final String WTSUP_CLOSE_CONVERSATION = "http://2014.apps.vendor.example/verif/close_bridge.php";
    public static final String WTSUP_SEND_MESSAGE = "http://2014.apps.vendor.example/verif/send_msg.php";
    public static final String WTSUP_SEND_FILE = "http://2014.apps.vendor.example/verif/send_file.php";
    /**
     * Unlike its neighbours, this holds a platform label rather than an address.
     */
    public static final String WTSUP_DEVICE = "android";
}
