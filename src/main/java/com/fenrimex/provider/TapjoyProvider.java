/*
 * Tapjoy adapter that supports only interstitials. init connects the Tapjoy SDK with the stored
 * SDK key, handing a connect listener this provider and a weak reference to the core status
 * listener. fetchAd builds a placement for the unit ID, giving its listener the interstitial (held
 * weakly) and the fetch listener, and asks it to request content. displayInterstitial then shows
 * that stored placement, so fetchAd must run first, and each fetch replaces the previous
 * placement. Every other ad type or display method throws UnsupportedOperationException.
 */
package com.fenrimex.provider;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fenrimex.core.AdProvider;
import com.fenrimex.core.FenrimexAdFetchListener;
import com.fenrimex.core.FenrimexCoreStatusListener;
import com.fenrimex.core.FenrimexInterstitial;
import com.fenrimex.core.listener.BannerListener;
import com.fenrimex.core.listener.ErrorListener;
import com.fenrimex.core.listener.InterstitialListener;
import com.fenrimex.core.listener.VideoListener;
import com.fenrimex.model.AdUnit;
import com.fenrimex.ad.AdType;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public final class TapjoyProvider
        extends BaseProvider {

    static final String logTag = TapjoyProvider.class.getSimpleName();

    private TJPlacement placement;

    public TapjoyProvider(String appId,
                          String sdkKey) {
        super(appId, sdkKey);
    }

    @Override
    public void fetchAd(AdType adType,
                        AdProvider adProvider, AdUnit adUnit,
                        Activity context,
                        @NonNull FenrimexAdFetchListener adFetchListener)
    {
        WeakReference<Activity> contextRef = new WeakReference<>(context);
        switch (adType)
        {
            case INTERSTITIAL:{
                WeakReference<FenrimexInterstitial> interstitialRef = new WeakReference<>(
                    (FenrimexInterstitial)adProvider);

                // contextRef.get() returns the activity passed in, since the parameter still
                // refers to it during this call.
                placement = new TJPlacement(contextRef.get(),
                        adUnit.unitId,
                        new TapjoyPlacementListener(this, interstitialRef, adFetchListener));
                // This only starts the request; the outcome arrives later through the placement
                // listener.
                placement.requestContent();
                break;
            }
            default:
                // Any type other than INTERSTITIAL is rejected with an exception rather than
                // through the fetch listener.
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public ViewGroup displayBanner(String unitId,
                                   Activity context,
                                   ViewGroup bannerContainer,
                                   ViewGroup.LayoutParams params,
                                   BannerListener bannerListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void displayInterstitial(String unitId,
                                    Activity context,
                                    InterstitialListener interstitialListener) {
        // Without a prior fetchAd there is nothing to show, so the failure goes to the listener
        // with code 4003 when one is given, and is silent otherwise.
        if(placement == null) {
            if(interstitialListener != null)
                interstitialListener.onFail(4003, "Not call fetchAd");
            return;
        }

        // Showing is skipped when the activity is finishing, and no listener is told in that case.
        if( !context.isFinishing() ) {
            placement.showContent();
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

    public String getSDKVersion()
    {
        return Tapjoy.getVersion();
    }

    /**
     * Reports the inherited initialized flag; nothing in this class sets it to true.
     */
    public boolean checkInit() {
        return initialized;
    }

    /**
     * Decided by ad type alone, with unitId ignored, so INTERSTITIAL gives true for any unit and
     * every other type gives false.
     */
    public boolean isAvailable(AdType adType, String unitId)
    {
        switch (adType)
        {
            case INTERSTITIAL:
                return true;
        }
        return false;
    }

    public boolean checkSupportStatus() {
        return false;
    }

    @Override
    public void init(Context context,
                     boolean autoNextAd,
                     boolean testMode,
                     String testDeviceId,
                     FenrimexCoreStatusListener coreStatusListener)
    {
        WeakReference<FenrimexCoreStatusListener> statusListenerRef
            = new WeakReference<>(coreStatusListener);

        // An initial capacity of 1 fits the single option this method may add.
        Hashtable<String,Object> connectFlags = new Hashtable<>(1);
        // The first flag turns on Tapjoy debug logging
        if (autoNextAd) {
            // autoNextAd is what switches debug logging on here. When true, both the SDK debug
            // flag and the logging connect option are set; when false, debug is turned off and the
            // flags table stays empty.
            Tapjoy.setDebugEnabled(true);
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        }else{
            Tapjoy.setDebugEnabled(false);
        }
        // Passing the application context keeps the connection from referencing the caller's
        // activity.
        Tapjoy.connect(context.getApplicationContext(),
                sdkKey, connectFlags, new TapjoyConnectListener(this, statusListenerRef));
    }

    /**
     * Nothing is released here; the placement stays in its field.
     */
    @Override
    public void destroy() {
    }
}
