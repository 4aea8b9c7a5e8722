package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalrobex.verif.Chat;

import java.io.IOException;

import utilities.Consts;

/**
 * Push registration: the registration id is asked for once and kept with the app version that
 * got it; a new version registers again.
 */
public class GcmClass {

    /** The project number that the push service sends for. */
    private static final String SENDER_ID = "000000000000";

    private Activity activity;

    public GcmClass(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPlayServices() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * The stored registration id, or "" when there is none or it was kept by another app version.
     */
    public String getRegistrationId() {
        SharedPreferences prefs = getPreferences();
        String registrationId = prefs.getString(Consts.PROPERTY_REG_ID, "");
        if (prefs.getInt(Consts.PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion()) {
            return "";
        }
        return registrationId;
    }

    /**
     * Registers off the main thread, then keeps the id in Chat.regid and in the preferences.
     */
    public void registerInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String regid = GoogleCloudMessaging.getInstance(activity).register(SENDER_ID);
                    Chat.regid = regid;
                    getPreferences().edit().putString(Consts.PROPERTY_REG_ID, regid)
                            .putInt(Consts.PROPERTY_APP_VERSION, getAppVersion()).commit();
                } catch (IOException e) {
                    Log.v(null, "Registration failed: " + e);
                }
                return null;
            }
        }.execute();
    }

    private SharedPreferences getPreferences() {
        return activity.getSharedPreferences(Consts.SHARED_PREFS_GCM, Context.MODE_PRIVATE);
    }

    private int getAppVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
