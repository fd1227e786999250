package com.unity3d.mediation.mediationadapter.rewarded;

/** Stand-in for the Unity mediation SDK's reward interface. */
public interface IMediationReward {
    String getAmount();

    String getType();
}
