/*
 * Handles the negative button of the install-permission dialog built by InstallPermissionCallback.
 * It logs the refusal, then finishes the splash screen reached through the callback's
 * UpdateClickListener.
 */
package com.dalvevio.solvalix.test;

import android.content.DialogInterface;

import tw.com.BelteTia.CustomSDK.DebugLog;

class DenyInstallListener implements DialogInterface.OnClickListener {
    final InstallPermissionCallback installListener;

    DenyInstallListener(InstallPermissionCallback listener) {
        this.installListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DebugLog.error("SplashScreen", "denied permissions");
        installListener.updateListener.splashScreen.finish();
    }
}
