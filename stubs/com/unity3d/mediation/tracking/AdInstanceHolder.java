package com.unity3d.mediation.tracking;

import com.unity3d.mediation.AdInstance;

/** Stand-in for the Unity mediation SDK's request data that also holds the requesting ad instance. */
public class AdInstanceHolder extends AdRequestData {
    public final AdInstance instanceInfo;

    public AdInstanceHolder(String requestId, AdInstance instanceInfo) {
        super(requestId);
        this.instanceInfo = instanceInfo;
    }
}
