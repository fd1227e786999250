/*
 * Builds AdColony rewarded ads from a mediation configuration. createAd gets a new rewarded handle
 * from this adapter's wrapper and turns the configuration into an extended config that adds two
 * dialog flags to the base AdColony config. It then wraps the handle, the config and this adapter
 * in a rewarded ad whose load goes back through the same wrapper.
 */
package com.unity3d.mediation.adcolonyadapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyExtendedConfig;
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyConfig;
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyMediationAdapter;
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyMediationAdapterApi;
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyRewardedApi;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAdapter;

/**
 * Each adapter owns its own wrapper, created in the constructor. Every rewarded ad it creates
 * initializes AdColony through that shared wrapper.
 */
public class AdColonyRewardedAdapter implements IMediationRewardedAdapter {
    final AdColonyMediationAdapterApi sdkWrapper;

    public AdColonyRewardedAdapter() {
        sdkWrapper = new AdColonyMediationAdapter();
    }

    /**
     * Each flag is true only when its parameter is present and equals "true", ignoring case. For
     * example "TRUE" gives true, while a missing value, "yes" or "1" each give false.
     */
    private AdColonyExtendedConfig buildRewardedConfiguration(
            @NonNull MediationAdapterConfiguration adapterConfiguration) {
        String confirmationDialogEnabled =
                adapterConfiguration.getAdapterParameter("confirmationDialogEnabled");
        String resultDialogEnabled =
                adapterConfiguration.getAdapterParameter("resultDialogEnabled");
        boolean confirmationDialog =
                confirmationDialogEnabled != null && Boolean.parseBoolean(confirmationDialogEnabled);
        boolean resultDialog = resultDialogEnabled != null && Boolean.parseBoolean(resultDialogEnabled);
        // The base config is read from the same adapter configuration, and the two flags are
        // layered on top of it.
        AdColonyConfig config = AdColonyConfig.fromConfiguration(adapterConfiguration);
        return new AdColonyExtendedConfig(config, confirmationDialog, resultDialog);
    }

    @NonNull
    @Override
    public IMediationRewardedAd createAd(@NonNull Context context,
                                         @NonNull MediationAdapterConfiguration adapterConfiguration) {
        // A new rewarded handle is created per ad. Load, after the adapter's wrapper has
        // initialized AdColony, and show go through this handle.
        AdColonyRewardedApi adColonyRewarded = sdkWrapper.createRewardedAdapter();
        // The config is rebuilt on every call, so each ad keeps the parameter values it was
        // created with.
        AdColonyExtendedConfig adColonyConfig = buildRewardedConfiguration(adapterConfiguration);
        return new AdColonyRewardedAd(this, context, adColonyConfig, adColonyRewarded);
    }
}
