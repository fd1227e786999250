/*
 * Runnable posted after a successful provider response; it loads the freshly parsed providers into
 * the core, then reports success to the status listener if set.
 */
package com.fenrimex.core;

import java.util.ArrayList;

class ProvidersLoadedTask implements Runnable {
    final ProviderResponseHandler owner;
    final ArrayList providers;

    ProvidersLoadedTask(ProviderResponseHandler owner, ArrayList providers) {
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
