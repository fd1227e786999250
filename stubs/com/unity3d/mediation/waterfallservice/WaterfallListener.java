package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;

/** Stand-in for the Unity mediation SDK's waterfall listener interface. */
public interface WaterfallListener<A> {
    void onAdLoaded(A ad, String adSourceInstanceId, AdNetwork adNetwork, WaterfallResult result, Enums.UsageType usageType);

    void onAdLoadFailed(String adSourceInstanceId, AdNetwork adNetwork, Enums.UsageType usageType);
}
