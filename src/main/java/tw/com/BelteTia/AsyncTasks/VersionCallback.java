/*
 * Receives the outcome of one version request sent by VersionChecker. onResult shows a
 * non-cancelable error dialog whose retry and close buttons lead to RetryDialogListener and
 * ExitDialogListener. onError passes the text to handleVersionResponse for parsing.
 */
package tw.com.BelteTia.AsyncTasks;

import com.dalvevio.solvalix.R;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

class VersionCallback implements SecureCallback {

    /**
     * The request key and config are kept so a retry can resend exactly the same request.
     */
    final String requestKey;
    final SecureServiceConfig config;
    final VersionChecker versionChecker;

    VersionCallback(VersionChecker versionChecker, String rawCommand, SecureServiceConfig config){
        this.versionChecker = versionChecker;
        this.requestKey = rawCommand;
        this.config = config;
    }

    /**
     * The dialog text is the received string followed by the retry-or-close resource string, and
     * because the dialog is non-cancelable the user must pick one of the two buttons.
     */
    @Override
    public void onResult(String Result, Boolean failed){
        //Display Error Dialog
        DebugLog.error("ConnectionTask_Tools_CurrentVersion", "Failure: " + Result);
        MaterialDialogWrapper alertDialog = new MaterialDialogWrapper(versionChecker.context);
        alertDialog.setIcon(R.drawable.error_red)
                .setTitle(versionChecker.context.getResources().getString(R.string.ErrorTitle))
                .setMessage(Result + " " + versionChecker.context.getResources().getString(R.string.RetryOrClose))
                .setPositiveButton(versionChecker.context.getResources().getString(R.string.retry_button), new RetryDialogListener(this))
                .setNegativeButton(versionChecker.context.getResources().getString(R.string.close_button), new ExitDialogListener(this))
                .setCancelable(false);
        //Show Dialog
        alertDialog.showDialog();
    }
    @Override
    public void onError(String stringResult){
        DebugLog.verbose("ConnectionTask_Tools_CurrentVersion", "Response: " + stringResult);
        //Handle result
        versionChecker.handleVersionResponse(stringResult);
    }

}
