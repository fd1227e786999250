package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;

/** Stand-in for the Unity mediation SDK's interstitial load listener interface. */
public interface IInterstitialAdLoadListener {
    void onInterstitialLoaded(InterstitialAd interstitialAd);

    void onInterstitialFailedLoad(InterstitialAd interstitialAd, LoadError loadError, String message);
}
