/*
 * Contract for setting up the AdColony adapter: initialize with the config's zones or with the
 * zones recorded earlier, create rewarded and interstitial adapters, and check zone ids.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;

/**
 * AdColonyMediationAdapterApi is abstracting the AdColonyMediationAdapter.
 */
public interface AdColonyMediationAdapterApi {
    void initializeWithStoredZones(@NonNull Context context,
                                   @NonNull AdColonyConfig adapterConfiguration,
                                   @Nullable IMediationInitializationListener initializationListener);

    void initialize(@NonNull Context context,
                    @NonNull AdColonyConfig adapterConfiguration,
                    @Nullable IMediationInitializationListener initializationListener);

    @NonNull
    AdColonyRewardedApi createRewardedAdapter();

    @NonNull
    AdColonyInterstitialApi createInterstitialAdapter();

    /**
     * In AdColonyMediationAdapter this is true for a null or empty id, or for one not among the
     * recorded zones.
     */
    boolean isZoneUnconfigured(String zoneId);
}
