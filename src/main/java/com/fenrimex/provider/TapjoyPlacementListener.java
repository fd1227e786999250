/*
 * Turns Tapjoy placement events into calls on a FenrimexInterstitial's listeners and on a fetch
 * listener. Of the seven callbacks, four reach the interstitial listener. Dismissal goes to
 * onClose, ready content to onLoaded, shown content to onShow, and a request failure to
 * onLoadFail. The other three only report status. A request succeeding is not treated as loaded;
 * onLoaded and fetchListener.onSuccess both wait for onContentReady.
 */
package com.fenrimex.provider;

import com.fenrimex.core.FenrimexAdFetchListener;
import com.fenrimex.core.FenrimexInterstitial;
import com.fenrimex.utils.Logger;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import java.lang.ref.WeakReference;

/**
 * Forwards Tapjoy placement callbacks, under the "tapjoy" name, to the FenrimexInterstitial held
 * weakly in interstitialRef. Status goes out before the interstitial listener. Nothing happens
 * once the interstitial has been collected.
 */
class TapjoyPlacementListener implements TJPlacementListener {

    final TapjoyProvider provider;
    /**
     * This is a raw WeakReference, and every read casts its referent to FenrimexInterstitial.
     */
    final WeakReference interstitialRef;
    /**
     * Notified only from onContentReady, with no null check.
     */
    final FenrimexAdFetchListener fetchListener;

    TapjoyPlacementListener(TapjoyProvider p, WeakReference i, FenrimexAdFetchListener f) {
        provider = p;
        interstitialRef = i;
        fetchListener = f;
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        // Without this early return, the cast-and-call lines would throw a NullPointerException
        // after the interstitial is collected.
        if (interstitialRef.get() == null) return;

        // Each listener is checked on its own, so a missing interstitial listener does not stop
        // the status report.
        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("tapjoy", "onContentDismiss");
        if (((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener().onClose();
    }

    /**
     * The order is the status report, then onLoaded, then fetchListener.onSuccess. The app
     * listener is told before the fetch listener.
     */
    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("tapjoy", "onContentReady");
        if (((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener().onLoaded();
        fetchListener.onSuccess();
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("tapjoy", "onContentShow");
        if (((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener().onShow();
    }

    /**
     * The action request and the string argument are not passed on, and only the event name is
     * reported.
     */
    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("tapjoy", "onPurchaseRequest");
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("tapjoy", "onRequestFailure");
        // The error message appears only in this log line, under TapjoyProvider.logTag. The app
        // listener gets a bare onLoadFail.
        Logger.e(TapjoyProvider.logTag, "onAdLoadFailed: %s", tjError.message);
        if (((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener().onLoadFail();
    }

    /**
     * Status only. The ad counts as loaded later, in onContentReady.
     */
    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("tapjoy", "onRequestSuccess");
    }

    /**
     * The request, the string and the int argument are all dropped, and no reward call reaches the
     * interstitial listener.
     */
    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("tapjoy", "onRewardRequest");
    }
}
