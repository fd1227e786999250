package com.unity3d.mediation.mediationadapter.rewarded;

import com.unity3d.mediation.mediationadapter.ad.IMediationAdLoadListener;

/** Stand-in for the Unity mediation SDK's rewarded load listener interface. */
public interface IMediationRewardedLoadListener extends IMediationAdLoadListener {
}
