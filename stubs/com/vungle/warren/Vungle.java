/*
 * In this stub, init, loads and plays answer at once on the main looper, context and config are
 * ignored, and consent is only stored.
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.a;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Vungle SDK's entry point: init, consent, and loading and playing placements
 * (with or without ad markup). Answers come asynchronously on the main looper; a played ad is used up.
 */
public class Vungle {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private static volatile boolean initialized;
    static volatile Consent gdprConsent;
    static volatile String gdprConsentVersion;
    static volatile Consent ccpaConsent;

    public enum Consent {
        OPTED_IN, OPTED_OUT
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(String appId, Context context, n callback) {
        mainHandler.post(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.a(new a(2, "App id is empty"));
            } else {
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static void updateConsentStatus(Consent consent, String version) {
        gdprConsent = consent;
        gdprConsentVersion = version;
    }

    public static void updateCCPAStatus(Consent consent) {
        ccpaConsent = consent;
    }

    public static boolean canPlayAd(String placementId) {
        return canPlayAd(placementId, null);
    }

    public static boolean canPlayAd(String placementId, String markup) {
        return loaded.contains(placementId + "|" + markup);
    }

    public static void loadAd(String placementId, p callback) {
        loadAd(placementId, null, null, callback);
    }

    /** config: ad settings, unused here. */
    public static void loadAd(String placementId, String markup, Object config, p callback) {
        mainHandler.post(() -> {
            if (!initialized) {
                callback.a(placementId, new a(9, "Vungle is not initialized"));
            } else {
                loaded.add(placementId + "|" + markup);
                callback.b(placementId);
            }
        });
    }

    public static void playAd(String placementId, Object config, s callback) {
        playAd(placementId, null, config, callback);
    }

    /** Plays the ad: start, impression, reward on completion, end. */
    public static void playAd(String placementId, String markup, Object config, s callback) {
        mainHandler.post(() -> {
            if (!loaded.remove(placementId + "|" + markup)) {
                callback.a(placementId, new a(10, "Ad is not loaded"));
                return;
            }
            callback.c(placementId);
            callback.b(placementId);
            // Every play here reports completed, not clicked, and rewarded at once, unlike the
            // Vungle SDK, where these follow what the viewer does.
            callback.e(placementId, true, false);
            callback.g(placementId);
            callback.i(placementId);
        });
    }
}
