package com.adcolony.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

/**
 * Stand-in for the AdColony SDK's entry point (obfuscated name kept): configure, options, ad
 * requests and the reward listener. A request fills when its zone is configured, answering
 * asynchronously on the main looper.
 */
public class b {
    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    static g appOptions;
    static String[] zoneIds = new String[0];
    static n rewardListener;

    /** Configures the SDK for the app id and zones. */
    public static synchronized boolean o(Application application, g options, String appId, String[] zones) {
        if (application == null || appId == null || appId.isEmpty() || zones == null) {
            return false;
        }
        appOptions = options;
        zoneIds = zones.clone();
        return true;
    }

    /** Replaces the app options. */
    public static void y(g options) {
        appOptions = options;
    }

    /** Requests an interstitial for the zone. */
    public static void x(String zoneId, l listener, c options) {
        boolean configured = Arrays.asList(zoneIds).contains(zoneId);
        mainHandler.post(() -> {
            if (configured) {
                listener.i(new k(listener, options.rewarded));
            } else {
                listener.j(new p(zoneId));
            }
        });
    }

    /** Sets the reward listener. */
    public static void z(n listener) {
        rewardListener = listener;
    }
}
