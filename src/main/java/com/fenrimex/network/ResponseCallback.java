package com.fenrimex.network;

import com.fenrimex.error.FenrimexException;

/**
 * Outcome of an async fetch: the body on success, or a FenrimexException on failure.
 */
public interface ResponseCallback {
    void onError(FenrimexException error);

    void onSuccess(String body);
}
