package com.unity3d.mediation.tracking;

/** Stand-in for the Unity mediation SDK's request data provider (type only). */
public interface RequestDataProvider {
}
