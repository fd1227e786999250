// Stand-in for Audience Network's InterstitialAd: a load reports loaded (or, with no placement id, an error),
// a show displayed, impression, then dismissed, through the listener of the load config, on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        final InterstitialAdListener l = listener;
        handler.post(() -> {
            if (l == null || l != listener) return;
            if (TextUtils.isEmpty(placementId)) {
                l.onError(this, new AdError(AdError.INTERNAL_ERROR_CODE, "Invalid placement id"));
                return;
            }
            // Any non-empty placement id fills here. Audience Network fetches the ad from its
            // server and can answer no fill or another error.
            loaded = true;
            l.onAdLoaded(this);
        });
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        final InterstitialAdListener l = listener;
        // Displayed, impression and dismissed are sent in one posted run, so the ad closes at
        // once. In Audience Network the dismissal waits until the user closes the full-screen ad.
        handler.post(() -> {
            if (l == null || l != listener) return;
            l.onInterstitialDisplayed(this);
            l.onLoggingImpression(this);
            l.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
