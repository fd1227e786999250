/*
 * Shows one web page, named by the "url" intent extra, in a full-screen WebView and hands every
 * link the page follows to whatever external app handles it. onCreate reads the URL before
 * setupWebView configures the view and loads it, so the URL is already set when loadPage runs. A
 * progress bar shows between page start and page finish, and touches give the WebView focus. The
 * back key walks back through the WebView's history before it closes the activity.
 */
package com.dalvevio.solvalix.test;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.dalvevio.solvalix.R;

import utils.AppLogger;

public class WebViewActivity extends FragmentActivity {
    public WebView webView = null;
    private String url = "";
    private ProgressBar progressBar = null;

    private void setupWebView() {
        progressBar = findViewById(R.id.frag_webview_progress);
        progressBar.setVisibility(View.INVISIBLE);
        webView = findViewById(R.id.frag_webviewactivity);
        // JavaScript, zoom controls, windows opened by JavaScript and file access are all enabled
        // for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);

        webView.setScrollbarFadingEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                AppLogger.logApp("onPageFinished > " + url);
                super.onPageFinished(view, url);

                // Hidden when loading finishes, after onPageStarted showed it.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AppLogger.logApp("onPageStarted > " + url);
                super.onPageStarted(view, url, favicon);

                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Let the OS handle the link
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    AppLogger.logApp("No app to handle > " + url);
                }
                return true;
            }

        });

        webView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both down and up ask for focus when the view lacks it; returning false leaves
                // the touch for the WebView to handle as usual.
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        loadPage();

    }

    /**
     * Protected, so a subclass can change what gets loaded.
     */
    protected void loadPage()
    {
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.frag_webview);

        url = getIntent().getStringExtra("url");

        setupWebView();
    }

   @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The home key closes the activity. The back key goes one page back in the history when it
        // can and otherwise closes the activity. Both keys are consumed, and every other key goes
        // to super.
        if( keyCode == KeyEvent.KEYCODE_HOME)
        {
            finish();
            return true;
        }
        if( keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (webView.canGoBack())
            {
                webView.goBack();
            }
            else
            {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
