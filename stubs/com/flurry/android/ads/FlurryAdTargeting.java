// Stand-in for Flurry Ads' targeting options.
package com.flurry.android.ads;

public class FlurryAdTargeting {
    boolean testAds;

    public void setEnableTestAds(boolean enable) {
        testAds = enable;
    }
}
