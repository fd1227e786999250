/*
 * Hosts a full-screen web game page and the native features it uses. onCreate reads the launch
 * extras, then initViews configures the WebView, loads the page through loadPage and posts a
 * start-of-play log that stopGameLog later closes. When autoLogin is "1", loadPage fetches an open
 * token first, and OpenTokCallback loads the page once the reply arrives. Link interception opens
 * the QR scanner, switches main tabs, hands off to outside apps or downloads .apk files, and a
 * scanned code can load a slot page. Shared bit-flag fields carry a permission walk through
 * settings screens and runtime prompts to an ItemsCallback.
 */
package com.dalvevio.solvalix.test;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dalvevio.solvalix.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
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
import tw.com.BelteTia.CustomSDK.MyCardApi.GameCenterApi;
import tw.com.BelteTia.CustomSDK.MyCardApi.MemberApi;
import tw.com.BelteTia.Interfaces.DownloadListener;
import tw.com.BelteTia.Interfaces.ItemsCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import tw.com.telrorix.download.DownloadStatus;
import tw.com.telrorix.download.Downloader;
import tw.com.telrorix.download.TargetApp;
import tw.com.solvalix.messagescenter.FailureListener;
import tw.com.solvalix.messagescenter.MessageCenter2;

public class FullScreenActivity extends FragmentActivity {
    /**
     * Package-visible so OpenTokCallback and CloseClickListener can load pages into it and clear
     * it; assigned in initViews.
     */
    WebView webView = null;
    //region parameters
    private String gameSn = "";
    /**
     * Play sequence stored from the start-of-play log reply. stopGameLog sends the end log only
     * while both this and gameSn are non-empty.
     */
    private String playSeq = "";
    private String url = "";
    /**
     * Sent with the start-of-play log; stays "1" unless the sourceType extra supplies another
     * value.
     */
    private String sourceType = "1";
    private String openToken = "";
    private ArrayList<String> urlHistory = new ArrayList<String>();
    private int retryCount = 0;
    private String initialUrl = "";
    /**
     * Only the exact value "1" makes loadPage fetch an open token before loading.
     */
    private String autoLogin = "";
    private String factoryId = "";
    private String appId = "";
    private String appKey = "";
    /**
     * Launch value: "1" locks portrait and "2" locks landscape. "0", the default "-1" and any
     * other value leave orientation to the system.
     */
    private String orientation = "-1";
    /**
     * Hidden at setup, and hidden again by OpenTokCallback when the token request ends in the
     * Retry/Close prompt.
     */
    LinearLayout progressLayout = null;
    private ProgressBar pageProgress = null;
    /**
     * While true, shouldOverrideUrlLoading swallows every navigation; loadPage resets it to false.
     */
    private boolean navigationLocked = false;
    private String lastResult = "";
    /**
     * Value of the Orig_MyGameID extra; it goes into both the check code and the address of the
     * slot page.
     */
    private String gameId = "";
    /**
     * Picks the guest or the normal identity string in loadIecUrl; defaults to guest when the
     * extra is absent.
     */
    private boolean isGuest = true;
    /**
     * Slot of the current slot page, taken from the extras or set by loadIecUrl.
     */
    private String slot = "";
    /**
     * Created in onCreate before initViews; used to tell the main pager which tab to show just
     * before this screen closes.
     */
    private MessageCenter2 messageCenter = null;
    /**
     * Shared Downloader used for .apk links; set up at the end of initViews.
     */
    private Downloader downloadManager = null;
    private ProgressDialog downloadDialog = null;

    /**
     * Bit masks for the two special permissions that need a system settings screen instead of a
     * runtime prompt: 1 for drawing overlays and 16 for writing system settings.
     */
    private final int overlayFlag = 1 << 0;
    private final int writeSettingsFlag = 1 << 4;
    /**
     * Permission walk state: requested holds the special bits asked for and granted holds the bits
     * already allowed. All of these fields and pendingPermissions return to empty when a walk
     * ends.
     */
    private int requestedPermissionFlags = 0;
    private int grantedPermissionFlags = 0;
    /**
     * Bits whose settings screen has returned, together with bits that were granted from the
     * start; the walk moves on when this equals requestedPermissionFlags.
     */
    private int handledPermissionFlags = 0;
    /**
     * Ordinary runtime permissions not yet granted; they are prompted with code 1003 only after
     * every special bit has been handled.
     */
    private List<String> pendingPermissions = null;
    /**
     * Receives the outcome of the walk: onEmpty when everything is granted, onItemsLoaded with the
     * denied names, and onClear when the walk has to start again.
     */
    private ItemsCallback permissionCallback;
    /**
     * Last denial list seen by the camera flow; cleared when the user opens settings or when the
     * camera is granted.
     */
    private List<String> deniedPermissions;

