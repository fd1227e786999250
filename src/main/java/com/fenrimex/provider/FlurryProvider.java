/*
 * Adapts the Flurry SDK to the BaseProvider contract for interstitials. init starts the agent
 * session with crash capture, a FlurrySessionListener bound to this provider, and optional test-ad
 * targeting. fetchAd creates a FlurryAdInterstitial per request, applies that targeting and starts
 * fetching, and displayInterstitial shows the last fetched ad. Init failures are reported through
 * the status listener rather than thrown, and destroy clears both the ad and the targeting.
 */
package com.fenrimex.provider;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdTargeting;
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

public class FlurryProvider extends BaseProvider {

  private static final String TAG = "FlurryProvider";

  /**
   * Package-visible, unlike the other fields; replaced on each fetchAd and null after destroy.
   */
  FlurryAdInterstitial interstitialAd;
  /**
   * Created only in test mode and reused for every later fetch until destroy sets it back to null.
   */
  private FlurryAdTargeting targeting;

  public FlurryProvider(String appId, String sdkKey) {
    super(appId, sdkKey);
  }

  @Override
  public void destroy() {
    this.interstitialAd = null;
    this.targeting = null;
  }

  @Override
  public void init(Context context, boolean isDebug, boolean isTestMode, String placeId,
      FenrimexCoreStatusListener listener) {

    // Held weakly, so a listener that has been collected before an init failure simply gets no
    // callback.
    final WeakReference<FenrimexCoreStatusListener> weakLister = new WeakReference<>(listener);

    try {
      FlurryAgent.Builder builder = new FlurryAgent.Builder()
          .withCaptureUncaughtExceptions(true)
          .withListener(new FlurrySessionListener(this));

      builder.withLogEnabled(isDebug);

      if (isTestMode) {
        targeting = new FlurryAdTargeting();
        targeting.setEnableTestAds(isTestMode);
      }

      // Uses the inherited sdkKey; initialized becomes true only if build returns without
      // throwing.
      builder.build(context, sdkKey);
      this.initialized = true;
    } catch (Error e) {
      e.printStackTrace();
      if (weakLister.get() != null) {
        weakLister.get().onFail(4001,
            String.format("provider %s init error: %s", TAG, e.getMessage()));
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (weakLister.get() != null) {
        weakLister.get().onFail(4001,
            String.format("provider %s init error: %s", TAG, e.getMessage()));
      }
    }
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
    // Code 4003 when no fetch has run or destroy has cleared the ad; a finishing activity gets
    // neither a display nor a callback.
    if (interstitialAd == null) {
      if (listener != null) {
        listener.onFail(4003, "Not call fetchAd");
      }
    } else {
      if (!activity.isFinishing()) {
        interstitialAd.displayAd();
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
  public void fetchAd(AdType adType, AdProvider adProvider, AdUnit adUnit,
      Activity activity, @NonNull FenrimexAdFetchListener listener) {

    final WeakReference<Activity> weakA = new WeakReference<>(activity);

    switch (adType) {
      case INTERSTITIAL:
        // adProvider must be a FenrimexInterstitial, or the cast throws ClassCastException.
        final WeakReference<FenrimexInterstitial> weakInterstitial =
            new WeakReference<>((FenrimexInterstitial) adProvider);

        interstitialAd = new FlurryAdInterstitial(weakA.get(), adUnit.unitId);
        FlurryInterstitialListener adListener = new FlurryInterstitialListener(this, weakInterstitial,
            listener);

        interstitialAd.setListener(adListener);

        // If init ran without test mode, or destroy has run since, the ad is fetched with no
        // targeting.
        if (targeting != null) {
          interstitialAd.setTargeting(targeting);
        }
        interstitialAd.fetchAd();
        break;
      default:
        throw new UnsupportedOperationException();
    }
  }

  public String getSDKVersion() {
    // Read from the SDK at call time.
    return FlurryAgent.getReleaseVersion();
  }

  public boolean checkSupportStatus() {
    return false;
  }

}
