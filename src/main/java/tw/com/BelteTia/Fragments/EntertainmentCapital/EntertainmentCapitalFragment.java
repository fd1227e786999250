/*
 * Hosts a WebView page for the second tab, shows the member's account and bonus above it, and lets
 * links in the page drive app actions. On view creation the fragment builds a signed URL from
 * stored member data, loads it, and registers a tab-change receiver. Each resume, pull-to-refresh
 * or back-availability check re-requests account data through a background task that fills the
 * header text views. Link clicks pass through one handler that sends share links out, starts QR
 * scanning behind a camera permission check, or switches tabs. The receiver is unregistered in
 * onDestroy, matching the registration flag.
 */
package tw.com.BelteTia.Fragments.EntertainmentCapital;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.MyApplication;
import com.dalvevio.solvalix.test.fragment.BaseFragment2;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.AnalyticsHelper;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.DeviceInfo;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.QRCode.CaptureActivity;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.MyCardApi.MemberApi;
import tw.com.BelteTia.Interfaces.InputCallback;
import tw.com.BelteTia.Interfaces.ItemsCallback;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

/**
 * Implements InputCallback so the host can ask the fragment to go back, reload, or open a given
 * URI, and can ask whether in-page back navigation should be used.
 */
public class EntertainmentCapitalFragment extends BaseFragment2 implements InputCallback{
    private WebView webView;
    /**
     * Computed once in onCreateViewLazy; refresh, back and the page-finished check all reuse this
     * stored value, while isEnabled and the history callback rebuild the URL fresh from current
     * preferences.
     */
    private String baseUrl;
    private MainView mainView;

    private SwipeRefreshLayout swipeRefresh = null;
    private LinearLayout progressLayout;

    private TextView accountText;
    private TextView pointText;
    private TextView bonusText;

    /**
     * Set true whenever a link is routed through the URL handler and reset to false when a page
     * starts loading or the view is created.
     */
    private boolean urlOverridden = false;
    /**
     * Tracks whether pageChangeReceiver is registered on the application context, so that
     * registration and unregistration stay paired.
     */
    private boolean pageChangeRegistered = false;

    private void onEggActivated(){

    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_entertainment_capital_index);
        mainView = (MainView)getActivity();
        mainView.onResume2();
        // The fragment is removed from mainView's listeners here, so the host does not keep a
        // stale reference across recreations.
        mainView.removeListener(this);
        urlOverridden = false;
        // CookieSyncManager must exist before onResumeLazy and onPageFinished call getInstance on
        // it.
        CookieSyncManager.createInstance(getActivity());
        webView = (WebView) findViewById(R.id.webPlayer);
        configureWebView();

