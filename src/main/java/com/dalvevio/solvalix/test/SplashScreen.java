/*
 * Runs the start-up sequence before the main screen and answers the callbacks of the start-up
 * service. onCreate gets the install-apps-list agreement, then the notification check and init.
 * init reads deep link data through the io.branch.referral callback or from the intent.
 * checkVersion then fetches the version response, and continueAfterDeepLink loads the banner and
 * passes that response on through startMainFlow. The later callbacks lead through onSubmitForm and
 * getMemberInfo to MainActivity, and for deep link action 2 also to FullScreenActivity, or show
 * update, maintenance and retry dialogs. Permission requests share bit-flag fields across three
 * methods, which reset them when a request ends.
 */
package com.dalvevio.solvalix.test;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalvevio.solvalix.test.manager.AccountManager;
import tw.com.BelteTia.AsyncTasks.BannerTask;
import tw.com.BelteTia.AsyncTasks.NetworkStatusTask;
import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.AsyncTasks.SecureServiceStarter;
import tw.com.BelteTia.CustomSDK.AnalyticsHelper;
import tw.com.BelteTia.CustomSDK.ConfigStore;
import tw.com.BelteTia.CustomSDK.DataStructures.StringTriple;
import tw.com.BelteTia.CustomSDK.DataStructures.TextTriplet;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.DeviceInfo;
import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.CustomSDK.MyVariants.FullScreenDialogBuilder;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.AccountListener;
import tw.com.BelteTia.Interfaces.CommandReceiver;
import tw.com.BelteTia.Interfaces.CommandReceiver.PlayCommand;
import tw.com.BelteTia.Interfaces.FormCallback;
import tw.com.BelteTia.Interfaces.ItemsCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import tw.com.solvalix.messagescenter.FailureCallback;
import tw.com.solvalix.messagescenter.MessageCenter2;

import utils.AppLogger;
import utils.StringUtil;
import utils.TimeTracer;

/**
 * Splash screen
 */
public class SplashScreen extends FragmentActivity implements FormCallback, AccountListener {

    /**
     * Created in onCreate with the app id. checkVersion, startMainFlow and their retry buttons
     * call it, so none of them may run before onCreate.
     */
    private SecureServiceStarter secureService;

    /**
     * Static, so it outlives this activity inside the process. It is set true when a version
     * response arrives, and while it is true init skips the io.branch.referral step and goes
     * straight to continueAfterDeepLink. init sets it back to false for launches with extras and
     * the BROWSABLE or LAUNCHER category.
     */
    private static boolean branchReady;

    /**
     * Assigned in init. checkNetworkAndStart, onShare, onRegister, checkBanner, getMemberInfo and
     * UpdateClickListener read it, so they depend on init having run first.
     */
    Context context;

    /**
     * Read from EducationOn in the version response; a value of 1 or a missing key makes it true.
     */
    private boolean educationOn;
    private Bundle tabBundle;

    /**
     * Becomes T once checkBanner finds an advertisement file not marked Yes or Done. onSubmitForm
     * sends it to the next screen as hasBannerImage.
     */
    private String bannerImageFlag = "F";
    private String retryMessage = "";
    /**
     * Guards scanNetworkAbnormalities so only one NetworkStatusTask is started until the flag is
     * cleared. The reconnect, leave and exit buttons set it back to false.
     */
    Boolean networkScanRunning = false;
    /**
     * The update url last given to onShare. It is kept so the return from security settings
     * (request 5781) can show the update dialog again.
     */
    private String pendingUpdateUrl = "";
    private String[] permissionNames = new String[]{};
    private boolean entertainmentMode;

    private MessageCenter2 messageCenter;

    private DeviceInfo adIdProvider;

    private ImageView openBannerView;
    private RelativeLayout noInternetBanner;
    private Button retryButton;
    private Button enableWifiButton;
    private LinearLayout progressLayout;

    /**
     * Request code for POST_NOTIFICATIONS; its result runs init whether the permission was granted
     * or not.
     */
    private final int notificationRequestCode = 9901;

    private List<String> installAppList;

    /**
     * Starts true. When false, getMemberInfo drops the deep link and opens MainActivity, and
     * initBranchIo skips the slot history and launch-mode writes.
     */
    private boolean deepLinkEnabled = true;
    /**
     * Cap on the slot history list kept by initBranchIo; at 100 entries the oldest is dropped
     * before the new slot goes in.
     */
    private final int maxSlotHistory = 100;
    private final int overlayPermissionFlag = 1; //Manifest.permission.System_Alert_Window
    /**
     * Bit 16 of the flag fields. Overlay uses bit 1, so a request for both special permissions
     * gives 17.
     */
    private final int writeSettingsPermissionFlag = 1<<4; //Manifest.permission.Write_Settings
    /**
     * The requested field holds the bits asked for by the current requestAppPermissions call,
     * granted the bits found granted so far, and pending the bits whose settings screen has
     * returned. All three accumulate with OR and are zeroed only when a request ends. So each exit
     * path must reset them, or the next request starts with stale bits.
     */
    private int requestedPermissionFlags = 0;
    private int grantedPermissionFlags = 0;
    private int pendingPermissionFlags = 0;
    /**
     * Callback of the pending permission request. It is replaced on each requestAppPermissions
     * call that gets past the early onEmpty.
     */
    private ItemsCallback permissionCallback;
    /**
     * Runtime permissions still not granted for the pending request. They are asked for with code
     * 1003 once each special-permission screen has returned.
     */
    private List<String> permissionsToRequest;

    /**
     * parser protocol url and save to program
     *
     * @param url
     */
    private void handleDeepLink(Uri url) {
        TimeTracer.getInstance().recordStart();
        if (url != null) {
            try {
                DebugLog.error("SplashScreen", "receive deep link url: " + url);
                JSONObject deeplinkData = new JSONObject();

                // Only the first value of each parameter is read. The action goes both to
                // MyApplication and into deeplinkData; the code goes only into deeplinkData.
                if (url.getQueryParameters("action") != null) {
                    DebugLog.error("SplashScreen", "receive deep link action: " + url.getQueryParameters("action").get(0));
                    MyApplication.getInstance().setDeepLinkAction(url.getQueryParameters("action").get(0));
                    deeplinkData.put("action", url.getQueryParameters("action").get(0));
                }

                if (!url.getQueryParameters("code").isEmpty()) {
                    DebugLog.error("SplashScreen", "receive deep link action: " + url.getQueryParameters("code").get(0));
                    deeplinkData.put("code", url.getQueryParameters("code").get(0));
                }

                // The deep link becomes active only when the stored action is non-empty. Example:
                // a URI with ?action=2 stores action 2 and the data text {"action":"2"}.
                if (!MyApplication.getInstance().getDeepLinkAction().equals("")) {
                    MyApplication.getInstance().setDeepLinkActive(true);
                    MyApplication.getInstance().setDeepLinkData(deeplinkData.toString());
                }
            } catch (Exception e) {
                // Any exception, such as reading query parameters of an opaque URI, clears the
                // action and data and marks the deep link inactive.
                DebugLog.error("SplashScreen", "receive deep error1: " + e.getMessage());
                MyApplication.getInstance().setDeepLinkAction("");
                MyApplication.getInstance().setDeepLinkActive(false);
                MyApplication.getInstance().setDeepLinkData("");
            }
        }
        TimeTracer.getInstance().logElapsed();
    }

    /**
     * A stored crash log is sent as a Firebase select-content event with the values sys and LOG.
     * It is then removed from the preferences, so the next launch does not send it again.
     */
    private void sendCrashLog() {
        TimeTracer.getInstance().recordStart();
        AppLogger.logCaller("SplashScreen sendCrashLog");
        SharedPreferences prefs = SplashScreen.this.getSharedPreferences("CrashLog", MODE_PRIVATE);
        DebugLog.info("SplashScreen", "saved crash log: " + prefs.getString("CrashLog", ""));
        if (prefs.contains("CrashLog") && !prefs.getString("CrashLog", "").equals("")) {
            AnalyticsHelper.logSelectContent(FirebaseAnalytics.getInstance(this),
                    "sys",
                    "LOG",
                    prefs.getString("CrashLog", ""));
            DebugLog.info("SplashScreen", "CrashLog sent");
            prefs.edit().remove("CrashLog").apply();
        }
        TimeTracer.getInstance().logElapsed();
    }


