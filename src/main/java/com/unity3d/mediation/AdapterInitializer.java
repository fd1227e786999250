package com.unity3d.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.tracking.AdTracker;

import java.util.Map;

/**
 * Starts mediation adapters from the initialization response and reports start and failure to the
 * tracker. Header bidder adapters are also registered with the token provider.
 */
public class AdapterInitializer {
    public final AdTracker trackingReporter;
    public final String gameId;
    public final HeaderBiddingTokenProvider adapterFactory;

    /**
     * Adapter initializer constructor.
     * @param trackingReporter Tracking reporting service to keep track of success and errors.
     * @param adapterFactory Receives the adapters used as header bidders.
     * @param gameId Game ID for which the initializer is fired.
     */
    public AdapterInitializer(@NonNull String gameId, @NonNull AdTracker trackingReporter, @NonNull HeaderBiddingTokenProvider adapterFactory) {
        this.trackingReporter = trackingReporter;
        this.gameId = gameId;
        this.adapterFactory = adapterFactory;
    }

    /**
     * Will initialize the adapter provided according to given configuration.
     * @param configuration Adapter configuration to be passed to the adapter.
     * @param adnetworkAdapter adapter to be initialized.
     * @param overrides parameters passed to the adapter.
     */
    public void initializeAdapter(@NonNull Sdk.InitializationResponse.AdapterClass configuration, @Nullable AdNetworkAdapter adnetworkAdapter, @NonNull Map<String, String> overrides) {
        // The network is taken from the configuration, not from the adapter. It is UNKNOWN when
        // the configured name has no mapping.
        AdNetwork adapterNetwork = AdUtils.toAdNetwork(configuration.getAdnetworkName());
        // With no adapter, only a failure with ADAPTER_NOT_FOUND is tracked. No start event is
        // sent and nothing is initialized.
        if(adnetworkAdapter == null) {
            String errorMessage = "Initialization adapter for the following SDK does not exist: " + configuration.getAdnetworkName().name() + ".";
            Logger.info(errorMessage);
            trackingReporter.trackAdapterInitializationFailed(gameId, "00000000-0000-0000-0000-000000000000", adapterNetwork, overrides, 0L, errorMessage, AdapterInitializationError.ADAPTER_NOT_FOUND);
            return;
        }
        // The start event is tracked before registration and initialize, so it precedes anything
        // the initialization listener reports.
        trackingReporter.trackAdapterInitializationStarted(gameId, "00000000-0000-0000-0000-000000000000", adapterNetwork, overrides, configuration.getUsageType());
        // Only HEADER_BIDDER adapters are registered. The key is the adapter's own network name,
        // and registration happens before initialize runs.
        if (configuration.getUsageType() == Enums.UsageType.HEADER_BIDDER) {
            adapterFactory.addAdapter(((AdNetworkAdapterImpl)adnetworkAdapter).adNetwork.asInitializationAdNetworkEnum().name(), adnetworkAdapter);
        }
        // The adapter must be an AdNetworkAdapterImpl, or the cast on the next line throws.
        AdapterInitializationListener initializationListener = new AdapterInitializationListener(gameId, overrides, adnetworkAdapter, trackingReporter);
        ((AdNetworkAdapterImpl)adnetworkAdapter).initialize(initializationListener, overrides);
    }
}
