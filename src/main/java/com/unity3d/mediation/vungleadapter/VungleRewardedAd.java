/*
 * Represents one rewarded ad that delegates to a RewardedAdapter. When ad markup is present, it
 * calls the placement variants; otherwise it calls the plain load and show. load first asks the
 * outer adapter's SDK facade whether initialization has happened. If it has not, load starts
 * initialization with a listener that carries this ad and the load listener.
 */
package com.unity3d.mediation.vungleadapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;
import com.unity3d.mediation.vungleadapter.vungle.RewardedAdapter;
import com.unity3d.mediation.vungleadapter.vungle.VungleAdapterConfig;

/** A Vungle mediated Rewarded Ad. */
class VungleRewardedAd implements IMediationRewardedAd {
  final RewardedAdapter rewardedAdapter;
  final Context context;
  final VungleRewardedAdapter outer;
  final VungleAdapterConfig config;
  /**
   * Null means the plain path, and any non-null value means the placement variants for both load
   * and show.
   */
  final String adMarkup;
  final String placementId;

  VungleRewardedAd(VungleRewardedAdapter adapter,
      String adMarkup,
      Context context,
      VungleAdapterConfig config,
      RewardedAdapter rewardedAdapter,
      String placementId
  ) {
    this.outer = adapter;
    this.adMarkup = adMarkup;
    this.context = context;
    this.config = config;
    this.rewardedAdapter = rewardedAdapter;
    this.placementId = placementId;
  }

  /**
   * The markup is a parameter so the initialization listener can trigger the same branch once
   * initialization completes.
   */
  final void loadAd(@Nullable String adMarkup, @NonNull IMediationRewardedLoadListener loadListener) {
    if (adMarkup == null) {
      rewardedAdapter.load(loadListener);
    } else {
      rewardedAdapter.loadForPlacement(adMarkup, loadListener);
    }
  }

  @Override
  public void load(@NonNull IMediationRewardedLoadListener loadListener) {
    // When the SDK is not initialized, no load happens here; the listener given to initialize
    // receives this ad and loadListener.
    if (outer.vungleWrapper.isInitialized()) {
      loadAd(adMarkup, loadListener);
    } else {
      outer.vungleWrapper.initialize(context, config, new VungleRewardedInitializationListener(this, loadListener));
    }
  }

  @Override
  public void show(@NonNull Context context, @NonNull IMediationRewardedShowListener showListener) {
    // Mirrors the null test in loadAd, so show follows the same path load used.
    if (adMarkup == null) {
      rewardedAdapter.show(showListener);
    } else {
      rewardedAdapter.showForPlacement(showListener, adMarkup);
    }
  }

  @NonNull
  @Override
  public String getAdSourceInstance() {
    // Maps a null placement ID to an empty string so callers never get null.
    return placementId == null ? "" : placementId;
  }
}
