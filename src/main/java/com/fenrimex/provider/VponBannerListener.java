/*
 * Turns Vpon banner events into calls on a FenrimexBanner's listeners and on a fetch listener. Of
 * the five callbacks, only receiving an ad and failing to receive one reach the banner listener,
 * as onLoaded and onLoadFail. Dismiss, leave and present events only report status. fetchListener
 * is told only when an ad is received.
 */
package com.fenrimex.provider;

import com.fenrimex.core.FenrimexAdFetchListener;
import com.fenrimex.core.FenrimexBanner;
import com.vpadn.ads.VpadnAd;
import com.vpadn.ads.VpadnAdListener;
import com.vpadn.ads.VpadnAdRequest;

import java.lang.ref.WeakReference;

/**
 * Forwards Vpon banner callbacks, under the "vpon" name, to the FenrimexBanner held weakly in
 * bannerRef. Status goes first, then the banner listener. Once the banner is collected, the
 * callbacks do nothing.
 */
class VponBannerListener implements VpadnAdListener {

    final VponProvider provider;
    /**
     * This is a raw WeakReference, and every read casts its referent to FenrimexBanner.
     */
    final WeakReference bannerRef;
    /**
     * Called only from onVpadnReceiveAd, with no null check.
     */
    final FenrimexAdFetchListener fetchListener;

    VponBannerListener(VponProvider p, WeakReference r, FenrimexAdFetchListener f) {
        provider = p;
        bannerRef = r;
        fetchListener = f;
    }

    @Override
    public void onVpadnDismissScreen(VpadnAd vpadnAd) {
        // Without this early return, the casts below would throw once the banner has been
        // collected.
        if (bannerRef.get() == null) return;

        if (((FenrimexBanner) (bannerRef.get())).getProviderStatusListener() != null)
            ((FenrimexBanner) (bannerRef.get())).getProviderStatusListener().onProviderStatus("vpon", "onVpadnDismissScreen");
    }

    @Override
    public void onVpadnFailedToReceiveAd(VpadnAd vpadnAd, VpadnAdRequest.VpadnErrorCode vpadnErrorCode) {
        if (bannerRef.get() == null) return;

        if (((FenrimexBanner) (bannerRef.get())).getProviderStatusListener() != null)
            ((FenrimexBanner) (bannerRef.get())).getProviderStatusListener().onProviderStatus("vpon", "onVpadnFailedToReceiveAd");
        if (((FenrimexBanner) (bannerRef.get())).getBannerListener() != null)
            ((FenrimexBanner) (bannerRef.get())).getBannerListener().onLoadFail();
    }

    @Override
    public void onVpadnLeaveApplication(VpadnAd vpadnAd) {
        if (bannerRef.get() == null) return;

        if (((FenrimexBanner) (bannerRef.get())).getProviderStatusListener() != null)
            ((FenrimexBanner) (bannerRef.get())).getProviderStatusListener().onProviderStatus("vpon", "onVpadnLeaveApplication");
    }

    @Override
    public void onVpadnPresentScreen(VpadnAd vpadnAd) {
        if (bannerRef.get() == null) return;

        if (((FenrimexBanner) (bannerRef.get())).getProviderStatusListener() != null)
            ((FenrimexBanner) (bannerRef.get())).getProviderStatusListener().onProviderStatus("vpon", "onVpadnPresentScreen");
    }

    @Override
    public void onVpadnReceiveAd(VpadnAd vpadnAd) {
        if (bannerRef.get() == null) return;

        if (((FenrimexBanner) (bannerRef.get())).getProviderStatusListener() != null)
            ((FenrimexBanner) (bannerRef.get())).getProviderStatusListener().onProviderStatus("vpon", "onVpadnReceiveAd");
        if (((FenrimexBanner) (bannerRef.get())).getBannerListener() != null)
            ((FenrimexBanner) (bannerRef.get())).getBannerListener().onLoaded();
        // This runs after onLoaded and only while the banner is still reachable.
        fetchListener.onSuccess();
    }
}
