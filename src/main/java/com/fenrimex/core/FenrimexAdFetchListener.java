package com.fenrimex.core;

import com.fenrimex.core.listener.ErrorListener;

/**
 * Result of a fetch: onSuccess once the ad is loaded, onFail with an error code otherwise.
 */
public interface FenrimexAdFetchListener extends ErrorListener {
    void onSuccess();
}
