package com.unity3d.mediation;

import androidx.annotation.NonNull;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.ad.IMediationAd;
import com.unity3d.mediation.mediationadapter.ad.IMediationAdLoadListener;
import com.unity3d.mediation.mediationadapter.ad.IMediationAdShowListener;
import com.unity3d.mediation.tracking.AdEventTracker;
import com.unity3d.mediation.tracking.AdInstanceHolder;
import com.unity3d.mediation.tracking.AdRequestData;
import com.unity3d.mediation.tracking.AdTracker;
import com.unity3d.mediation.waterfallservice.WaterfallListener;
import com.unity3d.mediation.waterfallservice.WaterfallRequest2;
import com.unity3d.mediation.waterfallservice.WaterfallResult;
import com.unity3d.mediation.waterfallservice.WaterfallService;
import com.unity3d.mediation.waterfallservice.WaterfallServiceImpl;

/**
 * Ad loader that loads ads through the Waterfall Service and tracks the load events.
 */
public class WaterfallAdLoader implements AdLoader {
    /**
     * Waterfall loader. It sends one request event before the waterfall starts. On success it
     * reports to the event tracker, then the ad tracker, then the listener. On failure it only
     * reports to the event tracker.
     */
    public final WaterfallService waterfallService;
    public final AdTracker adTracker;
    public final AdEventTracker adEventTracker;
    public final InitializationManager installationInfo;

    /**
     * Constructor
     * @param adTracker Ad tracker for tracking loaded ads.
     * @param adEventTracker Tracker for ad request and ad source events.
     * @param waterfallService Waterfall service implementation.
     * @param installationInfo Installation info provider
     */
    public WaterfallAdLoader(@NonNull AdTracker adTracker,
                             @NonNull AdEventTracker adEventTracker,
                             @NonNull WaterfallService waterfallService,
                             @NonNull InitializationManager installationInfo) {
        this.adTracker = adTracker;
        this.adEventTracker = adEventTracker;
        this.waterfallService = waterfallService;
        this.installationInfo = installationInfo;
    }

    /**
     * Implementation for {@link AdLoader} based on the Waterfall service.
     * @param adLoadContext Context passed to the waterfall service.
     * @param listener Receives the loaded ad.
     * @param adInstance Ad instance to load.
     * @param adRequestData Data of the current ad request.
     * @param logLabel Label passed to the tracked events.
     * @param timeStarted Time at which the load started.
     */
    @Override
    public <L extends IMediationAdLoadListener, S extends IMediationAdShowListener, A extends IMediationAd<L, S>>
        void loadAd(@NonNull WaterfallRequest2 adLoadContext,
                    @NonNull AdLoadRequest listener,
                    @NonNull AdInstance<L, S, A> adInstance,
                    @NonNull AdRequestData adRequestData,
                    @NonNull String logLabel,
                    @NonNull long timeStarted) {
        // This is sent before loadWaterfall is called, so the request event is issued ahead of any
        // loaded or failed event sent from the callbacks below.
        adEventTracker.sendAdRequest(
                adRequestData,
                adInstance.placement.getId(),
                adInstance.getAdUnitId(),
                logLabel,
                installationInfo.getInstallationId());
        ((WaterfallServiceImpl) waterfallService).loadWaterfall(new WaterfallListener<A>() {
            @Override
            public void onAdLoaded(
                    A adLoaded,
                    String adSourceInstanceId,
                    AdNetwork adNetwork,
                    WaterfallResult result,
                    Enums.UsageType usageType) {
                // The event tracker is reported first, then the ad tracker, then the listener.
                // Trackers have recorded the load before the caller receives the ad.
                adEventTracker.sendAdLoaded(
                        adSourceInstanceId,
                        adNetwork,
                        adRequestData,
                        adInstance.placement.getId(),
                        adInstance.getAdUnitId(),
                        logLabel,
                        usageType,
                        installationInfo.getInstallationId());

                // Track ad loaded event
                adTracker.trackAdLoaded(
                        adInstance.placement.getId(),
                        adInstance.getFormat(),
                        adInstance.getAdUnitId(),
                        adRequestData.getRequestId(),
                        adNetwork,
                        adSourceInstanceId,
                        result.details,
                        timeStarted);
                // The listener is called last and gets the same WaterfallResult whose details were
                // passed to the ad tracker.
                listener.onAdLoaded(adLoaded, result);
            }

            @Override
            public void onAdLoadFailed(
                    String adSourceInstanceId,
                    AdNetwork adNetwork,
                    Enums.UsageType usageType) {
                // A failure is only reported as an event here. The AdLoadRequest listener is not
                // notified from this callback.
                adEventTracker.sendAdLoadFailed(
                        adSourceInstanceId,
                        adNetwork,
                        adRequestData,
                        adInstance.placement.getId(),
                        adInstance.getAdUnitId(),
                        logLabel,
                        usageType,
                        installationInfo.getInstallationId());
            }

        }, adInstance.getWaterfallRequest(), adLoadContext, ((AdInstanceHolder) adRequestData).instanceInfo.getInstanceId(), adInstance.placement.getId(), adInstance.getAdUnitId(), 30000L);
    }
}
