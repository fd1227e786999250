/*
 * Reward that VungleRewardedAd passes to onUserRewarded: the amount is always "1.0" and the type
 * is always an empty string.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import androidx.annotation.NonNull;

import com.unity3d.mediation.mediationadapter.rewarded.IMediationReward;

public class VungleReward implements IMediationReward
{
    @NonNull
    @Override
    public String getAmount()
    {
        return "1.0";
    }

    @NonNull
    @Override
    public String getType()
    {
        return "";
    }
}
