/*
 * Logging wrappers over android.util.Log that print only when the application's package name
 * contains ".test". Each call looks the name up again through MyApplication and, before printing,
 * sets Settings2.enabled to true, so in other builds these methods leave that flag untouched.
 */
package tw.com.BelteTia.CustomSDK;

import android.util.Log;

import com.dalvevio.solvalix.test.MyApplication;
import tw.com.solvalix.messagescenter.Settings2;

/**
 * 控管 DEV 版 Log 輸出
 */
public class DebugLog {
    public static void debug(String tag, String msg) {
        String packageName = MyApplication.getInstance().getPackageName();
        // contains matches anywhere in the name, not only as a suffix.
        if(packageName.contains(".test")) {
            Settings2.enabled = true;
            Log.d(tag, msg);
        }
    }

    /**
     * Prints the stack trace only under the same ".test" package check; in other builds the
     * exception is dropped without any output.
     */
    public static void logException(Exception e) {
        String packageName = MyApplication.getInstance().getPackageName();
        if(packageName.contains(".test")) {
            Settings2.enabled = true;
            e.printStackTrace();
        }
    }

    public static void error(String tag, String msg) {
        String packageName = MyApplication.getInstance().getPackageName();
        if(packageName.contains(".test")) {
            Settings2.enabled = true;
            Log.e(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        String packageName = MyApplication.getInstance().getPackageName();
        if(packageName.contains(".test")) {
            Settings2.enabled = true;
            Log.i(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        String packageName = MyApplication.getInstance().getPackageName();
        if(packageName.contains(".test")) {
            Settings2.enabled = true;
            Log.v(tag, msg);
        }
    }

    public static void warning(String tag, String msg) {
        String packageName = MyApplication.getInstance().getPackageName();
        if(packageName.contains(".test")) {
            Settings2.enabled = true;
            Log.w(tag, msg);
        }
    }
}
