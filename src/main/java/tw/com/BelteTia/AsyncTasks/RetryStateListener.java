/*
 * Command handler installed by the retry button; a STOP command resends the version request with
 * the original request key and service config, and other commands are ignored.
 */
package tw.com.BelteTia.AsyncTasks;

import tw.com.BelteTia.Interfaces.CommandReceiver;
import tw.com.BelteTia.Interfaces.CommandReceiver.PlayCommand;

class RetryStateListener implements CommandReceiver{

    final RetryDialogListener retryListener;

    RetryStateListener(RetryDialogListener listener){
        this.retryListener = listener;
    }

    @Override
    public void setCommand(PlayCommand command){
        if (command == PlayCommand.STOP){
            VersionCallback callback = retryListener.callback;
            //Retry Request
            callback.versionChecker.requestVersion(callback.requestKey, callback.config);
        }
    }

}
