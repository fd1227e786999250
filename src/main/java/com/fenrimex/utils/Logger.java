package com.fenrimex.utils;

import android.util.Log;

/**
 * SDK log: messages are String.format patterns. Debug and info lines are written only when debug
 * logging is on; warnings and errors always.
 */
public class Logger {
    private static String project = "";
    private static boolean debugLog = false;

    public static void setProject(String name) {
        project = name;
    }

    public static void setDebugLog(boolean enable) {
        debugLog = enable;
    }

    private static String message(String format, Object... args) {
        return String.format("[%s] %s", project, args.length == 0 ? format : String.format(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        if (debugLog) {
            Log.d(tag, message(format, args));
        }
    }

    public static void i(String tag, String format, Object... args) {
        if (debugLog) {
            Log.i(tag, message(format, args));
        }
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, message(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, message(format, args));
    }
}
