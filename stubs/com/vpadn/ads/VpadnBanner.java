// Stand-in for the old Vpon "Vpadn" SDK's banner: an empty view of the asked size; a load reports received
// (or, with no banner id, fails as an invalid request) to the listener set, on the main looper.
package com.vpadn.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

public class VpadnBanner extends RelativeLayout implements VpadnAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String bannerId;
    private VpadnAdListener listener;

    public VpadnBanner(Activity activity, String bannerId, VpadnAdSize size, String platform) {
        super(activity);
        this.bannerId = bannerId;
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth(size.width < 0 ? 0 : (int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }

    public void setAdListener(VpadnAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(VpadnAdRequest request) {
        handler.post(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(bannerId)) listener.onVpadnFailedToReceiveAd(this, VpadnAdRequest.VpadnErrorCode.INVALID_REQUEST);
            else listener.onVpadnReceiveAd(this);
        });
    }

    public void destroy() {
        listener = null;
    }
}
