package com.vungle.warren;

import com.vungle.warren.error.a;

/** Stand-in for the Vungle SDK's load callback (obfuscated name kept). */
public interface p {
    /** Load failed. */
    void a(String placementId, a error);

    /** Loaded. */
    void b(String placementId);
}
