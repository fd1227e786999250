/*
 * Turns Vpon interstitial events into calls on a FenrimexInterstitial's listeners and on a fetch
 * listener. Unlike the banner case, a dismissed screen also reaches the interstitial listener as
 * onClose. Receiving an ad gives onLoaded, and a failure to receive gives onLoadFail. Presenting
 * the screen and leaving the app only report status. fetchListener is told only when an ad
 * arrives.
 */
package com.fenrimex.provider;

import com.fenrimex.core.FenrimexAdFetchListener;
import com.fenrimex.core.FenrimexInterstitial;
import com.vpadn.ads.VpadnAd;
import com.vpadn.ads.VpadnAdListener;
import com.vpadn.ads.VpadnAdRequest;

import java.lang.ref.WeakReference;

/**
 * Same forwarding as the Vpon banner listener, but into a FenrimexInterstitial and its
 * interstitial listener. A collected interstitial makes every callback do nothing.
 */
class VponInterstitialListener implements VpadnAdListener {

    final VponProvider provider;
    /**
     * This is a raw WeakReference, and each callback casts its referent to FenrimexInterstitial.
     */
    final WeakReference interstitialRef;
    /**
     * Notified only from onVpadnReceiveAd, with no null check.
     */
    final FenrimexAdFetchListener fetchListener;

    VponInterstitialListener(VponProvider p, WeakReference i, FenrimexAdFetchListener f) {
        provider = p;
        interstitialRef = i;
        fetchListener = f;
    }

    @Override
    public void onVpadnDismissScreen(VpadnAd vpadnAd) {
        // Without this early return, the cast-and-call lines would throw after the interstitial is
        // collected.
        if (interstitialRef.get() == null) return;

        // The status report comes first and happens even when no interstitial listener is set.
        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("vpon", "onVpadnDismissScreen");
        if (((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener().onClose();
    }

    /**
     * The error code is dropped, and the app only sees onLoadFail.
     */
    @Override
    public void onVpadnFailedToReceiveAd(VpadnAd vpadnAd, VpadnAdRequest.VpadnErrorCode vpadnErrorCode) {
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("vpon", "onVpadnFailedToReceiveAd");
        if (((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener().onLoadFail();
    }

    @Override
    public void onVpadnLeaveApplication(VpadnAd vpadnAd) {
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("vpon", "onVpadnLeaveApplication");
    }

    /**
     * Presenting the screen is status only. No onShow call is made in this class.
     */
    @Override
    public void onVpadnPresentScreen(VpadnAd vpadnAd) {
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("vpon", "onVpadnPresentScreen");
    }

    @Override
    public void onVpadnReceiveAd(VpadnAd vpadnAd) {
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("vpon", "onVpadnReceiveAd");
        if (((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener().onLoaded();
        // The fetch listener is told last, after onLoaded, and only while the interstitial is
        // reachable.
        fetchListener.onSuccess();
    }
}
