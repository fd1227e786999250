/*
 * Dialog button handler that closes the game screen: it clears the activity's web view cache and
 * history, ends the play log, then finishes the activity.
 */
package com.dalvevio.solvalix.test;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
    final OpenTokCallback callback;

    CloseClickListener(OpenTokCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.activity.webView.clearCache(true);
        callback.activity.webView.clearHistory();
        callback.activity.stopGameLog();
        callback.activity.finish();
    }
}
