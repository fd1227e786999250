package com.unity3d.mediation;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.tracking.AdTracker;

import java.util.Map;

/** Stand-in for the Unity mediation SDK's adapter initialization listener: it logs and tracks the outcome. */
public class AdapterInitializationListener implements IMediationInitializationListener {
    private final String gameId;
    private final Map<String, String> overrides;
    private final AdNetworkAdapter adapter;
    private final AdTracker tracker;
    private final long startTime = AdUtils.elapsedRealtime();

    public AdapterInitializationListener(String gameId, Map<String, String> overrides, AdNetworkAdapter adapter, AdTracker tracker) {
        this.gameId = gameId;
        this.overrides = overrides;
        this.adapter = adapter;
        this.tracker = tracker;
    }

    @Override
    public void onInitialized() {
        Logger.info("Adapter initialized: " + adapter.getAdNetworkName());
    }

    @Override
    public void onFailed(AdapterInitializationError error, String message) {
        tracker.trackAdapterInitializationFailed(gameId, "00000000-0000-0000-0000-000000000000", AdUtils.toAdNetwork(adapter.getAdNetworkName()),
                overrides, AdUtils.elapsedSince(startTime), message, error);
    }
}
