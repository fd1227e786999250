/*
 * Seam over the Vungle SDK for initializing it, asking whether it is ready, and creating
 * placement-bound rewarded and interstitial ads; VungleInitializer implements it.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import android.content.Context;

import androidx.annotation.NonNull;

import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;

public interface VungleSdkFacade
{
    @NonNull
    RewardedAdapter createRewardedAd(String id);

    @NonNull
    InterstitialAdapter createInterstitialAd(String id);

    void initialize(@NonNull Context context, @NonNull VungleAdapterConfig config, @NonNull IMediationInitializationListener listener);

    boolean isInitialized();
}
