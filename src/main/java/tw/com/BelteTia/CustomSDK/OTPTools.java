package tw.com.BelteTia.CustomSDK;

import android.content.Context;

/**
 * Helper that PingTask creates with its context.
 */
public class OTPTools {

    private final Context context;

    public OTPTools(Context context) {
        this.context = context;
    }
}
