package com.adcolony.sdk;

/**
 * Stand-in for the AdColony SDK's loaded interstitial (obfuscated name kept). Showing opens it,
 * rewards a rewarded one, and closes it, on the main looper; a shown ad is used up.
 */
public class k {
    private final l listener;
    private final boolean rewarded;
    private boolean played;

    k(l listener, boolean rewarded) {
        this.listener = listener;
        this.rewarded = rewarded;
    }

    /** Shows the ad. */
    public boolean J() {
        if (played) {
            return false;
        }
        played = true;
        b.mainHandler.post(() -> {
            listener.h(this);
            if (rewarded && b.rewardListener != null) {
                b.rewardListener.a(new m(1, "", true));
            }
            listener.d(this);
        });
        return true;
    }

    /** True once the ad can no longer be shown. */
    public boolean x() {
        return played;
    }
}
