// Stand-in for Firebase Analytics: one instance per process; events and screens are only written to the log (tag FA), as its debug mode does.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.v("FA", "Logging event: name=" + name + ", params=" + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.v("FA", "Setting current screen to " + screenName + ", " + screenClassOverride);
    }

    /** setAnalyticsCollectionEnabled, under the name the code calls. */
    public void b(boolean enabled) {
    }
}
