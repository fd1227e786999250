package com.unity3d.mediation;

import androidx.annotation.NonNull;

import com.unity3d.mediation.mediationadapter.ad.IMediationAd;
import com.unity3d.mediation.mediationadapter.ad.IMediationAdLoadListener;
import com.unity3d.mediation.mediationadapter.ad.IMediationAdShowListener;
import com.unity3d.mediation.tracking.AdRequestData;
import com.unity3d.mediation.waterfallservice.WaterfallRequest2;

/** Load ad instance using specified waterfall */
public interface AdLoader {

  /**
   * Loads an ad into the given instance using the provided waterfall.
   *
   * @param request waterfall request
   * @param loadRequest LoadRequest
   * @param adInstance AdInstance
   * @param trackingInfo TrackingInfo
   * @param sessionId           Id associated with a single SDK session.
   * @param maxWaterfallTimeout long with maximum timeout for waterfall loading
   */
  <L extends IMediationAdLoadListener, S extends IMediationAdShowListener, A extends IMediationAd<L, S>>
  void loadAd(@NonNull WaterfallRequest2 request,
              @NonNull AdLoadRequest loadRequest,
              @NonNull AdInstance<L, S, A> adInstance,
              @NonNull AdRequestData trackingInfo,
              @NonNull String sessionId,
              @NonNull long maxWaterfallTimeout);
}
