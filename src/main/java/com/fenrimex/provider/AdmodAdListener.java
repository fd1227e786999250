/*
 * Bridges AdMob interstitial callbacks to a FenrimexInterstitial's listeners. Each callback goes
 * through status, which first reports the raw event to the provider status listener and then says
 * whether an interstitial listener is set. Only in that case is the matching interstitial event
 * fired. Load success and load failure also settle the fetch listener.
 */
package com.fenrimex.provider;

import com.google.android.gms.ads.AdListener;
import com.fenrimex.core.FenrimexAdFetchListener;
import com.fenrimex.core.FenrimexInterstitial;

import java.lang.ref.WeakReference;

/**
 * Forwards AdMob interstitial events, under the "admod" name, to the wrapper's status and
 * interstitial listeners. Once the weakly held wrapper is collected, every callback returns
 * without effect.
 */
class AdmodAdListener extends AdListener {

    final AdmodProvider provider;
    final WeakReference<FenrimexInterstitial> interstitialRef;
    final FenrimexAdFetchListener fetchListener;

    AdmodAdListener(AdmodProvider provider, WeakReference<FenrimexInterstitial> interstitialRef,
                    FenrimexAdFetchListener fetchListener) {
        this.provider = provider;
        this.interstitialRef = interstitialRef;
        this.fetchListener = fetchListener;
    }

    /**
     * Returns false when the wrapper is gone or has no interstitial listener, so callers may use
     * getInterstitialListener() without a null check. The provider status event is still sent when
     * only the interstitial listener is missing.
     */
    private boolean status(String event) {
        if (interstitialRef.get() == null)
            return false;

        if (interstitialRef.get().getProviderStatusListener() != null)
            interstitialRef.get().getProviderStatusListener().onProviderStatus("admod", event);
        return interstitialRef.get().getInterstitialListener() != null;
    }

    @Override
    public void onAdLoaded() {
        // Checked here too because fetchListener is called outside the status guard; once the
        // wrapper is collected, the fetch result is not reported.
        if (interstitialRef.get() == null)
            return;

        if (status("onAdLoaded"))
            interstitialRef.get().getInterstitialListener().onLoaded();
        fetchListener.onSuccess();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (interstitialRef.get() == null)
            return;

        if (status("onAdFailedToLoad"))
            interstitialRef.get().getInterstitialListener().onLoadFail();
        // The AdMob error code is passed on unchanged, with the callback name as the message.
        fetchListener.onFail(errorCode, "onAdFailedToLoad");
    }

    @Override
    public void onAdOpened() {
        if (status("onAdOpened"))
            interstitialRef.get().getInterstitialListener().onShow();
    }

    @Override
    public void onAdClosed() {
        if (status("onAdClosed"))
            interstitialRef.get().getInterstitialListener().onClose();
    }

    @Override
    public void onAdClicked() {
        if (status("onAdClicked"))
            interstitialRef.get().getInterstitialListener().onClick();
    }

    @Override
    public void onAdLeftApplication() {
        // Leaving the application is forwarded as onClick, the same as onAdClicked.
        if (status("onAdLeftApplication"))
            interstitialRef.get().getInterstitialListener().onClick();
    }
}
