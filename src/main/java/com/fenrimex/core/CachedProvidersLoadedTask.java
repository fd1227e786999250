/*
 * Runnable posted when the request fails but a stored provider config exists; it loads those
 * providers into the core, then reports success to the status listener if set.
 */
package com.fenrimex.core;

import java.util.ArrayList;

class CachedProvidersLoadedTask implements Runnable {
    final ProviderResponseHandler owner;
    final ArrayList providers;

    CachedProvidersLoadedTask(ProviderResponseHandler owner, ArrayList providers) {
        this.owner = owner;
        this.providers = providers;
    }

    public void run() {
        this.owner.core.loadProviders(this.providers);
        if (this.owner.core.builder.statusListener != null) {
            this.owner.core.builder.statusListener.onSuccess();
        }

    }
}
