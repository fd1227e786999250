/*
 * Turns InMobi interstitial events into calls on a FenrimexInterstitial's two listeners and on a
 * fetch listener. The InMobi SDK calls these twelve methods. Each method calls its base-class
 * handler first, then works only through interstitialRef. Six events reach the interstitial
 * listener: a click goes to onClick, a dismissal to onClose, a shown ad to onShow, a successful
 * load to onLoaded, and both a failed display and a failed load to onLoadFail. fetchListener is
 * told only about a successful load.
 */
package com.fenrimex.provider;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.fenrimex.core.FenrimexAdFetchListener;
import com.fenrimex.core.FenrimexInterstitial;
import com.fenrimex.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Forwards InMobi interstitial callbacks to the FenrimexInterstitial held in interstitialRef. Each
 * event goes first to the provider status listener under the "inmobi" name. Only then, for events
 * the app API has, does it go to the interstitial listener. The interstitial is held weakly, so
 * once it has been collected every callback returns without doing anything.
 */
class InmobiInterstitialListener extends InterstitialAdEventListener {

    final InmobiProvider provider;
    /**
     * This is a raw WeakReference, so each read casts its referent to FenrimexInterstitial.
     */
    final WeakReference interstitialRef;
    /**
     * Called only from onAdLoadSucceeded and with no null check, so it must be non-null by the
     * time a load succeeds.
     */
    final FenrimexAdFetchListener fetchListener;

    /**
     * p, i and f are stored as given. i must hold a FenrimexInterstitial, because every callback
     * casts its referent to that type.
     */
    InmobiInterstitialListener(InmobiProvider p, WeakReference i, FenrimexAdFetchListener f) {
        provider = p;
        interstitialRef = i;
        fetchListener = f;
    }

    @Override
    public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        // Every callback here runs the InterstitialAdEventListener handler before its own
        // forwarding.
        super.onAdClicked(inMobiInterstitial, map);
        // Without this early return, the cast-and-call lines below would throw a
        // NullPointerException once the interstitial has been collected.
        if (interstitialRef.get() == null) return;

        // The two listeners are checked separately, so status is still reported when no
        // interstitial listener is set, and the reverse.
        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("inmobi", "onAdClicked");
        if (((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener().onClick();
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        super.onAdDismissed(inMobiInterstitial);
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("inmobi", "onAdDismissed");
        if (((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener().onClose();
    }

    /**
     * A display failure reaches the app as onLoadFail, the same call a failed load makes. Only the
     * status name, "onAdDisplayFailed" or "onAdLoadFailed", tells the two apart.
     */
    @Override
    public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
        super.onAdDisplayFailed(inMobiInterstitial);
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("inmobi", "onAdDisplayFailed");
        if (((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener().onLoadFail();
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        super.onAdDisplayed(inMobiInterstitial);
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("inmobi", "onAdDisplayed");
        if (((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener().onShow();
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("inmobi", "onAdLoadFailed");
        // The request status message goes only to this log line under InmobiProvider.TAG. Neither
        // listener receives the failure detail.
        Logger.e(InmobiProvider.TAG, "onAdLoadFailed: %s", inMobiAdRequestStatus.getMessage());
        if (((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener().onLoadFail();
    }

    /**
     * The order on success is the status "onAdLoadSucceeded", then onLoaded, then
     * fetchListener.onSuccess. The app's listener therefore hears first.
     */
    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        super.onAdLoadSucceeded(inMobiInterstitial);
        if (interstitialRef.get() == null) return;

        if ((interstitialRef.get() != null) && (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)) {
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("inmobi", "onAdLoadSucceeded");
        }
        if (((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getInterstitialListener().onLoaded();
        // This runs only while the interstitial is still reachable, because of the early return
        // above. A collected interstitial means the fetch listener is never told of the load.
        fetchListener.onSuccess();
    }

    /**
     * Receiving an ad only reports status. onLoaded waits for onAdLoadSucceeded.
     */
    @Override
    public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
        super.onAdReceived(inMobiInterstitial);
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("inmobi", "onAdReceived");
    }

    /**
     * Status only. The app's onShow comes later, from onAdDisplayed.
     */
    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
        super.onAdWillDisplay(inMobiInterstitial);
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("inmobi", "onAdWillDisplay");
    }

    /**
     * The payload bytes are not passed on, only the event name.
     */
    @Override
    public void onRequestPayloadCreated(byte[] bytes) {
        super.onRequestPayloadCreated(bytes);
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("inmobi", "onRequestPayloadCreated");
    }

    /**
     * The request status argument is not passed on, and the interstitial listener is not called.
     */
    @Override
    public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
        super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("inmobi", "onRequestPayloadCreationFailed");
    }

    /**
     * The reward map is not passed on. No reward call is made on the interstitial listener, only a
     * status report.
     */
    @Override
    public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        super.onRewardsUnlocked(inMobiInterstitial, map);
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("inmobi", "onRewardsUnlocked");
    }

    /**
     * Status only, with no interstitial listener call.
     */
    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        super.onUserLeftApplication(inMobiInterstitial);
        if (interstitialRef.get() == null) return;

        if (((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener() != null)
            ((FenrimexInterstitial) (interstitialRef.get())).getProviderStatusListener().onProviderStatus("inmobi", "onUserLeftApplication");
    }
}
