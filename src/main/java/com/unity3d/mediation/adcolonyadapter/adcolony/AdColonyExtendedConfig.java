package com.unity3d.mediation.adcolonyadapter.adcolony;

import androidx.annotation.NonNull;

/**
 * Configuration parameters with additional flags used for rewarded ad requests
 */
public class AdColonyExtendedConfig extends AdColonyConfig {
    /**
     * These flags are only used by rewarded loads.
     */
    private final boolean confirmationDialogEnabled;
    private final boolean resultDialogEnabled;

    /**
     * @param config     AdColony base adapter configuration
     * @param confirmationDialogEnabled true if the confirmation dialog is shown before the Rewarded ad
     * @param resultDialogEnabled true if the result dialog is shown after the Rewarded ad
     */
    public AdColonyExtendedConfig(@NonNull AdColonyConfig config,
                                  boolean confirmationDialogEnabled,
                                  boolean resultDialogEnabled) {
        // Copies through the getters, so a null appId or zoneId becomes "" and null zoneIds
        // becomes an empty array. Consent strings and adm stay null.
        super(config.getAppId(), config.getZoneIds(), config.getZoneId(), config.getGdprConsent(), config.getCcpaConsent(), config.getAdm());
        this.confirmationDialogEnabled = confirmationDialogEnabled;
        this.resultDialogEnabled = resultDialogEnabled;
    }

    /**
     * @return true if the confirmation dialog is enabled for Rewarded ads
     */
    public boolean isConfirmationDialogEnabled() {
        return confirmationDialogEnabled;
    }

    /**
     * @return true if the result dialog is enabled for Rewarded ads
     */
    public boolean isResultDialogEnabled() {
        return resultDialogEnabled;
    }

}
