// Stand-in for ClickForce's AdInterstitialView: an empty view; a fetch reports loaded, a show closes at once,
// through the listener set, on the main looper.
package com.clickforce.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.clickforce.ad.Listener.AdInterstitialListener;

public class AdInterstitialView extends FrameLayout {
    public boolean outputDebugInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInterstitialListener listener;
    private boolean loaded;

    public AdInterstitialView(Context context) {
        super(context);
    }

    public void init(Context context) {
    }

    public void setOnAdInterstitialListener(AdInterstitialListener listener) {
        this.listener = listener;
    }

    public void getFullScreenAd(int zoneId) {
        handler.post(() -> {
            loaded = zoneId > 0;
            if (listener == null) return;
            if (loaded) listener.onSuccessToFullAd();
            else listener.onFailToFullAd();
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        handler.post(() -> {
            if (listener != null) listener.onCloseFullAd();
        });
    }
}
