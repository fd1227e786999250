package com.unity3d.mediation.errors;

/** Stand-in for the Unity mediation SDK's show error enum. */
public enum ShowError {
    AD_NOT_LOADED, AD_NETWORK_ERROR
}
