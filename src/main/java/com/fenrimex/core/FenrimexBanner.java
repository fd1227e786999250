/*
 * Banner ad slot. fetch runs the shared rule pick for BANNER. That pick stores the chosen AdUnit
 * in the inherited provider field, and display later reads it back. display resolves that unit's
 * loaded provider from FenrimexCore's map and passes it the container, layout params and banner
 * listener. display only works after a fetch has picked a unit. Each failed check reports its code
 * (2004, 2005 or 2002) only when a banner listener is set, then returns.
 */
package com.fenrimex.core;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fenrimex.cache.CacheManager;
import com.fenrimex.core.listener.BannerListener;
import com.fenrimex.provider.BaseProvider;
import com.fenrimex.ad.AdType;
import com.fenrimex.utils.Logger;

public class FenrimexBanner extends AdProvider {
    private static final String TAG2 = "FenrimexBanner";

    private BannerListener listener;

    public void debug() {
        Log.d(TAG2, "==================================");
        Log.d(TAG2, "==================================");
    }

    /**
     * Display the banner ad view on the display. The method must be called parameter {@link #fetch(Activity, FenrimexAdFetchListener)} function or {@link #fetch(Activity, String, FenrimexAdFetchListener)} function.
     *
     * @param activity        the activity
     * @param container       set banner ad view of view group
     * @param containerParams set banner ad view of view group
     */
    public void display(@NonNull Activity activity, @NonNull ViewGroup container, ViewGroup.LayoutParams containerParams) {
        // FenrimexCore.getInstance throws if the core was never built, so this null check only
        // covers a core whose cache manager is missing.
        CacheManager cacheMgr = FenrimexCore.getInstance().getFenrimexCache();
        if (cacheMgr == null) {
            if (listener != null) {
                listener.onFail(2004, "cache init error");
            }
            return;
        }

        // The inherited provider field holds the AdUnit written by RuleFetchListener during a
        // fetch. It stays null until a fetch has picked a rule, which gives 2005 here.
        if (provider == null) {
            if (listener != null) {
                listener.onFail(2005, String.format("cache rule not found: %s", AdType.BANNER.toString()));
            }
            return;
        }

        // The local BaseProvider shadows the inherited field, so this.provider is needed to reach
        // the unit. The lookup key is the unit's className, the same key
        // FenrimexCore.loadProviders stores under.
        BaseProvider provider = FenrimexCore.getInstance().getProvider().containsKey(this.provider.className)
                ? FenrimexCore.getInstance().getProvider().get(this.provider.className) : null;

        // The map has no entry for that class when its reflective load failed in loadProviders, or
        // when destroy or resetCache cleared the map.
        if (provider == null) {
            if (listener != null) {
                listener.onFail(2002, "Not call FenrimexCore init");
            }
            return;
        }

        Logger.d(TAG2, "Display banner provider: %s unit id: %s", this.provider.className, this.provider.unitId);

        // The banner listener is passed through as is, so it may be null here.
        provider.displayBanner(this.provider.unitId, activity, container, containerParams, listener);
        return;
    }

    public BannerListener getBannerListener() {
        return listener;
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    public void fetch(@NonNull Activity activity, @NonNull FenrimexAdFetchListener listener) {
        // A null provider name makes RuleFetchListener pick a rule by weight rather than by class
        // name.
        fetch(activity, null, listener);
    }

    @Override
    public void fetch(@NonNull Activity activity, String providerName, @NonNull FenrimexAdFetchListener listener) {
        fetchAdWithActivity(AdType.BANNER, activity, providerName, listener);
    }
}
