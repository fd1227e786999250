/*
 * Runnable that hands a provider's fetch failure code and message to the caller's fetch listener
 * once it runs on the slot's handler.
 */
package com.fenrimex.core;

class BridgeFailTask implements Runnable {
    final int code;
    final String message;
    final FetchCallback owner;

    BridgeFailTask(FetchCallback owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        owner.owner.listener.onFail(code, message);
    }
}
