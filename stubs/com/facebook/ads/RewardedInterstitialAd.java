// Stand-in for Audience Network's RewardedInterstitialAd: a load reports loaded (or, with no placement id, an
// error), a show impression, completed (the reward), then closed, through the listener of the load config, on
// the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Nothing is fetched from Audience Network here. A load posts onAdLoaded, or onError when the
 * placement id is empty. A show posts impression, completed and closed straight away and ignores
 * the show config's orientation. The real ad loads over the network and closes only when the user
 * dismisses it.
 */
public class RewardedInterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedInterstitialAdListener listener;
    private boolean loaded;

    public RewardedInterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public RewardedInterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedInterstitialAdLoadConfigBuilder();
    }

    public RewardedInterstitialAdShowConfigBuilder buildShowAdConfig() {
        return new RewardedInterstitialAdShowConfigBuilder();
    }

    public void loadAd(RewardedInterstitialLoadAdConfig config) {
        listener = config.listener;
        final RewardedInterstitialAdListener l = listener;
        handler.post(() -> {
            if (l == null || l != listener) return;
            if (TextUtils.isEmpty(placementId)) {
                l.onError(this, new AdError(AdError.INTERNAL_ERROR_CODE, "Invalid placement id"));
                return;
            }
            loaded = true;
            l.onAdLoaded(this);
        });
    }

    public boolean show(RewardedInterstitialShowAdConfig config) {
        if (!loaded) return false;
        loaded = false;
        final RewardedInterstitialAdListener l = listener;
        handler.post(() -> {
            if (l == null || l != listener) return;
            l.onLoggingImpression(this);
            l.onRewardedInterstitialCompleted();
            l.onRewardedInterstitialClosed();
        });
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public static class RewardedInterstitialLoadAdConfig {
        final RewardedInterstitialAdListener listener;

        RewardedInterstitialLoadAdConfig(RewardedInterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class RewardedInterstitialAdLoadConfigBuilder {
        private RewardedInterstitialAdListener listener;

        public RewardedInterstitialAdLoadConfigBuilder withAdListener(RewardedInterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedInterstitialLoadAdConfig build() {
            return new RewardedInterstitialLoadAdConfig(listener);
        }
    }

    public static class RewardedInterstitialShowAdConfig {
        final int appOrientation;

        RewardedInterstitialShowAdConfig(int appOrientation) {
            this.appOrientation = appOrientation;
        }
    }

    public static class RewardedInterstitialAdShowConfigBuilder {
        private int appOrientation = -1;

        public RewardedInterstitialAdShowConfigBuilder withAppOrientation(int orientation) {
            this.appOrientation = orientation;
            return this;
        }

        public RewardedInterstitialShowAdConfig build() {
            return new RewardedInterstitialShowAdConfig(appOrientation);
        }
    }
}
