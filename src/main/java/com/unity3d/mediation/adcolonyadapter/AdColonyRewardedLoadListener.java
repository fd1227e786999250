/*
 * Turns AdColony initialization into a rewarded-ad load. Success hands the ad's extendedConfig to
 * rewardedApi. Failure ends the load on the same listener, with the initialization error mapped to
 * a load error.
 */
package com.unity3d.mediation.adcolonyadapter;

import androidx.annotation.NonNull;

import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;

/**
 * Once AdColony is initialized, requests the rewarded ad through the ad's own handle, the one its
 * show uses.
 */
class AdColonyRewardedLoadListener implements IMediationInitializationListener {
    private final AdColonyRewardedAd ad;
    private final IMediationRewardedLoadListener loadListener;

    AdColonyRewardedLoadListener(AdColonyRewardedAd ad, IMediationRewardedLoadListener loadListener) {
        this.ad = ad;
        this.loadListener = loadListener;
    }

    @Override
    public void onInitialized() {
        // extendedConfig is read when initialization finishes, not when this listener is built,
        // and the caller's listener receives the load result directly.
        ad.rewardedApi.load(ad.extendedConfig, loadListener);
    }

    @Override
    public void onFailed(@NonNull AdapterInitializationError error, @NonNull String message) {
        // ADAPTER_PARAM_FAILURE maps to its load counterpart; any other initialization error is
        // reported as ADAPTER_AD_NETWORK_ERROR, with the message unchanged.
        loadListener.onFailed(error == AdapterInitializationError.ADAPTER_PARAM_FAILURE
                ? AdapterLoadError.ADAPTER_PARAM_FAILURE : AdapterLoadError.ADAPTER_AD_NETWORK_ERROR, message);
    }
}
