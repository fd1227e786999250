package com.unity3d.mediation;

/** Stand-in for the Unity mediation SDK's ad network initialization state; callers read its order. */
public enum AdNetworkInitState {
    NOT_INITIALIZED, INITIALIZING, INITIALIZED
}
