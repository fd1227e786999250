/*
 * Builds interstitial ad objects from a mediation configuration. It reads the "placementId" and
 * "adm" parameters and asks the SDK facade for an InterstitialAdapter for that placement. It
 * returns a VungleInterstitialAd that points back to this adapter so it can reach the facade. The
 * public constructor uses the shared VungleInitializer instance, and the package-private one
 * accepts any facade.
 */
package com.unity3d.mediation.vungleadapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAdapter;
import com.unity3d.mediation.vungleadapter.vungle.InterstitialAdapter;
import com.unity3d.mediation.vungleadapter.vungle.VungleAdapterConfig;
import com.unity3d.mediation.vungleadapter.vungle.VungleInitializer;
import com.unity3d.mediation.vungleadapter.vungle.VungleSdkFacade;

/**
 * Adapter for showing Vungle mediated Interstitial Ads.
 */
public class VungleInterstitialAdapter implements IMediationInterstitialAdapter {
    /**
     * Read by the ads it creates, through their back-reference, to check and start SDK
     * initialization.
     */
    final VungleSdkFacade vungleWrapper;

    public VungleInterstitialAdapter() {
        // Every adapter built this way shares one facade instance, so SDK initialization state is
        // shared among them.
        this(VungleInitializer.instance);
    }

    VungleInterstitialAdapter(@NonNull VungleSdkFacade vungleWrapper) {
        this.vungleWrapper = vungleWrapper;
    }

    @NonNull
    @Override
    public IMediationInterstitialAd createAd(@NonNull Context context, @NonNull MediationAdapterConfiguration mediationConfig) {
        VungleAdapterConfig config = VungleAdapterConfig.fromConfiguration(mediationConfig);
        String placementReferenceId = mediationConfig.getAdapterParameter("placementId");
        // Whatever this returns is stored unchanged on the ad, and a null value later selects the
        // plain load and show calls.
        String adMarkup = mediationConfig.getAdapterParameter("adm");
        InterstitialAdapter interstitialAdapter = vungleWrapper.createInterstitialAd(placementReferenceId);
        // Each call creates a new ad with its own InterstitialAdapter; nothing is cached between
        // calls.
        return new VungleInterstitialAd(this, adMarkup, context, config, interstitialAdapter, placementReferenceId);
    }
}
