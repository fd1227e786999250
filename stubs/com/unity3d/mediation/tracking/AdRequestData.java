package com.unity3d.mediation.tracking;

/** Stand-in for the Unity mediation SDK's tracking data of one ad request. */
public class AdRequestData {
    private final String requestId;

    public AdRequestData(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
