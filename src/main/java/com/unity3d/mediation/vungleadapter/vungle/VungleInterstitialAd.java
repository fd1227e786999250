/*
 * Wraps one Vungle placement as an interstitial ad. Loads register the caller's listener in a map
 * shared by all instances and keyed by this object's id; one static load callback removes that
 * entry and reports loaded or failed. Showing first checks Vungle.canPlayAd, then stores the show
 * listener on the instance and hands the per-instance play callback to Vungle.playAd. That
 * callback forwards failure, impression, shown, click and close events to the most recently stored
 * listener. The ForPlacement variants also pass the extra string to Vungle.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import androidx.annotation.NonNull;

import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.a;
import com.vungle.warren.p;
import com.vungle.warren.s;

import java.util.concurrent.ConcurrentHashMap;

public class VungleInterstitialAd implements InterstitialAdapter
{
    /**
     * Static so that the single static loadCallback can find the listener for whichever placement
     * reports back. At most one listener is held per placement id.
     */
    private static final ConcurrentHashMap<String, IMediationInterstitialLoadListener> loadListeners = new ConcurrentHashMap<>();
    /**
     * Both overrides remove the entry before notifying, so each listener hears at most one outcome
     * and a late duplicate report finds nothing.
     */
    private static final p loadCallback = new p()
    {
        @Override
        public void a(String placementId, a error)
        {
            IMediationInterstitialLoadListener listener = loadListeners.remove(placementId);
            if (listener != null)
            {
                listener.onFailed(VungleErrors.toAdapterLoadError(error), VungleErrors.describeError(error));
            }
        }

        @Override
        public void b(String placementId)
        {
            IMediationInterstitialLoadListener listener = loadListeners.remove(placementId);
            if (listener != null)
            {
                listener.onLoaded();
            }
        }
    };

    /**
     * Set only after canPlayAd succeeds; a failed show check leaves the previous listener in
     * place. It stays null until the first successful show, so play events before then are
     * dropped.
     */
    private IMediationInterstitialShowListener showListener;

    private final s playCallback = new s()
    {
        @Override
        public void a(String placementId, a error)
        {
            if (showListener != null)
            {
                showListener.onFailed(VungleErrors.toShowError(error), VungleErrors.describeError(error));
            }
        }

        @Override
        public void b(String placementId)
        {
            if (showListener != null)
            {
                showListener.onImpression();
            }
        }

        @Override
        public void c(String placementId)
        {
            if (showListener != null)
            {
                showListener.onShown();
            }
        }

        @Override
        public void d(String placementId)
        {
            if (showListener != null)
            {
                showListener.onClicked();
            }
        }

        // The overrides e through h ignore their arguments; only a, b, c, d and i reach the
        // listener.
        @Override
        public void e(String placementId, boolean isDone, boolean isNativeClick)
        {

        }

        @Override
        public void f(String placementId) { }

        @Override
        public void g(String placementId) { }

        @Override
        public void h(String placementId) { }

        @Override
        public void i(String placementId)
        {
            if (showListener != null)
            {
                showListener.onClosed();
            }
        }
    };

    private final String placementId;

    public VungleInterstitialAd(String placementId)
    {
        this.placementId = placementId;
    }

    /**
     * If a load for this id is still pending, its listener is failed with TOO_MANY_REQUESTS before
     * the new one is stored. For example, two quick load calls on "P" leave only the second
     * listener waiting.
     */
    private void replacePendingLoad(IMediationInterstitialLoadListener listener)
    {
        // Make sure we only track one load request at a time
        IMediationInterstitialLoadListener replacedListener = loadListeners.remove(placementId);
        if (replacedListener != null)
        {
            replacedListener.onFailed(AdapterLoadError.TOO_MANY_REQUESTS, "Vungle experienced a load error: " +
                    "Load attempt for placementId: " + placementId + " has been cancelled due to new load started for " +
                    "the placementId " + placementId + ".");
        }

        loadListeners.put(placementId, listener);
    }

    @Override
    public void show(@NonNull IMediationInterstitialShowListener listener)
    {
        // A null or empty id fails at once with AD_NOT_LOADED without calling the SDK.
        if (placementId == null || placementId.isEmpty())
        {
            listener.onFailed(ShowError.AD_NOT_LOADED, "Vungle experienced a show error: " +
                    "PlacementId is empty");
            return;
        }

        if(Vungle.canPlayAd(placementId))
        {
            showListener = listener;
            Vungle.playAd(placementId, null, playCallback);
        }
        else
        {
            listener.onFailed(ShowError.AD_NOT_LOADED, "Ad can't be played");
        }
    }

    @Override
    public void load(@NonNull IMediationInterstitialLoadListener listener)
    {
        // Unlike show, an empty id here is reported as ADAPTER_PARAM_FAILURE.
        if (placementId == null || placementId.isEmpty())
        {
            listener.onFailed(AdapterLoadError.ADAPTER_PARAM_FAILURE, "Vungle experienced a load error: " +
                    "PlacementId is empty");
            return;
        }

        // This must run before loadAd so the listener is already in the map when the callback
        // fires, even if it fires during the call.
        replacePendingLoad(listener);
        Vungle.loadAd(placementId, loadCallback);
    }

    @Override
    public void loadForPlacement(@NonNull String placementId, @NonNull IMediationInterstitialLoadListener listener)
    {
        // The parameter shadows the field: this.placementId is the stored id and placementId is
        // the extra string.
        if (this.placementId == null || this.placementId.isEmpty())
        {
            listener.onFailed(AdapterLoadError.ADAPTER_PARAM_FAILURE, "Vungle experienced a load error: " +
                    "PlacementId is empty");
            return;
        }

        replacePendingLoad(listener);
        // The map key stays this.placementId; the extra string is only forwarded as the second
        // argument to loadAd.
        Vungle.loadAd(this.placementId, placementId, null, loadCallback);
    }

    @Override
    public void showForPlacement(@NonNull IMediationInterstitialShowListener listener, @NonNull String placementId)
    {
        if (this.placementId == null || this.placementId.isEmpty())
        {
            listener.onFailed(ShowError.AD_NOT_LOADED, "Vungle experienced a show error: " +
                    "PlacementId is empty");
            return;
        }

        // Both the stored id and the extra string must be accepted by canPlayAd before
        // showListener is replaced.
        if(Vungle.canPlayAd(this.placementId, placementId))
        {
            showListener = listener;
            Vungle.playAd(this.placementId, placementId, null, playCallback);
        }
        else
        {
            listener.onFailed(ShowError.AD_NOT_LOADED, "Ad can't be played");
        }
    }
}
