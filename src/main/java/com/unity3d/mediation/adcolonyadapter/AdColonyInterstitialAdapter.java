package com.unity3d.mediation.adcolonyadapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyConfig;
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyInterstitialApi;
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyMediationAdapter;
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyMediationAdapterApi;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAdapter;

/**
 * Each adapter owns its own wrapper, created in the constructor. Every ad it creates initializes
 * AdColony through that shared wrapper.
 */
public class AdColonyInterstitialAdapter implements IMediationInterstitialAdapter {
    final AdColonyMediationAdapterApi sdkWrapper;

    public AdColonyInterstitialAdapter() {
        sdkWrapper = new AdColonyMediationAdapter();
    }

    @NonNull
    @Override
    public IMediationInterstitialAd createAd(
            @NonNull Context context, @NonNull MediationAdapterConfiguration mediationAdapterConfiguration) {
        // A new interstitial handle is created per ad. Load, after the adapter's wrapper has
        // initialized AdColony, and show go through this handle.
        AdColonyInterstitialApi adColonyInterstitial = sdkWrapper.createInterstitialAdapter();
        AdColonyConfig adColonyConfig = AdColonyConfig.fromConfiguration(mediationAdapterConfiguration);
        return new AdColonyInterstitialAd(this, context, adColonyConfig, adColonyInterstitial);
    }
}
