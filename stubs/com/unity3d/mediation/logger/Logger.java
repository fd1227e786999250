package com.unity3d.mediation.logger;

import android.util.Log;

/** Stand-in for the Unity mediation SDK's logger, writing to logcat. */
public final class Logger {
    public static void info(String message) {
        Log.i("UnityMediation", message);
    }

    public static void finer(String message) {
        Log.v("UnityMediation", message);
    }
}
