package com.unity3d.mediation.mediationadapter.interstitial;

import com.unity3d.mediation.mediationadapter.ad.IMediationAdLoadListener;

/** Stand-in for the Unity mediation SDK's interstitial load listener interface. */
public interface IMediationInterstitialLoadListener extends IMediationAdLoadListener {
}
