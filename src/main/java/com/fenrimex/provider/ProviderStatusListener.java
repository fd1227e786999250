package com.fenrimex.provider;

/**
 * Raw events of the ad network behind a slot, by network name and event name, e.g. ("vpon", "onVpadnReceiveAd").
 */
public interface ProviderStatusListener {
    void onProviderStatus(String network, String event);
}
