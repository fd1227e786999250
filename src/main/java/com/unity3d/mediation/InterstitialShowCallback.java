/*
 * Relays show events from an interstitial adapter to the app's IInterstitialAdShowListener on the
 * UI thread and records each event with a tracker. Failures go to the AdTracker together with the
 * error, while shown, clicked, impression and closed events go to the waterfall tracker. Failure
 * and close first reset the ad's state to UNLOADED on the calling thread. Impressions are
 * published through ImpressionEventPublisher rather than the show listener.
 */
package com.unity3d.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;
import com.unity3d.mediation.tracking.AdEventTracker;
import com.unity3d.mediation.tracking.AdRequestData;
import com.unity3d.mediation.tracking.AdTracker;
import com.unity3d.mediation.tracking.v2.proto.TrackingEnums;

import java.util.Date;
import java.util.UUID;

/** Proxies various ad object events to the show callback. */
public class InterstitialShowCallback implements IMediationInterstitialShowListener {
  public final InterstitialAd interstitialAd;
  public final IInterstitialAdShowListener showListener;
  public final AdEventTracker waterfallTracker;
  public final AdTracker trackingClient;
  public final String adUnitId;
  public final AdNetwork adNetwork;
  public final String adId;
  public final String sessionId;
  /**
   * Shared mutable record; onImpression writes a new id and timestamp into it before the UI-thread
   * task converts and publishes it.
   */
  public final ImpressionData.MutableImpressionData impressionData;
  /**
   * Chooses whether impressions are published with data or with null.
   */
  public final boolean hasImpressionData;
  public final String waterfallId;
  public final Enums.UsageType usageType;
  public final Activity activity;
  public final String requestToken;
  public final AdRequestData trackingInfo;

  /**
   * Parameter order differs from field order: sessionId comes before adNetwork, and adId before
   * adUnitId, so callers must follow this exact signature.
   */
  public InterstitialShowCallback(
          InterstitialAd interstitialAd,
          IInterstitialAdShowListener showListener,
          AdEventTracker waterfallTracker,
          AdTracker trackingClient,
          String sessionId,
          AdNetwork adNetwork,
          String adId,
          String adUnitId,
          ImpressionData.MutableImpressionData impressionData,
          AdRequestData trackingInfo,
          boolean hasImpressionData,
          String waterfallId,
          Enums.UsageType usageType,
          String requestToken,
          Activity activity) {
    this.interstitialAd = interstitialAd;
    this.showListener = showListener;
    this.waterfallTracker = waterfallTracker;
    this.trackingClient = trackingClient;
    this.adUnitId = adUnitId;
    this.adNetwork = adNetwork;
    this.adId = adId;
    this.sessionId = sessionId;
    this.impressionData = impressionData;
    this.hasImpressionData = hasImpressionData;
    this.trackingInfo = trackingInfo;
    this.waterfallId = waterfallId;
    this.usageType = usageType;
    this.requestToken = requestToken;
    this.activity = activity;
  }

  @Override
  public void onFailed(@NonNull ShowError error, @NonNull String errorMessage) {
    // The state changes before the notification is posted, so the ad already reads as UNLOADED
    // when the listener runs; runOnUiThread runs the task at once if already on the UI thread,
    // otherwise it queues it.
    interstitialAd.stateHolder.setState(AdState.UNLOADED);
    activity.runOnUiThread(() -> notifyFailedShow(error, errorMessage));
    // Only the failure path carries the ShowError to tracking, and it uses the request id taken
    // from trackingInfo.
    trackingClient.trackShowFailed(adUnitId, TrackingEnums.AD_UNIT_FORMAT_INTERSTITIAL, adId, trackingInfo.getRequestId(), sessionId, adNetwork, usageType, error);
  }

  @Override
  public void onClosed() {
    interstitialAd.stateHolder.setState(AdState.UNLOADED);
    activity.runOnUiThread(this::notifyClosed);
    waterfallTracker.trackAdClosed(sessionId, adNetwork, trackingInfo, adUnitId, adId, waterfallId, usageType, requestToken);
  }

  @Override
  public void onShown() {
    activity.runOnUiThread(this::notifyShown);
    waterfallTracker.trackAdShown(sessionId, adNetwork, trackingInfo, adUnitId, adId, waterfallId, usageType, requestToken);
  }

  @Override
  public void onClicked() {
    activity.runOnUiThread(this::notifyClicked);
    waterfallTracker.trackAdClicked(sessionId, adNetwork, trackingInfo, adUnitId, adId, waterfallId, usageType, requestToken);
  }

  @Override
  public void onImpression() {
    if (hasImpressionData) {
      // Each impression gets a fresh random UUID and a timestamp in milliseconds since the epoch
      // as a decimal string, overwriting the previous impression's values.
      impressionData.impressionId = UUID.randomUUID().toString();
      impressionData.timestamp = String.valueOf(new Date().getTime());
      activity.runOnUiThread(this::notifyImpressionWithData);
    } else {
      activity.runOnUiThread(this::notifyImpressionWithoutData);
    }
    waterfallTracker.trackAdImpression(sessionId, adNetwork, trackingInfo, adUnitId, adId, waterfallId, usageType, requestToken);
  }

  private void notifyFailedShow(@NonNull ShowError error, @NonNull String errorMessage) {
    showListener.onInterstitialFailedShow(interstitialAd, error, errorMessage);
  }

  private void notifyClosed() {
    showListener.onInterstitialClosed(interstitialAd);
  }

  private void notifyShown() {
    showListener.onInterstitialShowed(interstitialAd);
  }

  private void notifyClicked() {
    showListener.onInterstitialClicked(interstitialAd);
  }

  private void notifyImpressionWithData() {
    // Conversion happens when the task runs, so it reflects the id and timestamp set in
    // onImpression.
    ImpressionEventPublisher.publishImpression(adId, impressionData.toImpressionData());
  }

  private void notifyImpressionWithoutData() {
    // Publishes the impression under adId with null data when no impression data is kept.
    ImpressionEventPublisher.publishImpression(adId, null);
  }
}
