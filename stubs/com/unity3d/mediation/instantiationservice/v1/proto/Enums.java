package com.unity3d.mediation.instantiationservice.v1.proto;

/** Stand-in for the Unity mediation SDK's instantiation protocol enums; callers read the order of AdNetworkName. */
public final class Enums {
    public enum AdNetworkName {
        ADMOB, FACEBOOK, UNITY, MOPUB, ADCOLONY, IRONSOURCE, APPLOVIN, VUNGLE, UNRECOGNIZED
    }

    public enum UsageType {
        WATERFALL, HEADER_BIDDER
    }

    public enum AdUnitFormat {
        REWARDED, INTERSTITIAL, BANNER, UNRECOGNIZED
    }
}
