// Stand-in for InMobi's interstitial: a load reports received then loaded, a show will-display, displayed then
// dismissed, through the listener given, on the main looper.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InterstitialAdEventListener listener;
    private boolean loaded;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            loaded = true;
            listener.onAdReceived(this);
            listener.onAdLoadSucceeded(this);
        });
    }

    public void show() {
        if (!loaded) {
            handler.post(() -> listener.onAdDisplayFailed(this));
            return;
        }
        loaded = false;
        handler.post(() -> {
            listener.onAdWillDisplay(this);
            listener.onAdDisplayed(this);
            listener.onAdDismissed(this);
        });
    }
}
