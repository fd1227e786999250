/*
 * Bridges Clickforce full-screen ad callbacks to a Fenrimex interstitial. Each callback first
 * looks up the interstitial through a weak reference. It then reports the raw event name to the
 * interstitial's provider status listener, tagged "clickforce". Next it forwards the matching
 * click, close, load-fail or loaded event to the interstitial listener. Only a successful load
 * also signals the fetch listener; a failed load is not passed to it.
 */
package com.fenrimex.provider;

import com.clickforce.ad.Listener.AdInterstitialListener;
import com.fenrimex.core.FenrimexAdFetchListener;
import com.fenrimex.core.FenrimexInterstitial;

import java.lang.ref.WeakReference;

class ClickforceInterstitialListener implements AdInterstitialListener {

    final FenrimexAdFetchListener fetchListener;
    final ClickforceProvider provider;
    final WeakReference<FenrimexInterstitial> interstitialRef;

    ClickforceInterstitialListener(final ClickforceProvider provider,
                                   final WeakReference<FenrimexInterstitial> interstitialRef,
                                   final FenrimexAdFetchListener fetchListener) {
        this.provider = provider;
        this.interstitialRef = interstitialRef;
        this.fetchListener = fetchListener;
    }

    @Override
    public void onClickToFullAd() {
        /**
         * Called when a user clicks on an ad
         */
        if(interstitialRef.get() == null)
            return;

        if(interstitialRef.get().getProviderStatusListener() != null)
            interstitialRef.get().getProviderStatusListener().onProviderStatus("clickforce", "onClickToFullAd");
        if(interstitialRef.get().getInterstitialListener() != null)
            interstitialRef.get().getInterstitialListener().onClick();
    }

    @Override
    public void onCloseFullAd() {
        /**
         * Called after an ad closes
         */
        if(interstitialRef.get() == null)
            return;

        if(interstitialRef.get().getProviderStatusListener() != null)
            interstitialRef.get().getProviderStatusListener().onProviderStatus("clickforce", "onCloseFullAd");
        if(interstitialRef.get().getInterstitialListener() != null)
            interstitialRef.get().getInterstitialListener().onClose();
    }

    @Override
    public void onFailToFullAd() {
        /**
         * FullAd 不載入時觸發此函數
         */
        if(interstitialRef.get() == null)
            return;

        if(interstitialRef.get().getProviderStatusListener() != null)
            interstitialRef.get().getProviderStatusListener().onProviderStatus("clickforce", "onFailToFullAd");
        // onLoadFail on the interstitial listener is the only failure signal sent from here.
        if(interstitialRef.get().getInterstitialListener() != null)
            interstitialRef.get().getInterstitialListener().onLoadFail();
    }

    @Override
    public void onSuccessToFullAd() {
        /**
         * FullAd 載入成功時觸發此函數
         */
        if(interstitialRef.get() == null)
            return;

        if(interstitialRef.get().getProviderStatusListener() != null)
            interstitialRef.get().getProviderStatusListener().onProviderStatus("clickforce", "onSuccessToFullAd");
        if(interstitialRef.get().getInterstitialListener() != null)
            interstitialRef.get().getInterstitialListener().onLoaded();
        // Runs after the interstitial listener's onLoaded, and only when the interstitial is still
        // reachable; if it was collected, the fetch listener never hears of the success.
        fetchListener.onSuccess();
    }
}
