/*
 * Each tracking call here only builds a line from the event name and some of its arguments, logs
 * it at finer level and appends it to events in call order. Nothing is sent, and arguments such as
 * requestTokenHash, sessionId in ad events, waterfallId, usageType, requestToken and
 * installationId are dropped.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.AdNetwork;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Unity mediation SDK's ad event (waterfall) tracker: it logs each event and keeps it in order. */
public class AdEventTracker {
    public final List<String> events = new CopyOnWriteArrayList<>();

    private void track(String event, Object... values) {
        String line = event + " " + Arrays.asList(values);
        Logger.finer(line);
        events.add(line);
    }

    public void trackConfigurationRequestStarted(Enums.AdNetworkName adNetworkName, String adUnitId, String sessionId, String requestTokenHash) {
        track("configurationRequestStarted", adNetworkName, adUnitId, sessionId);
    }

    public void trackConfigurationRequestSucceeded(Enums.AdNetworkName adNetworkName, String adUnitId, String sessionId, String requestTokenHash) {
        track("configurationRequestSucceeded", adNetworkName, adUnitId, sessionId);
    }

    public void trackConfigurationRequestFailed(Enums.AdNetworkName adNetworkName, String adUnitId, String sessionId, String requestTokenHash) {
        track("configurationRequestFailed", adNetworkName, adUnitId, sessionId);
    }

    public void trackAdShown(String sessionId, AdNetwork adNetwork, AdRequestData data, String adUnitId, String adId,
                             String waterfallId, Enums.UsageType usageType, String requestToken) {
        track("adShown", adNetwork, data.getRequestId(), adUnitId, adId);
    }

    public void trackAdImpression(String sessionId, AdNetwork adNetwork, AdRequestData data, String adUnitId, String adId,
                                  String waterfallId, Enums.UsageType usageType, String requestToken) {
        track("adImpression", adNetwork, data.getRequestId(), adUnitId, adId);
    }

    public void trackAdClicked(String sessionId, AdNetwork adNetwork, AdRequestData data, String adUnitId, String adId,
                               String waterfallId, Enums.UsageType usageType, String requestToken) {
        track("adClicked", adNetwork, data.getRequestId(), adUnitId, adId);
    }

    public void trackAdClosed(String sessionId, AdNetwork adNetwork, AdRequestData data, String adUnitId, String adId,
                              String waterfallId, Enums.UsageType usageType, String requestToken) {
        track("adClosed", adNetwork, data.getRequestId(), adUnitId, adId);
    }

    public void sendAdRequest(AdRequestData data, String placementId, String adUnitId, String label, String installationId) {
        track("adRequest", data.getRequestId(), placementId, adUnitId, label);
    }

    public void sendAdLoaded(String adSourceInstanceId, AdNetwork adNetwork, AdRequestData data, String placementId, String adUnitId,
                             String label, Enums.UsageType usageType, String installationId) {
        track("adLoaded", adSourceInstanceId, adNetwork, data.getRequestId(), placementId, adUnitId, label);
    }

    public void sendAdLoadFailed(String adSourceInstanceId, AdNetwork adNetwork, AdRequestData data, String placementId, String adUnitId,
                                 String label, Enums.UsageType usageType, String installationId) {
        track("adLoadFailed", adSourceInstanceId, adNetwork, data.getRequestId(), placementId, adUnitId, label);
    }
}
