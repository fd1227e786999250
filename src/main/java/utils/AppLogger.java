/*
 * Static logging helpers that write tagged messages to android.util.Log. The fixed-tag helpers
 * route through logDebug or logErrorTagged, which, like printException, drop output unless
 * debugEnabled is true. logCaller reads the current stack trace to log the calling class, method
 * and line number, then the message with the current time in milliseconds.
 */
package utils;

import android.util.Log;

import com.dalvevio.solvalix.test.MyApplication;

public class AppLogger {
    // Logging is only enabled for test builds
    private static final boolean debugEnabled = MyApplication.getInstance().getPackageName().contains(".test");

    public static void logApi(String logMsg) {
        logDebug("API", logMsg);
    }

    public static void logApp(String logMsg) {
        logDebug("dalvevio", logMsg);
    }

    public static void logDebug(String TAG, String logMsg) {
        if (debugEnabled) {
            Log.d(TAG, logMsg);
        }
    }

    public static void printException(Exception e) {
        if (debugEnabled) {
            e.printStackTrace();
        }
    }

    public static void logError(String logMsg) {
        logErrorTagged("dalvevio", logMsg);
    }

    public static void logErrorTagged(String TAG, String logMsg) {
        if (debugEnabled) {
            Log.e(TAG, logMsg);
        }
    }

    public static void logFlow(String logMsg) {
        logDebug("APPFlow", logMsg);
    }

    // Logs the calling method's class, name and line number, then the message with a timestamp
    public static void logCaller(String msg) {
        // Frame 3 is read as the caller of logCaller. For a class named com.app.ui.MainActivity
        // only MainActivity, the text after the last dot, is kept. A name with no dot stays whole,
        // because lastIndexOf returns -1 and the substring starts at 0.
        String callingClass = Thread.currentThread().getStackTrace()[3].getClassName();
        callingClass = callingClass.substring(callingClass.lastIndexOf(".") + 1);
        Log.d("AppFlow",
                callingClass + "." + Thread.currentThread().getStackTrace()[3].getMethodName() + "():" + Thread.currentThread().getStackTrace()[3].getLineNumber());
        Log.d("AppFlow", msg + " || time > " + java.lang.System.currentTimeMillis());
    }
}
