/*
 * Flurry session callback holder that keeps its provider and does nothing when a session starts.
 */
package com.fenrimex.provider;

import com.flurry.android.FlurryAgentListener;

class FlurrySessionListener implements FlurryAgentListener {

    final FlurryProvider provider;

    FlurrySessionListener(final FlurryProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onSessionStarted() {

    }
}
