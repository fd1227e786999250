/*
 * Shows web content in a dialog fragment, with a loading overlay, native dialogs for JavaScript
 * alert and confirm prompts, and a close button that can be hidden. onCreateView builds and
 * configures the WebView, then picks what to load from the arguments: a plain URL, or for
 * "TermsOfService" a license page, an encrypted POST to a redirect endpoint, or bundled HTML. The
 * page callbacks share loadFinished and redirecting to decide when the loading dialog may be
 * dismissed. Lifecycle methods pause and resume cookie syncing, report screen and remarketing data
 * on start, and destroy the WebView on teardown.
 */
package tw.com.BelteTia.Fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;
import com.dalvevio.solvalix.test.MyApplication;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.AnalyticsHelper;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.BaseDialogFragment;
import tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;

public class WebViewFragment3 extends BaseDialogFragment {
    /**
     * Used both as the analytics screen name in onStart and as the log tag when building the
     * redirect POST fails.
     */
    public static String fragmentTag = "P2G_00_WebView_Fragment";
    private WebView webView;
    private ImageView closeButton;
    private LoadingDialog loadingDialog;

    /**
     * Starts true, so the first navigation through shouldOverrideUrlLoading is not mistaken for a
     * redirect, and the initial page's onPageFinished dismisses the overlay.
     */
    private boolean loadFinished = true;
    /**
     * Set when a new URL is requested while the previous one is still loading, so the next
     * onPageFinished keeps the overlay up and only clears this flag.
     */
    private boolean redirecting = false;

