/*
 * Interstitial ad slot. fetch runs the shared rule pick for INTERSTITIAL, which stores the chosen
 * AdUnit in the inherited provider field. display passes that unit's id, the activity and the
 * interstitial listener to the matching loaded provider. debug logs every cached interstitial rule
 * with its class, unit id and weight, plus the rule file's modification time. display reports
 * 2004, 2005 or 2002 only when a listener is set.
 */
package com.fenrimex.core;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenrimex.cache.CacheManager;
import com.fenrimex.core.listener.InterstitialListener;
import com.fenrimex.model.AdUnit;
import com.fenrimex.provider.BaseProvider;
import com.fenrimex.ad.AdType;
import com.fenrimex.utils.Clock;
import com.fenrimex.utils.Logger;

import java.util.List;

public class FenrimexInterstitial extends AdProvider {
    private static final String TAG3 = FenrimexInterstitial.class.getSimpleName();

    private InterstitialListener listener;

    public void debug() {
        Log.d(TAG3, "==================================");
        // loadRules can return null, which is logged as a count of 0 and skips the per-unit lines.
        List<AdUnit> unitList = FenrimexCore.getInstance().getFenrimexCache().loadRules(AdType.INTERSTITIAL);
        Log.d(TAG3, "Rule cache count: " + (unitList == null ? 0 : unitList.size()));
        if (unitList != null) {
            for (AdUnit unit: unitList) {
                String line = String.format("[%s] unit id: %s weight: %s", unit.className, unit.unitId, unit.weight);
                Log.d(TAG3, line);
            }
        }

        // The rule file time is a long and goes through Clock.formatTime before logging.
        long rule = FenrimexCore.getInstance().getFenrimexCache().getRuleTime(AdType.INTERSTITIAL);
        Log.d(TAG3, "[rule] file last modify time: " + Clock.formatTime(rule));
        Log.d(TAG3, "==================================");
    }

    /**
     * Display. The method must be called parameter {@link #fetch(Activity, FenrimexAdFetchListener)} function or {@link #fetch(Activity, String, FenrimexAdFetchListener)} function.
     *
     * @param activity          the activity
     */
    public void display(@NonNull Activity activity) {
        // getInstance throws before this check is reached when the core was never built.
        CacheManager cacheMgr = FenrimexCore.getInstance().getFenrimexCache();
        if (cacheMgr == null) {
            if (listener != null) {
                listener.onFail(2004, "cache init error");
            }
            return;
        }

        // RuleFetchListener writes this field while it picks a rule, even when the pick then fails
        // with 4002. So a non-null unit does not prove that an ad was fetched. A missing provider
        // is caught by the lookup below.
        if (provider == null) {
            if (listener != null) {
                listener.onFail(2005, String.format("cache rule not found: %s", AdType.INTERSTITIAL.toString()));
            }
            return;
        }

        // The local variable shadows the inherited field. The lookup uses the unit's className,
        // the key loadProviders stores under.
        BaseProvider provider = FenrimexCore.getInstance().getProvider().containsKey(this.provider.className)
                ? FenrimexCore.getInstance().getProvider().get(this.provider.className) : null;

        // A missing entry means the class failed to load, or that the providers were cleared by
        // destroy or resetCache.
        if (provider == null) {
            if (listener != null) {
                listener.onFail(2002, "Not call FenrimexCore init");
            }
            return;
        }

        Logger.d(TAG3, "Display interstitial provider: %s unit id: %s", this.provider.className, this.provider.unitId);

        // The listener may be null and is forwarded as is.
        provider.displayInterstitial(this.provider.unitId, activity, listener);
        return;
    }

    public InterstitialListener getInterstitialListener() {
        return listener;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void fetch(@NonNull Activity activity, @NonNull FenrimexAdFetchListener listener) {
        // A null provider name selects a rule by weight.
        fetch(activity, null, listener);
    }

    @Override
    public void fetch(@NonNull Activity activity, String providerName, @NonNull FenrimexAdFetchListener listener) {
        fetchAdWithActivity(AdType.INTERSTITIAL, activity, providerName, listener);
    }
}
