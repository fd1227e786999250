package com.adcolony.sdk;

/** Stand-in for the AdColony SDK's interstitial listener (obfuscated name kept). */
public abstract class l {
    /** Filled. */
    public abstract void i(k ad);

    /** Not filled. */
    public abstract void j(p zone);

    /** Opened. */
    public abstract void h(k ad);

    /** Clicked. */
    public abstract void c(k ad);

    /** Closed. */
    public abstract void d(k ad);
}
