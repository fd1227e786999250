// Stand-in for AppsFlyer's AppsFlyerLib. Attribution is made on AppsFlyer's server, which is not rebuilt: start
// reports an organic install (first launch only the first time on this install) to the conversion listener,
// on the main looper; with no dev key it reports the failure instead.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean enabled) {
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        final AppsFlyerConversionListener l = listener;
        if (l == null) return;
        if (TextUtils.isEmpty(devKey)) {
            new Handler(Looper.getMainLooper()).post(() -> l.onConversionDataFail("No dev key"));
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        final boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        final Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", firstLaunch);
        new Handler(Looper.getMainLooper()).post(() -> l.onConversionDataSuccess(data));
    }
}
