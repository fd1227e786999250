/*
 * Runnable posted when the response's package differs from the app's; it reports code 1003 to the
 * status listener if set.
 */
package com.fenrimex.core;

class PackageMismatchTask implements Runnable {
    final ProviderResponseHandler owner;

    PackageMismatchTask(ProviderResponseHandler owner) {
        this.owner = owner;
    }

    public void run() {
        if (this.owner.core.builder.statusListener != null) {
            this.owner.core.builder.statusListener.onFail(1003, "app package error");
        }

    }
}