    @SuppressLint({"SetJavaScriptEnabled", "DefaultLocale"})
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebChromeClient(new JsDialogChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pushes cookies set by the finished page to persistent storage.
                CookieSyncManager.getInstance().sync();
                DebugLog.debug("WebConsole", "On page finished: " + url);
                // Trace: A is requested (loadFinished false), then B is requested before A
                // finishes (redirecting true). A's finish leaves loadFinished false and the else
                // branch clears redirecting. B's finish sets loadFinished true and dismisses the
                // overlay.
                if (!redirecting) loadFinished = true;
                if (loadFinished && !redirecting) {
                    if (loadingDialog.isShowing() == true) {
                        loadingDialog.dismissLoading();
                    }
                } else {
                    redirecting = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.debug("WebConsole", "On Page Started URL: " + url);
                // Both branches show the overlay, but when it was already showing from an earlier
                // start a forced dismissal is also scheduled after 2000 ms, so chained starts
                // cannot leave it up indefinitely.
                if (loadingDialog.isShowing() == false) {
                    loadingDialog.show();
                    loadingDialog.setContentView(R.layout.loading);
                } else {
                    loadingDialog.show();
                    loadingDialog.setContentView(R.layout.loading);
                    closeAfterDelay(2000, loadingDialog);
                }
            }

            @Override
            @SuppressLint("DefaultLocale")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.debug("WebConsole", "On Page URL Loading: " + url);
                // A new URL requested before the previous one finished counts as a redirect
                if (!loadFinished) {
                    redirecting = true;
                }
                // Loading the URL here and returning true keeps every link inside this WebView and
                // routes it through the redirect bookkeeping above.
                loadFinished = false;
                view.loadUrl(url);
                return true;
            }

        });
    }

    /**
     * Returning true from each handler tells the WebView the prompt is handled here. The script
     * stays blocked until the JsResult is resolved, which is why the dialogs are non-cancelable
     * and can only be closed through their buttons.
     */
    private class JsDialogChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            final MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
            dialog.setTitle(R.string.dialog_title_hint).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setCancelable(false);
            dialog.showDialog();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
            // OK confirms and Cancel cancels, so the page's confirm() returns true or false
            // accordingly.
            final MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
            dialog.setTitle(R.string.dialog_title_hint).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).setCancelable(false);
            dialog.showDialog();

            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_fragment, container, false);
        webView = (WebView) view.findViewById(R.id.webPlayer);
        closeButton = (ImageView) view.findViewById(R.id.CloseButton);
        loadingDialog = new LoadingDialog(getActivity());
        // The CookieSyncManager instance has to exist before onPageFinished, onPause and onResume
        // call getInstance().
        CookieSyncManager.createInstance(getActivity());
        configureWebView();

        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("URL")) {
                // "TermsOfService" is a reserved value. Any other URL argument is loaded as given.
                if (arguments.getString("URL", "").equals("TermsOfService")) {
                    SharedPreferences token = getActivity().getSharedPreferences("DalveVio_Token", getActivity().MODE_PRIVATE);
                    String myToken = token.getString("MyToken", "");
                    // No stored token means no signed-in member, so the public license page is
                    // shown. A default language containing "zh" selects zh_TW, and every other
                    // language gets en_US.
                    if (myToken.equals("")) {
                        String lang = "";
                        if (Locale.getDefault().getLanguage().contains("zh")) {
                            lang = "zh_TW";
                        } else if (Locale.getDefault().getLanguage().equals("in")) {
                            lang = "en_US";
                        } else {
                            lang = "en_US";
                        }

                        String url = utils.ServerSetting.apply(MyApplication.getInstance().getBaseUrl() + "Yak/nMyFAQ/End_User_License_Agreement.aspx?Lang=" + lang);
                        webView.loadUrl(url);
                    } else {
                        // With a token, the page is opened by POSTing the encrypted payload to the
                        // redirect endpoint, which forwards to this FAQ path.
                        Bundle b = buildRedirectBundle("/nMyFAQ/Standard.aspx");
                        if (b != null) {
                            webView.postUrl(b.getString("url"), b.getByteArray("data"));
                        } else {
                            InputStream raw = getResources().openRawResource(R.raw.mycard);
                            String mycardHtml = SdkUtils.readStreamToString(raw);
                            DebugLog.info("HTML", mycardHtml);
                            webView.loadData(mycardHtml, "text/html; charset=UTF-8", null);
                        }
                    }
                } else {
                    webView.loadUrl(arguments.getString("URL"));
                }
            }
            // When ShowX is absent the close button stays visible. Only an explicit false hides
            // it.
            if(arguments.containsKey("ShowX"))
            {
                if(!arguments.getBoolean("ShowX")) closeButton.setVisibility(View.GONE);
            }
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the hosting dialog, which is what removes this fragment.
                getDialog().dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Nulled after destroy so the destroyed instance is never reused.
        if (webView != null)
        {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Cookie syncing is stopped while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    /**
     * Cookie syncing is resumed with the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsHelper.trackScreen(FirebaseAnalytics.getInstance(getActivity()), getActivity(), fragmentTag, WebViewFragment3.class);

        String packageName = getActivity().getPackageName();
        // Remarketing is reported only for packages that have an entry in AppConfig.conversionIds.
        String remarketingCode = AppConfig.conversionIds.get(packageName);
        if (remarketingCode != null) {
            DebugLog.debug("Tracking", "Setting up Remarketing Data for: " + packageName + ", Data: " + remarketingCode);
            AdWordsRemarketingReporter.reportWithConversionId(getActivity().getApplicationContext(), remarketingCode, null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /***
     * Forces the dialog to close after a given time.
     *
     * @param miliseconds delay in milliseconds
     * @param dialog the dialog to close
     */
    public void closeAfterDelay(long miliseconds, final LoadingDialog dialog) {
        // The Handler binds to the calling thread's Looper; the shown caller is onPageStarted, on
        // the UI thread. The isShowing check makes the delayed run a no-op if the page finished
        // first and already dismissed the dialog.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing() == true) {
                    dialog.dismissLoading();
                    DebugLog.debug("WebConsole", "Force Closed - Passed Time Limit");
                }
            }
        }, miliseconds);
    }


    /**
     * Builds the POST for the redirect endpoint. The JSON {MyToken, RewardURL: type} is encrypted
     * with SdkUtils.DesCipher, URL-encoded into the form field "p" and turned into UTF-8 bytes.
     * Returns a Bundle with "url" and "data", or null if any step throws.
     */
    private Bundle buildRedirectBundle(String type) {
        SharedPreferences token = getActivity().getSharedPreferences("DalveVio_Token", getActivity().MODE_PRIVATE);

        String redirectUrl = utils.ServerSetting.apply(MyApplication.getInstance().getBaseUrl() + "Yak/MyMember/Redirect.aspx");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MyToken", token.getString("MyToken", ""));
            jsonObject.put("RewardURL", type);
            String query = "p=" + URLEncoder.encode(SdkUtils.DesCipher.encrypt(jsonObject.toString(), "YOUR_KEY", "YOUR_IV_"), "utf8");
            utils.AppLogger.logApp("p= >> [redacted]");
            // postUrl expects the raw form body as bytes, hence the explicit UTF-8 encoding of the
            // query string.
            byte[] postBytes = EncodingUtils.getBytes(query, "UTF-8");
            Bundle result = new Bundle();
            result.putString("url", redirectUrl);
            result.putByteArray("data", postBytes);
            return result;
        } catch (Exception ex) {
            DebugLog.error(fragmentTag, ex.toString());
        }
        return null;

    }
}
