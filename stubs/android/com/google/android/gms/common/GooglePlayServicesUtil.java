/*
 * Stand-in for Google Play Services' GooglePlayServicesUtil, which can't be had here: the
 * services are always there.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
