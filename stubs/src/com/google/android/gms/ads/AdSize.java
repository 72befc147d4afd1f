/*
 * Stand-in (stubs/): Google Mobile Ads, an ad service. A plain stand-in with the members that
 * InterstitialAdSense calls; it reaches no ad server.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize FULL_BANNER = new AdSize();
}
