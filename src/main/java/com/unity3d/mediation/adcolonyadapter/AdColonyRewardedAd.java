/*
 * Wraps one AdColony rewarded ad for the mediation layer. Loading starts AdColony initialization
 * through the owning adapter's wrapper with the extended config, and showing forwards straight to
 * the rewarded handle made with the ad. The zone id from the extended config names the ad source
 * instance.
 */
package com.unity3d.mediation.adcolonyadapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyExtendedConfig;
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyRewardedApi;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;

/**
 * Keeps the creation context, extended config and rewarded handle. Load and show go through that
 * handle.
 */
class AdColonyRewardedAd implements IMediationRewardedAd {
    AdColonyRewardedAdapter adapter;
    Context context;
    AdColonyExtendedConfig extendedConfig;
    AdColonyRewardedApi rewardedApi;

    AdColonyRewardedAd(
            AdColonyRewardedAdapter adapter,
            Context context,
            AdColonyExtendedConfig extendedConfig,
            AdColonyRewardedApi rewardedApi) {
        this.adapter = adapter;
        this.context = context;
        this.extendedConfig = extendedConfig;
        this.rewardedApi = rewardedApi;
    }

    @Override
    public void load(@NonNull IMediationRewardedLoadListener mediationAdLoadListener) {
        // The extended config, which carries the dialog flags, is what gets passed to
        // initialization, and the caller's listener is wrapped together with this ad.
        adapter.sdkWrapper.initialize(context, extendedConfig, new AdColonyRewardedLoadListener(this, mediationAdLoadListener));
    }

    @Override
    public void show(
            @NonNull Context context,
            @NonNull IMediationRewardedShowListener mediationAdShowListener) {
        // The context passed in here is not used; showing relies only on the handle created with
        // the ad.
        rewardedApi.show(mediationAdShowListener);
    }

    @NonNull
    @Override
    public String getAdSourceInstance() {
        return extendedConfig.getZoneId();
    }
}
