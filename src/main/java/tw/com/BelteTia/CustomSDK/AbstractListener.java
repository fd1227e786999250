/*
 * Base listener implementing RetryCallback with empty onEvent and onDismiss hooks, so subclasses
 * override only what they need; the dismiss mode starts as BY_DIALOG_SELF.
 */
package tw.com.BelteTia.CustomSDK;

import androidx.annotation.Nullable;
import tw.com.BelteTia.Interfaces.RetryCallback;

public abstract class AbstractListener implements RetryCallback {
    public enum DismissMode {
        BY_CALLER,
        BY_DIALOG_SELF
    }

    private DismissMode dismissMode = DismissMode.BY_DIALOG_SELF;

    public DismissMode getDismissMode() {
        return dismissMode;
    }

    public void onEvent(String eventName, @Nullable String eventValue) {}

    public void onDismiss() {}
}
