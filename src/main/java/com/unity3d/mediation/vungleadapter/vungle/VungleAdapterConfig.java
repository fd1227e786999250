/*
 * Holds what the Vungle adapter needs at startup: the app id, GDPR and CCPA consent in Vungle's
 * enum, a consent version string and ad markup. fromConfiguration builds it from the mediation
 * configuration, mapping each privacy law's status through toVungleConsent. VungleInitializer then
 * reads the getters to push consent and to pass the app id to Vungle.init.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacyLaw;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.vungle.warren.Vungle.Consent;

import java.util.Map;

public class VungleAdapterConfig
{
    private final String appId;
    private final String version;
    @Nullable private final Consent ccpaConsent;
    @Nullable private final Consent gdprConsent;
    /**
     * Taken from the "adm" adapter parameter and may be null.
     */
    @Nullable private final String adMarkup;

    /**
     * The parameter order differs from the field order: GDPR consent comes second and the version
     * third.
     */
    public VungleAdapterConfig(@NonNull String appId,
                               @Nullable Consent gdprConsent,
                               @Nullable String version,
                               @Nullable Consent ccpaConsent,
                               @Nullable String adMarkup)
    {
        this.appId = appId;
        this.gdprConsent = gdprConsent;
        this.version = version;
        this.ccpaConsent = ccpaConsent;
        this.adMarkup = adMarkup;
    }

    @NonNull
    public String getAppId()
    {
        return appId;
    }

    @Nullable
    public Consent getCcpaConsent()
    {
        return ccpaConsent;
    }

    @Nullable
    public Consent getGdprConsent()
    {
        return gdprConsent;
    }

    @Nullable
    public String getVersion()
    {
        return version;
    }

    /**
     * The version is always the fixed "1.0.0". A privacy law missing from the map gives a null
     * consent, which VungleInitializer then skips.
     */
    public static VungleAdapterConfig fromConfiguration(MediationAdapterConfiguration configuration)
    {
        Map<DataPrivacyLaw, ConsentStatus> dataPrivacySettings = configuration.getPrivacyLawParameters();

        String appId = configuration.getAdapterParameter("appId");
        Consent gdprConsent = toVungleConsent(dataPrivacySettings.get(DataPrivacyLaw.GDPR));
        Consent ccpaConsent = toVungleConsent(dataPrivacySettings.get(DataPrivacyLaw.CCPA));
        String adMarkup = configuration.getAdapterParameter("adm");

        return new VungleAdapterConfig(appId, gdprConsent, "1.0.0", ccpaConsent, adMarkup);
    }

    @Nullable
    private static Consent toVungleConsent(@Nullable ConsentStatus status)
    {
        // Only GIVEN and DENIED map to a Vungle value; null or any other status returns null, so
        // no consent update is sent for that law.
        if (status == null)
        {
            return null;
        }
        switch (status)
        {
            case GIVEN:
                return Consent.OPTED_IN;
            case DENIED:
                return Consent.OPTED_OUT;
            default:
                return null;
        }
    }
}
