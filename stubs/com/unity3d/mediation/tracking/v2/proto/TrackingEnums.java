package com.unity3d.mediation.tracking.v2.proto;

/** Stand-in for the Unity mediation SDK's tracking ad unit formats; callers read their order (1 rewarded, 2 interstitial, 3 banner). */
public enum TrackingEnums {
    AD_UNIT_FORMAT_UNSPECIFIED, AD_UNIT_FORMAT_REWARDED, AD_UNIT_FORMAT_INTERSTITIAL, AD_UNIT_FORMAT_BANNER
}
