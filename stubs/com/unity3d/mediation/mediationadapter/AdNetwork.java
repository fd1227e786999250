package com.unity3d.mediation.mediationadapter;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;

/** Stand-in for the Unity mediation SDK's public ad network enum; its order matches Enums.AdNetworkName. */
public enum AdNetwork {
    ADMOB, FACEBOOK, UNITY, MOPUB, ADCOLONY, IRONSOURCE, APPLOVIN, VUNGLE, UNKNOWN;

    public Enums.AdNetworkName asInitializationAdNetworkEnum() {
        return this == UNKNOWN ? Enums.AdNetworkName.UNRECOGNIZED : Enums.AdNetworkName.values()[ordinal()];
    }
}
