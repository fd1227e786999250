package com.vungle.warren;

import com.vungle.warren.error.a;

/** Stand-in for the Vungle SDK's play callback (obfuscated name kept). */
public interface s {
    /** Play failed. */
    void a(String placementId, a error);

    /** Impression. */
    void b(String placementId);

    /** Started. */
    void c(String placementId);

    /** Clicked. */
    void d(String placementId);

    /** Ended (completed, call-to-action clicked). */
    void e(String placementId, boolean completed, boolean clicked);

    /** Left the application. */
    void f(String placementId);

    /** Rewarded. */
    void g(String placementId);

    /** Viewed. */
    void h(String placementId);

    /** Closed. */
    void i(String placementId);
}
