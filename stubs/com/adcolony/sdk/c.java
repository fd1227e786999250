package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AdColony SDK's ad options (obfuscated name kept). The confirmation and result
 * dialogs belong to rewarded ads, so setting either marks the request as rewarded.
 */
public class c {
    boolean confirmationDialog;
    boolean resultDialog;
    boolean rewarded;
    final Map<String, String> options = new HashMap<>();

    /** Confirmation dialog before a rewarded ad. */
    public c a(boolean enabled) {
        confirmationDialog = enabled;
        rewarded = true;
        return this;
    }

    /** Result dialog after a rewarded ad. */
    public c b(boolean enabled) {
        resultDialog = enabled;
        rewarded = true;
        return this;
    }

    /** One named option, such as "adm". */
    public c c(String key, String value) {
        options.put(key, value);
        return this;
    }
}
