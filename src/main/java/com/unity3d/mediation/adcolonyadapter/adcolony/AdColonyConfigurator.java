package com.unity3d.mediation.adcolonyadapter.adcolony;

import android.app.Application;

import androidx.annotation.NonNull;

import com.adcolony.sdk.b;
import com.adcolony.sdk.g;

/**
 * Static helpers only, so no state is kept here.
 */
public class AdColonyConfigurator {

    /**
     * @param application  application needed as context to init AdColony
     * @param adColonyOptions options provided for AdColony sdk
     * @param appId        application id
     * @param zoneIds      list of zone ids that should be used in SDK
     * @return true if SDK was configured correctly
     */
    public static boolean configureSdk(@NonNull Application application,
                                @NonNull g adColonyOptions,
                                @NonNull String appId,
                                @NonNull String[] zoneIds) {
        // The boolean returned here becomes the adapter's initialized flag.
        return b.o(application, adColonyOptions, appId, zoneIds);
    }

    /**
     * Returns the AdColony app options built from the adapter configuration.
     * @return the AdColony app options
     */
    @NonNull
    public static g buildOptions(@NonNull AdColonyConfig adapterConfiguration) {
        // A fresh options object on each call, so consent from an earlier call is never carried
        // over.
        g adColonyOptions = new g();

        adColonyOptions.n(true);

        // Apply GDPR consent when provided
        if (adapterConfiguration.getGdprConsent() != null) {
            // Both calls for a law are made only when its consent string is non-null. Statuses
            // other than GIVEN or DENIED map to null, so those keys are left unset.
            adColonyOptions.s("GDPR", true);
            adColonyOptions.r("GDPR", adapterConfiguration.getGdprConsent());
        }

        // Apply CCPA consent when provided
        if (adapterConfiguration.getCcpaConsent() != null) {
            adColonyOptions.s("CCPA", true);
            adColonyOptions.r("CCPA", adapterConfiguration.getCcpaConsent());
        }

        return adColonyOptions;
    }
}
