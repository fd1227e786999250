/*
 * Collects header bidding tokens from the registered ad network adapters in parallel. It blocks
 * the calling thread until every adapter has answered or the token timeout passes, then returns
 * one AdNetworkInfo for each non-empty token received. A CountDownLatch sized to the adapter count
 * is decremented for each adapter, either right away for adapters that are not ready or from the
 * fetch listener. Tokens go into a concurrent map keyed by adapter key. Each outcome is reported
 * to the AdTracker with the time elapsed since that adapter's request started.
 */
package com.unity3d.mediation;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.errors.HeaderBiddingTokenError;
import com.unity3d.mediation.instantiationservice.AdNetworkInfo;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;
import com.unity3d.mediation.tracking.AdTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Gathers header bidding tokens from the registered ad network adapters, waiting at most the token
 * timeout, and provides what has been collected.
 */
public class HeaderBiddingTokenManager implements HeaderBiddingTokenProvider {
    /**
     * Receives a success or failure event for each adapter outcome, including callbacks that
     * arrive after fetchHeaderBiddingTokens has returned.
     */
    @NonNull public final AdTracker trackingClient;
    /**
     * Adapters keyed by a caller-chosen key; putting an existing key replaces the earlier adapter,
     * and the same keys tag the collected tokens.
     */
    public final HashMap<String, AdNetworkAdapter> adapters = new HashMap<>();
    /**
     * Used both as each adapter's fetch timeout and as the latch wait; setTokenTimeout keeps it at
     * 100 ms or more.
     */
    public long tokenTimeoutMs = 100L;

    public HeaderBiddingTokenManager(@NonNull final AdTracker trackingClient) {
        this.trackingClient = trackingClient;
    }

    /**
     * Sets the timeout for the header bidding tokens fetched from adapters. Values below 100 ms are
     * ignored.
     *
     * @param timeout timeout in millis
     */
    @Override
    public void setTokenTimeout(long timeout) {
        // For example, 50 leaves the previous value in place, while 250 replaces it.
        if (timeout < 100L) return;
        tokenTimeoutMs = timeout;
    }
    /**
     * Adds an adapter to gather the header bidding token from
     *
     * @param adapterKey key for the adapter (must be unique)
     * @param adapter the adapter to gather the token from
     */
    @Override
    public void addAdapter(final String adapterKey, final AdNetworkAdapter adapter) {
        // Null or empty keys are dropped silently, so adapters registered that way are never asked
        // for tokens.
        if (adapterKey == null || adapterKey.isEmpty()) return;
        adapters.put(adapterKey, adapter);
    }

