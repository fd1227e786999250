/*
 * Represents one interstitial ad backed by an InterstitialAdapter. Whether ad markup is present
 * decides both calls: with no markup, load and show use the plain methods; with markup, they use
 * the placement variants. load checks the shared SDK facade on the outer adapter. If the SDK is
 * not yet initialized, load hands the work to an initialization listener instead of loading
 * directly.
 */
package com.unity3d.mediation.vungleadapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;
import com.unity3d.mediation.vungleadapter.vungle.InterstitialAdapter;
import com.unity3d.mediation.vungleadapter.vungle.VungleAdapterConfig;

/** A Vungle mediated Interstitial Ad. */
class VungleInterstitialAd implements IMediationInterstitialAd {
  final InterstitialAdapter interstitialAdapter;
  final Context context;
  final VungleInterstitialAdapter outer;
  final VungleAdapterConfig config;
  /**
   * May be null. Null selects the plain load and show path, and any non-null value selects the
   * placement variants.
   */
  final String adMarkup;
  final String placementId;

  VungleInterstitialAd(VungleInterstitialAdapter adapter,
      String adMarkup,
      Context context,
      VungleAdapterConfig config,
      InterstitialAdapter interstitialAdapter,
      String placementId
  ) {
    this.outer = adapter;
    this.adMarkup = adMarkup;
    this.context = context;
    this.config = config;
    this.interstitialAdapter = interstitialAdapter;
    this.placementId = placementId;
  }

  /**
   * Takes the markup as an argument rather than reading the field, so the initialization listener
   * can call it with the same value later.
   */
  final void loadAd(@Nullable String adMarkup, @NonNull IMediationInterstitialLoadListener loadListener) {
    if (adMarkup == null) {
      interstitialAdapter.load(loadListener);
    } else {
      interstitialAdapter.loadForPlacement(adMarkup, loadListener);
    }
  }

  @Override
  public void load(@NonNull IMediationInterstitialLoadListener loadListener) {
    // Checked on every load. When the SDK is not ready, initialize receives a listener that holds
    // this ad and loadListener, and nothing is loaded here.
    if (outer.vungleWrapper.isInitialized()) {
      loadAd(adMarkup, loadListener);
    } else {
      outer.vungleWrapper.initialize(context, config, new VungleInterstitialInitializationListener(this, loadListener));
    }
  }

  @Override
  public void show(@NonNull Context context, @NonNull IMediationInterstitialShowListener showListener) {
    // Uses the same null test as loadAd, so an ad is shown through the same path it was loaded
    // with.
    if (adMarkup == null) {
      interstitialAdapter.show(showListener);
    } else {
      interstitialAdapter.showForPlacement(showListener, adMarkup);
    }
  }

  @NonNull
  @Override
  public String getAdSourceInstance() {
    // Never returns null: a missing placement ID is reported as an empty string.
    return placementId == null ? "" : placementId;
  }
}
