/*
 * Adapts the Mintegral SDK to the BaseProvider contract for interstitial video only. init builds
 * the SDK configuration map from the stored app id and key and initializes the SDK. fetchAd
 * creates an MTGInterstitialVideoHandler with a MobvistaInterstitialVideoListener and posts a
 * MobvistaLoadTask to the UI thread, and displayInterstitialVideo shows the handler built by the
 * last fetch. Banner and video display return null instead of throwing, while plain interstitial
 * and reward display throw UnsupportedOperationException.
 */
package com.fenrimex.provider;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.fenrimex.ad.AdType;
import com.fenrimex.model.AdUnit;
import com.fenrimex.core.AdProvider;
import com.fenrimex.core.FenrimexAdFetchListener;
import com.fenrimex.core.FenrimexCoreStatusListener;
import com.fenrimex.core.FenrimexInterstitialVideo;
import com.fenrimex.core.listener.BannerListener;
import com.fenrimex.core.listener.ErrorListener;
import com.fenrimex.core.listener.InterstitialListener;
import com.fenrimex.core.listener.VideoListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MobvistaProvider extends BaseProvider {

  /**
   * Package-visible; MobvistaLoadTask receives this provider rather than the handler itself.
   * Replaced on each fetch and null after destroy.
   */
  MTGInterstitialVideoHandler interstitialVideoHandler;

  /**
   * Copies of the constructor's appId and sdkKey, used only to build the SDK configuration map in
   * init.
   */
  private String appId3;
  private String appKey;

  public MobvistaProvider(String appId, String sdkKey) {
    super(appId, sdkKey);
    this.appId3 = appId;
    this.appKey = sdkKey;
  }

  @Override
  public void destroy() {
    this.interstitialVideoHandler = null;
  }

  @Override
  public void init(Context context, boolean isDebug, boolean isTestMode, String placeId, FenrimexCoreStatusListener listener) {
    MIntegralSDK mIntegralSDK = MIntegralSDKFactory.getMIntegralSDK();
    Map<String, String> map = mIntegralSDK.getMTGConfigurationMap(appId3, this.appKey);
    mIntegralSDK.init(map, context);
    // Set once the SDK init call returns; init leaves its listener argument untouched.
    this.initialized = true;
  }

  @Override
  public ViewGroup displayBanner(String placeId, Activity activity, ViewGroup viewGroup,
      ViewGroup.LayoutParams layoutParams, BannerListener listener) {
    return null;
  }

  @Override
  public ViewGroup displayVideo(String placeId, Activity activity, ViewGroup viewGroup,
      ViewGroup.LayoutParams layoutParams, VideoListener listener) {
    return null;
  }

  @Override
  public void displayInterstitial(String placeId, Activity activity, InterstitialListener listener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void displayInterstitialVideo(String placeId, Activity activity, InterstitialListener listener) {
    // Code 4003 until an INTERSTITIAL_VIDEO fetch has built the handler; a finishing activity
    // skips show with no callback.
    if (interstitialVideoHandler == null) {
      if (listener != null) {
        listener.onFail(4003, "Not call fetchAd");
      }
    } else {
      if (!activity.isFinishing()) {
        interstitialVideoHandler.show();
      }
    }
  }

  @Override
  public void displayVideoReward(String placeId, Activity activity, ErrorListener listener) {
    throw new UnsupportedOperationException();
  }

  public boolean checkInit() {
    return initialized;
  }

  public boolean checkSupportStatus() {
    return false;
  }

  /**
   * Only INTERSTITIAL_VIDEO yields true, and it is the only case fetchAd acts on.
   */
  public boolean isAvailable(AdType adType, String placeId) {
    boolean isAvailable = false;
    switch (adType) {
      case INTERSTITIAL_VIDEO:
        isAvailable = true;
        break;
    }
    return isAvailable;
  }

  @Override
  public void fetchAd(AdType adType, AdProvider adProvider,
      AdUnit adUnit, Activity activity, FenrimexAdFetchListener listener) {

    final WeakReference<Activity> weakA = new WeakReference<>(activity);

    switch (adType) {
      case INTERSTITIAL_VIDEO:

        // adProvider must be a FenrimexInterstitialVideo, or the cast throws ClassCastException.
        final WeakReference<FenrimexInterstitialVideo> weakInterstitial =
            new WeakReference<>((FenrimexInterstitialVideo) adProvider);

        interstitialVideoHandler = new MTGInterstitialVideoHandler(weakA.get(), adUnit.unitId);
        interstitialVideoHandler.setInterstitialVideoListener(
            new MobvistaInterstitialVideoListener(this, weakInterstitial, listener));

        // runOnUiThread runs the task at once when the caller is already on the UI thread and
        // otherwise queues it, so loading may begin after fetchAd returns.
        activity.runOnUiThread(new MobvistaLoadTask(this));

        break;
    }
  }

  public String getSDKVersion() {
    // Returns the SDK instance's toString text.
    return MIntegralSDKFactory.getMIntegralSDK().toString();
  }
}
