/*
 * Stand-in (stubs/): Google Mobile Ads, an ad service. A plain stand-in with the members that
 * InterstitialAdSense calls; it reaches no ad server.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
