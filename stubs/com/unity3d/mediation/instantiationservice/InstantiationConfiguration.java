package com.unity3d.mediation.instantiationservice;

/** Stand-in for the Unity mediation SDK's instantiation service settings (type only). */
public interface InstantiationConfiguration {
}
