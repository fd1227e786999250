// Stand-in for Audience Network's NativeAdsManager: a load reports the asked number of (empty) native ads
// loaded, on the main looper; nextNativeAd hands them out in turn.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private final int numAdsRequested;
    private final List<NativeAd> ads = new ArrayList<>();
    private Listener listener;
    private int next;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ads.clear();
            // Every load fills exactly the count asked, with empty ads, and onAdError is never
            // called. Audience Network fetches the ads and may return fewer or report an error.
            for (int i = 0; i < numAdsRequested; i++) ads.add(new NativeAd());
            next = 0;
            if (listener != null) listener.onAdsLoaded();
        });
    }

    public boolean isLoaded() {
        return !ads.isEmpty();
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) return null;
        NativeAd ad = ads.get(next);
        next = (next + 1) % ads.size();
        return ad;
    }

    public interface Listener {
        void onAdsLoaded();
        void onAdError(AdError adError);
    }
}
