/*
 * Click handler for the close button of the version error dialog; any click sends the version
 * checker's view back through onBack.
 */
package tw.com.BelteTia.AsyncTasks;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final VersionCallback callback;
    ExitDialogListener(VersionCallback callback){
        this.callback = callback;
    }
    @Override
    public void onClick(DialogInterface d, int w) {
        callback.versionChecker.listener.onBack();
    }
}
