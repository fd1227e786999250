package com.unity3d.mediation.mediationadapter.rewarded;

import com.unity3d.mediation.mediationadapter.ad.IMediationAd;

/** Stand-in for the Unity mediation SDK's mediated rewarded ad interface. */
public interface IMediationRewardedAd extends IMediationAd<IMediationRewardedLoadListener, IMediationRewardedShowListener> {
}
