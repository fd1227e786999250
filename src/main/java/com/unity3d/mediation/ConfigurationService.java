package com.unity3d.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.instantiationservice.AdNetworkInfo;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;

import java.util.ArrayList;

/** Fetches Ad Network integrators configuration from the server */
public interface ConfigurationService {

    /**
     * Makes a request to the server to fetch the ad unit configuration.
     *
     * @param adInstance the ad object that is requesting the config to be downloaded.
     * @param sessionId Id associated with a single SDK session.
     * @param adNetworks a list of available ad networks with their adapter header bidding tokens
     * @param requestTokenHash a hash of the original token from when an asset is requested
     * @return the configuration response for the requested ad unit.
     * @throws LoadException if any exception occurs it gets wrapped in this type.
     */
    Sdk.ConfigurationResponse fetchConfiguration(
            @NonNull AdInstance adInstance,
            @NonNull String sessionId,
            @Nullable ArrayList<AdNetworkInfo> adNetworks,
            @Nullable String requestTokenHash)
            throws LoadException;
}
