/*
 * Wraps a reward object that the rewarded adapter receives, so the mediation layer can read it:
 * the amount is the a() result converted to a string, and the type is b() passed through.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import androidx.annotation.NonNull;

import com.adcolony.sdk.m;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationReward;

/**
 * Reward class for AdColony ad.
 */
public class AdColonyReward implements IMediationReward {
    private final m adColonyReward;

    public AdColonyReward(@NonNull m reward) {
        adColonyReward = reward;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public String getAmount() {
        return String.valueOf(adColonyReward.a());
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public String getType() {
        return adColonyReward.b();
    }
}
