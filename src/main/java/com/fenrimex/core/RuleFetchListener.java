/*
 * Receives the outcome of a rule download for one slot and ad type, then picks an ad unit and asks
 * the matching loaded provider to fetch an ad. onSuccess first moves itself onto the slot's
 * handler thread. The pick either takes the first rule whose className equals the requested
 * provider name, or reorders the rules with WeightedRandom.moveWeightedRandomToFront and takes the
 * first rule that has a loaded provider. The chosen unit is written into the slot's provider field
 * for display. The provider's result returns to the caller through FetchCallback, and every
 * failure is posted via FetchFailTask.
 */
package com.fenrimex.core;

import android.app.Activity;
import android.os.Looper;

import com.fenrimex.model.AdUnit;
import com.fenrimex.provider.BaseProvider;
import com.fenrimex.ad.AdType;
import com.fenrimex.utils.WeightedRandom;

import java.lang.ref.WeakReference;
import java.util.List;

class RuleFetchListener implements FenrimexAdFetchListener {
    /**
     * The caller's listener; FetchFailTask, SuccessTask and BridgeFailTask all deliver to it.
     */
    final FenrimexAdFetchListener listener;

    final AdType adType;
    /**
     * Raw weak reference, so the fetch does not keep the activity alive. It is cast back to
     * Activity when fetchAd is called.
     */
    final WeakReference activityRef;
    final AdProvider fetcher;
    final String providerName;

    RuleFetchListener(AdProvider fetcher, AdType adType, String providerName, WeakReference activityRef, FenrimexAdFetchListener listener) {
        this.fetcher = fetcher;
        this.adType = adType;
        this.providerName = providerName;
        this.activityRef = activityRef;
        this.listener = listener;
    }

    @Override
    public void onFail(int code, String message) {
        fetcher.handler.post(new FetchFailTask(this, code, message));
    }

    @Override
    public void onSuccess() {
        // Fresh rules arrive on the network thread; the pick and the provider's fetchAd run on
        // the slot's handler, as onFail does.
        if (Looper.myLooper() != fetcher.handler.getLooper()) {
            // Reposting makes the rest of the method run once on the handler's looper. Without it,
            // the pick and fetchAd would run on whichever thread delivered the rules.
            fetcher.handler.post(this::onSuccess);
            return;
        }
        // getInstance itself throws if the core was never built, so only a missing cache manager
        // reaches 2004.
        if (FenrimexCore.getInstance().getFenrimexCache() == null) {
            onFail(2004, "cache init error");
            return;
        }
        List<AdUnit> rules = FenrimexCore.getInstance().getFenrimexCache().loadRules(adType);
        if (rules != null && rules.size() != 0) {
            BaseProvider provider = null;
            // With a provider name, only an exact className match is used. If nothing matches, the
            // slot's unit is left unchanged and 4002 names the requested provider.
            if (providerName != null) {
                for (AdUnit unit : rules) {
                    if (unit.className.equals(providerName)) {
                        fetcher.provider = unit;
                        provider = FenrimexCore.getInstance().getProvider().containsKey(fetcher.provider.className)
                                ? FenrimexCore.getInstance().getProvider().get(fetcher.provider.className) : null;
                        break;
                    }
                }
            } else {
                // Only the weighted branch skips rules whose class has no loaded provider. The
                // named branch accepts a match even when its provider is missing, which also ends
                // in 4002.
                WeightedRandom.moveWeightedRandomToFront(rules);
                for (AdUnit unit : rules) {
                    // The slot's unit is overwritten on every step. For example, with rules A and
                    // B and no loaded provider for either, it ends as B and the 4002 message names
                    // B.
                    fetcher.provider = unit;
                    provider = FenrimexCore.getInstance().getProvider().containsKey(unit.className)
                            ? FenrimexCore.getInstance().getProvider().get(unit.className) : null;
                    if (provider != null) {
                        break;
                    }
                }
            }

            if (provider == null) {
                onFail(4002, String.format("cache not found provider: %s", providerName == null ? fetcher.provider.className : providerName));
                return;
            }

            // activityRef.get() returns null once the activity has been collected, and the cast
            // passes that null on to fetchAd.
            provider.fetchAd(adType, fetcher, fetcher.provider, (Activity) activityRef.get(), new FetchCallback(this));
        } else {
            // Covers both a null and an empty rule list.
            onFail(2001, "Not call fetch");
        }
    }
}
