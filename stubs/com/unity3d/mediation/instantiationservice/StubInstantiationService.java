package com.unity3d.mediation.instantiationservice;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the Unity mediation SDK's local instantiation service: it answers from the ad units held in memory. */
public class StubInstantiationService implements ConfigurationApi {
    public final Map<String, Sdk.ConfigurationResponse> adUnits = new ConcurrentHashMap<>();

    @Override
    public Sdk.ConfigurationResponse getConfiguration(Enums.AdNetworkName adNetworkName, String adUnitId, String instanceId,
                                                      ArrayList<AdNetworkInfo> adNetworks, Map<String, ?> privacyData,
                                                      boolean scrubPii, String requestTokenHash) throws IOException {
        Sdk.ConfigurationResponse response = adUnits.get(adUnitId);
        if (response == null) {
            throw new IOException("No ad unit " + adUnitId);
        }
        return response;
    }
}
