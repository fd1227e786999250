/*
 * Line items load one after another, and the next is tried only after a failure. timeoutMs and the
 * three ids are ignored, so nothing times out, and after the last failure no overall failure is
 * reported.
 */
package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.ad.IMediationAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAdapter;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAdapter;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;

import java.util.List;

/**
 * Stand-in for the Unity mediation SDK's waterfall service: it creates and loads each line item's ad
 * in order until one loads, reporting each failure on the way.
 */
public class WaterfallServiceImpl implements WaterfallService {

    @SuppressWarnings("unchecked")
    public <A> void loadWaterfall(WaterfallListener<A> listener, List<WaterfallRequest2.LineItem> waterfall, WaterfallRequest2 request,
                                  String instanceId, String placementId, String adUnitId, long timeoutMs) {
        loadLineItem(0, listener, waterfall, request);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <A> void loadLineItem(int index, WaterfallListener<A> listener, List<WaterfallRequest2.LineItem> waterfall, WaterfallRequest2 request) {
        if (index >= waterfall.size()) {
            return;
        }
        WaterfallRequest2.LineItem item = waterfall.get(index);
        IMediationAd ad = item.adapter instanceof IMediationInterstitialAdapter
                ? ((IMediationInterstitialAdapter) item.adapter).createAd(request.context, item.configuration)
                : ((IMediationRewardedAdapter) item.adapter).createAd(request.context, item.configuration);
        ad.load(new LoadListener() {
            @Override
            public void onLoaded() {
                WaterfallResult result = new WaterfallResult("line item " + (index + 1) + " of " + waterfall.size());
                listener.onAdLoaded((A) ad, item.adSourceInstanceId, item.adNetwork, result, item.usageType);
            }

            @Override
            public void onFailed(AdapterLoadError error, String message) {
                listener.onAdLoadFailed(item.adSourceInstanceId, item.adNetwork, item.usageType);
                loadLineItem(index + 1, listener, waterfall, request);
            }
        });
    }

    private interface LoadListener extends IMediationInterstitialLoadListener, IMediationRewardedLoadListener {
    }
}
