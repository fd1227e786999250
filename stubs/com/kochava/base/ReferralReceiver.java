// Stand-in for Kochava's install referrer receiver. The referrer would go to Kochava's server, which is not
// rebuilt: it is dropped.
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
