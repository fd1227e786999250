/*
 * Adapts the InMobi SDK to the BaseProvider contract for interstitials. init starts the SDK with
 * the stored app id and a consent object, then reports success synchronously. fetchAd builds an
 * InMobiInterstitial for a numeric placement id with an InmobiInterstitialListener and loads it,
 * and displayInterstitial shows the last one built. Unsupported display methods throw, and destroy
 * drops the stored interstitial.
 */
package com.fenrimex.provider;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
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

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiProvider extends BaseProvider {

  static final String TAG = "InmobiProvider";

  private InMobiInterstitial interstitial;
  /**
   * Copy of the constructor's appId, passed to InMobiSdk.init.
   */
  private String appId2;

  public InmobiProvider(String appId, String sdkKey) {
    super(appId, sdkKey);
    this.appId2 = appId;
  }

  @Override
  public void destroy() {
    this.interstitial = null;
  }

  @Override
  public void init(Context context, boolean isDebug, boolean isTestMode, String placeId, FenrimexCoreStatusListener listener) {
    // The consent object carries a single flag, gdpr_consent_available set to true; a
    // JSONException is only printed, and init carries on.
    JSONObject consent = new JSONObject();
    try {
      consent.put("gdpr_consent_available", true);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Without isDebug, the SDK log level is left as it is.
    if (isDebug) {
      InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
    }

    InMobiSdk.init(context, appId2, consent);
    this.initialized = true;

    // onSuccess fires right after InMobiSdk.init returns, on the caller's thread; if
    // InMobiSdk.init throws, the exception propagates and neither the flag nor the callback is
    // set.
    if (listener != null) {
      listener.onSuccess();
    }
  }

  @Override
  public ViewGroup displayBanner(String placeId, Activity activity, ViewGroup viewGroup,
      ViewGroup.LayoutParams layoutParams, BannerListener listener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ViewGroup displayVideo(String placeId, Activity activity, ViewGroup viewGroup,
      ViewGroup.LayoutParams layoutParams, VideoListener listener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void displayInterstitial(String placeId, Activity activity, InterstitialListener listener) {
    // Code 4003 until a fetch has built the interstitial; a finishing activity skips show and gets
    // no callback.
    if (interstitial == null) {
      if (listener != null) {
        listener.onFail(4003, "Not call fetchAd");
      }
    } else {
      if (!activity.isFinishing()) {
        interstitial.show();
      }
    }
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

  public boolean checkSupportStatus() {
    return false;
  }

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
  public void fetchAd(AdType adType, AdProvider adProvider,
      AdUnit adUnit, Activity activity, FenrimexAdFetchListener listener) {

    final WeakReference<Activity> weakA = new WeakReference<>(activity);

    // Types other than INTERSTITIAL match no case, so the call returns without loading anything or
    // notifying the listener.
    switch (adType) {
      case INTERSTITIAL:

        final WeakReference<FenrimexInterstitial> weakInterstitial =
            new WeakReference<>((FenrimexInterstitial) adProvider);

        // unitId is parsed as a long: "123" becomes 123L, and a non-numeric id throws
        // NumberFormatException before any request is made.
        interstitial = new InMobiInterstitial(weakA.get(), Long.parseLong(adUnit.unitId),
            new InmobiInterstitialListener(this, weakInterstitial, listener));

        interstitial.load();

        break;
    }
  }

  public String getSDKVersion() {
    return InMobiSdk.getVersion();
  }
}
