// Stand-in for the Vpon SDK's interstitial: a load reports loaded (or, with no zone id, fails as an invalid
// request), a show opened then closed, through the listener set, on the main looper.
package com.vpon.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class VponInterstitialAd {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private VponAdListener listener;
    private boolean ready;

    public VponInterstitialAd(Context context, String zoneId) {
        this.zoneId = zoneId;
    }

    public void setAdListener(VponAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(VponAdRequest request) {
        handler.post(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(zoneId)) {
                listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                return;
            }
            ready = true;
            listener.onAdLoaded();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) return;
        ready = false;
        handler.post(() -> {
            if (listener == null) return;
            listener.onAdOpened();
            listener.onAdClosed();
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
