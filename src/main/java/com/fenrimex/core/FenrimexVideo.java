/*
 * Video ad slot. fetch runs the shared VIDEO rule pick, which leaves the chosen AdUnit in the
 * inherited provider field. display hands that unit's id, the container and layout params, and the
 * video listener to the matching loaded provider. Its failure codes differ from the banner slot:
 * 2002 for a missing cache, 2001 for no picked unit, and 4001 for no loaded provider. Each is
 * reported only when a video listener is set.
 */
package com.fenrimex.core;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fenrimex.cache.CacheManager;
import com.fenrimex.core.listener.VideoListener;
import com.fenrimex.provider.BaseProvider;
import com.fenrimex.ad.AdType;
import com.fenrimex.utils.Logger;

public class FenrimexVideo extends AdProvider {

    private static final String TAG5 = "FenrimexVideo";

    private VideoListener listener;

    public void debug() {
        Log.d(TAG5, "==================================");
        Log.d(TAG5, "==================================");
    }

    /**
     * video display. The method must be called parameter {@link #fetch(Activity, FenrimexAdFetchListener)} function or {@link #fetch(Activity, String, FenrimexAdFetchListener)} function.
     *
     * @param activity           the activity
     * @param container          set view of view group
     * @param containerParams    set video ad view of view group
     */
    public void display(@NonNull Activity activity, @NonNull ViewGroup container, ViewGroup.LayoutParams containerParams) {
        // A null cache reports 2002 here, whereas the banner and interstitial slots use 2004 for
        // the same case.
        CacheManager cacheMgr = FenrimexCore.getInstance().getFenrimexCache();
        if (cacheMgr == null) {
            if (listener != null) {
                listener.onFail(2002, "Not call FenrimexCore init");
            }
            return;
        }

        // The unit is written by RuleFetchListener during fetch, so display before any fetch ends
        // here with 2001.
        if (provider == null) {
            if (listener != null) {
                listener.onFail(2001, String.format("cache rule not found: %s", AdType.VIDEO.toString()));
            }
            return;
        }

        // The local variable shadows the inherited AdUnit field, so the unit is reached through
        // this.provider. It is matched by className against the map filled by loadProviders.
        BaseProvider provider = FenrimexCore.getInstance().getProvider().containsKey(this.provider.className)
                ? FenrimexCore.getInstance().getProvider().get(this.provider.className) : null;

        // Reached when the picked unit's class has no loaded provider, for example after a failed
        // reflective load or after destroy.
        if (provider == null) {
            if (listener != null) {
                listener.onFail(4001, "Not call FenrimexCore init");
            }
            return;
        }

        Logger.d(TAG5, "Display video provider: %s unit id: %s", this.provider.className, this.provider.unitId);

        // The video listener may be null and is passed on unchanged.
        provider.displayVideo(this.provider.unitId, activity, container, containerParams, listener);
        return;
    }

    public void setVideoListener(VideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void fetch(@NonNull Activity activity, @NonNull FenrimexAdFetchListener listener) {
        // Passing null for the provider name lets the weighted pick choose the rule.
        fetch(activity, null, listener);
    }

    @Override
    public void fetch(@NonNull Activity activity, String providerName, @NonNull FenrimexAdFetchListener listener) {
        fetchAdWithActivity(AdType.VIDEO, activity, providerName, listener);
    }
}