    /**
     * Shown when UpdateClickListener finds installs from unknown sources turned off. Confirm opens
     * security settings with request 5781, whose result shows the update dialog again through
     * onShare with pendingUpdateUrl. Cancel closes the screen.
     */
    final void showUnknownSourceDialog() {
        MaterialDialogWrapper builder = new MaterialDialogWrapper(context);
        builder.setTitle(getResources().getString(R.string.dialog_title_hint))
                .setMessage(getResources().getString(R.string.unknown_source_disabled))
                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Go to security settings
                        Intent mIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        startActivityForResult(mIntent, 5781);
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeScreen();
            }
        }).setCancelable(false);
        builder.showDialog();
    }

    /**
     * The intent's URI is parsed as a deep link only when the io.branch.referral callback has not
     * already stored one. The flag is cleared at the end, so the next pass reads the intent again.
     */
    private void continueAfterDeepLink() {
        TimeTracer.getInstance().recordStart();
        if (!AppConfig.branchDeepLinkReceived) {
            try {
                DebugLog.debug("SplashScreen", "call deeplink:" + getIntent());
                Intent intent = getIntent();
                if (intent != null)
                    handleDeepLink(intent.getData());
            } catch (Exception e) {
                DebugLog.error("SplashScreen", "receive deep error2: " + e.toString());
            }
        }
        // checkBanner runs before startMainFlow and sets bannerImageFlag, which onSubmitForm later
        // copies into the next screen's intent.
        checkBanner();
        startMainFlow();
        AppConfig.branchDeepLinkReceived = false;
        TimeTracer.getInstance().logElapsed();
    }

    /**
     * A no-network dialog that cannot be cancelled. Reconnect waits out the five seconds of
     * runWithLoading and then checks connectivity again. Leave opens an exit confirmation, where
     * confirm finishes and cancel checks connectivity again at once.
     */
    private void showNoInternetDialog() {
        MaterialDialogWrapper builder1 = new MaterialDialogWrapper(this);
        builder1.setTitle(getResources().getString(R.string.dialog_title_hint))
                .setMessage(getResources().getString(R.string.your_internet_disconnected_please_check_your_settings))
                .setPositiveButton(getResources().getString(R.string.dialog_title_reconnect_internet), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runWithLoading(new CommandReceiver() {
                            @Override
                            public void setCommand(PlayCommand command) {
                                if (command == PlayCommand.STOP) {
                                    checkNetworkAndStart();
                                }
                            }
                        });
                    }

                }).setNegativeButton(getResources().getString(R.string.leave_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MaterialDialogWrapper leaveNetworkConfirm = new MaterialDialogWrapper(SplashScreen.this);
                leaveNetworkConfirm.setTitle(getResources().getString(R.string.dialog_title_exit_app))
                        .setMessage(String.format(getResources().getString(R.string.confirm_exit), getResources().getString(R.string.app_name)))
                        .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // App Exit
                                finish();
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkNetworkAndStart();
                    }
                }).setCancelable(false);
                leaveNetworkConfirm.showDialog();
            }
        }).setCancelable(false);
        builder1.showDialog();
    }

    private void init() {
        TimeTracer.getInstance().recordStart();
        TimeTracer.getInstance().recordStart();
        AppLogger.logCaller("SplashScreen permission granted");
        installAppList = null;
        // Set here before anything below can reach checkBanner, onShare or the network checks,
        // which read it.
        context = this;

        // A launch with extras whose categories include BROWSABLE or LAUNCHER resets branchReady.
        // This forces the io.branch.referral step even after an earlier version response set the
        // flag.
        if (getIntent().getExtras() != null) {
            Set<String> categories = getIntent().getCategories();
            if (categories != null
                    && (categories.contains(Intent.CATEGORY_BROWSABLE) || categories
                    .contains(Intent.CATEGORY_LAUNCHER))) {
                branchReady = false;
            }
        }

        Uri data = getIntent().getData();
        if (data != null) {
            DebugLog.error("SplashScreen", "scheme = "
                    + data.getScheme() + "  host = "
                    + data.getHost() + "  referrer = "
                    + data.getQueryParameter("referrer"));
        }
        // Views are bound before either path, since checkVersion and startMainFlow show the
        // no-internet banner and set button listeners on them.
        setupUi();

        // On the first run, or after a reset, the io.branch.referral callback reaches
        // checkVersion. Otherwise the cached state is reused and the banner and main flow start at
        // once.
        if (!branchReady) {
            // get parameter for DalveVio initial
            AppLogger.logDebug("SplashScreen", "run initBranchIo");
            initBranchIo();
        } else {
            continueAfterDeepLink();
        }
        TimeTracer.getInstance().logElapsed();

        TimeTracer.getInstance().logElapsed();
    }

    /**
     * Stored by the agree button of the full-screen agreement dialog in onCreate; it is false
     * until then.
     */
    private boolean isInstallAppsListAgreed(){
        return AccountManager.getInstance(this).getBoolean("InstallAppsListRequest", false);
    }

    /**
     * A missing ConnectivityManager or active network counts as offline. A network that is
     * connected or still connecting starts the main flow; anything else shows the no-internet
     * dialog again.
     */
    private void checkNetworkAndStart(){
        ConnectivityManager cm =
                (ConnectivityManager)context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm == null || cm.getActiveNetworkInfo() == null) {
            showNoInternetDialog();
        }else {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
            if(isConnected) {
                startMainFlow();
            } else {
                showNoInternetDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Notification result: a denial only shows a toast, and start-up goes on through init
        // either way.
        if(requestCode == notificationRequestCode) {
            if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //User has chosen to disable send notifications
                SysManager.showToast(this, false, getString(R.string.permission_denied_notification));
            }

            init();
        } else {
            // Empty arrays mean the request was interrupted. The state is reset and the callback's
            // onClear runs instead of a report of denials.
            if (permissions.length == 0) {
                requestedPermissionFlags = 0;
                grantedPermissionFlags = 0;
                pendingPermissionFlags = 0;
                permissionsToRequest = null;
                permissionCallback.onClear();
            } else {
                // Results are paired with names by index. Special permissions are never in these
                // arrays, so their denials are added from the flags as literal text. Example:
                // CAMERA denied, with overlay requested but not granted, gives the CAMERA
                // permission name followed by "Manifest.permission.SYSTEM_ALERT_WINDOW".
                List<String> deniedPermissions = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }

                if ((requestedPermissionFlags & writeSettingsPermissionFlag) == writeSettingsPermissionFlag
                        && (grantedPermissionFlags & writeSettingsPermissionFlag) != writeSettingsPermissionFlag) {
                    deniedPermissions.add("Manifest.permission.WRITE_SETTINGS");
                }

                if ((requestedPermissionFlags & overlayPermissionFlag) == overlayPermissionFlag
                        && (grantedPermissionFlags & overlayPermissionFlag) != overlayPermissionFlag) {
                    deniedPermissions.add("Manifest.permission.SYSTEM_ALERT_WINDOW");
                }

                // Any denial goes to onItemsLoaded and none to onEmpty. The flags are cleared
                // afterwards either way, ready for the next request.
                if (deniedPermissions.size() != 0) {
                    permissionCallback.onItemsLoaded(deniedPermissions);
                } else {
                    permissionCallback.onEmpty();
                }
                requestedPermissionFlags = 0;
                grantedPermissionFlags = 0;
                pendingPermissionFlags = 0;
                permissionsToRequest = null;
            }
        }
    }

    private void checkNotificationPermission(){
        int version = android.os.Build.VERSION.SDK_INT;
        AppLogger.logApp("android.os.Build.VERSION.SDK_INT >> " + version);
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, or when it is
        // already granted, init runs at once.
        if(version >= 33) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale
                        (this, Manifest.permission.POST_NOTIFICATIONS);

                // An explanation dialog comes before the system request on the first two passes
                // without the permission (counts 0 and 1). The count rises when the dialog is
                // shown, not when it is answered, so from the third pass the system request
                // appears directly.
                int maxShowDescDlgCnt = 2;
                AccountManager accountManager = AccountManager.getInstance(this);
                int showDescDlgCnt = accountManager.getInt("ShowNotificationDescDLGCnt", 0);
                if(showDescDlgCnt < maxShowDescDlgCnt) {
                    MaterialDialogWrapper dialog = new MaterialDialogWrapper(this);
                    String dlgTitle = getResources().getString(R.string.notification_permission_dlg_title);
                    String dlgDesc = getResources().getString(R.string.notification_permission_dlg_msg);
                    // The dialog has only a continue button and cannot be cancelled, so it always
                    // leads to the system request and its result in onRequestPermissionsResult.
                    dialog.setTitle(dlgTitle)
                            .setMessage(dlgDesc)
                            .setPositiveButton(getResources().getString(R.string.continue_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat.requestPermissions(SplashScreen.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationRequestCode);
                                }
                            })
                            .setCancelable(false);
                    dialog.showDialog();

                    showDescDlgCnt++;
                    accountManager.putInt("ShowNotificationDescDLGCnt", showDescDlgCnt);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationRequestCode);
                }
            } else {
                init();
            }
        } else {
            init();
        }
    }

    /**
     * Asks SecureServiceStarter for the version response when the network is up; when offline, it
     * shows the no-internet banner and sets the retry and Wi-Fi buttons. In the callback, onError
     * carries the response text and continues start-up, while onResult handles failures. A failure
     * with hasError starts a network scan; without it, onNotify shows the message.
     */
    private void checkVersion() {
        TimeTracer.getInstance().recordStart();
        AppLogger.logCaller("SplashScreen checkVersion");
        AppLogger.logApp("checkVersion");
        // check version of newest this software
        if (SdkUtils.isNetworkAvailable(this)) {
            // Check Version
            secureService.checkAppVersion(new SecureCallback() {
                @Override
                public void onResult(String errorMssg, Boolean hasError) {
                    DebugLog.verbose("SplashScreen", "Step01_CheckAppVersion connectFailure: " + errorMssg + ", HasException > " + hasError);
                    if (hasError) {
                        AppLogger.logApp("ScanForNetworkAbnormalities???");
                        scanNetworkAbnormalities();
                    } else {
                        AppLogger.logApp("RETRY???");
                        onNotify(errorMssg);
                    }
                }

                @Override
                public void onError(String result) {
                    TimeTracer.getInstance().recordStart();
                    DebugLog.verbose("SplashScreen", "Step01_CheckAppVersion: " + result);
                    // Marks that a version response arrived, so later init calls skip the
                    // io.branch.referral step. The raw text is cached for startMainFlow and its
                    // retry.
                    branchReady = true;
                    AppConfig.versionResponse = result;

                    try {
                        // Each flag is true when its key is 1 or missing and false for any other
                        // number. If the text is not JSON, the caught exception leaves the earlier
                        // values in place.
                        JSONObject jsonResult = new JSONObject(result);
                        AppConfig.advertisementOn = jsonResult.optInt("AdvertisementOn", 1) == 1 ; //不啟用廣告模式為0
                        AppConfig.expertEducationOn = jsonResult.optInt("ExpertEducationOn", 1) == 1;
                        AppConfig.newEducationOn = jsonResult.optInt("NewEducationOn", 1) == 1;
                        educationOn = jsonResult.optInt("EducationOn", 1) == 1 ;
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    ConfigStore configStore = new ConfigStore(SplashScreen.this);
                    SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    // All three branches call continueAfterDeepLink, so the tutorial and mode
                    // checks lead to the same next step.
                    if (config.contains("tutorial") && config.getBoolean("tutorial", true)){
                        continueAfterDeepLink();
                    }  else if (!educationOn && configStore.readMode() == 1) {
                        continueAfterDeepLink();
                    } else {
                        continueAfterDeepLink();
                    }
                    TimeTracer.getInstance().logElapsed();
                }
            });
        } else {
            // if no network then show retry Button
            noInternetBanner.setVisibility(View.VISIBLE);
            // Retry waits out the five-second loading period. If the network is still down nothing
            // happens and the banner stays, so the user can press again.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runWithLoading(new CommandReceiver() {
                        @Override
                        public void setCommand(PlayCommand command) {
                            if (command == PlayCommand.STOP) {
                                if (SdkUtils.isNetworkAvailable(SplashScreen.this)) {
                                    noInternetBanner.setVisibility(View.INVISIBLE);
                                    // Check Version
                                    AppLogger.logApp("checkVersion retry");
                                    // Handled the same way as the first attempt: hasError starts a
                                    // network scan, other failures go to onNotify, and the
                                    // response text continues start-up.
                                    secureService.checkAppVersion(new SecureCallback() {
                                        @Override
                                        public void onResult(final String errorMssg, final Boolean hasError) {
                                            DebugLog.verbose("SplashScreen", "Step01_CheckAppVersion: " + errorMssg);
                                            if (hasError) {
                                                scanNetworkAbnormalities();
                                            } else {
                                                onNotify(errorMssg);
                                            }
                                        }

                                        @Override
                                        public void onError(String result) {
                                            DebugLog.verbose("SplashScreen", "Step01_CheckAppVersion: " + result);
                                            branchReady = true;
                                            AppConfig.versionResponse = result;

                                            try {
                                                JSONObject jsonResult = new JSONObject(result);
                                                AppConfig.advertisementOn = jsonResult.optInt("AdvertisementOn", 1) == 1 ; //不啟用廣告模式為0
                                                AppConfig.expertEducationOn = jsonResult.optInt("ExpertEducationOn", 1) == 1;
                                                AppConfig.newEducationOn = jsonResult.optInt("NewEducationOn", 1) == 1;
                                                educationOn = jsonResult.optInt("EducationOn", 1) == 1 ;
                                            }catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }

                                            ConfigStore configStore = new ConfigStore(SplashScreen.this);
                                            SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                                            if (config.contains("tutorial") && config.getBoolean("tutorial", true)) {
                                                continueAfterDeepLink();
                                            } else if (!educationOn && configStore.readMode() == 1) {
                                                continueAfterDeepLink();
                                            } else {
                                                continueAfterDeepLink();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            });

            enableWifiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user still has to press retry.
                    enableWifi();
                }
            });
        }
        TimeTracer.getInstance().logElapsed();
    }

    /**
     * Opens the overlay settings screen (result 1004) and the write-settings screen (result 1005)
     * for the bits in permissionFlag that still lack a grant. Both may be started one after the
     * other, and onActivityResult waits until every requested bit has come back.
     */
    @TargetApi(23)
    private void  requestOverlayPermissions(int permissionFlag){
        if((permissionFlag & overlayPermissionFlag) == overlayPermissionFlag
                && (grantedPermissionFlags & permissionFlag) != overlayPermissionFlag) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), 1004);
        }
        if((permissionFlag & writeSettingsPermissionFlag) == writeSettingsPermissionFlag
                && (permissionFlag & grantedPermissionFlags) != writeSettingsPermissionFlag) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getPackageName())), 1005);
        }
    }

    /**
     * get information of account
     */
    private void getMemberInfo(final Intent intent, final boolean useDalveVioUI,
                               final String launchMode) {
        TimeTracer.getInstance().recordStart();
        AppLogger.logCaller("SplashScreen getMemberInfo_New");
        SharedPreferences sharedPreferences = this
                .getSharedPreferences("DalveVio_Token",
                        Context.MODE_PRIVATE);
        // The token is saved under MyToken. An empty token is still sent; only the log hides its
        // value.
        String tempToken = sharedPreferences.getString("MyToken", "");
        DebugLog.verbose("SplashScreen", "Stored MyToken: " + (tempToken.isEmpty() ? "Empty!" : "(hidden)"));
        String data = MyCardApi.MemberApi.buildMemberInfoRequest(tempToken);
        SecureServiceConfig secureServiceConfigLoginInfo = MyCardApi.MemberApi.createLoginService(this, useDalveVioUI);
        DebugLog.verbose("SplashScreen", "Data: " + data);
        // Runs on the pool. onError receives the member info text and routes to the next screen;
        // onResult, a failure, opens MainActivity directly. Every outcome finishes this screen.
        SecureServiceTask mSecurePostTask = new SecureServiceTask(this, secureServiceConfigLoginInfo, data, new SecureCallback() {

            @Override
            public void onError(String result) {
                TimeTracer.getInstance().recordStart();
                DebugLog.verbose("SplashScreen", "Gotten Data: " + result);
                JSONObject deepLinkInfo;

                try {
                    JSONObject json = new JSONObject(result);
                    // Guest status is true only for a MyAccount value of exactly guest, and it
                    // goes on as the isGuest extra.
                    boolean isGuest = json.optString("MyAccount").equals("guest");
                    intent.putExtra("isGuest", isGuest);

                    // Deep link data that cannot be read falls back to an empty object, which
                    // gives an empty slot below.
                    try {
                        deepLinkInfo = new JSONObject(MyApplication.getInstance().getDeepLinkData());
                    }catch (JSONException e){
                        DebugLog.error("SplashScreen", "DeepLink Data error: " + e.toString());
                        deepLinkInfo = new JSONObject();
                    }
                    // onSubmitForm passes 4 for everything but active action 2, so only that
                    // action reaches the full-screen branch. Example: action 2 with
                    // deepLinkEnabled true builds the url; action 4 opens MainActivity here.
                    if(launchMode.equals("4")) {
                        intent.setClass(SplashScreen.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (!deepLinkEnabled) {
                        MyApplication.getInstance().setDeepLinkAction("");
                        MyApplication.getInstance().setDeepLinkData("");
                        MyApplication.getInstance().setDeepLinkActive(false);
                        intent.setClass(SplashScreen.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        String slot = deepLinkInfo.optString("slot", "");
                        DebugLog.info("SplashScreen", "startDeepLink from SplashScreen: " + MyApplication.getInstance().getDeepLinkData());
                        String applicationRoot = getResources().getString(R.string.eplay_url);
                        DeviceInfo deviceInfo = new DeviceInfo(context);
                        String applicationKey = getResources().getString(R.string.eplay_str);

                        String adId = deviceInfo.getSdkToken();
                        String identity;
                        if (isGuest) {
                            identity = getResources().getString(R.string.eplay_identity_guest);
                        } else {
                            identity = getResources().getString(R.string.eplay_identity_normal);
                        }

                        SharedPreferences sharedPreferences = SplashScreen.this
                                .getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
                        String myToken = sharedPreferences.getString("MyToken", "");
                        String myGameID = sharedPreferences.getString("MemberID", "");


                        // The hash covers slot, advertising token, member id, token, identity and
                        // the key string, in this order. The key itself fills no format slot, so
                        // it appears only inside hashKey, and reordering the parts changes the
                        // hash.
                        String combineSource = slot + adId + myGameID + myToken + identity + applicationKey;
                        String hashKey = SdkUtils.md5(combineSource);

                        // The template takes six arguments in this order, the hash last, and the
                        // result then passes through ServerSetting.apply.
                        String applicationUrl = utils.ServerSetting.apply(String.format(applicationRoot, slot, adId, myGameID, myToken, identity, hashKey));

                        DebugLog.info("SplashScreen", "IEC: " + applicationUrl);

                        // The deep link is consumed before leaving, so a later pass through this
                        // flow does not repeat it.
                        MyApplication.getInstance().setDeepLinkAction("");
                        MyApplication.getInstance().setDeepLinkData("");
                        MyApplication.getInstance().setDeepLinkActive(false);
                        // MainActivity starts first and FullScreenActivity second, so the
                        // full-screen page opens above the main screen with the slot, member id,
                        // guest flag and url.
                        intent.setClass(SplashScreen.this, MainActivity.class);
                        startActivity(intent);

                        Intent fullScreenIntent = new Intent();
                        fullScreenIntent.putExtra("slot", slot);
                        fullScreenIntent.putExtra("Orig_MyGameID", myGameID);
                        fullScreenIntent.putExtra("isGuest", isGuest);
                        fullScreenIntent.setClass(SplashScreen.this, FullScreenActivity.class);
                        fullScreenIntent.putExtra("url", applicationUrl);
                        startActivity(fullScreenIntent);
                        finish();
                    }

                } catch (Exception e) {
                    // Any failure reading the answer, such as text that is not JSON, still opens
                    // MainActivity with whatever extras were already set.
                    intent.setClass(SplashScreen.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                TimeTracer.getInstance().logElapsed();
            }

            @Override
            public void onResult(String errorMssg, Boolean hasError) {
                // A failed member-info request does not stop start-up: MainActivity opens with the
                // intent as built so far.
                intent.setClass(SplashScreen.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        SdkUtils.executeTaskOnPool(mSecurePostTask, "getMemberInfo_New");
        TimeTracer.getInstance().logElapsed();
    }

    /**
     * Waits for the io.branch.referral callback, which turns the referring parameters into deep
     * link state, slot history and launch-mode settings. Every path through that callback ends in
     * checkVersion.
     */
    private void initBranchIo() {
        TimeTracer.getInstance().recordStart();
        AppLogger.logCaller("SplashScreen initBranchIO");
        AppLogger.logError("initBranchIo");
        AppLogger.logError("uri >> " + getIntent().getData());

        io.branch.referral.b.U(this).f0(
                new io.branch.referral.b.e() {

                    @Override
                    public void a(JSONObject referringParams,
                                                final io.branch.referral.d error) {
                        TimeTracer.getInstance().recordStart();
                        AppLogger.logCaller("SplashScreen initBranchIO onInitFinished");

                        // An error, missing parameters or a package not enabled in
                        // branchEnabledMap logs an analytics event and goes straight to
                        // checkVersion, with deep link state untouched.
                        if ((error != null) || (referringParams == null) || (!AppConfig.branchEnabledMap.get(getPackageName()))) {
                            DebugLog.error("SplashScreen", "Branch io error");

                            // The event text is the fixed prefix, followed by :(x)y built from the
                            // error's two values when an error exists.
                            StringBuilder errorMessage = new StringBuilder();
                            errorMessage.append("Branch io error");
                            if (error != null)
                                errorMessage.append(String.format(":(%s)%s", error.a(), error.b()));
                            AnalyticsHelper.logSelectContent(FirebaseAnalytics.getInstance(SplashScreen.this),
                                    "sys",
                                    "LOG",
                                    errorMessage.toString());
                            checkVersion();
                            TimeTracer.getInstance().logElapsed();
                            return;
                        }

                        AppLogger.logErrorTagged("SplashScreen", "ReferrerReceiver deep link data: " + referringParams.toString());
                        SharedPreferences writeSp = SplashScreen.this.getSharedPreferences("WriteConfig",
                                Context.MODE_PRIVATE);
                        // Slot history is stored in the iec preferences as {"slot_id":[...]},
                        // oldest first. An empty string means there is no history yet.
                        String advertise_slot = referringParams.optString("slot", "");
                        SharedPreferences sharedPreferences = SplashScreen.this
                                .getSharedPreferences("iec",
                                        Context.MODE_PRIVATE);
                        String advertiseSlotIdString = sharedPreferences.getString("slot_id",
                                "");
                        DebugLog.debug("ReferrerReceiver slot_id set", advertiseSlotIdString);

                        // A link with an action becomes the active deep link.
                        // branchDeepLinkReceived stops continueAfterDeepLink from parsing the
                        // intent again.
                        if (referringParams.has("action")) {
                            MyApplication.getInstance().setDeepLinkActive(true);
                            MyApplication.getInstance().setDeepLinkData(referringParams.toString());
                            MyApplication.getInstance().setDeepLinkAction(referringParams.optString("action"));
                            AppConfig.branchDeepLinkReceived = true;

                            if (deepLinkEnabled) {
                                try {
                                    JSONObject jsonObject;
                                    JSONArray jsonArray;
                                    boolean slotIsSame = false;

                                    if (advertiseSlotIdString.equals("")) {
                                        jsonObject = new JSONObject();
                                        jsonArray = new JSONArray();
                                    } else {
                                        jsonObject = new JSONObject(advertiseSlotIdString);
                                        jsonArray = jsonObject.getJSONArray("slot_id");
                                    }

                                    // Removes an earlier copy of the slot by shifting later
                                    // entries left, then drops the duplicated last entry. Example:
                                    // [a, b, c] with slot b becomes [a, c, c], then [a, c], and
                                    // the append below gives [a, c, b].
                                    for (int x = 0; x < jsonArray.length(); x++) {
                                        if (advertise_slot
                                                .equals(jsonArray.getString(x)))
                                            slotIsSame = true;
                                        if (slotIsSame && x < jsonArray.length() - 1)
                                            jsonArray.put(x, jsonArray.get(x + 1));
                                    }
                                    if (slotIsSame) {
                                        jsonArray.remove(jsonArray.length() - 1);
                                    }
                                    // At 100 entries each entry moves left one place, dropping the
                                    // oldest. Index 99 is then overwritten with the new slot, so
                                    // the list never grows past maxSlotHistory.
                                    if (jsonArray.length() >= maxSlotHistory) {
                                        for (int x = 0; x < jsonArray.length() - 1; x++) {
                                            jsonArray.put(x, jsonArray.get(x + 1));
                                        }
                                    }

                                    if (jsonArray.length() >= maxSlotHistory) {
                                        jsonArray.put(maxSlotHistory - 1, advertise_slot);
                                    } else {
                                        jsonArray.put(advertise_slot);
                                    }

                                    jsonObject.put("slot_id", jsonArray);
                                    sharedPreferences.edit()
                                            .putString("slot_id", jsonObject.toString()).apply();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                                ConfigStore configStore = new ConfigStore(SplashScreen.this);
                                // The first linked launch, with ad_green still at its default
                                // true, selects INSTALL mode and IEC_GREEN. The flag is then
                                // cleared, so each later link selects IEC_QR_CODE and IEC.
                                if(writeSp.getBoolean("ad_green", true)) { // IEC綠色版
                                    configStore.setCurrentMode(ConfigStore.ConfigMode.INSTALL);
                                    AppConfig.adType = AppConfig.SettingType.IEC_GREEN;
                                    writeSp.edit().putBoolean("ad_green", false).apply();
                                } else {
                                    configStore.setCurrentMode(ConfigStore.ConfigMode.IEC_QR_CODE);
                                    AppConfig.adType = AppConfig.SettingType.IEC;
                                }

                                writeSp.edit()
                                        .putString("bnc", "bnc_already_received")
                                        .apply();

                                // Without the referrer marker, mode 1 is saved for action 2 and
                                // mode 0 otherwise. With the marker, the stored config is cleared
                                // and the referrer entry removed.
                                if (!writeSp.getString("referrer", "").contains("referrer_already_received")) {
                                    if (MyApplication.getInstance().getDeepLinkAction().equals("2")) {
                                        writeSp.edit().putInt("mode", 1).apply();
                                    } else {
                                        writeSp.edit().putInt("mode", 0).apply();
                                    }
                                } else {
                                    DebugLog.debug("SplashScreen", "writeLaunchMode:ENTERTAINMENT_CENTRE");
                                    configStore.clearConfig();
                                    writeSp.edit().remove("referrer").apply();
                                }

                                // ConfigStore gets the same choice: mode 1 and entertainmentMode
                                // for action 2, mode 0 for anything else.
                                if (MyApplication.getInstance().getDeepLinkAction().equals("2")) {
                                    DebugLog.debug("SplashScreen", "writeLaunchMode:ENTERTAINMENT_CENTRE");
                                    configStore.writeMode(1);
                                    entertainmentMode = true;
                                } else {
                                    configStore.writeMode(0);
                                }

                                DebugLog.debug("SplashScreen", "launch way:" + configStore.getCurrentMode().name());
                            }
                        } else {
                            // A link without an action selects FMC and ORDINARY and sets ad_green
                            // false. A later link with an action therefore goes to IEC_QR_CODE
                            // rather than INSTALL.
                            ConfigStore configStore = new ConfigStore(SplashScreen.this);
                            AppConfig.adType = AppConfig.SettingType.FMC;
                            configStore.setCurrentMode(ConfigStore.ConfigMode.ORDINARY);
                            writeSp.edit().putBoolean("ad_green", false).apply();

                            if (writeSp.getString("referrer", "").contains("referrer_already_received")) {
                                configStore.clearConfig();
                                writeSp.edit().remove("referrer").apply();
                            } else {
                                writeSp.edit()
                                        .putString("bnc", "bnc_already_received")
                                        .apply();
                                // The action checked here is whatever MyApplication already held,
                                // since this branch stores none.
                                if (MyApplication.getInstance().getDeepLinkAction().equals("2")) {
                                    DebugLog.debug("SplashScreen", "writeLaunchMode:ENTERTAINMENT_CENTRE");
                                    writeSp.edit().putInt("mode", 1).apply();
                                } else {
                                    writeSp.edit().putInt("mode", 0).apply();
                                }
                            }

                            // An empty stored action marks the deep link inactive; a non-empty one
                            // left from earlier keeps its state.
                            if (MyApplication.getInstance().getDeepLinkAction().equals("")) {
                                MyApplication.getInstance().setDeepLinkActive(false);
                            }
                        }
                        checkVersion();
                        TimeTracer.getInstance().logElapsed();
                    }
                }, getIntent().getData(), this);
        TimeTracer.getInstance().logElapsed();
    }

    /**
     * Sends START at once and STOP after 5000 ms, with the progress layout shown in between.
     * Callers act only on STOP, so each retry button waits five seconds. The Handler uses the
     * calling thread's looper, so the STOP call and the view change run on that thread, here the
     * UI thread.
     */
    public void runWithLoading(final CommandReceiver receiver) {
        receiver.setCommand(PlayCommand.START);
        progressLayout.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
                receiver.setCommand(PlayCommand.STOP);
            }
        }, 5000);
    }

    // Internet test callback
    @Override
    public void onCredentials(String errorMssg, String custId, String log) {
        // A message gives a dialog that cannot be cancelled. Reconnect waits five seconds, clears
        // networkScanRunning so a new scan may start, and runs startMainFlow again. Leave goes to
        // LeaveClickListener, whose cancel path calls this method again with the same message. An
        // empty message falls back to onNotify with retryMessage.
        if (!errorMssg.equals("")) {
            MaterialDialogWrapper builder = new MaterialDialogWrapper(this);
            builder.setTitle(getResources().getString(R.string.dialog_title_hint))
                    .setMessage(errorMssg)
                    .setPositiveButton(getResources().getString(R.string.dialog_title_reconnect_internet), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            runWithLoading(new CommandReceiver() {
                                @Override
                                public void setCommand(PlayCommand command) {
                                    if (command == PlayCommand.STOP) {
                                        networkScanRunning = false;
                                        startMainFlow();
                                    }
                                }
                            });
                        }
                    }).setNegativeButton(getResources().getString(R.string.leave_button), new LeaveClickListener(this, errorMssg)).setCancelable(false);
            builder.showDialog();
        } else {
            onNotify(retryMessage);
        }
    }

    @Override
    public void onShare(final String url) {
        TimeTracer.getInstance().recordStart();
        // Kept for request 5781: after the user returns from security settings, onActivityResult
        // calls onShare with it again.
        pendingUpdateUrl = url;
        MaterialDialogWrapper builder2 = new MaterialDialogWrapper(context);
        // The dialog has only a confirm button and cannot be cancelled, so it always goes on to
        // UpdateClickListener with this url.
        builder2.setTitle(getResources().getString(R.string.dialog_title_hint))
                .setMessage(getResources().getString(R.string.Update_Is_Available))
                .setPositiveButton(getResources().getString(R.string.confirm_button), new UpdateClickListener(this, url)).setCancelable(false);
        builder2.showDialog();
        TimeTracer.getInstance().logElapsed();
    }

    /**
     * Gathers the values from the start-up service, the advertising token and the banner flag into
     * one intent. It copies selected launch extras, then lets getMemberInfo choose the next
     * screen.
     */
    @Override
    public void onSubmitForm(String myGameId, String jsonUi, String initialCatalog, String receiverA, String receiverC, String ipResponse) {
        TimeTracer.getInstance().recordStart();
        AppLogger.logCaller("SplashScreen SetupAndStart");
        DebugLog.verbose("New_SplashScreen", "MyGameID = " + myGameId);
        if (getIntent().getExtras() != null) {
            DebugLog.verbose("New_SplashScreen", getIntent().getExtras().toString());
        }
        Intent mLoginIntent = new Intent();
        mLoginIntent.putExtra("ReceiverA", receiverA);
        mLoginIntent.putExtra("ReceiverC", receiverC);
        mLoginIntent.putExtra("ipResponse", ipResponse);
        mLoginIntent.putExtra("MyGameID", myGameId);
        mLoginIntent.putExtra("JSONUI", jsonUi);
        mLoginIntent.putExtra("InitialCatalog", initialCatalog);
        mLoginIntent.putExtra("ADID", adIdProvider.getSdkToken());
        mLoginIntent.putExtra("hasBannerImage", bannerImageFlag);

        // From the launching intent, startOnPage is always copied. sdk_gameID and sdk_appID are
        // copied as they are, or for sdk_gameID 64 replaced by the fixed pair 64 and 969.
        if (getIntent().getExtras() != null) {
            // get AppID from another APP.
            Boolean usedIEC = false;
            if (getIntent().getExtras() != null)
                mLoginIntent.putExtra("startOnPage", getIntent().getExtras().getString("startOnPage"));

            // for demo APP START.
            if (getIntent().getExtras().containsKey("sdk_gameID")
                    && getIntent().getExtras().getString("sdk_gameID").equals("64")) {
                mLoginIntent.putExtra("sdk_appID", "64");
                mLoginIntent.putExtra("sdk_gameID", "969");
                usedIEC = true;
            }
            // for demo APP END.
            if (!usedIEC) {
                if (getIntent().getExtras().containsKey("sdk_gameID"))
                    mLoginIntent.putExtra("sdk_gameID",
                            getIntent().getExtras().getString("sdk_gameID"));

                if (getIntent().getExtras().containsKey("sdk_appID"))
                    mLoginIntent.putExtra("sdk_appID",
                            getIntent().getExtras().getString("sdk_appID"));
            }

            // get tab of user choice, user click on of MessageCenter2 to enter SplashScreen.
            Bundle bundle = getIntent().getExtras().getBundle("TO_MAIN");
            // CALL_TAB uses Integer.MIN_VALUE to mean absent. When it is present, the tab and
            // SWITCH_TO (default 0) go both into a MainPagerChangeTab message and onto the intent.
            if (bundle != null) {
                int intCallTab = bundle.getInt("CALL_TAB", Integer.MIN_VALUE);
                int intSwitchTo = bundle.getInt("SWITCH_TO", 0);
                if( intCallTab != Integer.MIN_VALUE) {
                    DebugLog.info("New_SplashScreen", "CALL_TAB : " + intCallTab);
                    tabBundle = new Bundle();
                    tabBundle.putInt("CALL_TAB", intCallTab);
                    tabBundle.putInt("SWITCH_TO", intSwitchTo);

                    messageCenter = new MessageCenter2(this, new FailureCallback() {
                        @Override
                        public void onFailure(int failureType) {}
                    });
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("CALL_TAB", intCallTab);
                    bundle2.putInt("SWITCH_TO", intSwitchTo);
                    messageCenter.sendMessage("MainPagerChangeTab", bundle2);

                    mLoginIntent.putExtra("CALL_TAB", intCallTab);
                    mLoginIntent.putExtra("SWITCH_TO", intSwitchTo);
                }
            }
        }

        DebugLog.verbose("New_SplashScreen", "" + MyApplication.getInstance().isDeepLinkActive());
        DebugLog.verbose("New_SplashScreen", "" + MyApplication.getInstance().getDeepLinkAction().equals("2"));
        // Active action 2, or action 4 even when inactive, sets fromIECQRCode and passes the
        // action as the launch mode. getMemberInfo opens the full-screen page only for 2.
        if ((MyApplication.getInstance().isDeepLinkActive() && (MyApplication.getInstance().getDeepLinkAction().equals("2")))
                || MyApplication.getInstance().getDeepLinkAction().equals("4")) {
            mLoginIntent.putExtra("fromIECQRCode", true);
            getMemberInfo(mLoginIntent, false, MyApplication.getInstance().getDeepLinkAction());
        } else {
            // Active action 1 gets only the fromIECQRCode flag.
            if (MyApplication.getInstance().isDeepLinkActive() && (MyApplication.getInstance().getDeepLinkAction().equals("1"))) {
                mLoginIntent.putExtra("fromIECQRCode", true);
            }
            // Launch mode "4" goes straight to MainActivity, telling it whether the member is a guest.
            getMemberInfo(mLoginIntent, false, "4");
        }
        TimeTracer.getInstance().logElapsed();
    }

    /**
     * An sdk_appID extra wins. Otherwise the third value of this package's appInfoMap entry is
     * used, or an empty string when the package has no entry. onCreate passes the result to
     * SecureServiceStarter.
     */
    public String getAppId() {
        TimeTracer.getInstance().recordStart();
        AppLogger.logCaller("SplashScreen GetAppID");
        String AppID;

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("sdk_appID")) {
            AppID = getIntent().getExtras().getString("sdk_appID");
            DebugLog.verbose("AppID", "Returning Intent_appID");
            return AppID;
        } else {
            StringTriple info = AppConfig.appInfoMap.get(getPackageName());
            String packageId = "";
            if (info != null)
                packageId = info.third;

            DebugLog.verbose("AppID", "Returning Blank");
            TimeTracer.getInstance().logElapsed();
            return packageId;
        }
    }

    @Override
    public void closeScreen() {
        finish();
    }

    // The start-up flow handed on to another screen: the splash closes.
    @Override
    public void onFormStart() {
        closeScreen();
    }

    // A request failed with an answer that could not be read: test the network.
    @Override
    public void onFormStop() {
        scanNetworkAbnormalities();
    }

    /**
     * A non-empty message gets a single leave button that clears networkScanRunning and finishes.
     * An empty one falls back to onNotify with retryMessage.
     */
    public void showMaintenanceDialog(final String result) {
        if (!result.equals("")) {
            MaterialDialogWrapper builder = new MaterialDialogWrapper(this);
            builder.setTitle(getResources().getString(R.string.dialog_title_hint))
                    .setMessage(result)
                    .setNeutralButton(getResources().getString(R.string.leave_button), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            networkScanRunning = false;
                            finish();
                        }
                    }).setCancelable(false);
            builder.showDialog();
        } else {
            onNotify(retryMessage);
        }
    }

    @Override
    public void scanNetworkAbnormalities() {
        // Repeated calls are ignored while the flag is set. It is cleared by the reconnect buttons
        // of onCredentials and onNotify, the maintenance leave button and ExitClickListener.
        if (!networkScanRunning) {
            networkScanRunning = true;
            SdkUtils.executeTaskOnPool(new NetworkStatusTask(this), "ScanForNetworkAbnormalities");
        }
    }

    /**
     * Binds the banner and no-internet views and hides the progress layout; the banner is hidden
     * when the stored deep link action is 2. It also creates adIdProvider, which onSubmitForm
     * reads. checkVersion, startMainFlow, runWithLoading and checkBanner use these views, so init
     * runs this first.
     */
    public void setupUi() {
        TimeTracer.getInstance().recordStart();
        AppLogger.logCaller("SplashScreen SetupUI");
        adIdProvider = new DeviceInfo(MyApplication.getInstance().getApplicationContext());

        openBannerView = (ImageView) findViewById(R.id.openBanner);

        if (MyApplication.getInstance().getDeepLinkAction().equals("2")) {
            openBannerView.setVisibility(View.GONE);
        } else {
            openBannerView.setVisibility(View.VISIBLE);
        }

        noInternetBanner = (RelativeLayout) findViewById(R.id.bannerNoInternet);
        retryButton = (Button) findViewById(R.id.retryButton);
        enableWifiButton = (Button) findViewById(R.id.enableWifi);
        progressLayout = (LinearLayout) findViewById(R.id.main_progress);
        progressLayout.setVisibility(View.GONE);
        TimeTracer.getInstance().logElapsed();
    }

    /** Turns Wi-Fi on, or opens the Wi-Fi panel where apps may not turn it on themselves. */
    private void enableWifi() {
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            startActivity(new Intent(Settings.Panel.ACTION_WIFI));
        } else {
            WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            wifimanager.setWifiEnabled(true);
        }
    }

    /**
     * Passes the cached version response to SecureServiceStarter only when the network is up and a
     * response is cached. Otherwise it shows the banner and sets both buttons, replacing any
     * listeners checkVersion set on them.
     */
    public void startMainFlow() {
        TimeTracer.getInstance().recordStart();
        AppLogger.logCaller("SplashScreen Start");

        if (SdkUtils.isNetworkAvailable(this) && !StringUtil.isNullOrEmpty(AppConfig.versionResponse)) {
            secureService.handleVersionResponse(AppConfig.versionResponse);
        } else {
            noInternetBanner.setVisibility(View.VISIBLE);
            // Retry waits out the loading period and, only if the network is back, passes the
            // cached response on or checks the version again when none is cached.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runWithLoading(new CommandReceiver() {
                        @Override
                        public void setCommand(PlayCommand command) {
                            if (command == PlayCommand.STOP) {
                                if (SdkUtils.isNetworkAvailable(SplashScreen.this)) {
                                    noInternetBanner.setVisibility(View.INVISIBLE);
                                    if (StringUtil.isNullOrEmpty(AppConfig.versionResponse)) {
                                        checkVersion();
                                    } else {
                                        secureService.handleVersionResponse(AppConfig.versionResponse);
                                    }
                                }
                            }
                        }
                    });
                }
            });

            enableWifiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enableWifi();
                }
            });
        }
        TimeTracer.getInstance().logElapsed();

    }

    @Override
    public void showPlayServicesDialog() {

        // Shows the error dialog of Google Play services for the current availability status.
        // Cancelling it, or any later dismissal, finishes this screen.
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this), this, 0,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        finish();
                    }
                });

        // Show the dialog.
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();

            }

        });
    }

    /* Fail on Network Status Test. */
    @Override
    public void onRegister(String networkType, String connectionStatus,
                           String networkQuality, String networkCarrier) {
        DebugLog.verbose("Starter", "-- Internet Test ");
        DebugLog.verbose("Starter", "\tConnection Type: " + networkType);
        DebugLog.verbose("Starter", "\tConnected to Net?: " + connectionStatus);
        DebugLog.verbose("Starter", "\tSignal Strength: " + networkQuality);
        DebugLog.verbose("Starter", "\tCarrier Name: " + networkCarrier);

        // NA as the type, or the exact not-connected text, counts as offline. Otherwise
        // getFirstWSGroupTest decides between the maintenance dialog and the unstable-internet
        // dialog.
        if (networkType.equals("NA")
                || connectionStatus.equals("Not Connected to the Internet!")) {
            showNoInternetDialog();
        } else {
            DebugLog.verbose("Starter", "\t-- Runing Internet Test");
            DebugLog.verbose("Starter", "\t-- MyApplication.getInstance().getFirstWSGroupTest() >>" + MyApplication.getInstance().getFirstWSGroupTest());
            if (MyApplication.getInstance().getFirstWSGroupTest()) {
                DebugLog.error("Starter", context.getResources().getString(R.string.service_maintenance));
                showMaintenanceDialog(context.getResources().getString(R.string.service_maintenance));
            } else {
                DebugLog.error("Starter", context.getResources().getString(R.string.your_internet_is_unstable_try_again_later));
                onCredentials(context.getResources().getString(R.string.your_internet_is_unstable_try_again_later), "", "");
            }
        }
    }

    /* Generic Message Display Method. */
    @Override
    public void onMessage(String error) {
        // Shows any message with a single confirm button that finishes the screen.
        MaterialDialogWrapper builder = new MaterialDialogWrapper(this);

        builder.setTitle(getResources().getString(R.string.dialog_title_hint))
                .setMessage(error)
                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false);

        builder.showDialog();

    }

    @TargetApi(23)
    public void requestAppPermissions(String[] permissions, ItemsCallback callback) {

        // Nothing to ask for, or a release before runtime permissions, reports no denials at once.
        if (permissions == null || permissions.length == 0 || android.os.Build.VERSION.SDK_INT < 23) {
            callback.onEmpty();
            return;
        }

        permissionCallback = callback;
        permissionsToRequest = new LinkedList<>();
        // Overlay and write-settings permissions are tracked as bits and checked through Settings,
        // since they are granted on settings screens. Other permissions are queued only if not yet
        // granted.
        for(String permission : permissions) {
            if(permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)){
                requestedPermissionFlags |= overlayPermissionFlag;
                if(Settings.canDrawOverlays(this)) {
                    grantedPermissionFlags |= overlayPermissionFlag;
                }
            } else if(permission.equals(Manifest.permission.WRITE_SETTINGS)) {
                requestedPermissionFlags |= writeSettingsPermissionFlag;
                if(Settings.System.canWrite(this)){
                    grantedPermissionFlags |= writeSettingsPermissionFlag;
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permission);
                }
            }
        }

        // Special screens come first, and their results resume the flow in onActivityResult;
        // runtime permissions go out with code 1003. Example: overlay already granted and CAMERA
        // missing gives requested 1 and granted 1, so CAMERA is requested at once.
        if(requestedPermissionFlags != grantedPermissionFlags) {
            requestOverlayPermissions(requestedPermissionFlags);
        } else if(permissionsToRequest.size() != 0) {
            String[] permissionsToRequestArray = new String[permissionsToRequest.size()];
            for(int i = 0; i < permissionsToRequest.size(); i++) {
                permissionsToRequestArray[i] = permissionsToRequest.get(i);
            }
            ActivityCompat.requestPermissions(SplashScreen.this, permissionsToRequestArray, 1003);
        } else {
            // Everything is already granted: onEmpty runs, and the state is reset for the next
            // request.
            callback.onEmpty();
            requestedPermissionFlags = 0;
            grantedPermissionFlags = 0;
            pendingPermissionFlags = 0;
            permissionsToRequest = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.debug("SplashScreen","request:"+requestCode+"/resultCode"+ resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // Back from security settings, the update dialog is shown again with the stored url.
            case 5781:{
                DebugLog.info("SplashScreen", "onActivityForResult url: " + pendingUpdateUrl);
                onShare(pendingUpdateUrl);
            } break;
            case 1004:{
                if(android.os.Build.VERSION.SDK_INT >= 23) {
                    // Records that the overlay screen returned, merges in the bits granted
                    // earlier, and goes on only once every requested screen is back. Example:
                    // requested 17 with nothing granted starts both screens. The 1004 result
                    // leaves pending at 1, and the 1005 result raises it to 17, which matches.
                    pendingPermissionFlags |= overlayPermissionFlag;
                    pendingPermissionFlags |= grantedPermissionFlags;

                    if (Settings.canDrawOverlays(this)) {
                        grantedPermissionFlags |= overlayPermissionFlag;
                    }

                    if(pendingPermissionFlags == requestedPermissionFlags) {

                        // Runtime permissions still outstanding are requested now, and
                        // onRequestPermissionsResult adds any special denials to its report.
                        if(permissionsToRequest.size() != 0) {
                            String[] permissionsToRequestArray = new String[permissionsToRequest.size()];
                            for(int i = 0; i < permissionsToRequest.size(); i++) {
                                permissionsToRequestArray[i] = permissionsToRequest.get(i);
                            }

                            ActivityCompat.requestPermissions(SplashScreen.this,
                                    permissionsToRequestArray, 1003);
                        } else {
                            // With no runtime permissions left, special denials are reported from
                            // the flags, or onEmpty runs when both were granted; then the state is
                            // reset.
                            List<String> deniedPermissions = new ArrayList<>();

                            if((requestedPermissionFlags & writeSettingsPermissionFlag) == writeSettingsPermissionFlag
                                    && (grantedPermissionFlags & writeSettingsPermissionFlag) != writeSettingsPermissionFlag){
                                deniedPermissions.add("Manifest.permission.WRITE_SETTINGS");
                            }

                            if((requestedPermissionFlags & overlayPermissionFlag) == overlayPermissionFlag
                                    && (grantedPermissionFlags & overlayPermissionFlag) != overlayPermissionFlag){
                                deniedPermissions.add("Manifest.permission.SYSTEM_ALERT_WINDOW");
                            }

                            if (deniedPermissions.size() > 0) {
                                permissionCallback.onItemsLoaded(deniedPermissions);
                            } else {
                                permissionCallback.onEmpty();
                            }

                            requestedPermissionFlags = 0;
                            grantedPermissionFlags = 0;
                            pendingPermissionFlags = 0;
                            permissionsToRequest = null;
                        }
                    }
                }
            } break;
            case 1005:{
                if(android.os.Build.VERSION.SDK_INT >= 23) {
                    // Same merge as for 1004, here for the write-settings screen.
                    pendingPermissionFlags |= writeSettingsPermissionFlag;
                    pendingPermissionFlags |= grantedPermissionFlags;

                    if (Settings.System.canWrite(this)) {
                        grantedPermissionFlags |= writeSettingsPermissionFlag;
                    }

                    if(pendingPermissionFlags == requestedPermissionFlags) {

                        if(permissionsToRequest.size() != 0) {
                            String[] permissionsToRequestArray = new String[permissionsToRequest.size()];
                            for(int i = 0; i < permissionsToRequest.size(); i++) {
                                permissionsToRequestArray[i] = permissionsToRequest.get(i);
                            }
                            ActivityCompat.requestPermissions(SplashScreen.this,
                                    permissionsToRequestArray, 1003);
                        } else {
                            List<String> deniedPermissions = new ArrayList<>();

                            if((requestedPermissionFlags & writeSettingsPermissionFlag) == writeSettingsPermissionFlag
                                    && (grantedPermissionFlags & writeSettingsPermissionFlag) != writeSettingsPermissionFlag){
                                deniedPermissions.add("Manifest.permission.WRITE_SETTINGS");
                            }

                            if((requestedPermissionFlags & overlayPermissionFlag) == overlayPermissionFlag
                                    && (grantedPermissionFlags & overlayPermissionFlag) != overlayPermissionFlag){
                                deniedPermissions.add("Manifest.permission.SYSTEM_ALERT_WINDOW");
                            }

                            if (deniedPermissions.size() > 0) {
                                permissionCallback.onItemsLoaded(deniedPermissions);
                            } else {
                                permissionCallback.onEmpty();
                            }

                            requestedPermissionFlags = 0;
                            grantedPermissionFlags = 0;
                            pendingPermissionFlags = 0;
                            permissionsToRequest = null;
                        }
                    }
                }
            } break;
            // Resets the request state and lets the callback handle an interrupted request through
            // onClear.
            case 10006: {
                requestedPermissionFlags = 0;
                grantedPermissionFlags = 0;
                pendingPermissionFlags = 0;
                permissionsToRequest = null;
                permissionCallback.onClear();
                break;
            }
            // Back from the unknown-apps install settings opened by OpenInstallSettingsListener,
            // the version check starts again.
            case 10007:{
                checkVersion();
            } break;
        }

    }

    /**
     * Back closes the splash instead of the default handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        TimeTracer.getInstance().recordStart();
        super.onCreate(savedInstanceState);
        AppLogger.logCaller("SplashScreen onCreate");
        AppLogger.logApp("SplashScreen >> onCreate");
        FirebaseAnalytics.getInstance(this).b(true);
        setContentView(R.layout.splashscreen);
        String appId = getAppId();
        // Created here, before any path can reach checkVersion or startMainFlow, which call it.
        secureService = new SecureServiceStarter(this, appId);
        sendCrashLog();

        // With the stored agreement, start-up goes through the notification check. Agreeing now
        // stores it and calls init directly, and disagreeing finishes the activity.
        if (isInstallAppsListAgreed()) {
            checkNotificationPermission();
        } else {
            FullScreenDialogBuilder fullScreenDialogBuilder = new FullScreenDialogBuilder(this);
            fullScreenDialogBuilder.setTitle(getResources().getString(R.string.nm_agreement))
                    .setMessage(getResources().getString(R.string.dialog_msg_install_app_list_request))
                    .setPositiveButton(getResources().getString(R.string.dialog_msg_install_app_agree), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AccountManager.getInstance(SplashScreen.this).putBoolean("InstallAppsListRequest", true);
                            init();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.dialog_msg_install_app_disagree), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false);
            fullScreenDialogBuilder.showDialog();
        }
        TimeTracer.getInstance().logElapsed();
    }

    @Override
    protected void onDestroy() {

        // Recycles the banner bitmap decoded in checkBanner and detaches the drawable's callback
        // and the view, so the image memory is released with the screen.
        if (this.openBannerView != null) {
            if (this.openBannerView.getDrawable() != null) {
                if (((BitmapDrawable) this.openBannerView.getDrawable()).getBitmap() != null) {
                    ((BitmapDrawable) this.openBannerView.getDrawable()).getBitmap().recycle();
                }
                this.openBannerView.getDrawable().setCallback(null);
            }
            this.openBannerView.setImageBitmap(null);
            this.openBannerView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent reads, such as in init, getAppId and
        // onSubmitForm, see the newest launch.
        setIntent(intent);
    }

    // Network retry notification
    @Override
    public void onNotify(String error) {
        AppLogger.logApp("Retry > " + error);
        // Nothing is shown once the screen is finishing. Error 404 gives a maintenance dialog with
        // only a leave button. Any other text becomes part of the title over an unstable-internet
        // message, and reconnect clears networkScanRunning and runs startMainFlow again after five
        // seconds.
        if (!SplashScreen.this.isFinishing()) {
            MaterialDialogWrapper builder = new MaterialDialogWrapper(this);
            if (error.equals("404")) {

                builder.setMessage(this.getResources().getString(R.string.service_maintenance))
                        .setPositiveButton(this.getResources().getString(R.string.leave_button), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false);
            } else {
                builder.setTitle(this.getResources().getString(R.string.dialog_title_hint_space) + error)
                        .setMessage(this.getResources().getString(R.string.your_internet_is_unstable_try_again_later))
                        .setPositiveButton(this.getResources().getString(R.string.dialog_title_reconnect_internet), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                runWithLoading(new CommandReceiver() {
                                    @Override
                                    public void setCommand(PlayCommand command) {
                                        if (command == PlayCommand.STOP) {
                                            networkScanRunning = false;
                                            startMainFlow();
                                        }
                                    }
                                });
                            }
                        }).setCancelable(false);
            }
            builder.showDialog();
        }
    }

    public void checkBanner() {
        TimeTracer.getInstance().recordStart();
        AppLogger.logCaller("SplashScreen checkBanner");
        TextTriplet splashSettings = null;
        splashSettings = AppConfig.bannerInfoMap.get(this.getPackageName());
        DebugLog.info("SplashScreen", "checkBanner > " + splashSettings);
        // Runs only when bannerInfoMap has an entry for this package. The entry's label is
        // appended to the external pictures path with no separator added here, which gives the
        // banner directory; that directory is created when missing.
        if (splashSettings != null) {
            File f;

            f = new File(
                    this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                            + splashSettings.label);
            AppLogger.logApp("[StorageEdition] file path > " + f.getAbsolutePath());
            if (f.exists() == false)
                f.mkdirs();

            // Banner Upload Controllers
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences("DalveVio", Context.MODE_PRIVATE);
            File bannerUploadFile;
            String bannerFileName;
            String bannerVersionName;
            String bannerCheckController;
            String adFileName;
            String adVersionName;
            String adCheckController;
            String adFileNameTemp;

            AppLogger.logDebug("Banner:", "Settings.adType：" + AppConfig.adType.name());
            // Each adType reads its own file names and version keys in the "DalveVio"
            // preferences.
            if (AppConfig.adType == AppConfig.SettingType.IEC) {
                adFileName = "IECAdvertisement.dat";
                adVersionName = "IECAdvertisementVersion";
                bannerFileName = "IECBanner.dat";
                bannerVersionName = "IECBannerVersion";
            } else if (AppConfig.adType == AppConfig.SettingType.IEC_GREEN) {
                adFileName = "IECAdvertisement0.dat";
                adVersionName = "IECAdvertisement0Version";
                bannerFileName = "IECBanner0.dat";
                bannerVersionName = "IECBanner0Version";
            } else {
                adFileName = "advertisement.dat";
                adVersionName = "AdvertisementVersion";
                bannerFileName = "banner.dat";
                bannerVersionName = "BannerVersion";
            }

            // Preference values named after each file act as markers: Yes makes the file count as
            // absent, and Done keeps the advertisement from being copied again.
            bannerCheckController = sharedPreferences.getString(bannerFileName, "");
            adCheckController = sharedPreferences.getString(adFileName, "");
            AppLogger.logDebug("Banner:", "bannerCheck：" + bannerCheckController);
            AppLogger.logDebug("Banner:", "advertisementCheck：" + adCheckController);
            bannerUploadFile = new File(f, bannerFileName);
            AppLogger.logDebug("Banner:", "file：" + bannerUploadFile.getAbsolutePath());
            AppLogger.logDebug("Banner:", "file exist > " + bannerUploadFile.exists());
            // banner.dat upload or not
            if (bannerUploadFile.exists() && !bannerCheckController.equals("Yes")) {
                // A screen at most 480 pixels wide decodes with inSampleSize 2, so a 1080 by 1920
                // banner becomes 540 by 960.
                BitmapFactory.Options imgOpts = new BitmapFactory.Options();
                Bitmap bitMap;
                // Check screen resolution
                if (SdkUtils.getScreenSize(SplashScreen.this).x <= 480) {
                    // Narrow screens decode at 1:2
                    imgOpts.inSampleSize = 2;
                    imgOpts.inPurgeable = true;

                    bitMap = BitmapFactory.decodeFile(bannerUploadFile.getAbsolutePath(), imgOpts);
                } else {
                    bitMap = BitmapFactory.decodeFile(bannerUploadFile.getAbsolutePath());
                }

                openBannerView.setImageBitmap(bitMap);
                AppLogger.logDebug("Banner", "-- Banner" + bannerCheckController);
            } else {
                // With no usable banner file, the bundled openbanner image is shown and the
                // banner's version and marker entries are emptied.
                BitmapFactory.Options imgOpts = new BitmapFactory.Options();
                Bitmap bitMap;
                // Check screen resolution
                if (SdkUtils.getScreenSize(SplashScreen.this).x <= 480) {
                    // Narrow screens decode at 1:2
                    imgOpts.inSampleSize = 2;
                    imgOpts.inPurgeable = true;

                    bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.openbanner,
                            imgOpts);
                } else {
                    bitMap = BitmapFactory
                            .decodeResource(getResources(), R.drawable.openbanner);
                }

                openBannerView.setImageBitmap(bitMap);
                SharedPreferences settlingTempBanner = context
                        .getSharedPreferences("DalveVio", Context.MODE_PRIVATE);
                settlingTempBanner.edit().putString(bannerVersionName, "").apply();
                settlingTempBanner.edit().putString(bannerFileName, "").apply();
            }

            // notification.dat upload or not
            File notificationFile = new File(f, "notification.dat");
            AppLogger.logDebug("Banner:", "file：" + notificationFile.getAbsolutePath());
            AppLogger.logDebug("Banner:", "file exist > " + notificationFile.exists());
            // A missing notification.dat empties its version and marker entries.
            if (notificationFile.exists() == false) {
                SharedPreferences settlingTempBanner = context
                        .getSharedPreferences("DalveVio", Context.MODE_PRIVATE);
                settlingTempBanner.edit().putString("NotificationVersion", "").apply();
                settlingTempBanner.edit().putString("notification.dat", "").apply();
            }

            // advertisement.dat upload or not
            File adFile = new File(f, adFileName);
            AppLogger.logDebug("Banner:", "file：" + adFile.getAbsolutePath());
            AppLogger.logDebug("Banner:", "file exist > " + adFile.exists());
            if (adFile.exists() && !adCheckController.equals("Yes")) {

                // A present advertisement not marked Done sets bannerImageFlag to T. It then
                // passes the directory, the file name and a temp/ subdirectory path to
                // SdkUtils.copyFile.
                if (!adCheckController.equals("Done")) {
                    bannerImageFlag = "T";

                    adFileNameTemp = this
                            .getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                            + splashSettings.label;
                    SdkUtils.copyFile(adFileNameTemp, adFileName, this
                            .getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + splashSettings.label + "temp/");
                }
            } else {
                // Missing, or marked Yes: the advertisement's version and marker entries are
                // emptied.
                SharedPreferences settlingTemp = context
                        .getSharedPreferences("DalveVio", Context.MODE_PRIVATE);
                settlingTemp.edit().putString(adVersionName, "")
                        .apply();
                settlingTemp.edit().putString(adFileName, "").apply();
            }

            // BannerTask starts only after the local files are checked, through the same
            // executeTaskOnPool call as the other tasks.
            SdkUtils.executeTaskOnPool(new BannerTask(this), "checkBanner");
        }
        TimeTracer.getInstance().logElapsed();
    }
}
