/*
 * Contract each ad network integration implements. init takes a context, debug and test flags, an
 * app key and a status listener. fetchAd loads an ad of a given type for an ad unit. The display
 * methods show an ad by unit id in an Activity and report through listeners.
 */
package com.fenrimex.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.fenrimex.ad.AdType;
import com.fenrimex.model.AdUnit;
import com.fenrimex.core.listener.BannerListener;
import com.fenrimex.core.listener.ErrorListener;
import com.fenrimex.core.listener.InterstitialListener;
import com.fenrimex.core.listener.VideoListener;

public interface AdNetworkAdapter {

    void init(Context context, boolean debug, boolean testMode, String appKey, FenrimexCoreStatusListener listener);

    void destroy();

    void fetchAd(AdType adType, AdProvider adProvider, AdUnit adUnit, Activity activity, FenrimexAdFetchListener listener);

    /**
     * Banner and video display take a container and layout params and return a ViewGroup; the
     * interstitial and reward calls return nothing.
     */
    ViewGroup displayBanner(String adUnitId, Activity activity, ViewGroup container, ViewGroup.LayoutParams layoutParams, BannerListener listener);

    void displayInterstitial(String adUnitId, Activity activity, InterstitialListener listener);

    void displayInterstitialVideo(String adUnitId, Activity activity, InterstitialListener listener);

    void displayVideoReward(String adUnitId, Activity activity, ErrorListener listener);

    ViewGroup displayVideo(String adUnitId, Activity activity, ViewGroup container, ViewGroup.LayoutParams layoutParams, VideoListener listener);
}
