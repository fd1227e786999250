// Stand-in for IronSource LevelPlay's AdInfo: names the ad unit a callback is about.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String adUnit;

    public AdInfo(String adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public String toString() {
        return adUnit;
    }
}
