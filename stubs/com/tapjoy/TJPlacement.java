// Stand-in for Tapjoy's placement: a request reports success and content ready, a show shown then dismissed,
// through the listener given, on the main looper.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String name;
    private final TJPlacementListener listener;
    private boolean ready;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.name = placementName;
        this.listener = listener;
    }

    public void requestContent() {
        handler.post(() -> {
            if (name == null || name.isEmpty()) {
                listener.onRequestFailure(this, new TJError(0, "no placement name"));
                return;
            }
            ready = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    public void showContent() {
        if (!ready) return;
        ready = false;
        handler.post(() -> {
            listener.onContentShow(this);
            listener.onContentDismiss(this);
        });
    }
}
