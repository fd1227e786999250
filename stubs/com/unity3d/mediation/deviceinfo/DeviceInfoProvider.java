package com.unity3d.mediation.deviceinfo;

/** Stand-in for the Unity mediation SDK's device info provider (type only). */
public interface DeviceInfoProvider {
}
