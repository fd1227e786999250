/*
 * Each tracking call here only logs a line of the event name and some of its arguments at finer
 * level and appends it to events in call order. Nothing is sent, and installationId, durations,
 * sessionId in show and load events, and timeStarted are dropped.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.errors.HeaderBiddingTokenError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.tracking.v2.proto.TrackingEnums;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Unity mediation SDK's tracking client: it logs each event and keeps it in order. */
public class AdTracker {
    public final List<String> events = new CopyOnWriteArrayList<>();

    private void track(String event, Object... values) {
        String line = event + " " + Arrays.asList(values);
        Logger.finer(line);
        events.add(line);
    }

    public void trackAdapterInitializationStarted(String gameId, String installationId, AdNetwork adNetwork, Map<String, String> overrides, Enums.UsageType usageType) {
        track("adapterInitializationStarted", gameId, adNetwork, overrides, usageType);
    }

    public void trackAdapterInitializationFailed(String gameId, String installationId, AdNetwork adNetwork, Map<String, String> overrides,
                                                 long duration, String message, AdapterInitializationError error) {
        track("adapterInitializationFailed", gameId, adNetwork, overrides, error, message);
    }

    public void trackHeaderBiddingTokenReceived(String adUnitId, String sessionId, AdNetwork adNetwork, long duration) {
        track("headerBiddingTokenReceived", adUnitId, sessionId, adNetwork);
    }

    public void trackHeaderBiddingTokenFailed(String adUnitId, String sessionId, AdNetwork adNetwork, HeaderBiddingTokenError error, String message, long duration) {
        track("headerBiddingTokenFailed", adUnitId, sessionId, adNetwork, error, message);
    }

    public void trackShowFailed(String adUnitId, TrackingEnums format, String adId, String requestId, String sessionId,
                                AdNetwork adNetwork, Enums.UsageType usageType, ShowError error) {
        track("showFailed", adUnitId, format, adId, requestId, adNetwork, error);
    }

    public void trackAdLoaded(String placementId, TrackingEnums format, String adUnitId, String requestId, AdNetwork adNetwork,
                              String adSourceInstanceId, String details, long timeStarted) {
        track("adLoaded", placementId, format, adUnitId, requestId, adNetwork, adSourceInstanceId, details);
    }
}
