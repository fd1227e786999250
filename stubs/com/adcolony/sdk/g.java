package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the AdColony SDK's app options (obfuscated name kept): the mediation flag and privacy settings. */
public class g {
    boolean mediation;
    final Map<String, Boolean> frameworkRequired = new HashMap<>();
    final Map<String, String> consents = new HashMap<>();

    public g n(boolean enabled) {
        mediation = enabled;
        return this;
    }

    /** Whether the privacy framework (e.g. "GDPR") applies. */
    public g s(String law, boolean required) {
        frameworkRequired.put(law, required);
        return this;
    }

    /** The consent string for the privacy framework. */
    public g r(String law, String consent) {
        consents.put(law, consent);
        return this;
    }
}
