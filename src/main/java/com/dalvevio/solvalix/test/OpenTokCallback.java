/*
 * Handles the reply to FullScreenActivity.fetchOpenToken and decides what the activity's web view
 * loads. A reply routed to onError is parsed as JSON and loads the page, with the token added when
 * ReturnNo is 1. A reply routed to onResult instead shows a Retry/Close prompt wired to
 * RetryClickListener and CloseClickListener.
 */
package com.dalvevio.solvalix.test;

import android.view.View;

import com.dalvevio.solvalix.R;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;

class OpenTokCallback implements SecureCallback {
    final FullScreenActivity activity;
    final String url;

    OpenTokCallback(FullScreenActivity activity, String reloadURL) {
        this.activity = activity;
        this.url = reloadURL;
    }

    @Override
    public void onResult(String result, Boolean hasException) {
        DebugLog.error("FullScreenActivity", "getOpenToken result=>" + result + ", hasException=" + hasException);
        activity.showConfirmDialog(activity.getString(R.string.RetryOrClose), new RetryClickListener(this), true, new CloseClickListener(this));
        activity.progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onError(String error) {
        DebugLog.info("FullScreenActivity", "getOpenToken result received");
        try {
            JSONObject results = new JSONObject(error);
            int resultCode = results.optInt("ReturnNo", -99);
            String returnMsg = SdkUtils.getInstance().getLocalizedReturnMsg(results);

            // Example: with a url ending in /play and OpenToken abc, the view loads
            // /play?OpenToken=abc. A missing ReturnNo counts as -99, and an unparsable body loads
            // the bare url.
            if (resultCode == 1) {
                String token = results.optString("OpenToken");
                String tokenUrl = url + "?OpenToken=" + token;
                activity.webView.loadUrl(tokenUrl);
            } else {
                DebugLog.info("FullScreenActivity", "getOpenToken error:" + returnMsg);
                activity.webView.loadUrl(url);
            }
        } catch (JSONException e) {
            DebugLog.error("FullScreenActivity", e.toString());
            activity.webView.loadUrl(url);
        }
    }
}
