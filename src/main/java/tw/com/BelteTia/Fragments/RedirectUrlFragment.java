package tw.com.BelteTia.Fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;
import com.dalvevio.solvalix.test.MainActivity;

import java.util.List;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Fragments.Deprecated.FacebookShareActivity;
import tw.com.BelteTia.Interfaces.DownloadListener;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.telrorix.download.DownloadStatus;
import tw.com.telrorix.download.Downloader;
import tw.com.telrorix.download.TargetApp;

public class RedirectUrlFragment extends Fragment {

    private WebView webView;
    private LoadingDialog loadingDialog;

    private Downloader downloadManager;

    public String redirectUrl = "";
    public int returnToTab = 0;
    /**
     * Falls back to the last path segment of redirectUrl when no PackageName argument is given.
     */
    public String packageName = "";

    private MainView callback;

    /**
     * Stops onPageStarted from calling handleRedirect again for later matching URLs until onResume
     * clears it.
     */
    private Boolean redirecting = false;

    private String redirectMessage = "";

    /**
     * At most one progress dialog exists at a time: createDownloadDialog fills this field and
     * closeDownloadDialog empties it.
     */
    private ProgressDialog downFileDia = null;

    /**
     * Nulls the field even when the dialog was not showing, so the next createDownloadDialog
     * builds a fresh one.
     */
    private void closeDownloadDialog() {
        if (downFileDia != null && downFileDia.isShowing()) {

            downFileDia.dismiss();
        }
        downFileDia = null;


    }

    /**
     * Does nothing if a dialog already exists. The dialog cannot be cancelled, so it stays until
     * the download listener closes it.
     */
    private void createDownloadDialog() {
        if (downFileDia != null)
            return;
        downFileDia = new ProgressDialog(this.getActivity());
        downFileDia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downFileDia.setTitle(this.getActivity().getResources().getString(R.string.download_button));
        downFileDia.setMessage(this.getActivity().getResources().getString(R.string.problemTypes_download));
        downFileDia.setCancelable(false);
        downFileDia.show();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.p2g_12_redirect_url, container, false);

        callback = (MainView) getActivity();

