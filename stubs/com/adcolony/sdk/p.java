package com.adcolony.sdk;

/** Stand-in for the AdColony SDK's zone (obfuscated name kept). */
public class p {
    private final String zoneId;

    p(String zoneId) {
        this.zoneId = zoneId;
    }

    /** The zone id. */
    public String l() {
        return zoneId;
    }
}
