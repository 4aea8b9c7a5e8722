/*
 * Stand-in for Google Play Services' GooglePlayServicesClient callbacks, which can't be had here.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }
}
