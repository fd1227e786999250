// Stand-in for Flurry Analytics' FlurryAgent: build() starts a session and reports it to the listener on the main looper.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static String getReleaseVersion() {
        return "Flurry stand-in";
    }

    public static class Builder {
        private FlurryAgentListener listener;

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public void build(Context context, String apiKey) {
            final FlurryAgentListener l = listener;
            if (l != null) new Handler(Looper.getMainLooper()).post(l::onSessionStarted);
        }
    }
}
