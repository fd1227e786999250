/*
 * Creates rewarded ad objects for the mediation layer. It pulls "placementId" and "adm" from the
 * configuration and obtains a RewardedAdapter for that placement from the SDK facade. Each new ad
 * gets a reference back to this adapter so it can use the facade. The default constructor binds
 * the shared VungleInitializer instance, and the package-private constructor accepts a supplied
 * facade.
 */
package com.unity3d.mediation.vungleadapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAdapter;
import com.unity3d.mediation.vungleadapter.vungle.RewardedAdapter;
import com.unity3d.mediation.vungleadapter.vungle.VungleAdapterConfig;
import com.unity3d.mediation.vungleadapter.vungle.VungleInitializer;
import com.unity3d.mediation.vungleadapter.vungle.VungleSdkFacade;

/**
 * Adapter for showing Vungle mediated Rewarded Ads.
 */
public class VungleRewardedAdapter implements IMediationRewardedAdapter {
    /**
     * The created ads reach this through their outer reference to check and trigger SDK
     * initialization.
     */
    final VungleSdkFacade vungleWrapper;

    public VungleRewardedAdapter() {
        // All adapters built this way use one shared facade, so they share its initialization
        // state.
        this(VungleInitializer.instance);
    }

    VungleRewardedAdapter(@NonNull VungleSdkFacade vungleWrapper) {
        this.vungleWrapper = vungleWrapper;
    }

    @NonNull
    @Override
    public IMediationRewardedAd createAd(@NonNull Context context, @NonNull MediationAdapterConfiguration mediationConfig) {
        VungleAdapterConfig config = VungleAdapterConfig.fromConfiguration(mediationConfig);
        String placementReferenceId = mediationConfig.getAdapterParameter("placementId");
        // Passed unchanged to the ad; null there selects the plain load and show calls.
        String adMarkup = mediationConfig.getAdapterParameter("adm");
        RewardedAdapter rewardedAdapter = vungleWrapper.createRewardedAd(placementReferenceId);
        // A fresh ad and RewardedAdapter are made on each call, with no reuse.
        return new VungleRewardedAd(this, adMarkup, context, config, rewardedAdapter, placementReferenceId);
    }
}
