/*
 * Contract for a rewarded ad handle, mirroring the interstitial one: load or show by the handle's
 * own id or with an extra placement string, with results going to the listener.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import androidx.annotation.NonNull;

import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;

public interface RewardedAdapter
{
    void load(@NonNull IMediationRewardedLoadListener listener);

    void show(@NonNull IMediationRewardedShowListener listener);

    void loadForPlacement(@NonNull String placementId, @NonNull IMediationRewardedLoadListener listener);

    void showForPlacement(@NonNull IMediationRewardedShowListener listener, @NonNull String placementId);
}
