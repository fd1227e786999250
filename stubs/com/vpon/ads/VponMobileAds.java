// Stand-in for the Vpon SDK's initializer.
package com.vpon.ads;

import android.content.Context;

public final class VponMobileAds {
    private VponMobileAds() {
    }

    public static void initialize(Context context) {
    }
}
