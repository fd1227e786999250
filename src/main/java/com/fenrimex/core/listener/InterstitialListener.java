package com.fenrimex.core.listener;

/**
 * Events of an interstitial (or interstitial video) slot.
 */
public interface InterstitialListener extends ErrorListener {
    void onLoaded();

    void onLoadFail();

    void onShow();

    void onClick();

    void onClose();
}
