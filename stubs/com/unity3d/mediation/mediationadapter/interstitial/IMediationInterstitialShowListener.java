package com.unity3d.mediation.mediationadapter.interstitial;

import com.unity3d.mediation.mediationadapter.ad.IMediationAdShowListener;

/** Stand-in for the Unity mediation SDK's interstitial show listener interface. */
public interface IMediationInterstitialShowListener extends IMediationAdShowListener {
}
