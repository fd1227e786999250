/*
 * Listener handed to a provider's fetchAd. It reposts the provider's result onto the slot's
 * handler as SuccessTask or BridgeFailTask, which then reach the caller's listener.
 */
package com.fenrimex.core;

class FetchCallback implements FenrimexAdFetchListener {
    final RuleFetchListener owner;

    FetchCallback(RuleFetchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFail(int code, String message) {
        owner.fetcher.handler.post(new BridgeFailTask(this, code, message));
    }

    @Override
    public void onSuccess() {
        owner.fetcher.handler.post(new SuccessTask(this));
    }
}
