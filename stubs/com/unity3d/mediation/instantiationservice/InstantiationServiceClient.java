package com.unity3d.mediation.instantiationservice;

import com.unity3d.mediation.RequestFactory;
import com.unity3d.mediation.deviceinfo.DeviceInfoProvider;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.tracking.AdTracker;
import com.unity3d.mediation.tracking.RequestDataProvider;
import com.unity3d.mediation.utilities.AdvertisingInfoSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the Unity mediation SDK's client of Unity's instantiation server, an ad service that
 * is not rebuilt: every request fails as if the server were unreachable.
 */
public class InstantiationServiceClient implements ConfigurationApi {
    private final String baseUrl;

    public InstantiationServiceClient(String baseUrl, RequestDataProvider requestData, InstantiationConfiguration config, AdTracker adTracker,
                                      AdvertisingInfoSource advertisingInfoSource, DeviceInfoProvider deviceInfoProvider, RequestFactory requestFactory) {
        this.baseUrl = baseUrl;
    }

    @Override
    public Sdk.ConfigurationResponse getConfiguration(Enums.AdNetworkName adNetworkName, String adUnitId, String instanceId,
                                                      ArrayList<AdNetworkInfo> adNetworks, Map<String, ?> privacyData,
                                                      boolean scrubPii, String requestTokenHash) throws IOException {
        throw new IOException(baseUrl + " is not reachable");
    }
}
