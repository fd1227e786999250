package com.unity3d.mediation.mediationadapter.rewarded;

import android.content.Context;

import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;

/** Stand-in for the Unity mediation SDK's rewarded adapter interface, which the SDK loads by class name. */
public interface IMediationRewardedAdapter {
    IMediationRewardedAd createAd(Context context, MediationAdapterConfiguration configuration);
}
