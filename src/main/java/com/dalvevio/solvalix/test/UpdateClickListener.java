/*
 * Handles the confirm button of the update dialog from SplashScreen.onShare and decides how the
 * new version at url is obtained. When unknown sources are off, it shows the unknown-source
 * dialog. An .apk url is downloaded in place, after an install-permission check on Android O and
 * later. Any other url is opened in a viewer, and the splash closes.
 */
package com.dalvevio.solvalix.test;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.telrorix.download.DownloadProgressDialog;
import utils.TimeTracer;

class UpdateClickListener implements DialogInterface.OnClickListener {
    final SplashScreen splashScreen;
    final String url;

    UpdateClickListener(SplashScreen splashScreen, String url) {
        this.splashScreen = splashScreen;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TimeTracer.getInstance().recordStart();

        // Starts true, so a missing INSTALL_NON_MARKET_APPS setting, caught below, counts as
        // allowed.
        boolean isNonPlayAppAllowed = true;
        try {
            isNonPlayAppAllowed = android.provider.Settings.Secure.getInt(
                    splashScreen.getContentResolver(),
                    android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS
            ) == 1;
            DebugLog.error("SplashScreen", "UpdateIsAvailable isNonPlayAppAllowed: " + isNonPlayAppAllowed);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if(!isNonPlayAppAllowed) {
            splashScreen.showUnknownSourceDialog();
        } else {
            // Only a url ending in .apk is downloaded here; anything else goes to the viewer
            // branch below.
            if (url.endsWith(".apk")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    new DownloadProgressDialog(splashScreen, url, splashScreen).startDownload();
                } else {
                    if (splashScreen.getPackageManager().canRequestPackageInstalls()) {
                        new DownloadProgressDialog(splashScreen, url, splashScreen).startDownload();
                    } else {
                        String[] permissionList = new String[]{
                                Manifest.permission.REQUEST_INSTALL_PACKAGES
                        };

                        // InstallPermissionCallback reacts to the outcome: it downloads when
                        // nothing is denied, shows a settings prompt on a denial, and shows the
                        // update dialog again when the request is interrupted.
                        splashScreen.requestAppPermissions(permissionList, new InstallPermissionCallback(this));
                    }
                }
            } else {
                Uri uri = Uri.parse(url.trim());
                splashScreen.context.startActivity(new Intent(Intent.ACTION_VIEW, uri));

                // The splash closes once the viewer is started, so no further start-up step runs.
                splashScreen.closeScreen();
            }
        }
        TimeTracer.getInstance().logElapsed();
    }

}
