// Stand-in for the IronSource (LevelPlay) SDK: init reports complete; a load reports ready; a show reports
// opened, then closed (a rewarded video rewards in between), or show failed when nothing is loaded. Callbacks
// reach the listener set at the time, on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

/**
 * Nothing reaches IronSource's servers here: init completes at once and loads always report ready.
 * A show reports opened and closed in one post, with a rewarded show rewarding in between, where
 * the real SDK closes only when the user dismisses the ad. Metadata, debug and test suite calls
 * and the placement name are ignored.
 */
public final class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static final int ERROR_NO_ADS_TO_SHOW = 509;
    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoManualListener rewardedListener;
    private static boolean interstitialReady;
    private static boolean rewardedReady;

    private IronSource() {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void init(Context context, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        if (listener != null) post(listener::onInitializationComplete);
    }

    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void setMetaData(String key, String value) {
    }

    public static void launchTestSuite(Context context) {
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedReady;
    }

    /**
     * Always false here, where IronSource applies the caps set for the placement.
     */
    public static boolean isInterstitialPlacementCapped(String placementName) {
        return false;
    }

    public static void loadInterstitial() {
        post(() -> {
            LevelPlayInterstitialListener l = interstitialListener;
            interstitialReady = true;
            if (l != null) l.onAdReady(new AdInfo(AD_UNIT.INTERSTITIAL.name()));
        });
    }

    public static void showInterstitial(Activity activity, String placementName) {
        final boolean ready = interstitialReady;
        interstitialReady = false;
        post(() -> {
            LevelPlayInterstitialListener l = interstitialListener;
            if (l == null) return;
            AdInfo info = new AdInfo(AD_UNIT.INTERSTITIAL.name());
            if (!ready) {
                l.onAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"), info);
                return;
            }
            l.onAdOpened(info);
            l.onAdShowSucceeded(info);
            l.onAdClosed(info);
        });
    }

    public static void loadRewardedVideo() {
        post(() -> {
            LevelPlayRewardedVideoManualListener l = rewardedListener;
            rewardedReady = true;
            if (l != null) l.onAdReady(new AdInfo(AD_UNIT.REWARDED_VIDEO.name()));
        });
    }

    public static void showRewardedVideo(Activity activity) {
        final boolean ready = rewardedReady;
        rewardedReady = false;
        post(() -> {
            LevelPlayRewardedVideoManualListener l = rewardedListener;
            if (l == null) return;
            AdInfo info = new AdInfo(AD_UNIT.REWARDED_VIDEO.name());
            if (!ready) {
                l.onAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"), info);
                return;
            }
            l.onAdOpened(info);
            l.onAdRewarded(new Placement("DefaultRewardedVideo"), info);
            l.onAdClosed(info);
        });
    }
}
