/*
 * Wraps the IronSource and Vpon ad SDKs behind one object. initAds starts both SDKs, and the load
 * and ready methods fetch and check interstitial and rewarded ads. Listeners registered with
 * IronSource receive the outcomes, and the show methods display ads on a given Activity. Nearly
 * every call goes straight to IronSource's static API, so the only state held here is the Context,
 * used for SDK start-up and for launching FenrimexAdActivity.
 */
package com.dalvevio.solvalix.test.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalvevio.solvalix.test.FenrimexAdActivity;
import com.dalvevio.solvalix.test.consts.AppKeys;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.vpon.ads.VponMobileAds;

import utils.AppLogger;

public class AdManager {

    private Context context;
    private static AdManager instance;

    public AdManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared instance, and only the first caller's Context is kept; later
     * arguments are ignored. The public constructor still lets other code build separate
     * instances.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }

        return instance;
    }


    private void initVpon() {
        AppLogger.logApp("initVpon");
        VponMobileAds.initialize(context);
    }

    /**
     * Vpon is started before IronSource. The IronSource init covers only the interstitial and
     * rewarded video units, and its completion callback is empty, so nothing here signals when
     * start-up finishes.
     */
    public void initAds() {
        initVpon();

        // ISource
        IronSource.init(context, "YOUR_IRONSOURCE_APP_KEY", new InitializationListener() {
            @Override
            public void onInitializationComplete() {
            }
        }, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);

        // In a test environment the adapters emit debug output and the test suite flag is set
        // through metadata.
        if (AppKeys.isTestEnvironment()) {
            IronSource.setAdaptersDebug(true);
            IronSource.setMetaData("is_test_suite", "enable");
        }
    }

    public boolean isInterstitialReady() {
        boolean isReady = IronSource.isInterstitialReady();

        AppLogger.logApp("isInterstitialReady >> " + isReady);

        return isReady;
    }

    public boolean isRewardedVideoReady() {
        boolean isReady = IronSource.isRewardedVideoAvailable();

        AppLogger.logApp("isRewardedVideoReady >> " + isReady);
        return isReady;
    }

    /**
     * The placement is used only in the capped-status log line; the load request itself takes no
     * placement.
     */
    public void loadInterstitial(String placement) {
        AppLogger.logApp("IronSource.isInterstitialPlacementCapped(placement) >> " + IronSource.isInterstitialPlacementCapped(placement));
        IronSource.loadInterstitial();
    }

    public void loadRewardedVideo() {
        AppLogger.logApp("loadReward >> " + IronSource.isRewardedVideoAvailable());
        // A load is requested only when no rewarded video is available, so an ad that is already
        // ready is not fetched again.
        if (!IronSource.isRewardedVideoAvailable()) {
            IronSource.loadRewardedVideo();
        }
    }

    public void setInterstitialListener(LevelPlayInterstitialListener listener) {
        AppLogger.logApp("setInterstitialListener");
        IronSource.setLevelPlayInterstitialListener(listener);
    }

    public void setRewardedListener(LevelPlayRewardedVideoManualListener listener) {
        AppLogger.logApp("setRewardedListener");
        IronSource.setLevelPlayRewardedVideoManualListener(listener);
    }

    public void showInterstitial(Activity activity, String placement) {
        AppLogger.logApp("showInterstitial >> " + placement);
        IronSource.showInterstitial(activity, placement);
    }

    /**
     * Returns without showing anything, and without telling the caller, when no rewarded video is
     * available.
     */
    public void showRewardedVideo(Activity activity) {
        AppLogger.logApp("showRewardedVideo >> " + IronSource.isRewardedVideoAvailable());
        //check if rewarded video is available
        if (IronSource.isRewardedVideoAvailable()) {
            //show rewarded vide0
            IronSource.showRewardedVideo(activity);
        }
    }

    public void showFenrimexAd() {
        SysManager.showToast(context, true, "showFenrimexAd");
        Intent intent = new Intent(context, FenrimexAdActivity.class);
        // The stored Context may not be an Activity, and Android will not start an activity from
        // such a context without the NEW_TASK flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
