/*
 * Vpon adapter for banners and interstitials. init only records the test settings that fetchAd
 * reads, so init must come first for test requests to carry the test device. fetchAd keeps at most
 * one interstitial and one banner. It destroys the previous object of the requested type, builds a
 * new one for the unit ID with a listener that holds the Fenrimex ad weakly, and starts loading.
 * The display methods show the stored interstitial or attach the stored banner to a container, and
 * destroy releases both.
 */
package com.fenrimex.provider;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.fenrimex.core.AdProvider;
import com.fenrimex.core.FenrimexAdFetchListener;
import com.fenrimex.core.FenrimexBanner;
import com.fenrimex.core.FenrimexCoreStatusListener;
import com.fenrimex.core.FenrimexInterstitial;
import com.fenrimex.core.listener.BannerListener;
import com.fenrimex.core.listener.ErrorListener;
import com.fenrimex.core.listener.InterstitialListener;
import com.fenrimex.core.listener.VideoListener;
import com.fenrimex.model.AdUnit;
import com.fenrimex.ad.AdType;
import com.vpadn.ads.VpadnAdRequest;
import com.vpadn.ads.VpadnAdSize;
import com.vpadn.ads.VpadnBanner;
import com.vpadn.ads.VpadnInterstitialAd;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VponProvider
extends BaseProvider {

    private static final String logTag = TapjoyProvider.class.getSimpleName();

    private boolean testMode;
    private String testDeviceId;

    private VpadnInterstitialAd interstitialAd;
    private VpadnBanner bannerAd;
    /**
     * Maps the size names an ad unit may carry in sizeType to SDK sizes; a name outside these five
     * keys falls back to defaultAdSize.
     */
    private static HashMap<String, VpadnAdSize> adSizes =
        new HashMap<String, VpadnAdSize>(5);
    static {
        adSizes.put("BANNER", VpadnAdSize.BANNER);
        adSizes.put("IAB_MRECT", VpadnAdSize.IAB_MRECT);
        adSizes.put("IAB_BANNER", VpadnAdSize.IAB_BANNER);
        adSizes.put("IAB_LEADERBOARD", VpadnAdSize.IAB_LEADERBOARD);
        adSizes.put("SMART_BANNER", VpadnAdSize.SMART_BANNER);
    }
    /**
     * The medium rectangle is used whenever the unit gives no size or an unknown one.
     */
    private VpadnAdSize defaultAdSize
        = adSizes.get("IAB_MRECT");

    public VponProvider(String appId,
                          String sdkKey) {
        super(appId, sdkKey);
    }

    // Every Android version is treated as supported
    private boolean isSupported() {
        return true;
    }

    @Override
    public void fetchAd(AdType adType, AdProvider adProvider, AdUnit adUnit,
                        Activity context, FenrimexAdFetchListener adFetchListener) {

        if(!isSupported()) {
            adFetchListener.onFail(4004, "not support android version");
            return;
        }

        WeakReference<Activity> contextRef = new WeakReference<>(context);
        // Types other than INTERSTITIAL and BANNER match no case, so the call returns without
        // loading anything or calling the fetch listener.
        switch (adType)
        {
            case INTERSTITIAL:{
                WeakReference<FenrimexInterstitial> interstitialRef = new WeakReference<>(
                    (FenrimexInterstitial)adProvider);

                // Only one interstitial is kept; the previous one is destroyed before its field is
                // overwritten so it is released rather than just dropped.
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                interstitialAd = new VpadnInterstitialAd(contextRef.get(),
                    adUnit.unitId, "TW");
                interstitialAd.setAdListener(
                    new VponInterstitialListener(this, interstitialRef,
                    adFetchListener));
                VpadnAdRequest adRequest = new VpadnAdRequest();
                // A test device is added only when init enabled test mode and supplied a non-empty
                // ID; if either is missing, the request is a normal one.
                if (testMode && !TextUtils.isEmpty(testDeviceId)) {
                    adRequest.addTestDevice(testDeviceId);
                }
                interstitialAd.loadAd(adRequest);
                break;
            }
            case BANNER:{
                WeakReference<FenrimexBanner> bannerRef = new WeakReference<>(
                    (FenrimexBanner)adProvider);

                // The old banner is removed from whatever container shows it before being
                // destroyed, so no destroyed view stays on screen.
                detachBanner(bannerAd);
                if (bannerAd != null) {
                    bannerAd.destroy();
                }

                VpadnAdSize adSize = defaultAdSize;
                // For example, sizeType "SMART_BANNER" selects SMART_BANNER, while null or "FOO"
                // keeps IAB_MRECT; the lookup is case-sensitive.
                if(adUnit.sizeType != null
                        && adSizes.containsKey(adUnit.sizeType)) {
                    adSize = adSizes.get(adUnit.sizeType);
                }
                bannerAd = new VpadnBanner(contextRef.get(),
                    adUnit.unitId, adSize, "TW");
                bannerAd.setAdListener(
                    new VponBannerListener(this, bannerRef,
                    adFetchListener));
                VpadnAdRequest adRequest = new VpadnAdRequest();
                if (testMode && !TextUtils.isEmpty(testDeviceId)) {
                    adRequest.addTestDevice(testDeviceId);
                }
                // Loading starts now, but the banner is not attached to any layout until
                // displayBanner.
                bannerAd.loadAd(adRequest);
                break;
            }
        }
    }

    @Override
    public ViewGroup displayBanner(String unitId,
                                   Activity context,
                                   ViewGroup bannerContainer,
                                   ViewGroup.LayoutParams params,
                                   BannerListener bannerListener) {
        // Without a fetched banner, the container is returned untouched and code 4003 goes to the
        // listener when one is given.
        if(bannerAd == null) {
            if(bannerListener != null)
                bannerListener.onFail(4003, "Not call fetchAd");
            return bannerContainer;
        }

        if( !context.isFinishing() ) {
            // An Android view can have only one parent and addView throws if it already has one,
            // so the banner is detached first; this also lets the same banner move between
            // containers.
            detachBanner(bannerAd);

            bannerContainer.addView(bannerAd, params);
        }
        // The same container is returned whether or not the banner was added, including when the
        // activity is finishing.
        return bannerContainer;
    }

    @Override
    public void displayInterstitial(String unitId,
                                    Activity context,
                                    InterstitialListener interstitialListener) {
        if(interstitialAd == null) {
            if(interstitialListener != null)
                interstitialListener.onFail(4003, "Not call fetchAd");
            return;
        }

        // A finishing activity skips the show silently, with no listener call.
        if( !context.isFinishing() ) {
            interstitialAd.show();
        }
    }

    @Override
    public void displayInterstitialVideo(String unitId,
                                         Activity context,
                                         InterstitialListener interstitialListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ViewGroup displayVideo(String unitId,
                                  Activity context,
                                  ViewGroup videoContainer,
                                  ViewGroup.LayoutParams params,
                                  VideoListener videoListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void displayVideoReward(String unitId,
                                   Activity context,
                                   ErrorListener videoListener) {
        throw new UnsupportedOperationException();
    }

    public String getSDKVersion() {
        // No SDK version is reported; callers get null.
        return null;
    }

    public boolean checkInit() {
        return initialized;
    }

    /**
     * Decided by ad type alone, with unitId ignored: BANNER and INTERSTITIAL give true and every
     * other type gives false.
     */
    public boolean isAvailable(AdType adType, String unitId)
    {
        switch (adType)
        {
            case BANNER:
            case INTERSTITIAL:
                return true;
        }
        return false;
    }

    public boolean checkSupportStatus() {
        return false;
    }

    @Override
    public void destroy() {
        // Each ad is destroyed only if a fetch created it.
        if(interstitialAd != null) {
            interstitialAd.destroy();
        }
        if(bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public void init(Context context,
                     boolean autoNextAd,
                     boolean testMode,
                     String testDeviceId,
                     FenrimexCoreStatusListener coreStatusListener) {
        // Marks the provider initialized at once with no SDK call; context, autoNextAd and the
        // status listener are not used.
        initialized = true;
        this.testMode = testMode;
        this.testDeviceId = testDeviceId;
    }

    /**
     * A null banner, or one with no parent, leaves nothing to remove.
     */
    private void detachBanner(VpadnBanner banner) {
        if (null != banner) {
            ViewGroup parent = (ViewGroup) banner.getParent();
            if (null != parent) {
                parent.removeView(banner);
            }
        }
    }
}