        loadingDialog = new LoadingDialog(getActivity());
        // A single shared Downloader instance; it is given this fragment's activity as context
        // each time the view is created.
        downloadManager = Downloader.getInstance();
        downloadManager.setContext(getActivity());
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey("PackageName"))
                packageName = extras.getString("PackageName");
            if (extras.containsKey("returnToTab"))
                returnToTab = extras.getInt("returnToTab");
            if (extras.containsKey("redirectURL")) {
                redirectUrl = extras.getString("redirectURL");
                // Every occurrence of the adid_replace_str resource text in the URL is replaced by
                // AppConfig.advertisingId.
                redirectUrl = redirectUrl.replace(getActivity().getResources().getString(R.string.adid_replace_str), AppConfig.advertisingId);
            }
        }
        if (packageName.equals("") && !redirectUrl.equals("")) {
            packageName = redirectUrl.substring(redirectUrl.lastIndexOf('/') + 1);
        }

        redirectMessage = getResources().getString(R.string.google_play_redirect_message);
        
        // Tab 4 takes precedence over catalog type "10"; any other case keeps the default store
        // message.
        if(returnToTab == 4){
        	redirectMessage = getResources().getString(R.string.google_play_redirect_short);
        }else if(callback.getCatalogType().equals("10")){
        	redirectMessage = getResources().getString(R.string.google_play_redirect_open_game);
        }else{
        	redirectMessage = getResources().getString(R.string.google_play_redirect_message);
        }

        DebugLog.verbose("P2G_12_Redirect_URL", "12 On Page Finish URL: " + redirectUrl);

        webView = (WebView) rootView.findViewById(R.id.redirectURLWebView);

        setupWebView();

        // The loading dialog is shown before loadUrl. Either onPageFinished or handleRedirect
        // dismisses it, whichever comes first.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setContentView(R.layout.loading);
        }

        webView.loadUrl(redirectUrl);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag on resume lets a new store or download link be handled after the user
        // comes back from an earlier redirect.
        redirecting = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setupWebView() {
        // JavaScript must be on for the page to reach the DalveVio bridge added below.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setVerticalScrollBarEnabled(false);

        // Bridge methods run on the WebView's background thread, not the UI thread, which is why
        // the dialog below is posted with runOnUiThread.
        webView.addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void CallFacebookShare(String str) {
                Intent it = new Intent();
                it.putExtra("name", "Name");
                it.putExtra("text", str);
                it.putExtra("link", "http://play.google.com/store/apps/details?id=com.freewallpaper.solvalix");
                it.putExtra("img", "https://fbcdn-photos-e-a.akamaihd.net/hphotos-ak-prn1/t39.2081-0/p128x128/851555_477490462352961_428310104_n.png");
                it.setClass(getActivity(), FacebookShareActivity.class);
                getActivity().startActivity(it);
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void CallLineShare(String str){
            	DebugLog.verbose("FacebookShare", "Here is the Line text: " + str);
            	
            	boolean flag = SdkUtils.doesPackageExist("jp.naver.line.android", getActivity());
            	if (flag){
            		final Intent intent = new Intent(Intent.ACTION_SEND);
            		intent.setType("text/plain");
                	intent.putExtra(Intent.EXTRA_TEXT, str);

                	List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                	if(!resInfo.isEmpty()){
                	    for (ResolveInfo info : resInfo) {
                	        if(info.activityInfo.name.contains("line")){
                	            ActivityInfo activity=info.activityInfo;
                	            ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
                	            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                	            intent.setComponent(name);
                	            startActivity(intent);
                	            break;
                	        }
                	    }
                	}
            	} else {
            		MaterialDialogWrapper dia = new MaterialDialogWrapper(getActivity());
            		dia.setIcon(android.R.drawable.ic_dialog_alert)
                			.setTitle(getResources().getString(R.string.dialog_title_attention))
                			.setMessage(getResources().getString(R.string.redirect_need_to_install_line))
                			.setPositiveButton(getResources().getString(R.string.download_button), new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
                			try {
                			    startActivity(new Intent(
                			                    Intent.ACTION_VIEW,
                			                    Uri.parse("market://details?id=jp.naver.line.android")));
                			} catch (android.content.ActivityNotFoundException anfe) {
                				startActivity(new Intent(
                			                    Intent.ACTION_VIEW,
                			                    Uri.parse("http://play.google.com/store/apps/details?id=jp.naver.line.android")));
                			}
                		}
                	})
                	.setNegativeButton(getResources().getString(R.string.cancel_button), null);
            		// The page calls this on the WebView's bridge thread; the dialog is shown on the UI thread.
            		getActivity().runOnUiThread(new Runnable() {
            			public void run() {
            				dia.showDialog();
            			}
            		});
            	}
            	
            }
            
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void CallFacebookShare(String name, String text, String link, String imageURL) {
                    Intent it = new Intent();
                    it.putExtra("name", name);
                    it.putExtra("text", text);
                    it.putExtra("link", link);
                    it.putExtra("img", imageURL);
                    it.setClass(getActivity(), FacebookShareActivity.class);
                    getActivity().startActivity(it);
            }
        }, "DalveVio");

        // Requests focus on touch down and up so fields in the page can take keyboard input.
        // Returning false leaves the event to the WebView itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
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

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pushes the session's cookies to storage once each page finishes.
                CookieSyncManager.getInstance().sync();
                DebugLog.verbose("P2G_12_Redirect_URL", "12 On Page Finish URL: " + url);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismissLoading();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if ((url.contains("play.google.com/store/apps/")
                        || url.contains("market://")
                        || url.contains(".apk")
                        || url.startsWith("intent://"))
                        && !redirecting) {
                    redirecting = true;
                    handleRedirect(url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every link inside this WebView by loading it here and returning true. The
                // loaded page then passes through onPageStarted, where redirects are caught.
                view.getSettings().setLoadWithOverviewMode(true);
                view.getSettings().setUseWideViewPort(true);
                DebugLog.verbose("P2G_12_Redirect_URL", "12 Should Override URL: " + url);
                webView.loadUrl(url);
                return true;
            }

        });

    }

    public void handleRedirect(String url) {
        if (loadingDialog.isShowing()) {
            loadingDialog
                    .dismissLoading();
        }
        DebugLog.verbose("P2G_12_Redirect_URL", "12 On Page Started URL: " + url);

        final String COM_MARKET_APPS = "https://play.google.com/store/apps/";
        final String COM_MARKET_APPS_HTTP = "http://play.google.com/store/apps/";
        final String COM_MARKET_APPS_SIMPLE = "play.google.com/store/apps/";

        char[] store_https = COM_MARKET_APPS.toCharArray();
        char[] store_http = COM_MARKET_APPS_HTTP.toCharArray();
        char[] store_simple = COM_MARKET_APPS_SIMPLE.toCharArray();
        char[] url_chars = url.toCharArray();

        // Turn Play Store web links into market:// links
        if (url_chars.length > store_https.length &&
                url_chars.length > store_http.length &&
                url_chars.length > store_simple.length) {
            boolean is_http = true;
            for (int i = 0; i < store_https.length; i++) {
                if (store_https[i] != url_chars[i]) {
                    is_http = false;
                }
            }

            if (!is_http) {
                is_http = true;
                for (int i = 0; i < store_http.length; i++) {
                    if (store_http[i] != url_chars[i]) {
                        is_http = false;
                    }
                }
                if (!is_http) {
                    boolean is_simple = true;
                    for (int i = 0; i < store_simple.length; i++) {
                        if (store_simple[i] != url_chars[i]) {
                            is_simple = false;
                        }
                    }
                    // Covers a store link without a scheme, such as
                    // play.google.com/store/apps/details?id=x.
                    if (is_simple) {
                        url = "market://" + url.replace(COM_MARKET_APPS_SIMPLE, "");
                    }
                } else {
                    url = "market://" + url.replace(COM_MARKET_APPS_HTTP, "");
                }

            } else {
                url = "market://" + url.replace(COM_MARKET_APPS, "");
            }

        }


        // Downloads in-app only when the URL names an .apk and the com.android.vending package is
        // present; otherwise the confirmation dialog below is used.
        if (url.contains(".apk") &&
                SdkUtils.doesPackageExist("com.android.vending", getActivity())) {
            createDownloadDialog();
            // The download target is named after packageName, which may be the fallback taken from
            // the URL's last segment.
            TargetApp target = new TargetApp(packageName);
            downloadManager.download(url, target, false);
            downloadManager.setListener(new DownloadListener() {
                @Override
                public void onDownloadStateChanged(DownloadStatus status, TargetApp target) {
                    closeDownloadDialog();
                    if (status.getStatus() == DownloadStatus.DOWNLOAD_SUCCESS) {
                        DebugLog.info("P2G_12_Redirect_URL", "Download:Download Success:" +target.packageName);
                    } else if (status.getStatus() == DownloadStatus.DOWNLOAD_FAIL) {
                        DebugLog.info("P2G_12_Redirect_URL", "Download:Download Fail:" + target.packageName);
                        Toast.makeText(
                                getActivity(),
                                getActivity().getResources().getString(R.string.Download_Failed),
                                Toast.LENGTH_LONG).show();
                    }
                    callback.popBack();
                }

                @Override
                public void onBoundsChanged(int msgType,
                                            int userData1, int userData2, int userData3) {
                    // Only messages of type 16 update the bar from userData1, and a negative value
                    // is shown as 100.
                    if (msgType == 16) {

                        DebugLog.info("P2G_12_Redirect_URL", "Download Progress: " + userData1);
                        if (userData1 < 0)
                            userData1 = 100;
                        if (downFileDia != null)
                            downFileDia.setProgress(userData1);
                    }
                }
            });
        } else {
            DebugLog.debug("P2G_12_Redirect_URL", "new URL:" + url);
            // An effectively final copy, so the click handler below can read the rewritten URL.
            String finalURL = url;
            MaterialDialogWrapper dia = new MaterialDialogWrapper(getActivity());
            dia.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(R.string.dialog_title_hint))
                    .setMessage(redirectMessage)
                    .setPositiveButton(getResources().getString(R.string.confirm_button), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The fragment is popped before the outside activity starts, so
                            // returning to the app does not show this page again.
                            callback.popBack();
                            Uri uri = Uri.parse(finalURL);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // An intent:// link carries the intent to start (e.g. a market:// link) in its fragment.
                            if (finalURL.startsWith("intent://")) {
                                try {
                                    // The component and selector are cleared so the parsed intent
                                    // resolves by its action and data rather than an explicit
                                    // target from the page. On a parse error the plain VIEW intent
                                    // for the raw URL is kept.
                                    intent = Intent.parseUri(finalURL, Intent.URI_INTENT_SCHEME);
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                } catch (java.net.URISyntaxException e) {
                                    DebugLog.error("P2G_12_Redirect_URL", e.toString());
                                }
                            }
                            Bundle bundle = new Bundle();
                            // Every outgoing intent carries the boolean extra new_window set to
                            // true.
                            bundle.putBoolean("new_window", true);
                            intent.putExtras(bundle);

                            getActivity().startActivity(intent);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling returns to the fifth tab when the fragment was opened
                            // from it; otherwise it pops back.
                            if(returnToTab == MainActivity.FifthTabIndex){
								callback.setTabIndex(MainActivity.FifthTabIndex);
                            }else{
                            	callback.popBack();
                            }
                            
                        }
                    });
            dia.showDialog();
        }
    }

}
