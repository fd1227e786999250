// Stand-in for Audience Network's Ad: the ad a callback is about.
package com.facebook.ads;

public interface Ad {
}
