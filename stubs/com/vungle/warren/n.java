package com.vungle.warren;

import com.vungle.warren.error.a;

/** Stand-in for the Vungle SDK's init callback (obfuscated name kept). */
public interface n {
    /** Init failed. */
    void a(a error);

    /** Placement auto-cached. */
    void b(String placementId);

    void onSuccess();
}
