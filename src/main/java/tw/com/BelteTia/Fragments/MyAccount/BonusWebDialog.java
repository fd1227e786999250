/*
 * Full-screen dialog that hosts a WebView, loads a page given by its arguments (POST when a body
 * is supplied, GET otherwise) and routes every navigation. onCreateView inflates the layout,
 * captures the activity as MainView and calls loadArguments, which reads the bundle, configures
 * the WebView through setupWebView and starts the load. Navigations containing the portal host go
 * through handleUrl, which can dismiss the dialog, call into the host, or open a record content
 * page in a nested BonusWebDialog built by openSecondPage. Other URLs are handed to a separate web
 * activity. Exchange content pages pass their HTML back to Java, which can raise screen brightness
 * until onDestroy restores it.
 */
package tw.com.BelteTia.Fragments.MyAccount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.manager.SysManager;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.MyVariants.BaseDialogFragment;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.Interfaces.MainView;

import utils.AppLogger;

public class BonusWebDialog extends BaseDialogFragment {
    private View rootView;
    /**
     * Hosting activity as MainView; handleUrl uses it for host actions and buildRedirectBundle
     * uses it for the base URL.
     */
    private MainView navigator;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    /**
     * Empty until loadArguments copies the "url" argument; it stays empty when no arguments were
     * set.
     */
    private String url = "";
    /**
     * POST body taken from the "data" argument.
     */
    private byte[] postData;
    private ImageView closeButton;
    /**
     * True for dialogs created by openSecondPage; it stops handleUrl from nesting another record
     * dialog inside one.
     */
    private boolean isSecondPage = false;
    private Handler handler = new Handler();
    /**
     * Set by shouldOverrideUrlLoading and reset when a page starts loading.
     */
    private boolean urlLoading = false;
    /**
     * Set when handleUrl consumed a URL, and cleared at the start of each page load.
     */
    private boolean handledByApp = false;
    private int lastStatusCode = -99;
    private int lastErrorCode = -99;
    private List<String> pendingUrls;

    private void loadArguments() {
        boolean hasPostData = false;
        pendingUrls = null;

        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            DebugLog.info("MyBonusDialog", "url = " + url);

            // Presence of the key, not its content, decides between POST and GET below.
            if (args.containsKey("data")) {
                hasPostData = true;
                postData = args.getByteArray("data");
            }

            isSecondPage = args.getBoolean("isSecondPage");
        }

        // Runs after the arguments are read but before loading, so the clients, the JavaScript
        // bridge and the progress bar are attached before the first request.
        setupWebView();

        AppLogger.logApp("url > " + url);

