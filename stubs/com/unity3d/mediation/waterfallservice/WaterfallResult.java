package com.unity3d.mediation.waterfallservice;

/** Stand-in for the Unity mediation SDK's waterfall result: which line item filled. */
public class WaterfallResult {
    public final String details;

    public WaterfallResult(String details) {
        this.details = details;
    }
}
