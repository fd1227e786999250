package com.fenrimex.core.listener;

/**
 * Events of a banner slot.
 */
public interface BannerListener extends ErrorListener {
    void onLoaded();

    void onLoadFail();
}
