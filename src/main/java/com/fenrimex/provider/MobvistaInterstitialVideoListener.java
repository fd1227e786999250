/*
 * Turns Mintegral interstitial video events into calls on a FenrimexInterstitialVideo's listeners
 * and on a fetch listener. The class implements the SDK interface directly, so no base handler
 * runs. Of the nine callbacks, five reach the interstitial listener: close, show, load success,
 * click and video load failure. fetchListener is told only in onVideoLoadSuccess. That is a
 * different callback from the one that calls onLoaded.
 */
package com.fenrimex.provider;

import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.fenrimex.core.FenrimexAdFetchListener;
import com.fenrimex.core.FenrimexInterstitialVideo;

import java.lang.ref.WeakReference;

/**
 * Forwards Mintegral interstitial video callbacks, under the "mobvista" name, to the
 * FenrimexInterstitialVideo held weakly in interstitialVideoRef. Status is reported before the
 * interstitial listener is called. Once the video object has been collected, every callback does
 * nothing.
 */
class MobvistaInterstitialVideoListener implements InterstitialVideoListener {

    final MobvistaProvider provider;
    /**
     * This is a raw WeakReference, and each callback casts its referent to
     * FenrimexInterstitialVideo.
     */
    final WeakReference interstitialVideoRef;
    /**
     * Called only from onVideoLoadSuccess, with no null check.
     */
    final FenrimexAdFetchListener fetchListener;

    MobvistaInterstitialVideoListener(MobvistaProvider p, WeakReference i, FenrimexAdFetchListener f) {
        provider = p;
        interstitialVideoRef = i;
        fetchListener = f;
    }

    @Override
    public void onAdClose(boolean b) {
        // Without this early return, the casts and calls below would throw once the video object
        // has been collected.
        if (interstitialVideoRef.get() == null) return;

        // The status listener and the interstitial listener are checked independently, so either
        // may be unset.
        if (((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener().onProviderStatus("mobvista", "onAdClose");
        if (((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getInterstitialListener().onClose();
    }

    @Override
    public void onAdShow() {
        if (interstitialVideoRef.get() == null) return;

        if (((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener().onProviderStatus("mobvista", "onAdShow");
        if (((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getInterstitialListener().onShow();
    }

    /**
     * The end-card string is dropped, and only status is reported.
     */
    @Override
    public void onEndcardShow(String s) {
        if (interstitialVideoRef.get() == null) return;

        if (((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener().onProviderStatus("mobvista", "onEndcardShow");
    }

    /**
     * The app's onLoaded is triggered here, not in onVideoLoadSuccess. The argument s is not used.
     */
    @Override
    public void onLoadSuccess(String s) {
        if (interstitialVideoRef.get() == null) return;

        if (((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener().onProviderStatus("mobvista", "onLoadSuccess");
        if (((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getInterstitialListener().onLoaded();
    }

    /**
     * A failed show reaches only the status listener. The interstitial listener gets no call for
     * it.
     */
    @Override
    public void onShowFail(String s) {
        if (interstitialVideoRef.get() == null) return;

        if (((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener().onProviderStatus("mobvista", "onShowFail");
    }

    /**
     * A click maps to the interstitial listener's onClick after the status report.
     */
    @Override
    public void onVideoAdClicked(String s) {
        if (interstitialVideoRef.get() == null) return;

        if (((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener().onProviderStatus("mobvista", "onVideoAdClicked");
        if (((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getInterstitialListener().onClick();
    }

    /**
     * Completion is status only, with no call on the interstitial listener.
     */
    @Override
    public void onVideoComplete(String s) {
        if (interstitialVideoRef.get() == null) return;

        if (((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener().onProviderStatus("mobvista", "onVideoComplete");
    }

    /**
     * The failure string is not passed on, and the app receives a bare onLoadFail.
     */
    @Override
    public void onVideoLoadFail(String s) {
        if (interstitialVideoRef.get() == null) return;

        if (((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener().onProviderStatus("mobvista", "onVideoLoadFail");
        if (((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getInterstitialListener().onLoadFail();
    }

    /**
     * This is the only place the fetch listener hears of success. The interstitial listener is not
     * called here.
     */
    @Override
    public void onVideoLoadSuccess(String s) {
        if (interstitialVideoRef.get() == null) return;

        if (((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitialVideo) (interstitialVideoRef.get())).getProviderStatusListener().onProviderStatus("mobvista", "onVideoLoadSuccess");
        // This runs only while the video object is reachable, because of the early return above.
        fetchListener.onSuccess();
    }
}
