package com.unity3d.mediation.errors;

/** Stand-in for the Unity mediation SDK's header bidding token error enum. */
public enum HeaderBiddingTokenError {
    NO_TOKEN, AD_NETWORK_FAILED_TO_INITIALIZE, AD_NETWORK_INITIALIZING
}
