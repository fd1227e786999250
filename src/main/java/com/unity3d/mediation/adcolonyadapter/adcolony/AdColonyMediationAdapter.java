/*
 * Configures the AdColony SDK for mediation and hands out rewarded and interstitial adapters. Both
 * public initialize paths take the application context and a zone list, either from the config or
 * from the zones recorded by the last configuration, and pass them to a synchronized private
 * initialize. That method rejects an empty app id, and rejects a different app id once
 * initialized. It then either runs full SDK configuration when needsReconfigure finds changed
 * zones, or only passes the new options to b.y. Three static fields record the outcome, so every
 * instance in the process shares it.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.b;
import com.adcolony.sdk.g;
import com.unity3d.mediation.adcolonyadapter.AdapterInfoProvider;
import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;

import java.util.Arrays;
import java.util.List;

/**
 * Implementation of a specific ad adapter initialization
 */
public class AdColonyMediationAdapter implements AdColonyMediationAdapterApi {
    /**
     * Keeps track of if the adapter has been successfully initialized
     */
    private static boolean adapterInitialized = false;

    /**
     * Records the app id used at the last configuration of the AdColony SDK
     */
    public static String configuredAppId;
    /**
     * Records the last successful configured zone id's in AdColony SDK
     */
    private static String[] configuredZoneIds = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initializeWithStoredZones(@NonNull Context context,
                                          @NonNull AdColonyConfig adapterConfiguration,
                                          @Nullable IMediationInitializationListener initializationListener) {
        Application applicationContext = (Application) context.getApplicationContext();
        // Before the first configuration the recorded list is null, so an empty array is used;
        // because adapterInitialized is then false, that still leads to a full configuration.
        String[] zoneIds = configuredZoneIds == null ? new String[0] : configuredZoneIds;
        initialize(applicationContext, zoneIds, adapterConfiguration, initializationListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(@NonNull Context context,
                           @NonNull AdColonyConfig adapterConfiguration,
                           @Nullable IMediationInitializationListener initializationListener) {
        Application applicationContext = (Application) context.getApplicationContext();
        String[] zoneIds = adapterConfiguration.getZoneIds();
        initialize(applicationContext, zoneIds, adapterConfiguration, initializationListener);
    }


    /**
     * Checks run in order: the app id is present, the app id matches an earlier successful setup,
     * then the zones are compared; an app id failure reports ADAPTER_PARAM_FAILURE and returns
     * without touching the recorded state.
     */
    private synchronized void initialize(@NonNull Application application,
                                         @NonNull String[] zoneIds,
                                         @NonNull AdColonyConfig adapterConfiguration,
                                         @Nullable IMediationInitializationListener initializationListener) {

        String appId = adapterConfiguration.getAppId();

        if (appId == null || appId.isEmpty()) {
            if (initializationListener != null) {
                initializationListener.onFailed(AdapterInitializationError.ADAPTER_PARAM_FAILURE,
                        "AdColony's initialization failed. Cannot be configured with an empty appID");
            }
            return;
        }

        // Example: after a successful setup with "app1", a call with "app2" fails here; if the
        // earlier setup failed, adapterInitialized is false and the new app id passes.
        if (adapterInitialized && !appId.equals(configuredAppId)) {
            if (initializationListener != null) {
                initializationListener.onFailed(AdapterInitializationError.ADAPTER_PARAM_FAILURE,
                        "AdColony's initialization failed. AdColony already configured with another appID");
            }
            return;
        }

        // Built before the branch because both paths need it: full configuration hands it to
        // configureSdk, and the other path hands it to b.y.
        g adColonyOptions = AdColonyConfigurator.buildOptions(adapterConfiguration);

        if (needsReconfigure(zoneIds)) {
            boolean configuredCorrectly = AdColonyConfigurator.configureSdk(application, adColonyOptions, appId, zoneIds);
            if (configuredCorrectly) {
                notifyInitialized(initializationListener);
            } else if (initializationListener != null) {
                initializationListener.onFailed(AdapterInitializationError.ADAPTER_PARAM_FAILURE,
                        "AdColony's initialization failed. Passed data invalid");
            }

            // Recorded even when configuration failed, but adapterInitialized then stays false, so
            // the next call configures again instead of taking the update-only path.
            configuredAppId = adapterConfiguration.getAppId();
            configuredZoneIds = zoneIds;
            adapterInitialized = configuredCorrectly;
        } else {
            // Zones are already configured, only the app options are updated
            b.y(adColonyOptions);
            notifyInitialized(initializationListener);
        }
    }

    /**
     * Runs on both success paths, including the options-only update, so the adapter info is logged
     * each time initialization succeeds.
     */
    private void notifyInitialized(@Nullable IMediationInitializationListener initializationListener) {
        if (initializationListener != null) {
            initializationListener.onInitialized();
        }
        MediationAdaptersManager.INSTANCE.logAdapterInfo(AdapterInfoProvider.INSTANCE.getAdapterInfo());
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public AdColonyRewardedApi createRewardedAdapter() {
        return new AdColonyRewardedAdapter();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public AdColonyInterstitialApi createInterstitialAdapter() {
        return new AdColonyInterstitialAdapter();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isZoneUnconfigured(@Nullable String zoneId) {
        // A null or empty id, or no recorded zones yet, counts as unconfigured; otherwise the id
        // is checked against the recorded list, so for {"z1","z2"} the id "z3" returns true.
        if (zoneId == null || zoneId.isEmpty() || configuredZoneIds == null) {
            return true;
        }
        List<String> configuredIds = Arrays.asList(configuredZoneIds);
        return !configuredIds.contains(zoneId);
    }

    private boolean needsReconfigure(@NonNull String[] zoneIds) {
        // Example: recorded {"z1","z2"} and requested {"z2","z1"} have equal length and full
        // containment, so no reconfiguration happens; requested {"z1"} differs in length and
        // reconfigures even though it is a subset.
        if (!adapterInitialized || configuredZoneIds == null || zoneIds.length != configuredZoneIds.length) {
            return true;
        }

        // Return true if we have zones to configure that were not previously configured.
        // Order of the ids does not matter at the check.
        return !Arrays.asList(configuredZoneIds).containsAll(Arrays.asList(zoneIds));
    }
}
