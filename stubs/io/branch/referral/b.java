// Stand-in for Branch's Branch class, under the obfuscated names the code calls (P = getAutoInstance,
// U = getInstance, f0 = initSession, e = BranchReferralInitListener with a = onInitFinished). Link data
// is resolved on Branch's server, which is not rebuilt: a session reports no Branch link clicked, with the
// opening URI, if any, as a non-Branch link, to the listener on the main looper.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class b {
    private static b instance;

    public interface e {
        void a(JSONObject referringParams, d error);
    }

    private b() {
    }

    public static synchronized b P(Context context) {
        if (instance == null) instance = new b();
        return instance;
    }

    public static synchronized b U(Context context) {
        return P(context);
    }

    public boolean f0(e listener, Uri data, Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject params = new JSONObject();
            try {
                params.put("+clicked_branch_link", false);
                if (data != null) params.put("+non_branch_link", data.toString());
            } catch (JSONException ignored) {
                // keys are plain names: never thrown
            }
            listener.a(params, null);
        });
        return true;
    }
}
