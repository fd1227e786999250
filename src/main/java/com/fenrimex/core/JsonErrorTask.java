/*
 * Runnable posted when the provider response cannot be parsed; it reports code 1004 to the status
 * listener if set.
 */
package com.fenrimex.core;

class JsonErrorTask implements Runnable {
    final ProviderResponseHandler owner;

    JsonErrorTask(ProviderResponseHandler owner) {
        this.owner = owner;
    }

    public void run() {
        if (this.owner.core.builder.statusListener != null) {
            this.owner.core.builder.statusListener.onFail(1004, "json format error");
        }

    }
}
