/*
 * Runnable posted when the provider request fails and no stored config exists; it forwards the
 * exception's code and message to the status listener if set.
 */
package com.fenrimex.core;

import com.fenrimex.error.FenrimexException;

class ProviderFailureTask implements Runnable {
    final ProviderResponseHandler owner;
    final FenrimexException error;

    ProviderFailureTask(ProviderResponseHandler owner, FenrimexException error) {
        this.owner = owner;
        this.error = error;
    }

    public void run() {
        if (this.owner.core.builder.statusListener != null) {
            this.owner.core.builder.statusListener.onFail(this.error.getErrorCode(), this.error.getErrorMessage());
        }
    }
}
