package com.unity3d.mediation;

/** Stand-in for the Unity mediation SDK's consent status enum. */
public enum ConsentStatus {
    GIVEN, DENIED
}
