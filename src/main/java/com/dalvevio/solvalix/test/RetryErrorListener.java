/*
 * Handles the cancel button of the exit confirmation that LeaveClickListener shows. It passes the
 * kept message back to onCredentials, with an empty id and log.
 */
package com.dalvevio.solvalix.test;

import android.content.DialogInterface;

class RetryErrorListener implements DialogInterface.OnClickListener {
    final LeaveClickListener leaveListener;

    RetryErrorListener(LeaveClickListener leaveClickListener) {
        leaveListener = leaveClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Show the error dialog again
        leaveListener.splashScreen.onCredentials(leaveListener.message, "", "");
    }
}
