/*
 * Thin static wrappers over FirebaseAnalytics: one logs a "select_content" event built from three
 * strings, the other reports the current screen.
 */
package tw.com.BelteTia.CustomSDK;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
    public static void logSelectContent(FirebaseAnalytics analytics, String type, String msg, String content) {
        Bundle params = new Bundle();
        {
            params.putString("item_category", type);
            params.putString("item_name", msg);
            params.putString("content", content);
            analytics.logEvent("select_content", params);
        }
    }

    public static void trackScreen(FirebaseAnalytics analytics, Activity activity, String eventName, Class<?> cls) {
        // The class's fully qualified name is passed as the screen class override, with eventName
        // as the screen name.
        analytics.setCurrentScreen(activity, eventName, cls.getName());
    }
}