        // With "data" present, the page is requested by POST with that body, as built by
        // buildRedirectBundle; otherwise a plain GET is issued.
        if (hasPostData) {
            webView.postUrl(url, postData);
        } else {
            webView.loadUrl(url);
        }
    }

    private void setupWebView() {
        webView = rootView.findViewById(R.id.webview);
        progressBar = rootView.findViewById(R.id.progress);

        // JavaScript is needed for the dumpHTML bridge call injected in onPageFinished and for the
        // alert and confirm dialogs handled by ChromeClient.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);

        // Exposed to page scripts as the window object "htmlout"; onPageFinished calls its
        // dumpHTML with the document's outer HTML.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void dumpHTML(String html) {
                DebugLog.info("MyBonusDialog", html);

                // When either page name appears in the dumped markup, brightness is set to 1.0f
                // and stays there until onDestroy restores it.
                if ( html.contains("ShowBarcode.aspx")
                        ||  html.contains("viewvoucher.aspx?voucherguid")) {
                    AppLogger.logApp("light up screen");
                    SdkUtils.setScreenBrightness(getActivity().getWindow(), getActivity(), 1.0f);
                }
            }
        }, "htmlout");

        webView.setWebChromeClient(new ChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DebugLog.verbose("MyBonusDialog", "MyBonusDialog On Page URL Finished: " + url);

                // Hides the spinner shown in onPageStarted.
                progressBar.setVisibility(View.GONE);

                // Lower-casing the loaded URL makes this match independent of letter case; only
                // the two exchange content pages trigger the HTML dump.
                if (url.toLowerCase().contains("/nmyprofit/record/profit-exchange-content.aspx" )
                        ||  url.toLowerCase().contains("/nmybonus/record/bonus-exchange-content.aspx"))
                {
                    view.loadUrl("javascript:htmlout.dumpHTML(document.documentElement.outerHTML);");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.verbose("MyBonusDialog", "MyBonusDialog On Page URL Started: " + url);
                progressBar.setVisibility(View.VISIBLE);

                // Both flags start false for every new page, so they describe only navigations
                // since that page began.
                handledByApp = false;
                urlLoading = false;
            }

            @SuppressLint("DefaultLocale")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.verbose("MyBonusDialog", "MyBonusDialog On Page URL Loading: " + url);
                urlLoading = true;

                // The match is case-sensitive and can occur anywhere in the string, so any URL
                // containing that text, even in a query string, takes this branch.
                if (url.indexOf("portal.example") != -1)
                {
                    if (handleUrl(view, url)) {
                        handledByApp = true;
                        return true;
                    }
                    // Unhandled portal URLs are loaded explicitly in this WebView, and returning
                    // true stops the WebView from loading the same URL a second time.
                    webView.loadUrl(url);
                    return true;
                } else {
                    // Any other URL leaves the dialog: it opens in a separate web activity and
                    // this dialog is dismissed.
                    SysManager.startMCLWebViewActivity(getContext(), url, true, true);
                    getDialog().dismiss();
                    return true;
                }
            }
        });

        closeButton = rootView.findViewById(R.id.xButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
    }

    /**
     * Opens a nested dialog for a record content path. The nested dialog gets isSecondPage true
     * from buildRedirectBundle, and the path itself becomes its fragment tag.
     */
    private void openSecondPage(String url) {
        BonusWebDialog dialog = new BonusWebDialog();

        Bundle bundle = buildRedirectBundle(url);
        if (bundle != null) {
            dialog.setArguments(bundle);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);

            dialog.show(ft, url);
        } else {
            showErrorDialog(getString(R.string.SystemError));
        }
    }

    /**
     * Same argument layout as the record fragments build, except that isSecondPage is true, so the
     * nested dialog never opens a further one. Returns null if building the payload throws, which
     * makes openSecondPage show the system error dialog.
     */
    private Bundle buildRedirectBundle(String url) {
        SharedPreferences prefs = getActivity().getSharedPreferences("DalveVio_Token", Activity.MODE_PRIVATE);
        String baseUrl = navigator.getBaseUrl();
        String URL_RECORDMEMBER_REDIRECT = utils.ServerSetting.apply(baseUrl + "Yak/MyMember/Redirect.aspx");

        JSONObject json = new JSONObject();
        try {
            // The token is re-read from preferences at call time rather than cached from when this
            // dialog opened.
            json.put("MyToken", prefs.getString("MyToken", ""));
            json.put("RewardURL", url);

            String p = "p=" + URLEncoder.encode(SdkUtils.DesCipher.encrypt(json.toString(), "KEY_HERE", "IV__HERE"), "utf8");
            byte[] data = EncodingUtils.getBytes(p, "UTF-8");

            Bundle b = new Bundle();
            b.putString("url", URL_RECORDMEMBER_REDIRECT);
            b.putByteArray("data", data);
            b.putBoolean("isSecondPage", true);

            return b;
        } catch (Exception e) {
            DebugLog.error("MyBonusDialog", e.toString());
        }

        return null;
    }

    /**
     * Returns true when the URL was consumed and the WebView must not load it. Branches are tried
     * in order and the first match wins; only mailto is tested case-sensitively, the rest against
     * a lower-cased copy.
     */
    private boolean handleUrl(WebView view, String url) {
        if (url.startsWith("mailto:")) {
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            // Hands the mailto address to whichever app handles ACTION_SENDTO.
            startActivity(i);
            return true;
        } else if (url.toLowerCase().contains("closedialog.aspx")) {
            getDialog().dismiss();
            return true;
        } else if (url.toLowerCase().contains("forgetmypassword.aspx")) {
            navigator.showForgotPassword();
            return true;
        } else if (url.toLowerCase().contains("faq/index.aspx")) {
            getDialog().dismiss();
            return true;
        } else if (url.toLowerCase().contains("redirectguestlogin.aspx")) {
            // Passes the account login target to the host, then closes the dialog.
            navigator.setClickCallback(MainActivity.LoginTarget.US_Login_Account);
            getDialog().dismiss();
            return true;
        } else if (url.toLowerCase().contains("channel_promotion_gift.aspx")) {
            // Switches the host to tab index 23 and leaves this dialog open.
            navigator.setTabIndex(23);
            return true;
        }


        // Record content pages open in a nested dialog, unless this dialog is already nested
        if (!isSecondPage && (
                url.contains("portal.example/Yak/nMyBonus/Record/Bonus-Accumlate-Content.aspx") ||
                        url.contains("portal.example/Yak/nMyBonus/Record/Bonus-Exchange-Content.aspx") ||
                        url.contains("portal.example/Yak/nMyProfit/Record/Profit-Accumlate-Content.aspx") ||
                        url.contains("portal.example/Yak/nMyProfit/Record/Profit-Exchange-Content.aspx")
        )) {

            String[] split = url.split("Yak");
            if (split.length == 2) {
                openSecondPage(split[1]);
                return true;
            }

        }

        return false;
    }

    /**
     * Routes page alert and confirm calls to native dialogs. Both are non-cancelable, so the
     * page's JsResult is settled by a button press, and returning true tells the WebView not to
     * show its own dialog.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
            dialog.setTitle(R.string.dialog_title_hint)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setCancelable(false);
            dialog.showDialog();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
            dialog.setTitle(R.string.dialog_title_hint)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel resolves the JavaScript confirm as false.
                            result.cancel();
                        }
                    })
                    .setCancelable(false);

            dialog.showDialog();
            return true;
        }
    }

    /**
     * Unlike the record fragments' version this one is not cancelable, so the user has to press
     * the confirm button.
     */
    public void showErrorDialog(String message) {
        MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
        dialog.setTitle(getResources().getString(R.string.dialog_title))
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setCancelable(false);

        dialog.showDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_mybonus, container, false);
        navigator = (MainView) getActivity();

        // Must run after rootView and navigator are set: setupWebView finds views through
        // rootView, and later URL handling uses navigator.
        loadArguments();

        return rootView;
    }

    @Override
    public void onDestroy() {
        DebugLog.info("MyBonusDialog", "onDestroy");
        // Undoes any brightness change that dumpHTML made while this dialog was open.
        SdkUtils.restoreScreenBrightness(getActivity().getWindow(), getActivity());
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // getDialog is null when the fragment is used without its dialog; otherwise the window is
        // stretched to match its parent in both directions, making the dialog full screen.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
