/*
 * Shows one Vpon interstitial ad full screen. init takes the zone id from the "data" intent extra
 * and loads the ad, and the listener shows the ad once it has loaded. The activity closes itself
 * when the ad closes or fails to load; on failure it first asks AdManager for the Fenrimex ad.
 * Back presses are ignored, so those two callbacks are how the shown code ends it, and the
 * lifecycle overrides forward pause, resume and destroy to the ad.
 */
package com.dalvevio.solvalix.test.activity;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.manager.AdManager;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponInterstitialAd;

import utils.AppLogger;

public class VponInterstitialAdActivity extends BaseActivity {
    private VponInterstitialAd interstitialAd;

    /**
     * These callbacks drive the activity's lifetime. interstitialAd is assigned before loadAd, so
     * onAdLoaded can use it.
     */
    private VponAdListener adListener = new VponAdListener() {
        @Override
        public void onAdClosed() {
            AppLogger.logApp("Vpon" + " onAdClosed");
            finish();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            AppLogger.logApp("Vpon" + " onAdFailedToLoad" + " > " + errorCode);
            // On a load failure, the Fenrimex ad is requested as a fallback before this activity
            // closes.
            AdManager.getInstance(VponInterstitialAdActivity.this).showFenrimexAd();
            finish();
        }

        @Override
        public void onAdLeftApplication() {
            AppLogger.logApp("Vpon" + " onAdLeftApplication");
        }

        @Override
        public void onAdLoaded() {
            AppLogger.logApp("Vpon" + " onAdLoaded");
            // Shows the ad only when isReady is true. Otherwise nothing happens and the activity
            // stays open.
            if (interstitialAd.isReady()) {
                interstitialAd.show();
            }
        }

        @Override
        public void onAdOpened() {
            AppLogger.logApp("Vpon" + " onAdOpened");
        }
    };

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_vpon_ads);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void finish() {
        super.finish();
        // Zero resource ids turn off the exit animation, so leaving the ad screen is immediate.
        overridePendingTransition(0, 0);
    }

    @Override
    public void init() {
        String zoneId = getIntent().getStringExtra("data");
        interstitialAd = new VponInterstitialAd(this, zoneId);

        interstitialAd.setAdListener(adListener);

        VponAdRequest.Builder builder = new VponAdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        VponAdRequest adRequest = builder.build();

        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Do Nothing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Setting the field to null after destroy keeps the pause and resume guards from reaching
        // a destroyed ad.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (interstitialAd != null) {
            interstitialAd.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (interstitialAd != null) {
            interstitialAd.resume();
        }
    }


}
