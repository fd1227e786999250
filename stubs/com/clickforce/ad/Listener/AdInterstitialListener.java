// Stand-in for ClickForce's interstitial listener (com.clickforce.ad.Listener).
package com.clickforce.ad.Listener;

public interface AdInterstitialListener {
    void onClickToFullAd();
    void onCloseFullAd();
    void onFailToFullAd();
    void onSuccessToFullAd();
}
