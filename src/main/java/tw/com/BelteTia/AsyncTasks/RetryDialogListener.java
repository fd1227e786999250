/*
 * Retry button handler for the version error dialog; it installs a RetryStateListener as the
 * view's command handler instead of resending at once.
 */
package tw.com.BelteTia.AsyncTasks;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
    final VersionCallback callback;
    RetryDialogListener(VersionCallback callback){
        this.callback = callback;
    }
    @Override
    public void onClick(DialogInterface d, int w) {
        //Register Listener For Retry Button
        callback.versionChecker.listener.setCommandHandler(new RetryStateListener(this));
    }
}
