/*
 * Loads and shows a full-screen interstitial ad on a repeating Timer. Each tick starts an empty
 * AsyncTask whose onPostExecute calls init(), which creates a fresh InterstitialAd, loads it and
 * shows it as soon as it arrives. The owner must call run() with an activity before any tick,
 * since init() uses that context. The owner also sets ativo to false to skip ticks and calls
 * cancel() to stop the timer.
 */
package com.welnerel.sonsmemesengracados.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.welnerel.sonsmemesengracados.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitialAdSense {

    private Activity context;
    AdRequest adRequestPrincipal;
    InterstitialAd mInterstitialAd;
    View view;
    /**
     * Read on every tick. While it is false the timer keeps running, but each tick only logs and
     * returns.
     */
    public boolean ativo = true;
    private Timer timer;

    public void run(Activity context) {
        this.context = context;
        // The first attempt comes 45 s after run() and then one follows every 300000 ms (5 min).
        // A new call to run() replaces the timer of the one before.
        cancel();
        timer = new Timer();
        timer
                .schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Hop back to the UI thread before loading the ad
                        new AsyncTask<Integer, Integer, Integer>() {

                            @Override
                            protected Integer doInBackground(Integer... params) {
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Integer resultado) {

                                init();
                            }

                        }.execute();
                    }

                }, 45000, 300000);
    }

    /**
     * Stops the timer; the activity calls it when it is destroyed.
     */
    public void cancel() {
        if (timer != null)
            timer.cancel();
    }

    /**
     * Each call builds a new request and a new InterstitialAd, so an ad from an earlier tick is
     * not reused.
     */
    private void init() {

        if (!this.ativo) {
            Log.i("I_ADSENSE", "ATIVIDADE PAUSADA");
            return;
        }

        AdView mAdView = new AdView(context);
        mAdView.setAdSize(AdSize.FULL_BANNER);


        // The hashed id passed to addTestDevice marks that one device as a test device so it
        // receives test ads. Other devices get normal ads.
        this.adRequestPrincipal = new AdRequest.Builder().addTestDevice("E82983290291D66C2FBC8E983AB76E58").build();

        try {

            // Cria o intersticial.
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(context.getString(R.string.admobsIdViewVideos));

            // Inicia o carregamento do anúncio intersticial.
            mInterstitialAd.loadAd(this.adRequestPrincipal);


            // The listener is attached after loadAd is called. onAdLoaded shows the ad right away,
            // and the other callbacks are deliberately empty.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });

        } catch (Exception ex) {
            // String.valueOf turns a null exception message into the text "null" before logging.
            Log.e("error", String.valueOf(ex.getMessage()));
        }

    }


}
