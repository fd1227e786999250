/*
 * Adapts Flurry interstitial callbacks to a Fenrimex interstitial held by weak reference. Every
 * callback first returns silently if that interstitial has been collected. It then reports the
 * event name to the provider status listener under the tag "flurry". Click, close, display, error
 * and fetch are also mapped onto the interstitial listener's onClick, onClose, onShow, onLoadFail
 * and onLoaded; app exit, render and video completion are reported as status only. A fetch
 * additionally signals the fetch listener, while an error destroys the provider's interstitialAd.
 */
package com.fenrimex.provider;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.fenrimex.core.FenrimexAdFetchListener;
import com.fenrimex.core.FenrimexInterstitial;

import java.lang.ref.WeakReference;

class FlurryInterstitialListener implements FlurryAdInterstitialListener {

    final FlurryProvider provider;
    final WeakReference<FenrimexInterstitial> interstitialRef;
    final FenrimexAdFetchListener fetchListener;

    FlurryInterstitialListener(final FlurryProvider provider,
                               final WeakReference<FenrimexInterstitial> interstitialRef,
                               final FenrimexAdFetchListener fetchListener) {
        this.provider = provider;
        this.interstitialRef = interstitialRef;
        this.fetchListener = fetchListener;
    }

    @Override
    public void onAppExit(FlurryAdInterstitial flurryAdIntersitial) {
        // Once the weakly held interstitial is collected, every callback in this class becomes a
        // no-op, including the fetch and error side effects further down.
        if(interstitialRef.get() == null)
            return;

        // App exit has no counterpart on the interstitial listener, so it surfaces only through
        // the status listener.
        if(interstitialRef.get().getProviderStatusListener() != null)
            interstitialRef.get().getProviderStatusListener().onProviderStatus("flurry", "onAppExit");
    }

    @Override
    public void onClicked(FlurryAdInterstitial flurryAdIntersitial) {
            /**
         * Called when an interstitial ad is clicked
         */
        if(interstitialRef.get() == null)
            return;

        if(interstitialRef.get().getProviderStatusListener() != null)
            interstitialRef.get().getProviderStatusListener().onProviderStatus("flurry", "onClicked");
        if(interstitialRef.get().getInterstitialListener() != null)
            interstitialRef.get().getInterstitialListener().onClick();
    }

    @Override
    public void onClose(FlurryAdInterstitial flurryAdIntersitial) {
        /**
         * Called when an interstitial ad is closed
         */
        if(interstitialRef.get() == null)
            return;

        if(interstitialRef.get().getProviderStatusListener() != null)
            interstitialRef.get().getProviderStatusListener().onProviderStatus("flurry", "onClose");
        if(interstitialRef.get().getInterstitialListener() != null)
            interstitialRef.get().getInterstitialListener().onClose();
    }

    @Override
    public void onDisplay(FlurryAdInterstitial flurryAdIntersitial) {
            /**
         * Called when an interstitial ad is shows full screen content
         */
        if(interstitialRef.get() == null)
            return;

        if(interstitialRef.get().getProviderStatusListener() != null)
            interstitialRef.get().getProviderStatusListener().onProviderStatus("flurry", "onDisplay");
        if(interstitialRef.get().getInterstitialListener() != null)
            interstitialRef.get().getInterstitialListener().onShow();
    }

    @Override
    public void onError(FlurryAdInterstitial flurryAdIntersitial, FlurryAdErrorType adError,
            int errorCode) {
            /**
         * Called when an interstitial ad request encounters an error
         */
        if(interstitialRef.get() == null)
            return;

        // The error type and error code arguments are not forwarded; listeners see only the event
        // name and onLoadFail.
        if(interstitialRef.get().getProviderStatusListener() != null)
            interstitialRef.get().getProviderStatusListener().onProviderStatus("flurry", "onError");
        if(interstitialRef.get().getInterstitialListener() != null)
            interstitialRef.get().getInterstitialListener().onLoadFail();
        // Destroys the ad object in the provider's interstitialAd field after both listeners have
        // been told of the failure, and only when the interstitial is still reachable.
        provider.interstitialAd.destroy();
    }

    @Override
    public void onFetched(FlurryAdInterstitial flurryAdIntersitial) {
            /**
         * Called when an interstitial ad observer has ad data available to display
         */
        if(interstitialRef.get() == null)
            return;

        if(interstitialRef.get().getProviderStatusListener() != null)
            interstitialRef.get().getProviderStatusListener().onProviderStatus("flurry", "onFetched");
        if(interstitialRef.get().getInterstitialListener() != null)
            interstitialRef.get().getInterstitialListener().onLoaded();
        // A fetch is the only event that reaches the fetch listener; errors go to the interstitial
        // listener alone.
        fetchListener.onSuccess();
    }

    @Override
    public void onRendered(FlurryAdInterstitial flurryAdIntersitial) {
        if(interstitialRef.get() == null)
            return;

        // Rendering is reported as status only, like app exit and video completion.
        if(interstitialRef.get().getProviderStatusListener() != null)
            interstitialRef.get().getProviderStatusListener().onProviderStatus("flurry", "onRendered");
    }

    @Override
    public void onVideoCompleted(FlurryAdInterstitial flurryAdIntersitial) {

        if(interstitialRef.get() == null)
            return;

        if(interstitialRef.get().getProviderStatusListener() != null)
            interstitialRef.get().getProviderStatusListener().onProviderStatus("flurry", "onVideoCompleted");
    }
}
