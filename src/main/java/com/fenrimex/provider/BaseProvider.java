/*
 * Shared base for the ad network adapters, keeping the app ID and SDK key given at construction
 * and an initialized flag that starts false.
 */
package com.fenrimex.provider;

import com.fenrimex.core.AdNetworkAdapter;

public abstract class BaseProvider implements AdNetworkAdapter {

    protected String appId;
    protected String sdkKey;
    protected boolean initialized = false;

    public BaseProvider(String appId,
                        String sdkKey) {
        this.appId = appId;
        this.sdkKey = sdkKey;
    }
}
