/*
 * Shows the FAQ_MyAccount page in an embedded WebView, reached by POSTing an encrypted request to
 * the server's Redirect.aspx page. onCreateView inflates the layout and sets host, then
 * buildRequestBundle prepares the redirect URL and form body, setupWebView configures the view,
 * and postUrl sends the request last. Navigation stays in the WebView until an account FAQ page is
 * requested, after which later links go to an outside app through ACTION_VIEW.
 * AlertWebChromeClient shows JavaScript alert and confirm as the app's own dialogs.
 */
package tw.com.BelteTia.Fragments.IssueReporting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;

import java.net.URLEncoder;

import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.MainView;

public class MissionIssuesFragment extends Fragment{

    private View rootView;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private MainView host;
    private String url = "";
    /**
     * Body for postUrl; it remains null when buildRequestBundle returns null.
     */
    private byte[] postData;
    /**
     * Turned on once a FAQ_MyAccount link is followed and never cleared in this class, so all
     * later links open outside the app.
     */
    private boolean openInBrowser = false;

    /**
     * Must run after rootView exists and before postUrl, since both views come from rootView and
     * the clients must be installed before the first load.
     */
    private void setupWebView(){
        webView = (WebView)rootView.findViewById(R.id.webview);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progress);

        // WebView 的基本設定
        webView.getSettings().setJavaScriptEnabled(true); // 啟動 JavaScript
        webView.getSettings().setBuiltInZoomControls(true);   // 顯示預設的縮放工具
        webView.getSettings().setSupportZoom(true);   // 支援縮放動作
        // Allows window.open from page scripts without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true); // 允許開啟檔案
        webView.getSettings().setDomStorageEnabled(true);   // 設定 local storage
        webView.setScrollbarFadingEnabled(true);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebChromeClient(new AlertWebChromeClient());
        // The progress bar becomes visible on each page start and hidden on each finish.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            // Returns true so the WebView does not navigate by itself; the else branch loads the
            // link by hand. The flag is set after the branch, so the first FAQ_MyAccount.aspx link
            // still loads here, and the next link is sent to an outside app.
            @SuppressLint("DefaultLocale")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.verbose("Mission_Issues", "On Page URL Loading: " + url);
                if (openInBrowser){
                    Uri uri = Uri.parse(url);
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                else{
                    webView.loadUrl(url);
                }

                if(url.contains("Yak/nMyFAQ/FAQ_MyAccount.aspx") || url.contains("Yak/nMyFAQ/FAQ_MyAccount_FreeCash.aspx")){
                    openInBrowser = true;
                }
                return true;
            }
        });
    }

    /**
     * Packs the saved token and the target path into JSON, encrypts it, and returns it as the form
     * body "p=…" under "data", with the redirect page under "url". It reads host, so host must
     * already be set. Any exception is logged and gives null.
     */
    private Bundle buildRequestBundle(String url){
        Bundle returnBundle = null;
        String redirectUrl = "";
        // Reading MyToken with a default of "" keeps the key in the JSON even when no token is
        // stored.
        SharedPreferences mPreferences = this.getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        // The redirect address is the same for every target; the path given to this method rides
        // inside the encrypted body as RewardURL.
        redirectUrl = utils.ServerSetting.apply(host.getBaseUrl() + "Yak/MyMember/Redirect.aspx");
        JSONObject postDataJson = new JSONObject();

        try {
            postDataJson.put("MyToken", mPreferences.getString("MyToken", ""));
            postDataJson.put("RewardURL", url);
            // Encrypts with the literal key and IV arguments; a failure here or below skips to the
            // catch.
            String packedParams = SdkUtils.DesCipher.encrypt(postDataJson.toString(), "KEY_HERE", "IV__HERE");
            // URL-encoding stops characters like '+', '&' or '=' in the encrypted text from
            // corrupting the form field; the bytes are UTF-8.
            byte[] post = org.apache.http.util.EncodingUtils.getBytes("p=" + URLEncoder.encode(packedParams, "utf8"), "UTF-8");

            Bundle bundle = new Bundle();
            bundle.putString("url", redirectUrl);
            bundle.putByteArray("data", post);

            returnBundle = bundle;
        }
        catch (Exception e){
            DebugLog.error("Mission_Issues", e.toString());
            returnBundle = null;
        }

        return returnBundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mission_issue, container, false);
        // The hosting activity must implement MainView or the cast throws.
        host = (MainView) getActivity();

        Bundle bonus_Issues= buildRequestBundle("/nMyFAQ/FAQ_MyAccount.aspx");
        // When the bundle is null, url stays "" and postData stays null, and postUrl still runs
        // with them.
        if(bonus_Issues != null) {
            url = bonus_Issues.getString("url");
            postData = bonus_Issues.getByteArray("data");
        }

        setupWebView();
        // The POST goes to the redirect page; the pages it leads to are routed through
        // shouldOverrideUrlLoading.
        webView.postUrl(url, postData);

        return rootView;
    }

    //覆寫系統Alert的寫法
    private class AlertWebChromeClient extends WebChromeClient{
        /**
         * Returning true means the app shows the alert itself; the script stays paused until
         * result.confirm runs, so the dialog is non-cancelable and closes only through its button.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
            dialog.setTitle(R.string.dialog_title_hint)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false);
            dialog.showDialog();
            return true;
        }

        /**
         * OK confirms and Cancel cancels, giving window.confirm its true or false; with the dialog
         * non-cancelable, the answer comes from a button.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
            dialog.setTitle(R.string.dialog_title_hint)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            result.cancel();
                        }
                    })
                    .setCancelable(false);
            dialog.showDialog();
            return true;
        }
    }
}
