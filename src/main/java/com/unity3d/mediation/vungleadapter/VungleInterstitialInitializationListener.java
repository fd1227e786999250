/*
 * Waits for Vungle to initialize, then loads the interstitial with the ad's markup and passes the
 * caller's load listener through, so load results reach the caller directly. If initialization
 * fails, the load is not attempted. ADAPTER_PARAM_FAILURE is reported as the load's parameter
 * failure and every other error as ADAPTER_AD_NETWORK_ERROR, with the message unchanged.
 */
package com.unity3d.mediation.vungleadapter;

import androidx.annotation.NonNull;

import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;

/**
 * Loads the interstitial once Vungle is initialized; a failed initialization fails the load.
 */
class VungleInterstitialInitializationListener implements IMediationInitializationListener {
    private final VungleInterstitialAd ad;
    private final IMediationInterstitialLoadListener loadListener;

    VungleInterstitialInitializationListener(VungleInterstitialAd ad, IMediationInterstitialLoadListener loadListener) {
        this.ad = ad;
        this.loadListener = loadListener;
    }

    @Override
    public void onInitialized() {
        // adMarkup is read when initialization completes, so a value set after this listener was
        // built is the one used.
        ad.loadAd(ad.adMarkup, loadListener);
    }

    @Override
    public void onFailed(@NonNull AdapterInitializationError error, @NonNull String message) {
        loadListener.onFailed(error == AdapterInitializationError.ADAPTER_PARAM_FAILURE
                ? AdapterLoadError.ADAPTER_PARAM_FAILURE : AdapterLoadError.ADAPTER_AD_NETWORK_ERROR, message);
    }
}
