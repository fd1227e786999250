package com.unity3d.mediation.instantiationservice;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/** Stand-in for the Unity mediation SDK's instantiation (ad unit configuration) service interface. */
public interface ConfigurationApi {
    Sdk.ConfigurationResponse getConfiguration(Enums.AdNetworkName adNetworkName, String adUnitId, String instanceId,
                                               ArrayList<AdNetworkInfo> adNetworks, Map<String, ?> privacyData,
                                               boolean scrubPii, String requestTokenHash) throws IOException;
}
