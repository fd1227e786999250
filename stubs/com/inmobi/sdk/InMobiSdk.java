// Stand-in for the InMobi SDK's entry point: init and log level do nothing here.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public final class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId, JSONObject consent) {
    }

    public static void setLogLevel(LogLevel level) {
    }

    public static String getVersion() {
        return "InMobi stand-in";
    }
}
