/*
 * Dialog button handler that, when pressed, opens a second, non-cancelable dialog asking the user
 * to confirm leaving the app. Its activity and account fields are read by ExitConfirmListener and
 * ExitCancelListener, which handle that second dialog's two buttons.
 */
package com.dalvevio.solvalix.test;

import android.content.DialogInterface;

import com.dalvevio.solvalix.R;

import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String account;

    ExitDialogListener(MainActivity activity, String account) {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MaterialDialogWrapper materialDialog = new MaterialDialogWrapper(activity);
        // The app name fills the first format placeholder in confirm_exit; if that string has no
        // placeholder, String.format simply ignores the extra argument.
        materialDialog
                .setTitle(activity.getResources().getString(R.string.dialog_title_exit_app))
                .setMessage(String.format(activity.getResources().getString(R.string.confirm_exit), activity.getResources().getString(R.string.app_name)))
                .setPositiveButton(activity.getResources().getString(R.string.confirm_button), new ExitConfirmListener(this))
                .setNegativeButton(activity.getResources().getString(R.string.cancel_button), new ExitCancelListener(this))
                .setCancelable(false);
        materialDialog.showDialog();
    }
}
