/*
 * Placeholder provider that meets the BaseProvider contract without serving ads. init and destroy
 * do nothing, and isAvailable reports false for every type and placement. fetchAd and each display
 * method throw UnsupportedOperationException, so only the query methods and the empty lifecycle
 * methods return normally.
 */
package com.fenrimex.provider;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.fenrimex.ad.AdType;
import com.fenrimex.model.AdUnit;
import com.fenrimex.core.AdProvider;
import com.fenrimex.core.FenrimexAdFetchListener;
import com.fenrimex.core.FenrimexCoreStatusListener;
import com.fenrimex.core.listener.BannerListener;
import com.fenrimex.core.listener.ErrorListener;
import com.fenrimex.core.listener.InterstitialListener;
import com.fenrimex.core.listener.VideoListener;

public class FenrimexProvider extends BaseProvider {

  public FenrimexProvider(String appId, String sdkKey) {
    super(appId, sdkKey);
  }

  @Override
  public void destroy() {

  }

  public boolean checkSupportStatus() {
    return false;
  }

  /**
   * Does not set initialized, so checkInit reports whatever state BaseProvider already holds.
   */
  @Override
  public void init(Context context, boolean isDebug, boolean isTestMode, String placeId,
      FenrimexCoreStatusListener listener) {

  }

  @Override
  public ViewGroup displayBanner(String placeId, Activity activity, ViewGroup viewGroup,
      ViewGroup.LayoutParams layoutParams, BannerListener listener) {
    /* 以下空實作，阻擋其他地方被呼叫 */
    throw new UnsupportedOperationException();
  }

  @Override
  public ViewGroup displayVideo(String placeId, Activity activity, ViewGroup viewGroup,
      ViewGroup.LayoutParams layoutParams, VideoListener listener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void displayInterstitial(String placeId, Activity activity,
      InterstitialListener listener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void displayInterstitialVideo(String placeId, Activity activity, InterstitialListener listener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void displayVideoReward(String placeId, Activity activity, ErrorListener listener) {
    throw new UnsupportedOperationException();
  }

  public boolean checkInit() {
    return initialized;
  }

  /**
   * False for every type, INTERSTITIAL included, so this provider never reports an available ad.
   */
  public boolean isAvailable(AdType adType, String placeId) {
    return false;
  }

  @Override
  public void fetchAd(AdType adType, AdProvider adProvider,
      AdUnit adUnit, Activity activity, FenrimexAdFetchListener listener) {
    throw new UnsupportedOperationException();
  }

  /**
   * No SDK is called, so there is no version to report and the method returns null.
   */
  public String getSDKVersion() {
    return null;
  }
}