    /**
     * Replaces the page's JavaScript alert and confirm boxes with app-styled dialogs.
     */
    class JsDialogChromeClient extends WebChromeClient {
        /**
         * Returning true means the page's JsResult has to be answered here. The dialog cannot be
         * cancelled, so OK is the only way out and it confirms. Alert text containing BACK@ is
         * shown without the marker and closes the screen on OK; for example "BACK@Session ended"
         * displays "Session ended".
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
            boolean isBackAction = message.contains("BACK@");
            message = message.replaceAll("BACK@", "");
            final boolean finalIsBackAction = isBackAction;

            MaterialDialogWrapper mDialog = new MaterialDialogWrapper(FullScreenActivity.this);
            mDialog.setTitle(R.string.dialog_title_hint)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (finalIsBackAction) {
                                result.confirm();
                                // The same teardown as the back key: drop cached pages and
                                // history, end the play log, then finish.
                                webView.clearCache(true);
                                webView.clearHistory();
                                stopGameLog();
                                finish();
                            } else {
                                result.confirm();
                            }
                        }
                    })
                    .setCancelable(false);
            mDialog.showDialog();
            return true;
        }

        /**
         * OK confirms and Cancel cancels the page's confirm(). The dialog cannot be dismissed any
         * other way, so the script always gets an answer.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            MaterialDialogWrapper mDialog = new MaterialDialogWrapper(FullScreenActivity.this);
            mDialog.setTitle(R.string.dialog_title_hint)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setCancelable(false);
            mDialog.showDialog();
            return true;
        }
    }
    //endregion

    private void dismissDownloadDialog() {
        // Clearing the field afterwards lets showDownloadDialog build a fresh dialog for the next
        // download.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        downloadDialog = null;
    }

    /**
     * Runs the camera permission through checkPermissions. When granted, it opens CaptureActivity
     * with code 1002, and onActivityResult turns the scanned code into a slot page. When denied,
     * it offers the app details settings screen; returning from there (code 10006) calls onClear,
     * which runs this method again.
     */
    private void requestCameraPermission() {
        final SharedPreferences isFirstTime = MyApplication.getInstance().getSharedPreferences("isFirstTime", Context.MODE_PRIVATE);
        checkPermissions(new String[]{Manifest.permission.CAMERA}, new ItemsCallback() {
            @Override
            public void onClear() {
                requestCameraPermission();
            }

            @Override
            public void onItemsLoaded(@Nullable List<String> items) {
                // Both outcomes write false under "isFirstTimeRun:" plus the camera permission
                // name, marking that the camera prompt has been seen.
                isFirstTime.edit().putBoolean("isFirstTimeRun:" + Manifest.permission.CAMERA, false).apply();
                deniedPermissions = items;
                MaterialDialogWrapper mDialog = new MaterialDialogWrapper(FullScreenActivity.this);
                mDialog.setTitle(getResources().getString(R.string.dialog_title_attention)).setCancelable(false)
                        .setMessage(String.format(getResources().getString(R.string.permission_request_camera)))
                        .setPositiveButton(getResources().getString(R.string.yes_n_open), new DialogInterface.OnClickListener() {
                            // Opening settings uses code 10006, so onActivityResult restarts the
                            // walk when the user comes back.
                            public void onClick(DialogInterface dialog, int which) {
                                deniedPermissions = null;
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", MyApplication.getInstance().getPackageName(), null));
                                startActivityForResult(intent, 10006);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no_n_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                mDialog.showDialog();
            }

            @Override
            public void onEmpty() {
                deniedPermissions = null;
                isFirstTime.edit().putBoolean("isFirstTimeRun:" + Manifest.permission.CAMERA, false).apply();
                /* 使用自定義相機 */
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(FullScreenActivity.this, CaptureActivity.class);
                startActivityForResult(openCameraIntent, 1002);
            }
        });
    }

    /**
     * Opens the settings screen for each requested special bit that is not yet granted: overlay
     * with code 1004 and write-settings with code 1005. Example: requested 17 (both bits) and
     * granted 16 opens only the overlay screen, because 17 & 16 equals the write-settings bit.
     */
    @TargetApi(23)
    private void requestSpecialPermissions(int permissionFlags) {
        if ((permissionFlags & overlayFlag) == overlayFlag) {
            if ((grantedPermissionFlags & permissionFlags) != overlayFlag) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1004);
            }
        }
        if ((permissionFlags & writeSettingsFlag) == writeSettingsFlag) {
            if ((permissionFlags & grantedPermissionFlags) != writeSettingsFlag) {
                final Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1005);
            }
        }
    }

