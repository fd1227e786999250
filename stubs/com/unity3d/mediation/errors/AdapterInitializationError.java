package com.unity3d.mediation.errors;

/** Stand-in for the Unity mediation SDK's adapter initialization error enum. */
public enum AdapterInitializationError {
    ADAPTER_NOT_FOUND, ADAPTER_PARAM_FAILURE, ADAPTER_AD_NETWORK_ERROR
}
