package com.unity3d.mediation;

/** Stand-in for the Unity mediation SDK's initialization state (type only). */
public enum InitializationState {
}
