package com.unity3d.mediation;

import com.unity3d.mediation.errors.HeaderBiddingTokenError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Unity mediation SDK's holder of one ad network adapter: initialize succeeds at
 * once, and an initialized network answers each token request with a new token.
 */
public class AdNetworkAdapterImpl implements AdNetworkAdapter {
    public final AdNetwork adNetwork;
    private final Map<String, String> initParameters = new HashMap<>();
    private volatile AdNetworkInitState initState = AdNetworkInitState.NOT_INITIALIZED;

    public AdNetworkAdapterImpl(AdNetwork adNetwork) {
        this.adNetwork = adNetwork;
    }

    public void initialize(AdapterInitializationListener listener, Map<String, String> overrides) {
        initParameters.putAll(overrides);
        initState = AdNetworkInitState.INITIALIZED;
        listener.onInitialized();
    }

    @Override
    public Enums.AdNetworkName getAdNetworkName() {
        return adNetwork.asInitializationAdNetworkEnum();
    }

    @Override
    public Map<String, String> getInitParameters() {
        return initParameters;
    }

    @Override
    public AdNetworkInitState getInitState() {
        return initState;
    }

    @Override
    public void requestHeaderBiddingToken(IHeaderBiddingTokenFetchListener listener, long timeoutMillis) {
        if (initState == AdNetworkInitState.INITIALIZED) {
            listener.onHeaderBiddingTokenReceived(UUID.randomUUID().toString());
        } else {
            listener.onHeaderBiddingTokenFailed(HeaderBiddingTokenError.AD_NETWORK_FAILED_TO_INITIALIZE, adNetwork + " is not initialized");
        }
    }
}
