package com.unity3d.mediation;

/** Stand-in for the Unity mediation SDK's ad state enum. */
public enum AdState {
    UNLOADED, LOADED
}
