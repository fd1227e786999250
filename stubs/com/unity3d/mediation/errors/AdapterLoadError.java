package com.unity3d.mediation.errors;

/** Stand-in for the Unity mediation SDK's adapter load error enum. */
public enum AdapterLoadError {
    NO_FILL, TOO_MANY_REQUESTS, ADAPTER_AD_NETWORK_ERROR, ADAPTER_PARAM_FAILURE
}
