/*
 * Receives the outcome of the REQUEST_INSTALL_PACKAGES request that UpdateClickListener starts
 * through SplashScreen.requestAppPermissions, and takes that listener's screen and url for each
 * reaction. An interrupted request brings the update dialog back. A denial asks the user to open
 * the install settings. An empty denial list starts the download of the update.
 */
package com.dalvevio.solvalix.test;

import androidx.annotation.Nullable;

import com.dalvevio.solvalix.R;

import java.util.List;

import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.Interfaces.ItemsCallback;
import tw.com.telrorix.download.DownloadProgressDialog;

class InstallPermissionCallback implements ItemsCallback {
    final UpdateClickListener updateListener;

    InstallPermissionCallback(UpdateClickListener listener) {
        updateListener = listener;
    }

    /**
     * Runs when the permission request was interrupted; onShare rebuilds the update dialog with
     * the same url, so the user can try again.
     */
    @Override
    public void onClear() {
        updateListener.splashScreen.onShare(updateListener.url);
    }
    @Override
    public void onItemsLoaded(@Nullable List<String> deniedPermissionList) {
        MaterialDialogWrapper dialog = new MaterialDialogWrapper(updateListener.splashScreen);
        // The dialog cannot be cancelled. The user leaves it only through DenyInstallListener,
        // which finishes the screen, or OpenInstallSettingsListener, which opens the install
        // settings.
        dialog.setCancelable(false)
                .setTitle(updateListener.splashScreen.context.getString(R.string.dialog_title_hint))
                .setMessage(updateListener.splashScreen.getResources().getString(R.string.permission_request_install))
                .setNegativeButton(updateListener.splashScreen.context.getResources().getString(R.string.no_n_close), new DenyInstallListener(this))
                .setPositiveButton(updateListener.splashScreen.context.getResources().getString(R.string.yes_n_open), new OpenInstallSettingsListener(this));
        dialog.showDialog();
    }
    @Override
    public void onEmpty() {
        // Nothing was denied, so the package file at url is fetched with the splash screen as both
        // context and listener.
        new DownloadProgressDialog(updateListener.splashScreen, updateListener.url, updateListener.splashScreen).startDownload();
    }
}
