package com.unity3d.mediation.adcolonyadapter.adcolony;

import androidx.annotation.NonNull;

import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;

/**
 * AdColonyRewardedApi is abstracting the AdColonyRewardedAdapter.
 */
public interface AdColonyRewardedApi {

    void show(@NonNull IMediationRewardedShowListener showListener);
    /**
     * The zone id, adm and both dialog flags are all read from the extended config.
     */
    void load(@NonNull AdColonyExtendedConfig config,
              @NonNull IMediationRewardedLoadListener loadListener);

}
