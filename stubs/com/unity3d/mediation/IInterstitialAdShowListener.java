package com.unity3d.mediation;

import com.unity3d.mediation.errors.ShowError;

/** Stand-in for the Unity mediation SDK's interstitial show listener interface. */
public interface IInterstitialAdShowListener {
    void onInterstitialShowed(InterstitialAd interstitialAd);

    void onInterstitialClicked(InterstitialAd interstitialAd);

    void onInterstitialClosed(InterstitialAd interstitialAd);

    void onInterstitialFailedShow(InterstitialAd interstitialAd, ShowError error, String message);
}
