/*
 * Stand-in for the push service's GoogleCloudMessaging, which can't be had here: each
 * registration gives a new random id.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        return "APA91" + UUID.randomUUID().toString().replace("-", "");
    }
}
