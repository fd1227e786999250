package com.unity3d.mediation;

import androidx.annotation.NonNull;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;

import java.util.Map;

/** Provides getters for information about an Ad Network */
public interface AdNetworkAdapter {

  /**
   * AdNetworkName constant associated with the Ad Network.
   *
   * @return AdNetwork identifier
   */
  @NonNull
  Enums.AdNetworkName getAdNetworkName();

  /**
   * Key-value pairs required for a particular Ad Network adapter to work properly.
   *
   * @return init parameters
   */
  @NonNull
  Map<String, String> getInitParameters();

  /** Current initialization state of the ad network. */
  @NonNull
  AdNetworkInitState getInitState();

  /** Request a header bidding token for an ad. */
  void requestHeaderBiddingToken(
      @NonNull IHeaderBiddingTokenFetchListener listener, long timeoutMillis);
}
