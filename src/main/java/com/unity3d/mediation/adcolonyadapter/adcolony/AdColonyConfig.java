/*
 * Holds the AdColony settings that the adapter reads from a mediation configuration. These are the
 * app id, the zone id, the list of configured zone ids, the GDPR and CCPA consent strings, and
 * adm. fromConfiguration reads named adapter parameters and the privacy-law map, and turns consent
 * statuses into strings through consentToString. empty builds an instance with every field null.
 * The getters for the app id, the zone id and the zone list replace null with an empty value,
 * while adm and both consent strings stay nullable.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacyLaw;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;

import java.util.Map;

/**
 * Configuration parameters provided during the adapter init()
 * and used at ad request
 */
public class AdColonyConfig {

    /**
     * Null only when the constructor or empty is used directly; fromConfiguration always passes an
     * array, which may be empty.
     */
    @Nullable
    private final String[] zoneIds;

    @Nullable
    private final String appId;

    @Nullable
    private final String zoneId;

    @Nullable
    private final String gdprConsent;

    @Nullable
    private final String ccpaConsent;

    @Nullable
    private final String adm;

    /**
     * @param appId adapter initialization parameter
     * @param zoneIds  list of the zone ids passed during the adapter init()
     * @param zoneId ad configuration parameter
     * @param gdprConsent consent string
     * @param ccpaConsent consent string
     */
    public AdColonyConfig(@Nullable String appId,
                          @Nullable String [] zoneIds,
                          @Nullable String zoneId,
                          @Nullable String gdprConsent,
                          @Nullable String ccpaConsent,
                          @Nullable String adm) {
        this.appId = appId;
        this.zoneId = zoneId;
        this.zoneIds = zoneIds;
        this.gdprConsent = gdprConsent;
        this.ccpaConsent = ccpaConsent;
        this.adm = adm;
    }

    /**
     * @param configuration config object to extract data
     * @return A fail proof instance of AdColonyConfig
     */
    @NonNull
    public static AdColonyConfig fromConfiguration(MediationAdapterConfiguration configuration) {
        Map<DataPrivacyLaw, ConsentStatus> laws = configuration.getPrivacyLawParameters();
        String appId = configuration.getAdapterParameter("appId");
        String zoneId = configuration.getAdapterParameter("zoneId");

        String zoneIds = configuration.getAdapterParameter("configuredZoneIds");
        // Example: "z1,z2" gives {"z1","z2"}, and spaces after commas are kept; a null or empty
        // parameter gives a zero-length array, whereas splitting "" would give {""}.
        String[] zoneIdsArray = zoneIds !=null && !zoneIds.isEmpty() ? zoneIds.split(",") : new String[] {};

        // A law absent from the map gives null from get, and consentToString passes that on, so
        // buildOptions later leaves that law unset.
        String gdprConsent = consentToString(laws.get(DataPrivacyLaw.GDPR));
        String ccpaConsent = consentToString(laws.get(DataPrivacyLaw.CCPA));
        String adm = configuration.getAdapterParameter("adm");
        return new AdColonyConfig(appId, zoneIdsArray, zoneId, gdprConsent, ccpaConsent, adm);
    }

    @NonNull
    public static AdColonyConfig empty() {
        return new AdColonyConfig(null, null, null,null, null, null);
    }

    @Nullable
    private static String consentToString(@Nullable ConsentStatus consentStatus) {
        if (consentStatus == null) {
            return null;
        }

        // Any status other than GIVEN or DENIED maps to null and is handled the same as missing
        // consent.
        switch (consentStatus) {
            case GIVEN:
                return "1";
            case DENIED:
                return "0";
            default:
                return null;
        }
    }

    @Nullable
    public String getAdm() {
        return adm;
    }

    @NonNull
    public String[] getZoneIds() {
        return zoneIds == null ? new String[] {} : zoneIds;
    }

    @NonNull
    public String getAppId() {
        // An empty string stands for a missing app id, and AdColonyMediationAdapter rejects that
        // at initialization.
        return appId == null ? "" : appId;
    }

    @Nullable
    public String getCcpaConsent() {
        return ccpaConsent;
    }

    @Nullable
    public String getGdprConsent() {
        return gdprConsent;
    }

    @NonNull
    public String getZoneId() {
        return zoneId == null ? "" : zoneId;
    }
}
