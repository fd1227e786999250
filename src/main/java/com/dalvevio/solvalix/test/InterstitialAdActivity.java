/*
 * Hosts a single Facebook interstitial ad. onCreate loads an ad for the placement ID passed in the
 * "data" extra, and the listener shows the ad as soon as it loads. Either a load error or
 * dismissal of the ad finishes the activity. finish always sets RESULT_OK first, so the caller
 * gets the same result whether or not an ad was shown, and onDestroy releases the ad.
 */
package com.dalvevio.solvalix.test;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import utils.AppLogger;

public class InterstitialAdActivity extends Activity {

    /**
     * Created in loadInterstitialAd and read by the listener to show the ad once it has loaded.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        loadInterstitialAd();
    }

    @Override
    public void finish() {

        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    private void loadInterstitialAd() {

        String placementID = getIntent().getStringExtra("data");
        // Instantiate the InterstitialAd class
        interstitialAd = new InterstitialAd(this, placementID);

        // Load a new interstitial ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                AppLogger.logError("Interstitial ad failed to load: " + adError.getErrorCode());
                AppLogger.logError("Interstitial ad failed to load: " + adError.getErrorMessage());

                // Nothing else is shown in this activity, so a failed load closes it at once; the
                // caller still receives RESULT_OK through finish.
                finish();
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // The ad is shown as soon as it loads, with no further user action.
                AppLogger.logApp("Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

                AppLogger.logApp("Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

                AppLogger.logApp("Interstitial ad impression logged!");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

                AppLogger.logError("Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                AppLogger.logError("Interstitial ad dismissed.");
                // Dismissal is the normal exit: leaving the ad also closes this activity.
                finish();
            }
        };

        // The listener takes effect only through this load config, so it must be attached before
        // loadAd starts the request.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }
}
