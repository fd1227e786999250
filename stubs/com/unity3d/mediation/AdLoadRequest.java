package com.unity3d.mediation;

import com.unity3d.mediation.mediationadapter.ad.IMediationAd;
import com.unity3d.mediation.waterfallservice.WaterfallResult;

/** Stand-in for the Unity mediation SDK's pending ad load: it keeps the ad the waterfall loaded. */
public class AdLoadRequest {
    public volatile IMediationAd<?, ?> loadedAd;
    public volatile WaterfallResult result;

    public void onAdLoaded(IMediationAd<?, ?> ad, WaterfallResult result) {
        this.loadedAd = ad;
        this.result = result;
    }
}
