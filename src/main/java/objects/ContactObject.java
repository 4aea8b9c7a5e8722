package objects;

import android.net.Uri;

/**
 * A contact: name and phone number, whether it is ticked in the contacts screen, whether the
 * server found it on WhatsApp, and its photo, null when it has none.
 */
public class ContactObject {
    private String name;
    private String phoneNumber;
    private boolean checked;
    private boolean hasWhatsapp;
    private Uri photo;

    public ContactObject(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public ContactObject(String name, String phoneNumber, Uri photo) {
        this(name, phoneNumber);
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isHasWhatsapp() {
        return hasWhatsapp;
    }

    public void setHasWhatsapp(boolean hasWhatsapp) {
        this.hasWhatsapp = hasWhatsapp;
    }

    public Uri getPhoto() {
        return photo;
    }
}
