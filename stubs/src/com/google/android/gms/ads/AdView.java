/*
 * Stand-in (stubs/): Google Mobile Ads, an ad service. A plain stand-in with the members that
 * InterstitialAdSense calls; it reaches no ad server.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }
}
