/*
 * Shows a URL from the launching intent in a full-screen WebView with a close button, a
 * history-back button and a page progress indicator. onCreate reads the "url", "black_button" and
 * "lightUp" extras into fields, then setupWebView applies them. It sets optional full brightness,
 * picks the close icon, configures the WebView, and installs a WebViewClient. That client toggles
 * the progress bar and back button, blanks the page and shows a dialog on load errors, and routes
 * each link either to SysManager.openBrowser or back into this WebView.
 */
package com.dalvevio.solvalix.test;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.manager.SysManager;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;

public class MCLWebViewActivity extends FragmentActivity {

    /**
     * 遊戲網站 domain
     */
    private final String gameHost = "arcade.example";

    private WebView webView = null;
    private LinearLayout progressLayout = null;
    private ProgressBar pageProgress = null;

    /**
     * The empty default is replaced in onCreate by the extra, and getStringExtra gives null when
     * the "url" extra is absent.
     */
    private String url = "";
    private boolean blackButton = false;
    private boolean lightUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        blackButton = intent.getBooleanExtra("black_button", false);
        lightUp = intent.getBooleanExtra("lightUp", false);
        setupWebView();
    }

    private void setupWebView() {
        // BRIGHTNESS_OVERRIDE_FULL changes only this window's brightness while it is shown; the
        // system brightness setting is left alone.
        if (lightUp) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            getWindow().setAttributes(lp);
        }

        // Both indicators start hidden. Only pageProgress is toggled later by the WebViewClient;
        // progressLayout stays gone.
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        progressLayout.setVisibility(View.GONE);
        pageProgress = (ProgressBar) findViewById(R.id.page_progress);
        pageProgress.setVisibility(View.GONE);
        ImageView btnClose = (ImageView) findViewById(R.id.close);

        if (blackButton) {
            btnClose.setImageResource(R.drawable.x_button);
        } else
            btnClose.setImageResource(R.drawable.ic_webview_close_white);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Final so that the WebViewClient below can show or hide it after each page.
        final ImageView historyBack = (ImageView) findViewById(R.id.btnHistoryBack);
        historyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Goes back only when the WebView has history; otherwise the click does
                    // nothing.
                    if (webView.canGoBack())
                        webView.goBack();
            }
        });

        webView = (WebView) findViewById(R.id.online_game_webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Scale 1, together with the wide viewport and overview mode below, makes pages open
        // zoomed out to fit their width.
        webView.setInitialScale(1);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageProgress.setVisibility(View.GONE);
                DebugLog.info("MCLWebViewActivity", "onPageFinished: url = " + url);

                // Rechecked after every page, so the back button is visible only while there is
                // history to return to.
                if (webView.canGoBack())
                    historyBack.setVisibility(View.VISIBLE);
                else
                    historyBack.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start and hidden again in onPageFinished.
                pageProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                DebugLog.info("MCLWebViewActivity", "error code:" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Replaces the failed page with a blank one so the failed content is not left
                // behind the dialog.
                view.loadUrl("about:blank");

                MaterialDialogWrapper dialog = new MaterialDialogWrapper(MCLWebViewActivity.this);
                // The dialog's only button finishes the activity, so an error always ends this
                // screen once acknowledged.
                dialog.setTitle(R.string.dialog_title_hint)
                        .setMessage(MCLWebViewActivity.this.getResources().getString(R.string.webview_page_error))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false);
                dialog.showDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.info("MCLWebViewActivity", "shouldOverrideUrlLoading url = " + url);
                // Any URL containing gameHost anywhere in the string (host, path or query) is
                // handed to SysManager.openBrowser; every other URL is loaded here. Both branches
                // return true, so the WebView never loads a link on its own and every load is
                // explicit. For example, a link whose query contains arcade.example goes out even
                // if its host differs.
                if (url.indexOf(gameHost) != -1) {
                    SysManager.openBrowser(MCLWebViewActivity.this, url);
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }

        });

        DebugLog.error("MCLWebViewActivity", "url = " + url);
        // The first load comes last, after the client is set, so its page start and finish
        // callbacks run through the client above.
        webView.loadUrl(url);
    }
}
