package com.unity3d.mediation.instantiationservice;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;

import java.util.Map;

/** Stand-in for the Unity mediation SDK's ad network entry of a configuration request. */
public class AdNetworkInfo {
    public final Enums.AdNetworkName adNetworkName;
    public final String token;
    public final Map<String, String> initParameters;
    public final String title;
    public final String sdkVersion;

    public AdNetworkInfo(Enums.AdNetworkName adNetworkName, String token, Map<String, String> initParameters, String title, String sdkVersion) {
        this.adNetworkName = adNetworkName;
        this.token = token;
        this.initParameters = initParameters;
        this.title = title;
        this.sdkVersion = sdkVersion;
    }
}
