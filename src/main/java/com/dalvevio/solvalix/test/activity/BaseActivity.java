/*
 * Base activity that gives subclasses a fixed startup order, a helper for dialogs posted to the UI
 * thread, a network check, and a runtime-permission request with a single callback result.
 * onCreate calls initLayout, then initViews, then init. requestPermissions keeps the callback and
 * bit flags in fields, and onRequestPermissionsResult reads them and then resets them. That result
 * arrives either from the system or from a direct call when nothing needs asking. WRITE_SETTINGS
 * and SYSTEM_ALERT_WINDOW are only checked against current settings and never prompted.
 */
package com.dalvevio.solvalix.test.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalvevio.solvalix.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.Interfaces.ItemsCallback;

import utils.AppLogger;
import utils.StringUtil;

public abstract class BaseActivity extends AppCompatActivity{
    protected Dialog permissionDialog;
    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it posts to that thread's looper. showDialog builds every dialog through it.
     */
    protected Handler mainHandler = new Handler();
    /**
     * Bit masks for the two special permissions, which share one int. Asking for both gives
     * requestedFlags = 1 | 16 = 17.
     */
    private final int ALERT_WINDOW_FLAG = 1;
    private final int WRITE_SETTINGS_FLAG = 16;
    /**
     * requestedFlags records which special permissions were asked for, and grantedFlags records
     * which of those already hold. Both accumulate with |= in requestPermissions and go back to 0
     * only when onRequestPermissionsResult finishes.
     */
    private int requestedFlags = 0;
    private int grantedFlags = 0;
    private int pendingFlags = 0;

    /**
     * Runtime permissions from the last request that were not granted at request time. Set to null
     * again after each result.
     */
    protected List<String> pendingPermissions;

