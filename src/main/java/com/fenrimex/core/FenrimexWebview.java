package com.fenrimex.core;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fenrimex.core.listener.WebviewListener;
import com.fenrimex.ad.AdType;

/**
 * display() shows nothing. fetch still picks a WEBVIEW rule and asks the matching provider to
 * fetch.
 */
public class FenrimexWebview extends AdProvider {
    private WebviewListener listener;

    /**
     * Display. Currently does nothing.
     *
     * @param activity           the activity
     * @param container          set view of view group
     * @param containerParams    set ad view of view group
     */
    public void display(@NonNull Activity activity, @NonNull ViewGroup container, ViewGroup.LayoutParams containerParams) {
    }

    public void setWebviewListener(WebviewListener listener) {
        this.listener = listener;
    }

    @Override
    public void fetch(@NonNull Activity activity, @NonNull FenrimexAdFetchListener listener) {
        fetch(activity, null, listener);
    }

    @Override
    public void fetch(@NonNull Activity activity, String providerName, @NonNull FenrimexAdFetchListener listener) {
        fetchAdWithActivity(AdType.WEBVIEW, activity, providerName, listener);
    }
}
