package com.unity3d.mediation;

/** Stand-in for the Unity mediation SDK's initialization configuration (type only). */
public class InitializationConfiguration {
}
