package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.AdNetworkInfo;

import java.util.ArrayList;

public interface HeaderBiddingTokenProvider {

    /**
     * Adds an adapter to gather the header bidding token from
     *
     * @param adapterKey key for the adapter (must be unique)
     * @param adapter the adapter to gather the token from
     */
    void addAdapter(final String adapterKey, final AdNetworkAdapter adapter);

    /**
     * Asynchronously gathers header bidding tokens and returns the tokens collected within the
     * token timeout.
     *
     * @return collected request tokens
     */
    ArrayList<AdNetworkInfo> fetchHeaderBiddingTokens(String adUnitId, String sessionId);

    /**
     * Sets the timeout for the header bidding tokens fetched from adapters
     *
     * @param timeout timeout in millis
     */
    void setTokenTimeout(long timeout);
}
