// Stand-in for Branch's install referrer receiver, under the obfuscated name the code calls. The referrer would
// go to Branch's server, which is not rebuilt: it is dropped.
package io.branch.referral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class n extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
