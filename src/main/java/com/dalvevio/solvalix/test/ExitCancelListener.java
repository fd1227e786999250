/*
 * Cancel button of the exit confirmation dialog: instead of leaving, it calls the activity's
 * onCredentials with the stored account and two empty strings.
 */
package com.dalvevio.solvalix.test;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {
    final ExitDialogListener exitDialogListener;

    ExitCancelListener(ExitDialogListener exitDialogListener) {
        this.exitDialogListener = exitDialogListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        exitDialogListener.activity.onCredentials(exitDialogListener.account, "", "");
    }
}
