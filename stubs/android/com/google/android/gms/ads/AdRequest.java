/*
 * Stand-in for the ad service's AdRequest (Google Mobile Ads), which can't be had here: a request
 * that carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
