// Stand-in for the old Vpon "Vpadn" SDK's ad type (banner or interstitial).
package com.vpadn.ads;

public interface VpadnAd {
}
