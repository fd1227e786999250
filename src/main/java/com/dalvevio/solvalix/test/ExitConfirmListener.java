/*
 * Confirm button of the exit confirmation dialog, which finishes the activity and then clears its
 * networkErrorShown flag.
 */
package com.dalvevio.solvalix.test;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final ExitDialogListener exitDialogListener;

    ExitConfirmListener(ExitDialogListener exitDialogListener) {
        this.exitDialogListener = exitDialogListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        exitDialogListener.activity.finish();
        // finish() only schedules the teardown, so this write still reaches the live activity
        // object.
        exitDialogListener.activity.networkErrorShown = false;
    }
}
