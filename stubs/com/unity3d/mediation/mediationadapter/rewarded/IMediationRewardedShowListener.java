package com.unity3d.mediation.mediationadapter.rewarded;

import com.unity3d.mediation.mediationadapter.ad.IMediationAdShowListener;

/** Stand-in for the Unity mediation SDK's rewarded show listener interface. */
public interface IMediationRewardedShowListener extends IMediationAdShowListener {
    void onUserRewarded(IMediationReward reward);
}
