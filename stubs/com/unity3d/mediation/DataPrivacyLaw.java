package com.unity3d.mediation;

/** Stand-in for the Unity mediation SDK's data privacy law enum. */
public enum DataPrivacyLaw {
    GDPR, CCPA
}
