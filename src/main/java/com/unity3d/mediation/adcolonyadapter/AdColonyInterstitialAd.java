/*
 * Wraps one AdColony interstitial for the mediation layer. Loading starts AdColony initialization
 * through the owning adapter's wrapper, and showing forwards straight to the interstitial handle
 * made with the ad. The zone id from the config names the ad source instance.
 */
package com.unity3d.mediation.adcolonyadapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyConfig;
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyInterstitialApi;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;

/**
 * Keeps the creation context, config and interstitial handle. Load and show go through that handle.
 */
class AdColonyInterstitialAd implements IMediationInterstitialAd {
    AdColonyInterstitialAdapter adapter;
    Context context;
    AdColonyConfig config;
    AdColonyInterstitialApi interstitialApi;

    AdColonyInterstitialAd(
            AdColonyInterstitialAdapter adapter,
            Context context,
            AdColonyConfig config, AdColonyInterstitialApi interstitialApi) {
        this.adapter = adapter;
        this.context = context;
        this.config = config;
        this.interstitialApi = interstitialApi;
    }

    @Override
    public void load(@NonNull IMediationInterstitialLoadListener mediationAdLoadListener) {
        // The caller's listener is wrapped together with this ad, so load results reach the caller
        // only through that wrapper listener.
        adapter.sdkWrapper.initialize(context, config, new AdColonyInterstitialLoadListener(this, mediationAdLoadListener));
    }

    @Override
    public void show(
            @NonNull Context context,
            @NonNull IMediationInterstitialShowListener mediationAdShowListener) {
        // The context passed in here is not used; showing relies only on the handle created with
        // the ad.
        interstitialApi.show(mediationAdShowListener);
    }

    @NonNull
    @Override
    public String getAdSourceInstance() {
        // The same zone id is reported for every call, since the config is set once in the
        // constructor.
        return config.getZoneId();
    }
}
