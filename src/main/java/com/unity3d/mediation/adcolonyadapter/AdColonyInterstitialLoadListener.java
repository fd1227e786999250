/*
 * Turns AdColony initialization into an interstitial load. On success, loading starts with the
 * ad's zone id and config. On failure, the initialization error is reported as a load error on the
 * same listener: ADAPTER_PARAM_FAILURE stays a parameter failure, and every other error becomes
 * ADAPTER_AD_NETWORK_ERROR.
 */
package com.unity3d.mediation.adcolonyadapter;

import androidx.annotation.NonNull;

import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;

/**
 * Once AdColony is initialized, requests the interstitial through the ad's own handle, the one its
 * show uses.
 */
class AdColonyInterstitialLoadListener implements IMediationInitializationListener {
    private final AdColonyInterstitialAd ad;
    private final IMediationInterstitialLoadListener loadListener;

    AdColonyInterstitialLoadListener(AdColonyInterstitialAd ad, IMediationInterstitialLoadListener loadListener) {
        this.ad = ad;
        this.loadListener = loadListener;
    }

    @Override
    public void onInitialized() {
        // The caller's load listener is handed straight to interstitialApi, so load results reach
        // the caller with no wrapping here.
        ad.interstitialApi.load(ad.config.getZoneId(), loadListener, ad.config);
    }

    @Override
    public void onFailed(@NonNull AdapterInitializationError error, @NonNull String message) {
        // The message passes through unchanged; only the error enum is translated.
        loadListener.onFailed(error == AdapterInitializationError.ADAPTER_PARAM_FAILURE
                ? AdapterLoadError.ADAPTER_PARAM_FAILURE : AdapterLoadError.ADAPTER_AD_NETWORK_ERROR, message);
    }
}
