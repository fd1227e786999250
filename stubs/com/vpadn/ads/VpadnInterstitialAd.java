// Stand-in for the old Vpon "Vpadn" SDK's interstitial: a load reports received (or, with no id, fails as an
// invalid request), a show presented then dismissed, through the listener set, on the main looper.
package com.vpadn.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class VpadnInterstitialAd implements VpadnAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String interstitialId;
    private VpadnAdListener listener;
    private boolean ready;

    public VpadnInterstitialAd(Activity activity, String interstitialId, String platform) {
        this.interstitialId = interstitialId;
    }

    public void setAdListener(VpadnAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(VpadnAdRequest request) {
        handler.post(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(interstitialId)) {
                listener.onVpadnFailedToReceiveAd(this, VpadnAdRequest.VpadnErrorCode.INVALID_REQUEST);
                return;
            }
            ready = true;
            listener.onVpadnReceiveAd(this);
        });
    }

    public void show() {
        if (!ready) return;
        ready = false;
        handler.post(() -> {
            if (listener == null) return;
            listener.onVpadnPresentScreen(this);
            listener.onVpadnDismissScreen(this);
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