        baseUrl = buildPageUrl();
        webView.loadUrl(baseUrl);
        DebugLog.error("EntertainmentCapitalIndex", "url:" + baseUrl);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl);
        swipeRefresh.setColorSchemeResources(R.color.red);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is kept on until onPageFinished turns it off, so the refresh covers
                // both the page reload and the account request.
                swipeRefresh.setRefreshing(true);
                webView.loadUrl(baseUrl);
                loadAccountInfo(true);
            }
        });

        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        progressLayout.setVisibility(View.GONE);

        // Unregistering first keeps a recreated view from registering the same receiver twice on
        // the application context.
        if (pageChangeRegistered) {
            MyApplication.getInstance().unregisterReceiver(pageChangeReceiver);
            pageChangeRegistered = false;
        }
        IntentFilter filter = new IntentFilter("com.dalvevio.broadcast.tabs.pagechange");
        // On API 26 and above the flag overload is used with RECEIVER_NOT_EXPORTED; older releases
        // take the two-argument form.
        if (Build.VERSION.SDK_INT >= 26) {
            MyApplication.getInstance().registerReceiver(pageChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            MyApplication.getInstance().registerReceiver(pageChangeReceiver, filter);
        }
        pageChangeRegistered = true;

        accountText = (TextView)findViewById(R.id.my_account);
        pointText = (TextView)findViewById(R.id.my_point);
        bonusText = (TextView)findViewById(R.id.my_Bonus);

    }

    @Override
    public void onFragmentStartLazy(){
        super.onFragmentStartLazy();
        AnalyticsHelper.trackScreen(FirebaseAnalytics.getInstance(getActivity()), getActivity(), "EntertainmentCapitalIndex", EntertainmentCapitalFragment.class);
        String packageName = getActivity().getPackageName();
        String trackerId = AppConfig.conversionIds.get(packageName);
        if(trackerId != null) com.google.ads.conversiontracking.b.c(getActivity().getApplicationContext(), trackerId, null);
    }

    //從別頁跳回可接受 頁次的通知
    BroadcastReceiver pageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("tab", -1);
            DebugLog.info("EntertainmentCapitalIndex", "NowPageChange Receiver:" + index);
            if (index == MainActivity.secondTabIndex) {
                if (mainView.getCurrentTab() == MainActivity.secondTabIndex) {
                    DebugLog.info("EntertainmentCapitalIndex", "PageChange:" + index);
                }
            }
        }
    };

    /**
     * Asks mainView for camera permission and branches on the callback: onClear asks again,
     * onItemsLoaded explains and offers the settings page, and onEmpty opens the QR scanner.
     */
    private void requestCameraPermission() {
        final SharedPreferences setting = MyApplication.getInstance().getSharedPreferences("isFirstTime", Context.MODE_PRIVATE);
        String permissionName = android.Manifest.permission.CAMERA;
        String[] permissionNames = new String[]{permissionName};

        mainView.requestPermissions(permissionNames, new ItemsCallback() {
            @Override
            public void onClear() {
                // Calls this method again and so asks for the permission anew; each clear leads to
                // one more request.
                requestCameraPermission();
            }
            @Override
            public void onItemsLoaded(@Nullable List<String> deniedPermissions) {
                // Stores a per-permission first-run flag, for example the key
                // "isFirstTimeRun:android.permission.CAMERA" set to false.
                setting.edit().putBoolean("isFirstTimeRun"+":"+permissionName, false).apply();
                EntertainmentCapitalFragment.this.deniedPermissions = deniedPermissions;
                MaterialDialogWrapper wrapper = new MaterialDialogWrapper(getActivity());
                wrapper.setTitle(getResources().getString(R.string.dialog_title_attention))
                        .setCancelable(false)
                        .setMessage(String.format(getResources().getString(R.string.permission_request_camera)))
                        .setPositiveButton(getResources().getString(R.string.yes_n_open), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // open this app's system settings page
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                        Uri.fromParts("package", MyApplication.getInstance().getPackageName(), null));
                                // Opens this app's system details page, where the user can grant
                                // the camera permission by hand; result code 10006.
                                startActivityForResult(intent, 10006);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no_n_close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining closes the whole host activity, not just this dialog.
                                getActivity().finish();
                            }
                        });
                wrapper.showDialog();
            }

            @Override
            public void onEmpty() {
                // Clears any earlier denied list before the scanner starts, with result code 1002.
                deniedPermissions = null;
                setting.edit().putBoolean("isFirstTimeRun"+":"+permissionName, false).apply();
                Intent intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, 1002);
            }

        });
    }

    private List<String> deniedPermissions;
    private void startQrScan() {
        requestCameraPermission();
    }

    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
        CookieSyncManager.getInstance().startSync();
        loadAccountInfo(true);
    }

    @Override
    public void onPauseLazy() {
        super.onPauseLazy();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onBackPressed() {
        DebugLog.debug("EntertainmentCapitalIndex", "Interface_BackButton");
        webView.loadUrl(baseUrl);
    }

    @Override
    public Boolean isEnabled() {
        DebugLog.debug("EntertainmentCapitalIndex", "Can_GoBack");
        loadAccountInfo(true);
        if (webView == null){
            return false;
        }
        try {
            // The start URL is rebuilt here from current preferences, so a token change after
            // creation still matches; being on the start page means there is nothing to go back
            // to.
            if(webView.getUrl().indexOf(buildPageUrl()) >= 0 ){
                return  false;
            }
        }catch (Exception ex){
            // A null current URL makes indexOf throw, and the catch treats that case as not going
            // back.
            return false;
        }

        return webView.canGoBack();
    }

    @Override
    public void onSubmit() {
        webView.reload();
    }

    @Override
    public void onInput(String uri) {
        webView.loadUrl(uri);
    }
    /**
     * Replaces the page's JavaScript alert and confirm boxes with app dialogs; returning true
     * tells the WebView the app handles the dialog and will settle the JsResult.
     */
    private class JsDialogChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            MaterialDialogWrapper wrapper = new MaterialDialogWrapper(getActivity());
            wrapper.setTitle(R.string.dialog_title_hint)
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false);
            wrapper.showDialog();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            DebugLog.info("EntertainmentCapitalIndex", "JsConfirm url = " + url);
            MaterialDialogWrapper wrapper = new MaterialDialogWrapper(getActivity());
            wrapper.setTitle(R.string.dialog_title_hint)
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setCancelable(false);
            wrapper.showDialog();
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters only if registered; a second unregisterReceiver on the same receiver would
        // throw IllegalArgumentException.
        if (pageChangeRegistered) {
            MyApplication.getInstance().unregisterReceiver(pageChangeReceiver);
            pageChangeRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Puts the lazy-load choice in the arguments Bundle under "intent_boolean_lazyLoad" before
     * returning the new fragment.
     */
    public static EntertainmentCapitalFragment newInstance(boolean lazyLoad) {
        DebugLog.debug("EntertainmentCapitalIndex", "EntertainmentCapitalIndex newInstance");
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        EntertainmentCapitalFragment fragment = new EntertainmentCapitalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the start URL from the game id, stored token, SDK device token, app id and country,
     * and adds an MD5 signature over those values.
     */
    private String buildPageUrl(){
        String personId = mainView.getMyGameId();
        SharedPreferences preferPref = MyApplication.getInstance().getApplicationContext().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        String member_token = preferPref.getString("MyToken", "");
        DeviceInfo devinfo = new DeviceInfo(MyApplication.getInstance().getApplicationContext());
        String deviceId = devinfo.getSdkToken();
        String appID = AppConfig.appInfoMap.get(MyApplication.getInstance().getApplicationContext().getPackageName()).third;
        // Country falls back to "TAIWAN" when the preference has never been written, and the
        // member token falls back to an empty string.
        String country = preferPref.getString("MyCountry", "TAIWAN");
        String identity;
        if (mainView.isGuest()){
            identity = "AndroidGuest";
        }else{
            identity = "normal";
        }
        String hashKey = "YOUR_HASH_KEY";
        // The hash input is the plain concatenation in this exact order without separators, so
        // changing the order or adding a value changes HASH.
        String plain = personId + member_token + deviceId + appID + country + identity + hashKey;
        String hash = SdkUtils.md5(plain);

        // Parameters are appended raw without URL encoding, giving a query of the form
        // ?MG=…&MT=…&MU=…&APPID=…&C=…&Identity=…&HASH=…, which then goes through
        // ServerSetting.apply before it is returned.
        String url = MyApplication.getApiUrl() + "?";
        url = url + "MG=" + personId;
        url = url + "&MT=" + member_token;
        url = url + "&MU=" + deviceId;
        url = url + "&APPID=" + appID;
        url = url + "&C=" + country;
        url = url + "&Identity=" + identity;
        url = url + "&HASH=" + hash;

        return utils.ServerSetting.apply(url);
    }

    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);// 啟用js功能
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true); //開啟DOM Storage  ( 彈跳視窗 JS localStorage )
        webView.setWebChromeClient(new JsDialogChromeClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Every link and load event for this fragment passes through this client, which routes
        // clicks and keeps the refresh state and history in step with the start page.
        webView.setWebViewClient(new WebViewClient() {


            // Always returns true so the WebView never loads a link by itself; the last branch
            // loads ordinary links explicitly, and the checks run in order, so the first marker
            // found wins.
            private Boolean handleUrl (WebView view, Uri uri) {
                String newUrlStr = uri.toString();
                DebugLog.verbose("EntertainmentCapitalIndex", "Should Override: " + newUrlStr);
                urlOverridden = true;
                // LINE and Facebook share links open outside the WebView through an ACTION_VIEW
                // intent.
                if (newUrlStr.contains("line.naver.jp" ) || newUrlStr.contains("www.facebook.com/sharer.php")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(newUrlStr));
                    startActivity(intent);
                    return true;
                }

                if (newUrlStr.indexOf(getResources().getString(R.string.iec_qrcode_specify_char))>=0){
                    startQrScan();
                }
                else if (newUrlStr.indexOf("forgetmypassword.aspx") >= 0){
                    mainView.showForgotPassword();
                }
                else if (newUrlStr.contains("launcher-eggactive")){
                    onEggActivated();
                }
                else if (newUrlStr.contains(getResources().getString(R.string.iec_open_mission_wall_specify_char))) {
                    // The mission-wall marker selects tab 0, while the exchange marker selects
                    // MainActivity.missionTabIndex.
                    mainView.setTabIndex(0);
                } else if(newUrlStr.contains(getResources().getString(R.string.iec_open_exchange_specify_char))) {
                    mainView.setTabIndex(MainActivity.missionTabIndex);
                } else {
                    view.loadUrl(newUrlStr);
                }

                return true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url,isReload);
                if (mainView.getCurrentTab()==MainActivity.secondTabIndex){
                    DebugLog.debug("EntertainmentCapitalIndex", "" + url.indexOf(buildPageUrl()));
                    DebugLog.debug("EntertainmentCapitalIndex", "" + webView.canGoBack());

                    if(webView.canGoBack() && url.indexOf(buildPageUrl())==-1){
                        mainView.refreshList();
                    }else {
                        mainView.onRefresh();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                DebugLog.debug("EntertainmentCapitalIndex", "onPageFinished current url:"+url);
                // Cookies are synced before the activity check, so they are stored even when the
                // fragment is detached.
                CookieSyncManager.getInstance().sync();

                if (getActivity() == null || getActivity().isFinishing()) return;
                if (mainView.getCurrentTab()==MainActivity.secondTabIndex) {
                    DebugLog.verbose("EntertainmentCapitalIndex","now url= "+url);
                    DebugLog.verbose("EntertainmentCapitalIndex","Row url= "+baseUrl);
                    // Reaching the start URL clears the cache and history, so back never leads
                    // past the start page; the clear happens after the load, so the current page
                    // stays shown.
                    if (url.indexOf(baseUrl)>=0) {
                        mainView.setFlag(getString(R.string.tab_entertainment_index),false);
                        webView.clearCache(true);
                        webView.clearHistory();
                    }
                }

                // hide pull-to-refresh circle view
                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DebugLog.verbose("EntertainmentCapitalIndex", "On Page Started: "+url);
                urlOverridden = false;
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DebugLog.error("EntertainmentCapitalIndex", "Error: " + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
                String unencodedHtml = "<html><body>" + errorCode + " : " + description + "</body></html>";
                view.loadData(unencodedHtml, "text/html", "UTF-8");
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, Uri.parse(url));
            }

            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(view, request.getUrl());
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent me) {
                switch (me.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        // give the web view focus on touch
                        if (!v.hasFocus()) {
                            v.requestFocus();
                            break;
                        }
                }
                return false;
            }
        });
    }

    /**
     * Reads the stored member token, builds a member info request, and runs it as a background
     * secure task; force is passed on to the login service config.
     */
    private void loadAccountInfo(boolean force) {
        SharedPreferences mBugsenseCache = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE); // 取出Token
        String gameuserid = mBugsenseCache.getString("MyToken", "");
        // Logs only whether the token key exists, not the token itself.
        DebugLog.verbose("EntertainmentCapitalIndex", "Stored MyToken: " + (mBugsenseCache.contains("MyToken") ? "set" : "Empty!"));

        final String data = MemberApi.buildMemberInfoRequest(gameuserid);
        SecureServiceConfig serviceConfig = MemberApi.createLoginService(getActivity(), force);
        DebugLog.verbose("EntertainmentCapitalIndex", "Data: "+data);
        SecureServiceTask securePostTask = new SecureServiceTask(getActivity(), serviceConfig, data, new SecureCallback() {
            @Override
            public void onResult(String responseStr, Boolean isSuccess) {
                // failure case
                DebugLog.error("EntertainmentCapitalIndex", "connectFailure:" + responseStr + isSuccess);
            }

            @Override
            public void onError(String responseStr) {
                // success case
                DebugLog.verbose("EntertainmentCapitalIndex","Gotten Data: "+responseStr);
                try {
                    // A response such as {"MaskAccount":"ab***","MyBonus":120} sets the account
                    // text to "ab***" and the points text to the label followed by 120; a missing
                    // MaskAccount shows the guest welcome string and a missing MyBonus shows 0.
                    JSONObject jsonObject = new JSONObject(responseStr);
                    accountText.setText(jsonObject.optString("MaskAccount", getResources().getString(R.string.welcome_guest)));
                    pointText.setText(getResources().getString(R.string.Points_And_Bonus) + jsonObject.optInt("MyBonus"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // The request runs through SdkUtils.executeTask, so the callbacks come back after this
        // method returns.
        SdkUtils.executeTask(securePostTask);

    }

}
