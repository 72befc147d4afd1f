/*
 * Stand-in (stubs/): Google Mobile Ads, an ad service. A plain stand-in with the members that
 * InterstitialAdSense calls; it reaches no ad server.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