    /**
     * Returns true only when an active network exists, is connected or connecting, and the
     * WifiManager also reports non-null connection info; otherwise it returns false. The type and
     * RSSI are logged only on the true path.
     */
    public boolean isInternetConnected() {
        AppLogger.logApp("checkInternet");
        String connectionType = "";
        boolean isConnected = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null &&
                connectivityManager.getActiveNetworkInfo() != null) {
            connectionType =
                    connectivityManager.getActiveNetworkInfo().getTypeName();
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnectedOrConnecting()) {
                WifiManager wifiManager =
                        (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                    isConnected = true;
                    // RSSI in dBm, turned into a string only for the log line below.
                    String signalStrength = wifiManager.getConnectionInfo().getRssi() + "";

                    AppLogger.logApp("connectionType > " + connectionType);
                    AppLogger.logApp("connectedToNet > " + (isConnected ? "Connected to the Internet!" : "Not connected to the Internet."));
                    AppLogger.logApp("signalStrength > " + signalStrength);
                }
            }
        }
        return isConnected;
    }


    /**
     * Builds and shows the dialog on the handler's thread. An empty title falls back to the
     * default prompt string, and empty message or button text leaves that part out. A null
     * callback gives a dialog whose buttons only dismiss it.
     */
    public void showDialog(String titleText, String messageText, String positiveButtonText, String negativeButtonText,
                           final boolean cancelable, MaterialDialogWrapper.DialogCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MaterialAlertDialogBuilder builder = new MaterialDialogWrapper(BaseActivity.this);
                if(StringUtil.isEmpty(titleText)) {
                    builder.setTitle(R.string.dlg_title_prompt);
                } else {
                    builder.setTitle(titleText);
                }
                if(!StringUtil.isEmpty(messageText)) {
                    builder.setMessage(messageText);
                }
                if(!StringUtil.isEmpty(positiveButtonText)) {
                    builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(callback != null) {
                                callback.onAccept(i);
                            }
                        }
                    });
                }
                if(!StringUtil.isEmpty(negativeButtonText)) {
                    builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(callback != null) {
                                callback.onCancel(i);
                            }
                        }
                    });
                }
                // Cancelling (when cancelable) reports through onResult(null) rather than
                // onCancel, so a cancel is a different call from a press of the negative button.
                builder.setCancelable(cancelable);
                if(callback != null) {
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            callback.onResult(null);
                        }
                    });
                }
                builder.create().show();
            }
        });
    }

    protected void showNetworkErrorDialog(String message, MaterialDialogWrapper.DialogCallback callback) {
        // The title is the network-error string, the positive button is Retry and the negative
        // button is cancel, so onAccept on the callback means retry.
        showDialog(getString(R.string.soft_game_network_error), message, getString(R.string.Retry),
                getString(R.string.cancel_button), true, callback);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses set the content view first and look up views second, so init can rely on
        // both.
        initLayout();
        initViews();
        init();
    }

    public abstract void initLayout();

    public abstract void initViews();

    public abstract void init();

    /**
     * Set by requestPermissions and read in onRequestPermissionsResult to report the outcome.
     */
    private ItemsCallback permissionCallback;

    /**
     * Asks for the runtime permissions not granted yet; WRITE_SETTINGS and SYSTEM_ALERT_WINDOW are
     * only checked. The outcome reaches the callback through onRequestPermissionsResult.
     */
    public void requestPermissions(String[] permissions, ItemsCallback callback) {
        permissionCallback = callback;
        // A fresh list is made on each call, but the flags are not cleared here, so they carry
        // over until a result resets them.
        pendingPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.WRITE_SETTINGS)) {
                requestedFlags |= WRITE_SETTINGS_FLAG;
                // canWrite and canDrawOverlays only read the current special-access state and
                // never prompt, so a missing grant can only surface as a failure in the result.
                grantedFlags |= Settings.System.canWrite(this) ? WRITE_SETTINGS_FLAG : 0;
            } else if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                requestedFlags |= ALERT_WINDOW_FLAG;
                grantedFlags |= Settings.canDrawOverlays(this) ? ALERT_WINDOW_FLAG : 0;
            } else if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permission);
            }
        }
        // The direct call passes a zeroed int array, and 0 is PERMISSION_GRANTED, so only the
        // special flags can produce failures. With an empty permissions array, the call reaches
        // the length-0 branch and onClear.
        if (pendingPermissions.isEmpty()) {
            // nothing to ask: every runtime permission counts as granted
            onRequestPermissionsResult(1003, permissions, new int[permissions.length]);
        } else {
            // Uses the same request code 1003 as the direct path; onRequestPermissionsResult does
            // not check the code.
            ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[0]), 1003);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The platform delivers an empty permissions array when the request is interrupted, and an
        // empty request here gives one too. In that case all state is reset and onClear is
        // reported instead of success or failure.
        if(permissions.length == 0){
            requestedFlags = 0;
            grantedFlags = 0;
            pendingFlags = 0;
            pendingPermissions = null;

            permissionCallback.onClear();

            return;
        }

        List<String> reqFailPermissionList = new ArrayList<String>();

        // Pairs grantResults with permissions by index. Each entry that is not granted is reported
        // by its permission name.
        for(int i = 0; i < grantResults.length; i++){
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                reqFailPermissionList.add(permissions[i]);
            }
        }

        // A special permission counts as failed only if it was requested and was not already
        // granted. It is reported under the literal string shown, not the Manifest constant's
        // value.
        if((requestedFlags & WRITE_SETTINGS_FLAG) == WRITE_SETTINGS_FLAG){
            if((grantedFlags & WRITE_SETTINGS_FLAG) != WRITE_SETTINGS_FLAG) {
                reqFailPermissionList.add("Manifest.permission.WRITE_SETTINGS");
            }
        }

        if((requestedFlags & ALERT_WINDOW_FLAG) == ALERT_WINDOW_FLAG){
            if((grantedFlags & ALERT_WINDOW_FLAG) != ALERT_WINDOW_FLAG) {
                reqFailPermissionList.add("Manifest.permission.SYSTEM_ALERT_WINDOW");
            }
        }

        if(permissionCallback == null){
            // The activity was recreated after the request, so no callback is attached.
        } else if(reqFailPermissionList.size() != 0){
            // Failures arrive as a list of names; onEmpty means every requested item is granted.
            permissionCallback.onItemsLoaded(reqFailPermissionList);
        } else {
            permissionCallback.onEmpty();
        }

        // The reset runs after the callback, so a callback that synchronously starts a new request
        // has that request's flags and list wiped here.
        requestedFlags = 0;
        grantedFlags = 0;
        pendingFlags = 0;
        pendingPermissions = null;
    }
}
