// Stand-in for IronSource's placement (the rewarded placement a reward is given for).
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }
}
