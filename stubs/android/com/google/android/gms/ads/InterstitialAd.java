/*
 * Stand-in for the ad service's InterstitialAd (Google Mobile Ads), which can't be had here: it
 * loads no ad and shows nothing, so its listener is never told of a close.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void show() {
    }
}
