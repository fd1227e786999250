/*
 * Contract for interstitial ads: load takes a zone id, a load listener and a config, and show must
 * come after a successful load, because AdColonyInterstitialAdapter reports AD_NOT_LOADED when it
 * holds no usable ad.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import androidx.annotation.NonNull;

import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;

/**
 * AdColonyInterstitialApi is abstracting the AdColonyInterstitialAdapter.
 */
public interface AdColonyInterstitialApi {
    void show(@NonNull IMediationInterstitialShowListener showListener);
    void load(@NonNull String zoneId, @NonNull IMediationInterstitialLoadListener loadListener, @NonNull AdColonyConfig config);
}
