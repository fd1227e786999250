/*
 * Contract for an interstitial ad handle. It loads or shows either by the handle's own id alone or
 * together with an extra placement string, and reports each result through the given listener.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import androidx.annotation.NonNull;

import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;

public interface InterstitialAdapter
{
    void load(@NonNull IMediationInterstitialLoadListener listener);

    void show(@NonNull IMediationInterstitialShowListener listener);

    void loadForPlacement(@NonNull String placementId, @NonNull IMediationInterstitialLoadListener listener);

    /**
     * The listener comes first here, the reverse of the argument order in loadForPlacement.
     */
    void showForPlacement(@NonNull IMediationInterstitialShowListener listener, @NonNull String placementId);
}
