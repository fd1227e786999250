package tw.com.solvalix.messagescenter;

import android.content.Context;
import android.os.Bundle;

/**
 * The sending end of the in-process message bus. A bundle arrives as Result.extras, an int as
 * Result.code, a flag as Result.success. A message without a name fails with NULL_POINTER.
 */
public class MessageCenter2 {
    public static final int NULL_POINTER = 101;

    private final FailureCallback failureCallback;

    public MessageCenter2(Context context, FailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    public void sendMessage(String name, Bundle bundle) {
        Result result = new Result();
        result.setExtras(bundle);
        result.setSuccess(true);
        post(name, result);
    }

    public void sendMessage(String name, int code) {
        Result result = new Result();
        result.setCode(code);
        result.setSuccess(true);
        post(name, result);
    }

    public void sendFlag(String name, boolean flag) {
        Result result = new Result();
        result.setSuccess(flag);
        post(name, result);
    }

    private void post(String name, Result result) {
        if (name == null) {
            if (failureCallback != null) {
                failureCallback.onFailure(NULL_POINTER);
            }
            return;
        }
        DebugLogger.debug("MessageCenter2", name + " -> " + MessageCenter.deliver(name, result));
    }
}
