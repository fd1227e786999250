/*
 * Runnable posted by RuleFetchListener.onFail that delivers the failure code and message to the
 * caller's fetch listener on the slot's handler.
 */
package com.fenrimex.core;

class FetchFailTask implements Runnable {
    final int code;
    final String message;
    final RuleFetchListener owner;

    FetchFailTask(RuleFetchListener owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        owner.listener.onFail(code, message);
    }
}
