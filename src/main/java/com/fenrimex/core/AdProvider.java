/*
 * Base class for ad providers that makes sure placement rules for an ad type exist before a fetch
 * goes on. loadAd checks the FenrimexCore cache: with no cache it fails with 2002, with cached
 * rules it succeeds at once, and otherwise it requests the rules through the core's network
 * client. Subclasses call fetchAdWithActivity, which wraps their listener in a RuleFetchListener
 * kept in pendingFetch.
 */
package com.fenrimex.core;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.fenrimex.Fenrimex;
import com.fenrimex.ad.AdType;
import com.fenrimex.model.AdUnit;
import com.fenrimex.provider.BaseProvider;
import com.fenrimex.provider.ProviderStatusListener;
import com.fenrimex.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

abstract public class AdProvider {
    private static final String TAG = "g";
    protected AdUnit provider;
    protected ProviderStatusListener providerStatusListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the provider, so
     * that thread must have one.
     */
    protected Handler handler = new Handler();
    private FenrimexAdFetchListener pendingFetch;

    public ProviderStatusListener getProviderStatusListener() {
        return providerStatusListener;
    }

    private static String buildUrl(AdType adType) {
        try {
            // Joins the base URL, a slash, the lower-cased and URL-encoded type name, then ?v= and
            // the SDK version, so a type whose toString is BANNER gives <url>/banner?v=<version>.
            return String.format("%s/%s?v=%s", FenrimexCore.getInstance().getUrl(), URLEncoder.encode(adType.toString().toLowerCase(Locale.ROOT), "UTF-8"), Fenrimex.getSDKVersionName());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // UTF-8 is a charset every Java platform must support, so this upper-case, unencoded form
        // is only a fallback.
        return String.format("%s/%s?v=%s", FenrimexCore.getInstance().getUrl(), adType.toString().toUpperCase(), Fenrimex.getSDKVersionName());
    }

    abstract public void fetch(@NonNull Activity activity, @NonNull FenrimexAdFetchListener listener);

    abstract public void fetch(@NonNull Activity activity, String optionJson, @NonNull FenrimexAdFetchListener listener);


    /**
     * Clears every pending handler task and destroys all providers registered in FenrimexCore, not
     * just this provider.
     */
    public void onDestroy() {
        Logger.i(TAG, "onDestroy");
        // A null token removes every queued callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        providerStatusListener = null;

        for (Map.Entry<String, BaseProvider> entry : FenrimexCore.getInstance().getProvider().entrySet()) {
            entry.getValue().destroy();
        }

    }

    public void setProviderStatusListener(ProviderStatusListener providerStatusListener) {
        this.providerStatusListener = providerStatusListener;
    }

    protected void fetchAdWithActivity(final AdType adType, Activity activity, final String optionJson, FenrimexAdFetchListener listener) {
        // The Activity is held weakly, so a fetch still waiting on the network does not keep it
        // alive.
        final WeakReference<Activity> ref = new WeakReference(activity);
        loadAd(adType, pendingFetch = new RuleFetchListener(this, adType, optionJson, ref, listener));
    }

    protected static void loadAd(final AdType adType, FenrimexAdFetchListener listener) {
        // The listener is held weakly here; the slot keeps its pending fetch until the next one.
        WeakReference<FenrimexAdFetchListener> ref = new WeakReference(listener);

        if (FenrimexCore.getInstance().getFenrimexCache() == null) {
            // Each callback first checks the weak reference, which is already cleared if nothing
            // else holds the listener.
            if (ref.get() != null) {
                ref.get().onFail(2002, "Not call FenrimexCore init");
            }

            return;
        }

        // Cached rules for this type skip the network; a null result starts the remote fetch,
        // which RuleResponseHandler completes.
        if (FenrimexCore.getInstance().getFenrimexCache().loadRules(adType) == null) {
            String url = buildUrl(adType);
            Logger.d(TAG, "Url: %s", url);
            FenrimexCore.getInstance().getNetwork().fetchAsync(url, new RuleResponseHandler(adType, ref));
        } else if (ref.get() != null) {
            ref.get().onSuccess();
        }
    }
}
