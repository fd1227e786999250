/*
 * Lists the ad formats, each paired with a fixed integer code given at construction.
 */
package com.fenrimex.ad;

public enum AdType {
    BANNER(1),
    INTERSTITIAL(2),
    VIDEO(3),
    VIDEO_REWARD(4),
    NATIVE(5),
    WEBVIEW(6),
    INTERSTITIAL_VIDEO(7);

    private int value;

    AdType(int i) {
        value = i;
    }
}
