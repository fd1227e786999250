package com.unity3d.mediation.s2s;

/** Stand-in for the Unity mediation SDK's server-to-server client (type only). */
public interface S2sClient {
}
