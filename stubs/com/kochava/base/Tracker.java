// Stand-in for Kochava's Tracker: configure keeps the app GUID; attribution (Kochava's server) is not rebuilt.
package com.kochava.base;

import android.content.Context;

public final class Tracker {
    static Configuration configuration;

    private Tracker() {
    }

    public static void configure(Configuration configuration) {
        Tracker.configuration = configuration;
    }

    public static class Configuration {
        final Context context;
        String appGuid;

        public Configuration(Context context) {
            this.context = context.getApplicationContext();
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }
    }
}
