/*
 * Handles the negative button of the error dialog built in SplashScreen.onCredentials, and keeps
 * the error message so that dialog can be rebuilt. A click opens an exit confirmation that cannot
 * be cancelled. Its confirm button (ExitClickListener) finishes the screen. Its cancel button
 * (RetryErrorListener) shows the original error dialog again with the kept message.
 */
package com.dalvevio.solvalix.test;

import android.content.DialogInterface;

import com.dalvevio.solvalix.R;

import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;

class LeaveClickListener implements DialogInterface.OnClickListener {
    final SplashScreen splashScreen;
    final String message;

    LeaveClickListener(SplashScreen context, String message) {
        this.splashScreen = context;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MaterialDialogWrapper leaveNetworkConfirm = new MaterialDialogWrapper(splashScreen);
        leaveNetworkConfirm.setTitle(splashScreen.getResources().getString(R.string.dialog_title_exit_app))
                .setMessage(String.format(splashScreen.getResources().getString(R.string.confirm_exit), splashScreen.getResources().getString(R.string.app_name)))
                .setPositiveButton(splashScreen.getResources().getString(R.string.confirm_button), new ExitClickListener(this)).setNegativeButton(splashScreen.getResources().getString(R.string.cancel_button), new RetryErrorListener(this)).setCancelable(false);
        leaveNetworkConfirm.showDialog();

    }
}
