// Stand-in for the Vpon SDK's ad listener: no-op callbacks the caller overrides.
package com.vpon.ads;

public abstract class VponAdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdLeftApplication() {}
    public void onAdLoaded() {}
    public void onAdOpened() {}
}