    /**
     * Asynchronously gathers header bidding tokens. Waits at most the token timeout and returns the
     * tokens collected up to that point.
     *
     * @return collected request tokens
     */
    @Override
    public ArrayList<AdNetworkInfo> fetchHeaderBiddingTokens(
            @NonNull String adUnitId, @NonNull String sessionId) {

        final ArrayList<AdNetworkInfo> adNetworkInfo = new ArrayList<>();
        // With no adapters, the empty list is returned at once, without waiting and without any
        // tracking events.
        if (adapters.isEmpty()) return adNetworkInfo;
        // Concurrent because listener callbacks may write from other threads while this thread
        // later iterates it.
        final ConcurrentHashMap<String, String> tokenMap = new ConcurrentHashMap<>();
        // One count per adapter; three adapters with one uninitialized leave two counts for
        // listener callbacks to release.
        final CountDownLatch counter = new CountDownLatch(adapters.size());
        for (final Map.Entry<String, AdNetworkAdapter> entry : adapters.entrySet()) {
            final AdNetworkAdapter adapter = entry.getValue();
            final Enums.AdNetworkName adNetworkName =
                    adapter.getAdNetworkName();
            // Start point for this adapter's reported durations; elapsedRealtime is monotonic, so
            // wall-clock changes do not skew them.
            final long startTime = SystemClock.elapsedRealtime();

            final String logErrorMsg =
                    "Unable to retrieve header bidding token for ad network: "
                            + adNetworkName
                            + ", adapterVersion: "
                            + AdUtils.getAdNetworkTitle(adNetworkName)
                            + ", sdkVersion: "
                            + AdUtils.getAdNetworkSdkVersion(adNetworkName)
                            + ", due to:";
            // Init state ordinal 0: not initialized, 1: still initializing, otherwise a token is requested.
            switch (adapter.getInitState().ordinal()) {
                // Although listed first, default runs only when the ordinal is neither 0 nor 1,
                // because Java matches the case labels before falling back to default.
                default:
                    adapter.requestHeaderBiddingToken(
                            new IHeaderBiddingTokenFetchListener() {
                                @Override
                                public void onHeaderBiddingTokenReceived(@Nullable String token) {
                                    // An empty token counts as a NO_TOKEN failure and is not
                                    // stored, so that network is left out of the result.
                                    if (token == null || token.isEmpty()) {
                                        final String errorMessage =
                                                logErrorMsg
                                                        + " null or missing token"
                                                        + " returned by the ad network.";
                                        Logger.info(errorMessage);
                                        trackingClient.trackHeaderBiddingTokenFailed(
                                                adUnitId,
                                                sessionId,
                                                AdUtils.toAdNetwork(adNetworkName),
                                                HeaderBiddingTokenError.NO_TOKEN,
                                                errorMessage,
                                                AdUtils.elapsedSince(startTime));
                                    } else {
                                        // Stored under the adapter key rather than the network
                                        // name, so the result loop can look the adapter up again.
                                        tokenMap.put(entry.getKey(), token);
                                        trackingClient.trackHeaderBiddingTokenReceived(
                                              adUnitId,
                                              sessionId,
                                              AdUtils.toAdNetwork(adNetworkName),
                                              AdUtils.elapsedSince(startTime));
                                    }

                                    // Counted down on both the failure and the stored path, so the
                                    // latch reaches zero once every requesting adapter has
                                    // replied.
                                    counter.countDown();
                                }

                                @Override
                                public void onHeaderBiddingTokenFailed(
                                        @Nullable HeaderBiddingTokenError error,
                                        @Nullable String message) {
                                    // Captured once and used both in the message text and as the
                                    // reported duration.
                                    final long stopTime = AdUtils.elapsedSince(startTime);
                                    final String errorMessage =
                                            logErrorMsg
                                                    + " "
                                                    + message
                                                    + " Whole token fetch operation "
                                                    + "took "
                                                    + stopTime
                                                    + " ms.";
                                    trackingClient.trackHeaderBiddingTokenFailed(
                                            adUnitId,
                                            sessionId,
                                            AdUtils.toAdNetwork(entry.getValue().getAdNetworkName()),
                                            error,
                                            errorMessage,
                                            stopTime);
                                    counter.countDown();
                                }
                            },
                            tokenTimeoutMs);
                    break;
                case 0:
                    // No callback will follow for this adapter, so its count is released right
                    // away.
                    counter.countDown();
                    final String errorMsg = logErrorMsg + " Ad network has not initialized.";
                    trackingClient.trackHeaderBiddingTokenFailed(
                              adUnitId,
                              sessionId,
                              AdUtils.toAdNetwork(adNetworkName),
                            HeaderBiddingTokenError.AD_NETWORK_FAILED_TO_INITIALIZE,
                              errorMsg,
                              AdUtils.elapsedSince(startTime));
                    break;
                case 1:
                    counter.countDown();
                    final String errorMsg2 = logErrorMsg + " Ad network is still initializing.";
                    trackingClient.trackHeaderBiddingTokenFailed(
                              adUnitId,
                              sessionId,
                              AdUtils.toAdNetwork(adNetworkName),
                            HeaderBiddingTokenError.AD_NETWORK_INITIALIZING,
                              errorMsg2,
                              AdUtils.elapsedSince(startTime));
                    break;
            }
        }
        try {
            // The wait starts only after all requests are issued. Its return value is ignored, so
            // a timeout simply continues with whatever tokens have arrived.
            counter.await(tokenTimeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag and still returns the tokens gathered so far.
            Thread.currentThread().interrupt();
        }
        // A token put while this loop runs may or may not be seen, because the map's iteration is
        // weakly consistent; later tokens only reach the map, not the returned list.
        for (final Map.Entry<String, String> entry : tokenMap.entrySet()) {
            // Result order follows the map's iteration, not the order in which adapters were
            // registered.
            final AdNetworkAdapter adapter = adapters.get(entry.getKey());
            adNetworkInfo.add(
                    new AdNetworkInfo(
                            adapter.getAdNetworkName(),
                            tokenMap.get(entry.getKey()),
                            adapter.getInitParameters(),
                            AdUtils.getAdNetworkTitle(adapter.getAdNetworkName()),
                            AdUtils.getAdNetworkSdkVersion(adapter.getAdNetworkName())));
        }
        return adNetworkInfo;
    }
}
