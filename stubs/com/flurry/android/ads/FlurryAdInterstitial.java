// Stand-in for Flurry Ads' interstitial: a fetch reports fetched, a display rendered, displayed then closed,
// through the listener set, on the main looper.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Here fetchAd always reports fetched with no network request, and displayAd reports rendered,
 * displayed and closed at once; targeting and ad space are ignored.
 */
public class FlurryAdInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FlurryAdInterstitialListener listener;
    private boolean fetched;

    public FlurryAdInterstitial(Context context, String adSpace) {
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
    }

    public void fetchAd() {
        handler.post(() -> {
            fetched = true;
            if (listener != null) listener.onFetched(this);
        });
    }

    public void displayAd() {
        if (!fetched) {
            handler.post(() -> {
                if (listener != null) listener.onError(this, FlurryAdErrorType.RENDER, 0);
            });
            return;
        }
        fetched = false;
        handler.post(() -> {
            if (listener == null) return;
            listener.onRendered(this);
            listener.onDisplay(this);
            listener.onClose(this);
        });
    }

    public void destroy() {
        listener = null;
        fetched = false;
    }
}
