package com.unity3d.mediation.adcolonyadapter.adcolony;

import androidx.annotation.NonNull;

/**
 * Configuration parameters with additional flags used for rewarded ad requests
 */
public class AdColonyExtendedConfig extends AdColonyConfig {
    /**
     * These flags are only used by rewarded loads.
     */
    private final boolean gdprEnabled;
    private final boolean ccpaEnabled;

    /**
     * @param config     AdColony base adapter configuration
     * @param gdprEnabled true if GDPR should be enabled for Rewarded ad
     * @param ccpaEnabled true if CCPA should be enabled for Rewarded ad
     */
    public AdColonyExtendedConfig(@NonNull AdColonyConfig config,
                                  boolean gdprEnabled,
                                  boolean ccpaEnabled) {
        // Copies through the getters, so a null appId or zoneId becomes "" and null zoneIds
        // becomes an empty array. Consent strings and adm stay null.
        super(config.getAppId(), config.getZoneIds(), config.getZoneId(), config.getGdprConsent(), config.getCcpaConsent(), config.getAdm());
        this.gdprEnabled = gdprEnabled;
        this.ccpaEnabled = ccpaEnabled;
    }

    /**
     * @return true if the GDPR is  enabled for Rewarded ads
     */
    public boolean isGdprEnabled() {
        return gdprEnabled;
    }

    /**
     * @return true if the CCPA is enabled for Rewarded ads
     */
    public boolean isCcpaEnabled() {
        return ccpaEnabled;
    }

}
