// Stand-in for Tapjoy's entry point: connect reports success to the listener on the main looper.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public final class Tapjoy {
    private Tapjoy() {
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onConnectSuccess);
        return true;
    }

    public static String getVersion() {
        return "Tapjoy stand-in";
    }
}