    //region Protocol Methods
    final void fetchOpenToken(final String reloadURL) {
        // Fetch open token start
        @SuppressLint("SimpleDateFormat") java.text.DateFormat df1 = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        // Builds the request from the stored login token ("MyToken", empty if absent) and a
        // 14-digit yyyyMMddHHmmss local time stamp, then runs it asynchronously. OpenTokCallback
        // decides what reloadURL becomes. Package-visible so RetryClickListener can repeat it.
        SharedPreferences pref = getSharedPreferences("DalveVio_Token", 0);
        String nakluToken = pref.getString("MyToken", "");

        String jsonString = MemberApi.buildEgretOpenTokenRequest(nakluToken, df1.format(new Date()));

        final SecureServiceConfig secureServiceConfig = MemberApi.createDefaultLoginService(this);
        DebugLog.error("FullScreenActivity", "herhehrhehr ====  getOpenToken  Sending");
        SdkUtils.executeTask(new SecureServiceTask(this, secureServiceConfig, jsonString, new OpenTokCallback(this, reloadURL)));
    }

    /**
     * Must run after the launch extras are read, because it loads url and starts the play log with
     * gameSn and sourceType. The downloader listener is attached last.
     */
    private void initViews() {
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        progressLayout.setVisibility(View.GONE);

        pageProgress = (ProgressBar) findViewById(R.id.page_progress);
        pageProgress.setVisibility(View.GONE);

        // The close button ends the play log and finishes without clearing the WebView cache or
        // history, unlike the back key.
        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopGameLog();
                FullScreenActivity.this.finish();
            }
        });

        webView = (WebView) findViewById(R.id.online_game_webview);
        // JavaScript, DOM storage and script-opened windows are enabled for the game. Initial
        // scale 1, together with the wide viewport and overview mode, shows the page zoomed out to
        // fit its width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setInitialScale(1);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new FullScreenActivity.JsDialogChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // The thin page progress bar is shown when each page starts and hidden when it
            // finishes.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageProgress.setVisibility(View.GONE);
                DebugLog.info("FullScreenActivity", "onPageFinished: url = " + url);
                DebugLog.info("FullScreenActivity", "slot = " + slot);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageProgress.setVisibility(View.VISIBLE);
            }

            // On a reported load error, the page is swapped for about:blank and a dialog is shown
            // whose OK finishes the screen.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DebugLog.info("FullScreenActivity", "error code:" + errorCode);
                DebugLog.info("FullScreenActivity", "error description:" + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl("about:blank");
                MaterialDialogWrapper mDialog = new MaterialDialogWrapper(FullScreenActivity.this);
                mDialog.setTitle(R.string.dialog_title_hint)
                        .setMessage(FullScreenActivity.this.getResources().getString(R.string.webview_page_error))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                FullScreenActivity.this.finish();
                            }
                        })
                        .setCancelable(false);
                mDialog.showDialog();
            }

            // Every branch returns true, so the WebView never navigates on its own. The checks run
            // in order and the first match wins: the lock, the QR marker, the mission-wall marker,
            // the exchange marker, outside-app hosts, .apk, then a plain load into this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.info("FullScreenActivity", "shouldOverrideUrlLoading url = " + url);
                if (navigationLocked) {
                    return true;
                }
                // The markers come from string resources and are matched as substrings, so any
                // address that contains one is intercepted.
                if (url.contains(getResources().getString(R.string.iec_qrcode_specify_char))) {
                    requestCameraPermission();
                    return true;
                }
                if (url.contains(getResources().getString(R.string.iec_open_mission_wall_specify_char))) {
                    // The pager is told to show tab 0 and this screen closes, so the switch is
                    // visible once the user is back on the main screen.
                    messageCenter.sendMessage("MainPagerChangeTab", 0);
                    FullScreenActivity.this.finish();
                    return true;
                }
                if (url.contains(getResources().getString(R.string.iec_open_exchange_specify_char))) {
                    messageCenter.sendMessage("MainPagerChangeTab", MainActivity.missionTabIndex);
                    FullScreenActivity.this.finish();
                    return true;
                }
                // Share and store links go to whatever app handles ACTION_VIEW. If no app exists,
                // the link is only logged.
                if (url.contains("line.naver.jp") || url.contains("www.facebook.com/sharer.php") || url.contains("market://") || url.contains("play.google.com")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        DebugLog.info("FullScreenActivity", "No app to handle > " + url);
                    }
                    return true;
                }
                // An .apk link shows the progress dialog and downloads through the shared
                // Downloader under the name "tempapp". The current page stays as it is.
                if (url.contains(".apk")) {
                    showDownloadDialog();
                    TargetApp app = new TargetApp("tempapp");
                    downloadManager.download(url, app, false);
                }
                else {
                    // Ordinary links load into this same WebView, keeping the game inside the
                    // screen.
                    view.loadUrl(url);
                }
                return true;
            }
        });

        DebugLog.error("FullScreenActivity", "url = " + url);
        // When autoLogin is "1", this goes through the open-token request instead of loading at
        // once.
        loadPage(url, false);

        // Does nothing when no nowSn extra was given.
        startGameLog(gameSn, sourceType);

        // The Downloader is a shared instance, so this screen takes over its context and listener.
        downloadManager = Downloader.getInstance();
        downloadManager.setContext(this);
        downloadManager.setListener(new DownloadListener() {
            // Any state change closes the progress dialog; only a failure is shown to the user, as
            // a toast.
            @Override
            public void onDownloadStateChanged(DownloadStatus status, TargetApp app) {
                dismissDownloadDialog();
                if (status.getStatus() == DownloadStatus.DOWNLOAD_SUCCESS) {
                    DebugLog.info("FullScreenActivity", "Download:Download Success:" + app.packageName);
                }
                else if (status.getStatus() == DownloadStatus.DOWNLOAD_FAIL) {
                    DebugLog.info("FullScreenActivity", "Download:Download Fail:" + app.packageName);
                    Toast.makeText(FullScreenActivity.this, getResources().getString(R.string.Download_Failed), Toast.LENGTH_LONG).show();
                }
            }

            // Only reports with statusChanger 16 move the bar. A negative current is shown as 100,
            // so -1 fills the bar.
            @Override
            public void onBoundsChanged(int statusChanger, int current, int total, int speed) {
                if (statusChanger == 16) {
                    DebugLog.info("FullScreenActivity", "Download Progress: " + current);
                    if (current < 0) {
                        current = 100;
                    }
                    if (downloadDialog != null) {
                        downloadDialog.setProgress(current);
                    }
                }
            }
        });
    }

    /**
     * Returns early while a dialog exists, so repeated .apk clicks share one non-cancelable
     * horizontal progress dialog.
     */
    private void showDownloadDialog() {
        if (downloadDialog != null) {
            return;
        }
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setTitle(getResources().getString(R.string.download_button));
        downloadDialog.setMessage(getResources().getString(R.string.problemTypes_download));
        downloadDialog.setCancelable(false);
        downloadDialog.show();
    }

    /**
     * Builds and loads the slot page. The check code is the MD5 of slot, SDK token, gameId, stored
     * login token, identity string and a fixed resource string, joined in that order. The
     * eplay_url template then gets slot, SDK token, gameId, login token, identity and the check
     * code in that order.
     */
    private void loadIecUrl(String _slot) {
        DeviceInfo deviceInfo = new DeviceInfo(this);
        String egretUserAgent = deviceInfo.getSdkToken();
        String egretIdentity;
        if (isGuest) {
            egretIdentity = getResources().getString(R.string.eplay_identity_guest);
        } else {
            egretIdentity = getResources().getString(R.string.eplay_identity_normal);
        }
        SharedPreferences pref = getSharedPreferences("DalveVio_Token", 0);
        String nakluToken = pref.getString("MyToken", "");
        String egretCheckCode = SdkUtils.md5(_slot + egretUserAgent + gameId + nakluToken + egretIdentity + getResources().getString(R.string.eplay_str));
        String iecUrl = utils.ServerSetting.apply(String.format(getResources().getString(R.string.eplay_url), _slot, egretUserAgent,
                gameId , nakluToken, egretIdentity, egretCheckCode));
        DebugLog.info("FullScreenActivity", "IEC slot: " + _slot);
        // slot and url are updated before loading, so they describe the page being shown.
        slot = _slot;
        url = iecUrl;
        // Passes useDirectly false, so with autoLogin "1" an open token is fetched first.
        loadPage(iecUrl, false);
    }

    /**
     * Unlocks navigation first. When autoLogin is exactly "1" and useDirectly is false, loading is
     * left to fetchOpenToken and its callback; otherwise reloadURL loads at once.
     */
    private void loadPage(String reloadURL, boolean useDirectly) {
        DebugLog.info("FullScreenActivity", " autoLogin: " + autoLogin + "  nowSn: " + gameSn + " reloadURL: " + reloadURL);
        navigationLocked = false;
        if (autoLogin.equals("1") && useDirectly == false) {
            fetchOpenToken(reloadURL);
        } else {
            webView.loadUrl(reloadURL);
        }
    }

    /**
     * Shows a non-cancelable hint dialog. display adds a cancel button wired to cancelTask, so
     * with display false only confirmTask can close it. Package-visible for the Retry/Close prompt
     * in OpenTokCallback.
     */
    final void showConfirmDialog(String message, DialogInterface.OnClickListener confirmTask, boolean display, DialogInterface.OnClickListener cancelTask) {
        MaterialDialogWrapper mDialog = new MaterialDialogWrapper(FullScreenActivity.this);
        mDialog.setTitle(getResources().getString(R.string.dialog_title_hint))
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.confirm_button), confirmTask)
                .setCancelable(false);
        if (display) {
            mDialog.setNegativeButton(getResources().getString(R.string.cancel_button), cancelTask);
        }
        mDialog.showDialog();
    }

    /**
     * Sends the start-of-play log when sn is non-empty and records sn in gameSn. The reply decides
     * whether stopGameLog can later send the end log.
     */
    private void startGameLog(String sn, String sourceType) {
        //region Start Game Log
        if (sn == null || sn.equals("")) {
            return;
        }
        this.gameSn = sn;

        SharedPreferences pref = getSharedPreferences("DalveVio_Token", 0);
        @SuppressLint("SimpleDateFormat") java.text.DateFormat df1 = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        String nakluToken = pref.getString("MyToken", "");


        String jsonString = GameCenterApi.buildGamePlayLogRequest(sn, sourceType, nakluToken, df1.format(new Date()));

        final SecureServiceConfig secureServiceConfig = GameCenterApi.createGameService(this, true);
        DebugLog.verbose("FullScreenActivity", "startGameLog  Sending");
        // A reply parsed in onError with ReturnNo 1 stores PlaySeq, which enables stopGameLog. A
        // reply in onResult, or one that fails to parse, clears gameSn, which keeps stopGameLog
        // silent.
        SdkUtils.executeTask(new SecureServiceTask(this, secureServiceConfig, jsonString, new SecureCallback() {
            @Override
            public void onResult(String result, Boolean hasException) {
                DebugLog.error("FullScreenActivity", "startGameLog result=>" + result + ", hasException=" + hasException);
                gameSn = "";
            }
            @Override
            public void onError(String error) {
                DebugLog.verbose("FullScreenActivity", "startGameLog result= " + error);
                try {
                    JSONObject results = new JSONObject(error);
                    int resultCode = results.optInt("ReturnNo", -99);

                    if (resultCode == 1) {
                        playSeq = results.optString("PlaySeq", "");
                    }
                } catch (JSONException e) {
                    DebugLog.error("FullScreenActivity", e.toString());
                    gameSn = "";
                }
            }
        }));
        //endregion
    }
    //endregion
    @TargetApi(23)
    public void checkPermissions(String[] permissions, ItemsCallback callback) {
        // Below Android 6.0, or with nothing to check, the callback gets onEmpty at once and no
        // walk state is touched.
        if (permissions == null || permissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onEmpty();
            return;
        }
        // Otherwise the walk starts: special permissions set request and grant bits, and every
        // other permission not yet granted is queued.
        permissionCallback = callback;
        pendingPermissions = new LinkedList<>();
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                requestedPermissionFlags |= overlayFlag;
                if (android.provider.Settings.canDrawOverlays(this)) {
                    grantedPermissionFlags |= overlayFlag;
                }
            }
            else if (permission.equals(Manifest.permission.WRITE_SETTINGS)) {
                requestedPermissionFlags |= writeSettingsFlag;
                if (Settings.System.canWrite(this)) {
                    grantedPermissionFlags |= writeSettingsFlag;
                }
            }
            else {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.add(permission);
                }
            }
        }
        // Special permissions go first; runtime prompts wait until onActivityResult has seen the
        // settings screens return. Example: asking for CAMERA and SYSTEM_ALERT_WINDOW without
        // overlay rights gives requested 1 and granted 0, so the overlay screen opens and CAMERA
        // stays queued.
        if (requestedPermissionFlags != grantedPermissionFlags) {
            requestSpecialPermissions(requestedPermissionFlags);
        }
        else if (pendingPermissions.size() != 0) {
            String[] pendingPermissionsArray = new String[pendingPermissions.size()];
            for (int i = 0; i < pendingPermissions.size(); ++i) {
                pendingPermissionsArray[i] = pendingPermissions.get(i);
            }
            // Results for code 1003 arrive in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, pendingPermissionsArray, 1003);
        }
        else {
            // Everything is already granted: report success and clear the walk state so the next
            // call starts fresh.
            callback.onEmpty();
            requestedPermissionFlags = 0;
            grantedPermissionFlags = 0;
            handledPermissionFlags = 0;
            pendingPermissions = null;
        }
    }

    /**
     * Continues the permission walk for the settings screens (10006, 1004, 1005). The QR scanner's
     * result (1002) is handled after the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Back from the app details screen: the walk is discarded and onClear restarts it; for
            // the camera callback that runs requestCameraPermission again.
            case 10006: {
                requestedPermissionFlags = 0;
                grantedPermissionFlags = 0;
                handledPermissionFlags = 0;
                pendingPermissions = null;
                permissionCallback.onClear();
                break;
            }
            case 1004: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Marks the overlay screen as handled and folds in bits that were granted
                    // already and so never had a screen. Example: requested 17 with granted 16
                    // before the walk gives handled 1 | 16 = 17, equal to requested, so the walk
                    // moves on.
                    handledPermissionFlags |= overlayFlag;
                    handledPermissionFlags |= grantedPermissionFlags;

                    if (android.provider.Settings.canDrawOverlays(this)) {
                        grantedPermissionFlags |= overlayFlag;
                    }

                    // Only when every requested special bit is handled are the queued runtime
                    // permissions prompted. If none are queued, the special denials are reported
                    // instead.
                    if (handledPermissionFlags == requestedPermissionFlags) {
                        if (pendingPermissions.size() != 0) {
                            String[] pendingPermissionsArray = new String[pendingPermissions.size()];
                            for (int i = 0; i < pendingPermissions.size(); ++i) {
                                pendingPermissionsArray[i] = pendingPermissions.get(i);
                            }
                            ActivityCompat.requestPermissions(this, pendingPermissionsArray, 1003);
                        }
                        else {
                            // Denied special permissions are reported under these literal strings,
                            // not the platform's permission values.
                            List<String> deniedSpecialPermissions = new ArrayList<>();
                            if ((requestedPermissionFlags & writeSettingsFlag) == writeSettingsFlag) {
                                if ((grantedPermissionFlags & writeSettingsFlag) != writeSettingsFlag) {
                                    deniedSpecialPermissions.add("Manifest.permission.WRITE_SETTINGS");
                                }
                            }
                            if ((requestedPermissionFlags & overlayFlag) == overlayFlag) {
                                if ((grantedPermissionFlags & overlayFlag) != overlayFlag) {
                                    deniedSpecialPermissions.add("Manifest.permission.SYSTEM_ALERT_WINDOW");
                                }
                            }
                            if (deniedSpecialPermissions.size() > 0) {
                                permissionCallback.onItemsLoaded(deniedSpecialPermissions);
                            }
                            else {
                                permissionCallback.onEmpty();
                            }
                            requestedPermissionFlags = 0;
                            grantedPermissionFlags = 0;
                            handledPermissionFlags = 0;
                            pendingPermissions = null;
                        }
                    }
                }
                break;
            }
            case 1005: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Mirrors the overlay case for the write-settings screen. With both bits
                    // requested and neither granted, whichever screen returns second brings
                    // handled to 17 and continues the walk.
                    handledPermissionFlags |= writeSettingsFlag;
                    handledPermissionFlags |= grantedPermissionFlags;

                    if (android.provider.Settings.System.canWrite(this)) {
                        grantedPermissionFlags |= writeSettingsFlag;
                    }

                    if (handledPermissionFlags == requestedPermissionFlags) {
                        if (pendingPermissions.size() != 0) {
                            String[] pendingPermissionsArray = new String[pendingPermissions.size()];
                            for (int i = 0; i < pendingPermissions.size(); ++i) {
                                pendingPermissionsArray[i] = pendingPermissions.get(i);
                            }
                            ActivityCompat.requestPermissions(this, pendingPermissionsArray, 1003);
                        }
                        else {
                            List<String> deniedSpecialPermissions = new ArrayList<>();

                            if ((requestedPermissionFlags & writeSettingsFlag) == writeSettingsFlag) {
                                if ((grantedPermissionFlags & writeSettingsFlag) != writeSettingsFlag) {
                                    deniedSpecialPermissions.add("Manifest.permission.WRITE_SETTINGS");
                                }
                            }
                            if ((requestedPermissionFlags & overlayFlag) == overlayFlag) {
                                if ((grantedPermissionFlags & overlayFlag) != overlayFlag) {
                                    deniedSpecialPermissions.add("Manifest.permission.SYSTEM_ALERT_WINDOW");
                                }
                            }
                            if (deniedSpecialPermissions.size() > 0) {
                                permissionCallback.onItemsLoaded(deniedSpecialPermissions);
                            }
                            else {
                                permissionCallback.onEmpty();
                            }
                            requestedPermissionFlags = 0;
                            grantedPermissionFlags = 0;
                            handledPermissionFlags = 0;
                            pendingPermissions = null;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        // Code 1002 falls to default in the switch and is handled here. The scanned text is parsed
        // as a URI, and only action "2" loads the slot page for its slot parameter.
        if (requestCode == 1002 && resultCode == RESULT_OK && data != null) {
        /* 當二維碼執行成功時 */
        /* 獲得二維碼字串 */
            String tempqrCode = data.getStringExtra("RESULT");
        /* 從url裡把action跟slot拆掉 */
            String action = Uri.parse(tempqrCode).getQueryParameter("action");
            String slot = Uri.parse(tempqrCode).getQueryParameter("slot");

            if ("2".equals(action)) {
                loadIecUrl(slot);
            }

            DebugLog.debug("FullScreenActivity", tempqrCode);
        }
    }

    /**
     * Reads the launch extras before any view setup. A missing extras bundle throws inside the try
     * and shows a data-error dialog whose confirm finishes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("url")) {
                url = bundle.getString("url");
            }
            if (bundle.containsKey("nowSn")) {
                gameSn = bundle.getString("nowSn");
            }
            if (bundle.containsKey("sourceType")) {
                sourceType = bundle.getString("sourceType");
            }
            if (bundle.containsKey("autoLogin")) {
                autoLogin = bundle.getString("autoLogin");
            }
            if (bundle.containsKey("factoryID")) {
                factoryId = bundle.getString("factoryID");
            }
            if (bundle.containsKey("appid")) {
                appId = bundle.getString("appid");
            }
            if (bundle.containsKey("appkey")) {
                appKey = bundle.getString("appkey");
            }
            if (bundle.containsKey("orientation")) {
                orientation = bundle.getString("orientation");
            }
            if (bundle.containsKey("slot")) {
                slot = bundle.getString("slot");
            }
            if (bundle.containsKey("Orig_MyGameID")) {
                gameId = bundle.getString("Orig_MyGameID");
            }
            if (bundle.containsKey("isGuest")) {
                isGuest = bundle.getBoolean("isGuest");
            }
            // Keeps the launch address apart from url, which loadIecUrl overwrites.
            initialUrl = url;
            DebugLog.info("FullScreenActivity", "FullScreenActivity url = " + url + " nowSn = " + gameSn + " openToken = " + openToken);
        } catch (Exception e) {
            showConfirmDialog(getString(R.string.Sports_Lottery_data_error_try_again), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    FullScreenActivity.this.finish();
                }
            }, false, null);
        }

        if (!orientation.equals("0")) {
            if (orientation.equals("1")) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation.equals("2")) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // MessageCenter2 failures are only logged: 100 as MULTIPLE_VALUE and 101 as NULL_POINTER;
        // other codes are ignored.
        FailureListener failureCallback = new FailureListener() {
            @Override
            public void onFailure(int errorCode) {
                switch (errorCode) {
                    case 100:
                        Log.e("FullScreenActivity", "MULTIPLE_VALUE");
                        break;
                    case 101:
                        Log.e("FullScreenActivity", "NULL_POINTER");
                        break;
                }
            }
        };
        messageCenter = new MessageCenter2(this, failureCallback);

        // messageCenter already exists at this point, which matters because initViews lets the
        // page navigate and the tab-switch links use it.
        initViews();
        // The lightUp extra raises the screen to full brightness; onDestroy restores it.
        if (getIntent().getBooleanExtra("lightUp", false)) {
            // Set Brightness
            SdkUtils.setScreenBrightness(getWindow(), this, 1.0f);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkUtils.restoreScreenBrightness(getWindow(), this);
    }

    /**
     * Back closes the screen rather than stepping back through WebView history. It first clears
     * the cache and history and ends the play log; other keys keep the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.info("FullScreenActivity", "onKeyDown keyCode: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webView.clearCache(true);
            webView.clearHistory();
            stopGameLog();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sends the end-of-play log only when gameSn and playSeq are both non-null and non-empty,
     * which happens after a startGameLog reply stored a play sequence. The reply to this request
     * is ignored.
     */
    public void stopGameLog() {
        //region Close Game Log
        if (gameSn != null && playSeq != null) {
            if (gameSn.equals("") || playSeq.equals("")) {
                return;
            }
        }
        else {
            return;
        }
        SharedPreferences pref = getSharedPreferences("DalveVio_Token", 0);

        String nakluToken = pref.getString("MyToken", "");
        String jsonString = GameCenterApi.buildEndGameLogRequest(nakluToken, gameSn, playSeq);

        SecureServiceConfig secureServiceConfig = GameCenterApi.createGameService(this, true);
        DebugLog.verbose("FullScreenActivity", "stopGameLog  Sending");
        SdkUtils.executeTask(new SecureServiceTask(this, secureServiceConfig, jsonString, new SecureCallback() {
            @Override
            public void onResult(String result, Boolean hasException) {
            }
            @Override
            public void onError(String error) {
            }
        }));
        //endregion

    }

    /**
     * Finishes the walk after the runtime prompt, whatever the request code. An empty permissions
     * array, which arrives when the prompt is interrupted, resets the state and calls onClear so
     * the caller can start again.
     */
    @Override
    public void
    onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0) {
            requestedPermissionFlags = 0;
            grantedPermissionFlags = 0;
            handledPermissionFlags = 0;
            pendingPermissions = null;
            permissionCallback.onClear();
            return;
        }

        // This local list hides the deniedPermissions field. It collects each runtime permission
        // not granted, then each requested special bit that is still not granted.
        List<String> deniedPermissions = new ArrayList<>();

        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        if ((requestedPermissionFlags & writeSettingsFlag) == writeSettingsFlag) {
            if ((grantedPermissionFlags & writeSettingsFlag) != writeSettingsFlag) {
                deniedPermissions.add("Manifest.permission.WRITE_SETTINGS");
            }
        }
        if ((requestedPermissionFlags & overlayFlag) == overlayFlag) {
            if ((grantedPermissionFlags & overlayFlag) != overlayFlag) {
                deniedPermissions.add("Manifest.permission.SYSTEM_ALERT_WINDOW");
            }
        }

        if (deniedPermissions.size() != 0) {
            permissionCallback.onItemsLoaded(deniedPermissions);
        }
        else {
            permissionCallback.onEmpty();
        }
        // Every path that reports a result clears the walk, so the next checkPermissions call
        // starts from zero bits.
        requestedPermissionFlags = 0;
        grantedPermissionFlags = 0;
        handledPermissionFlags = 0;
        pendingPermissions = null;
        return;
    }

    @Override
    public void onStart() {
        // Reports this screen to Firebase Analytics each time it becomes visible.
        super.onStart();
        AnalyticsHelper.trackScreen(FirebaseAnalytics.getInstance(this), this, FullScreenActivity.class.getSimpleName(), FullScreenActivity.class);
    }
}
