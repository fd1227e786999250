/*
 * Adapts a full-screen ad view SDK to the BaseProvider contract for interstitials only. fetchAd
 * creates or reuses an AdInterstitialView attached to the activity's content root, sets a fresh
 * ClickforceInterstitialListener, and requests an ad by numeric unit id; displayInterstitial shows
 * that view afterwards. init only records the debug flag and marks the provider initialized, and
 * destroy clears the view reference so the next fetch builds and attaches a new one.
 */
package com.fenrimex.provider;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.clickforce.ad.AdInterstitialView;
import com.fenrimex.ad.AdType;
import com.fenrimex.model.AdUnit;
import com.fenrimex.core.AdProvider;
import com.fenrimex.core.FenrimexAdFetchListener;
import com.fenrimex.core.FenrimexCoreStatusListener;
import com.fenrimex.core.FenrimexInterstitial;
import com.fenrimex.core.listener.BannerListener;
import com.fenrimex.core.listener.ErrorListener;
import com.fenrimex.core.listener.InterstitialListener;
import com.fenrimex.core.listener.VideoListener;

import java.lang.ref.WeakReference;

public class ClickforceProvider extends BaseProvider {

  /**
   * Shared between fetchAd and displayInterstitial, and null until the first INTERSTITIAL fetch.
   */
  private AdInterstitialView interstitialView;

  /**
   * Taken from init's isDebug argument, not isTestMode, and copied to the view's outputDebugInfo
   * on every fetch.
   */
  private boolean testMode = false;

  public ClickforceProvider(String appId, String sdkKey) {
    super(appId, sdkKey);
  }

  @Override
  public void destroy() {
    this.interstitialView = null;
  }

  @Override
  public void init(Context context, boolean isDebug, boolean isTestMode, String placeId,
      FenrimexCoreStatusListener listener) {

    this.testMode = isDebug;
    this.initialized = true;
  }

  @Override
  public ViewGroup displayBanner(String placeId, Activity activity, ViewGroup viewGroup,
      ViewGroup.LayoutParams layoutParams, BannerListener listener) {
    // 以下空實作，阻擋其他地方被呼叫
    throw new UnsupportedOperationException();
  }

  @Override
  public ViewGroup displayVideo(String placeId, Activity activity, ViewGroup viewGroup,
      ViewGroup.LayoutParams layoutParams, VideoListener listener) {
    // 以下空實作，阻擋其他地方被呼叫
    throw new UnsupportedOperationException();
  }

  @Override
  public void displayInterstitial(String placeId, Activity activity, InterstitialListener listener) {

    // Reports code 4003 when no fetch has created the view yet; the other branch needs a non-null
    // activity.
    if (interstitialView == null) {
      if (listener != null) {
        listener.onFail(4003, "Not call fetchAd");
      }
    } else {

      if (!activity.isFinishing()) {
        interstitialView.show();
      }
    }
  }

  @Override
  public void displayInterstitialVideo(String placeId, Activity activity, InterstitialListener listener) {
    // 以下空實作，阻擋其他地方被呼叫
    throw new UnsupportedOperationException();
  }

  @Override
  public void displayVideoReward(String placeId, Activity activity, ErrorListener listener) {
    // 以下空實作，阻擋其他地方被呼叫
    throw new UnsupportedOperationException();
  }

  public boolean checkInit() {
    return initialized;
  }

  /**
   * placeId is ignored; only INTERSTITIAL yields true.
   */
  public boolean isAvailable(AdType adType, String placeId) {
    boolean isAvailable = false;
    switch (adType) {
      case INTERSTITIAL:
        isAvailable = true;
        break;
    }
    return isAvailable;
  }

  @Override
  public void fetchAd(AdType adType, com.fenrimex.core.AdProvider adProvider,
      AdUnit adUnit, Activity activity, @NonNull FenrimexAdFetchListener listener) {

    final WeakReference<Activity> weakA = new WeakReference<>(activity);

    switch (adType) {
      case INTERSTITIAL:
        final WeakReference<FenrimexInterstitial> weakInterstitial =
            new WeakReference<>((FenrimexInterstitial) adProvider);

        // The view is created and attached to the fetching activity's content root, and reused
        // while fetches come from that same activity until destroy clears it.
        if (interstitialView == null || (weakA.get() != null && interstitialView.getContext() != weakA.get())) {
          interstitialView = new AdInterstitialView(weakA.get());
          interstitialView.init(weakA.get());

          // Each new view is added to the content root once; a reused view is not added again.
          ViewGroup parent = weakA.get().findViewById(android.R.id.content);
          parent.addView(interstitialView);
        }

        interstitialView.outputDebugInfo = testMode;
        // The listener is replaced on every fetch, so callbacks go to the wrappers passed by the
        // latest caller.
        interstitialView.setOnAdInterstitialListener(
            new ClickforceInterstitialListener(this, weakInterstitial, listener));

        // unitId must be a decimal integer string: "1024" becomes 1024, while "ad1" throws
        // NumberFormatException before any request is made.
        interstitialView.getFullScreenAd(Integer.valueOf(adUnit.unitId));
        break;
      default:
        throw new UnsupportedOperationException();
    }
  }

  public String getSDKVersion() {
    // Returns a fixed string literal; nothing is read from the SDK.
    return "2.0.8";
  }

  public boolean checkSupportStatus() {
    return false;
  }
}
