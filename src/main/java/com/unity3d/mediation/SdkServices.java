/*
 * Declares the SDK's shared service registry. One method applies host names and an optional SDK
 * configuration, and the rest return collaborators such as the configuration service, ad loader,
 * token provider, trackers and executor, each declared non-null.
 */
package com.unity3d.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.deviceinfo.DeviceInfoProvider;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.s2s.S2sClient;
import com.unity3d.mediation.tracking.AdEventTracker;
import com.unity3d.mediation.tracking.AdTracker;
import com.unity3d.mediation.utilities.AdvertisingInfoSource;

import java.util.concurrent.ExecutorService;

/** Provides the services used by the Mediation SDK */
public interface SdkServices {

    /**
     * Applies host names and SDK configuration.
     *
     * @param hostNames Sdk.HostNames
     * @param sdkConfiguration Sdk.InitializationResponse.SdkConfiguration
     */
    void applyConfiguration(
            @NonNull Sdk.HostNames hostNames,
            @Nullable Sdk.InitializationResponse.SdkConfiguration sdkConfiguration);

    @NonNull
    ConfigurationService getConfigurationService();

    @NonNull
    DeviceInfoProvider getDeviceInfo();

    @NonNull
    ExecutorService getExecutorService();

    @NonNull
    InitializationManager getInitializationManager();

    @NonNull
    S2sClient getS2sClient();

    @NonNull
    AdLoader getAdLoader();

    /**
     * Its fetchHeaderBiddingTokens result has the same ArrayList<AdNetworkInfo> type as the
     * adNetworks argument of ConfigurationService.fetchConfiguration.
     */
    @NonNull
    HeaderBiddingTokenProvider getTokenProvider();

    @NonNull
    AdvertisingInfoSource getUtilities();

    @NonNull
    AdEventTracker getWaterfallTracker();

    @NonNull
    AdTracker getTrackingClient();
}
