/*
 * Inflates a layout holding a WebView and a progress bar, then POSTs an encrypted form to the
 * member Redirect.aspx page so the server opens the terms page for the stored token. The progress
 * bar hides once a page finishes loading. The host activity must implement MainView because it is
 * cast to get the base URL. If building the request fails, the error is only logged, leaving a
 * blank WebView with the progress bar still showing.
 */
package tw.com.BelteTia.Fragments.IssueReporting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;

import java.net.URLEncoder;

import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.MainView;

/**
 * Fourth issue-reporting tab, rules and regulations: the standard terms page, opened through
 * Redirect.aspx with the user's token the same way the FAQ tabs open theirs.
 */
public class IssueReportingFifthFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mission_issue, container, false);
        // Throws ClassCastException if the activity does not implement MainView.
        MainView host = (MainView) getActivity();
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        SharedPreferences preferences = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        try {
            JSONObject postDataJson = new JSONObject();
            // A missing token is sent as an empty string rather than left out.
            postDataJson.put("MyToken", preferences.getString("MyToken", ""));
            postDataJson.put("RewardURL", "/nMyFAQ/Standard.aspx");
            // The JSON holding the token and the target page path is encrypted by
            // SdkUtils.DesCipher with the given key and IV strings.
            String packedParams = SdkUtils.DesCipher.encrypt(postDataJson.toString(), "KEY_HERE", "IV__HERE");
            // postUrl takes the raw form body. URL-encoding the cipher text keeps any characters
            // that are special in a form body intact inside the single field p.
            byte[] post = org.apache.http.util.EncodingUtils.getBytes("p=" + URLEncoder.encode(packedParams, "utf8"), "UTF-8");
            // The page path is appended to the base URL directly, and the whole URL then goes
            // through ServerSetting.apply, as ServiceConfig does for SOAP URLs.
            webView.postUrl(utils.ServerSetting.apply(host.getBaseUrl() + "Yak/MyMember/Redirect.aspx"), post);
        } catch (Exception e) {
            DebugLog.error("Issue_Rules", e.toString());
        }
        return rootView;
    }
}
