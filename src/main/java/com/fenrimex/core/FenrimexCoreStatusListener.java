package com.fenrimex.core;

import com.fenrimex.core.listener.ErrorListener;

/**
 * Init status of FenrimexCore and its providers: onSuccess once loaded, onFail with an error code.
 */
public interface FenrimexCoreStatusListener extends ErrorListener {
    void onSuccess();
}
