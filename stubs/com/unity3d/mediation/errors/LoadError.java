package com.unity3d.mediation.errors;

/** Stand-in for the Unity mediation SDK's load error enum. */
public enum LoadError {
    NETWORK_ERROR, UNKNOWN
}
