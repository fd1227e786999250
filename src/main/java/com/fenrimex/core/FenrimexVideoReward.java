/*
 * Rewarded video ad slot. fetch runs the shared VIDEO_REWARD rule pick, which leaves the chosen
 * AdUnit in the inherited provider field. display passes that unit's id, the activity and an
 * ErrorListener to the matching loaded provider. Both a null cache and a missing provider report
 * 2002, and a missing unit reports 2001. Each is delivered only when a listener has been set.
 */
package com.fenrimex.core;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenrimex.cache.CacheManager;
import com.fenrimex.core.listener.ErrorListener;
import com.fenrimex.provider.BaseProvider;
import com.fenrimex.ad.AdType;
import com.fenrimex.utils.Logger;

public class FenrimexVideoReward extends AdProvider {
    private static final String TAG6 = "FenrimexVideoReward";

    private ErrorListener listener;

    public void debug() {
        Log.d(TAG6, "==================================");
        Log.d(TAG6, "==================================");
    }

    /**
     * video reward. The method must be called parameter {@link #fetch(Activity, FenrimexAdFetchListener)} function or {@link #fetch(Activity, String, FenrimexAdFetchListener)} function.
     *
     * @param activity        the activity
     */
    public void display(@NonNull Activity activity) {
        // getInstance throws for a core that was never built, so this branch only covers a missing
        // cache manager.
        CacheManager cacheMgr = FenrimexCore.getInstance().getFenrimexCache();
        if (cacheMgr == null) {
            if (listener != null) {
                listener.onFail(2002, "Not call FenrimexCore init");
            }
            return;
        }

        // The unit is written during the rule pick in fetch. Calling display before any fetch
        // lands here.
        if (provider == null) {
            if (listener != null) {
                listener.onFail(2001, String.format("cache rule not found: %s", AdType.VIDEO_REWARD.toString()));
            }
            return;
        }

        // The local BaseProvider shadows the inherited field. The unit's className is the key
        // under which loadProviders stored the provider.
        BaseProvider provider = FenrimexCore.getInstance().getProvider().containsKey(this.provider.className)
                ? FenrimexCore.getInstance().getProvider().get(this.provider.className) : null;

        // No provider is registered under the unit's className, for example because its class
        // failed to load or the map was cleared.
        if (provider == null) {
            if (listener != null) {
                listener.onFail(2002, "Not call FenrimexCore init");
            }
            return;
        }

        Logger.d(TAG6, "Display video reward provider: %s unit id: %s", this.provider.className, this.provider.unitId);

        // The ErrorListener is forwarded unchanged and may be null.
        provider.displayVideoReward(this.provider.unitId, activity, listener);
        return;
    }

    public void setVideoRewardListener(ErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void fetch(@NonNull Activity activity, @NonNull FenrimexAdFetchListener listener) {
        // A null provider name means the weighted rule pick decides.
        fetch(activity, null, listener);
    }

    @Override
    public void fetch(@NonNull Activity activity, String providerName, @NonNull FenrimexAdFetchListener listener) {
        fetchAdWithActivity(AdType.VIDEO_REWARD, activity, providerName, listener);
    }
}
