/*
 * Network callback for a rule download. On success it parses the body as a JSON object, stores its
 * rules array in the cache under this handler's ad type, and then notifies the fetch listener.
 * Errors and malformed JSON report failure instead. The listener is held weakly, so a collected
 * listener means the rules are still cached but no one is told.
 */
package com.fenrimex.core;

import java.lang.ref.WeakReference;

import com.fenrimex.error.EmptyBodyException;
import com.fenrimex.error.FenrimexException;
import com.fenrimex.network.ResponseCallback;
import com.fenrimex.ad.AdType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RuleResponseHandler implements ResponseCallback {
    final AdType adType;
    final WeakReference listenerRef;

    RuleResponseHandler(AdType adType, WeakReference listenerRef) {
        this.adType = adType;
        this.listenerRef = listenerRef;
    }

    @Override
    public void onError(FenrimexException e) {
        FenrimexAdFetchListener listener = (FenrimexAdFetchListener) listenerRef.get();
        if (listener != null) {
            listener.onFail(e.getErrorCode(), e.getErrorMessage());
        }
    }

    @Override
    public void onSuccess(String body) {
        try {
            JSONObject root = new JSONObject(body);
            // getJSONArray throws JSONException when rules is missing or is not an array, so
            // nothing is saved and 1004 is reported.
            JSONArray rules = root.getJSONArray("rules");
            // Saving happens before the listener is called, so loadRules in
            // RuleFetchListener.onSuccess finds the new rules.
            FenrimexCore.getInstance().getFenrimexCache().saveRules(adType, rules.toString());
            FenrimexAdFetchListener listener = (FenrimexAdFetchListener) listenerRef.get();
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Routed through onError, so the listener receives 1004 with the message json format
            // error.
            onError(new EmptyBodyException(1004, "json format error"));
        }
    }
}
