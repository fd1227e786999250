package tw.com.BelteTia.CustomSDK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Connectivity receiver held by the deprecated login screen, which only unregisters it on
 * destroy; it logs the broadcasts it gets.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.info("NetworkReceiver", "onReceive " + intent.getAction());
    }
}
