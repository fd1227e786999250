// Stand-in for Audience Network's rewarded interstitial listener.
package com.facebook.ads;

public interface RewardedInterstitialAdListener extends AdListener {
    void onRewardedInterstitialCompleted();
    void onRewardedInterstitialClosed();
}
