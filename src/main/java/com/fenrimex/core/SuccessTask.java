/*
 * Runnable posted by FetchCallback.onSuccess that tells the caller's fetch listener the ad has
 * loaded.
 */
package com.fenrimex.core;

class SuccessTask implements Runnable {
    final FetchCallback callback;

    SuccessTask(FetchCallback owner) {
        this.callback = owner;
    }

    @Override
    public void run() {
        callback.owner.listener.onSuccess();
    }
}
