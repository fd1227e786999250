/*
 * Handles the Tapjoy connect result. Success sets the provider's initialized flag. Failure reports
 * code 4001, with "onConnectFailure" as the message, to the status listener held weakly in
 * providerRef, if that listener is still reachable.
 */
package com.fenrimex.provider;

import com.fenrimex.core.FenrimexCoreStatusListener;
import com.tapjoy.TJConnectListener;

import java.lang.ref.WeakReference;

class TapjoyConnectListener implements TJConnectListener {

    final TapjoyProvider provider;
    final WeakReference providerRef;

    TapjoyConnectListener(TapjoyProvider p, WeakReference pfr) {
        provider = p;
        providerRef = pfr;
    }

    @Override
    public void onConnectFailure() {
        if (providerRef.get() != null)
            ((FenrimexCoreStatusListener) providerRef.get()).onFail(4001, "onConnectFailure");
    }

    @Override
    public void onConnectSuccess() {
        provider.initialized = true;
    }
}
