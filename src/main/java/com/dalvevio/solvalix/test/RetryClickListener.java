/*
 * Dialog button handler that retries by starting a new open-token request for the page address the
 * callback was built with.
 */
package com.dalvevio.solvalix.test;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final OpenTokCallback callback;

    RetryClickListener(OpenTokCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.activity.fetchOpenToken(callback.url);
    }
}
