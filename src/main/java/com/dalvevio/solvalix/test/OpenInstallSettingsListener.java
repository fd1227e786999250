/*
 * Handles the positive button of the install-permission dialog. It opens the system screen where
 * this package may be allowed to install unknown apps.
 */
package com.dalvevio.solvalix.test;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenInstallSettingsListener implements DialogInterface.OnClickListener {
    final InstallPermissionCallback installListener;

    OpenInstallSettingsListener(InstallPermissionCallback listener) {
        installListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(
                android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + installListener.updateListener.splashScreen.getPackageName())
        );
        // Request code 10007 makes SplashScreen.onActivityResult run checkVersion when the user
        // comes back, whatever they chose there.
        installListener.updateListener.splashScreen.startActivityForResult(intent, 10007);
    }
}
