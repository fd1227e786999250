/*
 * Adapts an interstitial ad SDK to the BaseProvider contract and supports only the interstitial
 * type. init only stores the test settings and marks the provider initialized. fetchAd builds a
 * new InterstitialAd for the activity, wires an AdmodAdListener and starts loading, and
 * displayInterstitial later shows whatever ad the last fetch created. The other display methods
 * throw UnsupportedOperationException, and destroy drops the stored ad so display reports failure
 * until the next fetch.
 */
package com.fenrimex.provider;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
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

public class AdmodProvider extends BaseProvider {

  /**
   * Set from init's placeId argument and used only as a test device id when testMode is on.
   */
  private String testDeviceId;
  private boolean testMode = false;

  /**
   * Replaced on each fetchAd and cleared by destroy; while it is null, displayInterstitial reports
   * code 4003.
   */
  private InterstitialAd interstitialAd;

  public AdmodProvider(String appId, String sdkKey) {
    super(appId, sdkKey);
  }

  @Override
  public void destroy() {
    this.interstitialAd = null;
  }

  @Override
  public void init(Context context, boolean isDebug, boolean isTestMode, String placeId,
      FenrimexCoreStatusListener listener) {

    // No SDK call happens here; these flags only shape the AdRequest built later in fetchAd.
    this.testDeviceId = placeId;
    this.testMode = isTestMode;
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

    if (interstitialAd == null) {
      if (listener != null) {
        listener.onFail(4003, "Not call fetchAd");
      }
    } else {

      // activity must be non-null here; if it is finishing, the call returns without showing the
      // ad and without notifying the listener.
      if (!activity.isFinishing()) {
        interstitialAd.show();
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
   * Ignores placeId and returns true only for INTERSTITIAL, so every other type reports false.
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

        // adProvider must be a FenrimexInterstitial, or the cast throws ClassCastException.
        final WeakReference<FenrimexInterstitial> weakInterstitial =
            new WeakReference<>((FenrimexInterstitial) adProvider);

        // weakA.get() is non-null at this point because the activity parameter still holds the
        // activity strongly.
        interstitialAd = new InterstitialAd(weakA.get());

        interstitialAd.setAdListener(new AdmodAdListener(this, weakInterstitial, listener));

        interstitialAd.setAdUnitId(adUnit.unitId);

        AdRequest.Builder builder = new AdRequest.Builder();
        // Example: init with isTestMode true but an empty placeId leaves the request without any
        // test device.
        if (testMode && !TextUtils.isEmpty(testDeviceId)) {
          builder.addTestDevice(testDeviceId);
        }

        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
        break;
      default:
        throw new UnsupportedOperationException();
    }
  }

  public String getSDKVersion() {
    return null;
  }

  public boolean checkSupportStatus() {
    return false;
  }
}
