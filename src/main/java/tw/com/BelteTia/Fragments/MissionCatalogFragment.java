/*
 * Shows the mission wall. loadMissionList posts a request through SecureServiceTask, and its reply
 * hands the decompressed page data and package list to the hosting MainView activity, whose
 * mission list the adapter was built on; updateCatalogView then toggles the empty placeholder.
 * Pull-to-refresh and resuming on the first tab share one rate limiter whose counters live in the
 * storePullTime preferences, and isReloading keeps the retry and pull reloads from overlapping.
 * Tapping a row dispatches on fields of its JSON object to host pages, external intents, dialogs,
 * or the add-mission request whose reply AddMissionCallback handles. onCreateViewLazy sets host,
 * dialogBuilder and the views, so the other methods depend on it having run first.
 */
package tw.com.BelteTia.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;
import com.dalvevio.solvalix.test.FullScreenActivity;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.MyApplication;
import com.dalvevio.solvalix.test.fragment.BaseFragment2;
import com.dalvevio.solvalix.test.manager.PreferenceStore;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.dalvevio.solvalix.test.service.items.LotteryData;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.Adapters.GameListAdapter;
import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.AlternativeMissionDialog;
import tw.com.BelteTia.CustomSDK.AnalyticsHelper;
import tw.com.BelteTia.CustomSDK.DataStructures.TextTriplet;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.RefreshableListView;
import tw.com.BelteTia.CustomSDK.GzipUtil;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.MyCardApi.GameCenterApi;
import tw.com.BelteTia.CustomSDK.MyCardApi.MissionApi;
import tw.com.BelteTia.Fragments.UserSettings.LoginAccountFragment;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import tw.com.BelteTia.Services.MyAppRunTimeService;
import tw.com.solvalix.messagescenter.MessageCenter;
import tw.com.solvalix.messagescenter.Result;
import tw.com.solvalix.messagescenter.ResultCallback;

public class MissionCatalogFragment extends BaseFragment2 {
    private String packageNameList, advertisersShowPage;

    /**
     * Public so that AddMissionCallback logs under the same tag.
     */
    public static String logTag = "P2G_01_GameCatalog_Fragment";

    private MessageCenter newsCenter, missionWallCenter;

    private RefreshableListView catalogList;
    private GameListAdapter catalogAdapter;
    /**
     * Assigned in onCreateViewLazy by casting the activity, and package-private so that
     * AddMissionCallback and MissionDialogClickListener reach the host through it.
     */
    MainView host;
    private TextView noRewardsText;
    private LoadingDialog variantsHelper;

    private Boolean isReloading = false;    // True while a reload of the mission list is in progress

    // List of Missions taken from JSON Arrays
    private List<JSONObject> missionList;

    /**
     * One builder shared by every dialog in this class; each caller sets the title, message and
     * buttons again before showDialog.
     */
    MaterialDialogWrapper dialogBuilder;

    private int newsCount, refreshCount;

    /**
     * Limiter state: PastTime is the time of the last allowed pull in ms, CurrentTotalTime the ms
     * added up between allowed pulls this round, and TriggeredTimes the allowed pulls this round.
     */
    private SharedPreferences pullTimePrefs;

    /**
     * Starts as isRealDevice() in onCreateViewLazy, then takes the success flag of the
     * mission-wall message; a reload happens only while it is true and that message reports
     * failure.
     */
    private boolean wasHidden = true;
    private boolean needsReload = true;
    /**
     * Set from the OneOneThreeVisible flag of the decompressed page data on each load that gets
     * that far, and logged.
     */
    private boolean oneOneThreeVisible = false;
    private boolean loadingSuppressed;

    /**
     * Fetches one mission's details and, on ReturnNo 1, gives its redirect URL to the host and
     * opens host page number position. That argument is a page number, such as the missionCode
     * from AddMissionCallback or 37 from checkTimeWindowAndRequest, not a list row.
     */
    final void requestSingleMission(final String missionType, final String sn, final int position) {

        // Read Token
        SharedPreferences tokenPreference = getActivity().getSharedPreferences("DalveVio_Token", 0);
        // A missing token is sent as an empty string; the request still goes out.
        String MyToken = tokenPreference.getString("MyToken", "");
        SimpleDateFormat requestTime = new SimpleDateFormat("yyyyMMddHHmmss");
        String requestTimeText = requestTime.format(new Date());

        // Generate Asynctask task and exection
        String data = MissionApi.buildSingleMissionRequest(getActivity(), MyToken, missionType, sn, requestTimeText);
        // The same mission service config serves the list, single-mission and add-mission
        // requests, and it also supplies the encryption key and IV used for type 21 rows.
        SecureServiceConfig info = MissionApi.createMissionService(getActivity());
        DebugLog.verbose(logTag, "GetSingleMission Data: " + data);
        SdkUtils.executeTask(new SecureServiceTask(getActivity(), info, data, new SecureCallback() {
            // SecureCallback delivers transport failures to onResult and the reply body to
            // onError, the same split used by every request in these classes.
            @Override
            public void onResult(String result, Boolean hasException) {
                DebugLog.verbose(logTag, "GetSingleMission_New Failure: " + result);
                host.dismissLoading();
            }

            @Override
            public void onError(String result) {
                DebugLog.verbose(logTag, "GetSingleMission_New Response: " + result);

                try {
                    // A page state of -999 is replaced with (0, -100) before a page opens; the
                    // click handler repeats this step before its page openings.
                    if(host.getPageState() == -999){
                        host.setPageState(0,-100);
                    }
                    JSONObject json = new JSONObject(result);
                    // optInt gives 0 when ReturnNo is missing, so such a reply gets the error
                    // dialog.
                    String errNo = json.optInt("ReturnNo")+"";
                    String errStr = SdkUtils.getInstance().getLocalizedReturnMsg(json);

                    // No Errors - Safe to interpret Values
                    if(errNo.equals("1")){
                        String TargetURL = json.getString("RedirectURL");
                        // The advertising-id placeholder, taken from a string resource, is
                        // replaced with AppConfig.advertisingId before the URL reaches the host;
                        // types 30, 31 and 32 in the click handler do the same.
                        TargetURL = TargetURL.replace(getActivity().getResources().getString(R.string.adid_replace_str), AppConfig.advertisingId);
                        host.setMissionUrl(TargetURL);
                        host.setScreenName("03 - Mission Details Page");
                        host.openPage(position);
                    }
                    else{
                        showErrorDialog(errStr, false);
                    }
                } catch (Exception e) {
                    // A parse or host failure only hides the loading indicator; no dialog appears.
                    e.printStackTrace();
                    host.dismissLoading();
                }
            }
        }));
    }

    // Asynctask - Get Missions with Variants Check
    private void loadMissionList(final boolean bAutoFresh) {

        // The indicator shown here is hidden by onResult on a transport failure; isReloading is
        // cleared on both callback paths.
        DebugLog.debug(logTag, "getMissionList_New > "+bAutoFresh);
        host.showLoading();

        //Get Token & Wrap Data
        SharedPreferences tokenPreference = getActivity().getSharedPreferences("DalveVio_Token", 0);
        SimpleDateFormat requestTime = new SimpleDateFormat("yyyyMMddHHmmss");

        DebugLog.debug(logTag, "isEmulator:"+MyApplication.getInstance().isRealDevice());
        // strCTS is the negation of the stored isCtsProfileMatch flag: a flag that is absent or
        // false sends true, and a true flag sends false.
        String strCTS = !PreferenceStore.getDefaultStore(getActivity())
                .getBoolean("isCtsProfileMatch", false)
                ? "true" : "false";


        String data = MissionApi.buildMissionListRequest(tokenPreference.getString("MyToken", ""), Boolean.parseBoolean(strCTS),  requestTime.format(new Date()));
        SecureServiceConfig info = MissionApi.createMissionService(getActivity());
        DebugLog.verbose(logTag, "getMissionList_New Sending: " + data);

        SdkUtils.executeTask(new SecureServiceTask(getActivity(), info, data, new SecureCallback() {
            @Override
            public void onResult(String result, Boolean hasException) {
                DebugLog.error(logTag, "getMissionList_New result=>" + result + ", hasException=" + hasException);
                isReloading = false;
                host.dismissLoading();
            }

            @Override
            public void onError(String result) {
                DebugLog.verbose(logTag, "getMissionList_New result=>" + result);
                // isReloading is cleared as soon as any reply arrives, before parsing, so a parse
                // failure cannot leave it stuck.
                isReloading = false;

                try {

                JSONObject json = new JSONObject(result);
                String errNo = json.getString("ReturnNo");
                String errStr = SdkUtils.getInstance().getLocalizedReturnMsg(json);

                // Any ReturnNo other than 1 stops here with a non-cancelable dialog whose
                // confirmation calls host.onErrorConfirmed; no list data is touched.
                if (!errNo.equals("1")) {

                    DebugLog.error(logTag, "show ERROR MSG:"+errStr);
                    dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_message))
                            .setMessage(errStr)
                            .setPositiveButton(getResources().getString(R.string.confirm_button),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            host.onErrorConfirmed();
                                        }
                                    })
                            .setCancelable(false);
                    dialogBuilder.showDialog();

                    return;
                }

                    // Both payloads arrive Base64-encoded and gzip-compressed and are decoded to
                    // text; a missing key or bad data throws into the catch below, which shows the
                    // system-error dialog.
                    packageNameList = GzipUtil.decompressBase64(json.getString("PackageNameList"));


                    advertisersShowPage = GzipUtil.decompressBase64(json.getString("AdvertisersShowPage"));


                    // The page data must itself be a JSON object. Only its OneOneThreeVisible flag
                    // is read here, and the whole text goes to host.loadMissions.
                    JSONObject j = new JSONObject(advertisersShowPage);
                    oneOneThreeVisible = j.optBoolean("OneOneThreeVisible");
                    DebugLog.info(logTag, "mission113 visibility1: " + oneOneThreeVisible);
                    // CurrencyValue defaults to 1 and is truncated to int for both the host and
                    // the adapter, so 1.9 becomes 1 and 0.5 becomes 0.
                    double sCurrency = json.optDouble("CurrencyValue", 1d);
                    host.setPointRate((int)sCurrency);
                    catalogAdapter.setCurrencyMultiplier((int)sCurrency);

                    DebugLog.verbose(logTag, "getMissionList_New PackageNameList: " + packageNameList);
                    DebugLog.verbose(logTag, "getMissionList_New AdvertisersShowPage: " + advertisersShowPage);

                    // Log the page data in chunks of 1000 characters
                    int i = 0;
                    // Logs the page data in slices of 1000 characters. A 2500-character text gives
                    // slices 0–1000, 1000–2000 and 2000–2500; an exact multiple such as 2000 ends
                    // with one empty slice.
                    while (i <= advertisersShowPage.length()/1000) {
                        int start = i*1000;
                        i++;
                        int end = i*1000;
                        if (end > advertisersShowPage.length()) {
                            end = advertisersShowPage.length();
                        }
                        DebugLog.verbose(logTag, "advShow: " + advertisersShowPage.substring(start, end));
                    }


                    //Return No OK
                    if(errNo.equals("1") && errStr.equals("OK")) {
                        // Reached only when the localized message is exactly OK as well as
                        // ReturnNo being 1; a ReturnNo of 1 with any other message falls to the
                        // error dialog in the else branch.
                        utils.AppLogger.logApp("mission113visibility > "+oneOneThreeVisible);
                        //Hide the temporaryLayout
                        if (bAutoFresh) {
                            // Runs only for automatic reloads; every caller in this class passes
                            // true.
                            host.hideTemporaryLayout();
                        }

                        missionList = null;

                        host.loadMissions(advertisersShowPage, null);

                        //Hide temporaryLayout and MainLayout
                        host.hideLayouts();

                        // Callers that start a reload set this flag false first; it goes back to
                        // true here or in the catch below.
                        host.setListReady(true);
                        host.setPackageNameList(packageNameList);

                        // Runs after the host has been given the new data, so the placeholder
                        // reflects the fresh list.
                        updateCatalogView();
                        uploadAvailablePackage(packageNameList);
                        needsReload = true;

                    }
                    else{
                        DebugLog.error(logTag, "show ERROR MSG:"+errStr);

                        dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_message))
                                .setMessage(errStr)
                                .setPositiveButton(getResources().getString(R.string.confirm_button),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                host.onErrorConfirmed();
                                            }
                                        })
                                .setCancelable(false);
                        dialogBuilder.showDialog();
                    }

                } catch (Exception e) {
                    DebugLog.error(logTag, "getMissionList_New: "+e.toString());
                    // A detached fragment has no resources to build the dialog from, so it returns
                    // early and leaves the list-ready flag as it was.
                    if (getActivity() == null) {
                        return;
                    }
                    dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_message))
                            .setMessage(getResources().getString(R.string.SystemError))
                            .setPositiveButton(getResources().getString(R.string.confirm_button),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            host.onErrorConfirmed();
                                        }
                                    })
                            .setCancelable(false);
                    dialogBuilder.showDialog();
                    // Unlike the non-1 ReturnNo path, this failure path also sets the list-ready
                    // flag back to true.
                    host.setListReady(true);
                }
            }
        }));
    }

    /**
     * lazyLoad is stored in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static MissionCatalogFragment newInstance(boolean lazyLoad) {
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        MissionCatalogFragment fragment = new MissionCatalogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Sends a play log for a game opened from a row and does not wait for it; an empty game number
     * sends nothing, and both callbacks only log.
     */
    private void sendGameLog(String gamesn, String servertype) {
        if (gamesn.equals("")) return;

        //Get Token & Wrap Data
        SharedPreferences tokenPreference = getActivity().getSharedPreferences("DalveVio_Token", 0);
        SimpleDateFormat requestTime = new SimpleDateFormat("yyyyMMddHHmmss");
        String data = GameCenterApi.buildGamePlayLogRequest(gamesn, servertype, tokenPreference.getString("MyToken", ""), requestTime.format(new Date()));
        SecureServiceConfig info = GameCenterApi.createGameService(getActivity(), false);
        DebugLog.verbose(logTag, "startGameLog  Sending: " + data);

        SdkUtils.executeTask(new SecureServiceTask(getActivity(), info, data, new SecureCallback() {
            @Override
            public void onResult(String result, Boolean hasException) {
                DebugLog.error(logTag, "startGameLog result=>" + result + ", hasException=" + hasException);
            }

            @Override
            public void onError(String result) {
                DebugLog.verbose(logTag, "startGameLog result= " + result);
            }
        }));
    }


    private void uploadAvailablePackage(final String strPackageList) {
        utils.AppLogger.logApp("[Package permission][uploadAvailablePackage removed]");
    }

    /**
     * After the base resume, cleans expired run-time records. Only when the host's current tab is
     * 0, it counts the resume as a pull under the same limiter as pull-to-refresh, then reloads if
     * allowed and a network is up; a refused resume shows the same toast as a refused pull.
     */
    @Override
    public void onResumeLazy() {
        DebugLog.debug(logTag, "onResumeLazy");
        super.onResumeLazy();

        // Expired records are cleaned on every resume, before the tab check.
        MyAppRunTimeService.cleanExpiredRecords(getActivity());

        //How long do you have to wait to Reload?
        if(host.getCurrentTab()==0) {
            // All three counters default to 0, so the first resume ever sees an elapsed time since
            // the epoch and resets.
            long past = pullTimePrefs.getLong("PastTime", 0);
            long time = pullTimePrefs.getLong("CurrentTotalTime", 0);
            int trigger = pullTimePrefs.getInt("TriggeredTimes", 0);

            DebugLog.verbose("Timer", "CurrentTime: " + System.currentTimeMillis());
            DebugLog.verbose("Timer", "PastTime: " + past);
            DebugLog.verbose("Timer", "Current Total Time: " + time);
            DebugLog.verbose("Timer", "Current - Past: " + (System.currentTimeMillis() - past));
            DebugLog.verbose("Timer", "Triggered Times: " + trigger);


            // && binds tighter than ||. The counters reset when more than pullRoundSeconds have
            // passed since the last allowed pull while triggers are still under the limit, or when
            // more than pullCooldownSeconds have passed whatever the count. After a reset,
            // PastTime is now and both counters are 0.
            if (System.currentTimeMillis() - past > (AppConfig.pullRoundSeconds * 1000) && trigger < AppConfig.pullTriggerLimit ||
                    System.currentTimeMillis() - past > (AppConfig.pullCooldownSeconds * 1000)) {
                DebugLog.verbose("Timer", "Reset Triggers!!");
                time = 0;
                past = System.currentTimeMillis();

                // Update Trigger Times
                pullTimePrefs.edit().putInt("TriggeredTimes", 0).apply();
                // Each value is written with its own editor and apply(), which updates the
                // in-memory preferences at once and writes to disk later.
                pullTimePrefs.edit().putLong("CurrentTotalTime", 0).apply();
                pullTimePrefs.edit().putLong("PastTime", past).apply();
                trigger = 0;
            }


            // With, say, a 60 s round and a limit of 3, pulls at 0 s, 10 s and 20 s are allowed
            // (trigger 1, 2, 3; total 0, 10000, 20000 ms). A fourth pull fails trigger < 3, and
            // only the cooldown clause can reset it, counted from the 20 s pull, because refused
            // pulls leave PastTime alone.
            if (time < (AppConfig.pullRoundSeconds * 1000) && trigger < AppConfig.pullTriggerLimit) {
                time = time + (System.currentTimeMillis() - past);
                past = System.currentTimeMillis();

                // Update Trigger Times
                trigger = trigger + 1;
                pullTimePrefs.edit().putInt("TriggeredTimes", trigger).apply();
                pullTimePrefs.edit().putLong("CurrentTotalTime", time).apply();
                pullTimePrefs.edit().putLong("PastTime", past).apply();
                needsReload = false;
                loadingSuppressed = false;
                host.setListReady(false);
                // The host's current page is reset to 0 unless its page state is -999.
                if(host.getPageState() != -999) {
                    host.setCurrentPage(0, "");
                }

                // With no network, the counters still advance and the list-ready flag stays false,
                // but no request is sent.
                if (isNetworkAvailable()) {
                    loadMissionList(true);
                }

            }
            else {
                // The cooldown minus the time since the last allowed pull, in seconds, and only
                // logged; a 300 s cooldown checked 120 s after that pull logs about 180.
                float timeLeft = (float) (((AppConfig.pullCooldownSeconds * 1000) - (System.currentTimeMillis() - past))/1000.0);
                DebugLog.verbose("Timer", "Time Left: ~" + timeLeft);

                Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.Pull_swipe_limit_exceeded_try_again_later), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        // The placeholder is hidden on every resume, on any tab; updateCatalogView shows it again
        // after a load if needed.
        hideNoRewards();
    }


    /**
     * Registers the tapped mission with the server. The reply goes to an AddMissionCallback built
     * from these arguments, in which tabIndex becomes the list position and position becomes the
     * page number that is finally opened.
     */
    public void addPay2GoMission(final String Type, final Boolean Redirect, final Boolean BonusMission, final int position, final int tabIndex, String packageNameBoolean, final String mycard_start_dt) {

        utils.AppLogger.logApp("call AddPay2GoMission MissionType  ");

        SharedPreferences tokenPreference = getActivity().getSharedPreferences("DalveVio_Token", 0);
        String MyToken = tokenPreference.getString("MyToken", "");
        SimpleDateFormat requestTime = new SimpleDateFormat("yyyyMMddHHmmss");
        String requestTimeText = requestTime.format(new Date());

        // The request type is 5 only for the VIDEO package flag and 4 otherwise; the callers in
        // this class pass SDK or NA, so they send 4.
        String typeSend = "4";
        if (packageNameBoolean.equals("VIDEO")) {
            typeSend = "5";
        }
        // The row's Sn goes into the request together with the host's game id and this timestamp;
        // the empty argument is passed as it is.
        String data = MissionApi.buildAddPay2GoMissionRequest(getActivity(), MyToken, typeSend, mycard_start_dt, host.getMyGameId(), "", requestTimeText);
        SecureServiceConfig info = MissionApi.createMissionService(getActivity());
        DebugLog.verbose(logTag, "AddPay2GoMission Data: " + data);
        // Generate Asynctask task and exection
        SdkUtils.executeTask(new SecureServiceTask(getActivity(), info, data, new AddMissionCallback(this, packageNameBoolean, tabIndex, Type, mycard_start_dt, position, Redirect, BonusMission)));
    }


    /**
     * Decides whether a Sub mission is active from an estimate of server time and whether its
     * package is installed, then requests its details for page 37 in both cases; only the flag
     * given to host.setMissionActive differs. Every caller in this class reaches it from a Sub
     * branch.
     */
    public void checkTimeWindowAndRequest(String packageNameBoolean, String mstart, String mend, String aType, String sn) {

        //Read Preference for server and boot time
        SharedPreferences timesPreference = getActivity().getSharedPreferences("TimeStore", 0);

        //Setup Date Parser
        DateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        // Replacing the T separator lets a date and time joined by T parse with the
        // space-separated pattern.
        mstart = mstart.replace("T", " ");
        mend = mend.replace("T", " ");

        DebugLog.verbose("Special3", mstart + ", " + mend);

        //Obtain Start and End Times
        long ServerTime = timesPreference.getLong("ServerTime", 0);
        long BootTime = timesPreference.getLong("BootTime", 0);
        long Now = SystemClock.elapsedRealtime();
        // Server time is estimated as the stored server time plus the elapsed real time since it
        // was stored: ServerTime 1,000,000 ms saved at BootTime 5,000 ms, with elapsedRealtime now
        // 65,000 ms, gives 1,060,000 ms. elapsedRealtime keeps counting during deep sleep and
        // ignores wall-clock changes.
        long CurrentTime = ServerTime + Now - BootTime;

        // A missing value asks the host to resync but does not wait for it. This call still uses
        // the estimate; with both values 0 it equals elapsedRealtime, which is a moment just after
        // 1970.
        if (ServerTime == 0 || BootTime == 0) {
            host.syncServerTime();
        }

        Calendar calCurrent = Calendar.getInstance(Locale.ENGLISH);
        Calendar calStart = Calendar.getInstance(Locale.ENGLISH);
        Calendar calEnd = Calendar.getInstance(Locale.ENGLISH);

        // If a parse fails, that calendar, and any set after it in this block, keeps the device's
        // current time from getInstance, and the comparison goes ahead with it.
        try {
            calCurrent.setTimeInMillis(CurrentTime);
            calStart.setTime(dateParser.parse(mstart));
            calEnd.setTime(dateParser.parse(mend));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        DebugLog.verbose("Special3", "ServerTime: " + ServerTime + ", BootTime: " + BootTime + ", NowTime: " + Now + ", Current" + CurrentTime);
        DebugLog.verbose("Special3", (calCurrent.get(Calendar.YEAR)) +
                "/" + (calCurrent.get(Calendar.MONTH) + 1) +
                "/" + calCurrent.get(Calendar.DAY_OF_MONTH) + ", " +
                calCurrent.get(Calendar.HOUR_OF_DAY) + ":" + calCurrent.get(Calendar.MINUTE));

        // before and after are strict, so a time exactly at the start or the end counts as inside.
        // The mission is inactive outside the window or when its package is not installed.
        if (calCurrent.before(calStart) || calCurrent.after(calEnd) ||
                !SdkUtils.doesPackageExist(packageNameBoolean, getActivity())) {
            host.setMissionActive(false);
            requestSingleMission(aType, sn, 37);
        } else {
            host.setMissionActive(true);
            requestSingleMission(aType, sn, 37);
        }
    }

    /**
     * Shows the empty placeholder whenever the host has no regular missions, whatever the extras
     * are. With regular missions but no extras, it hides the placeholder and tells the host the
     * extras are shown. It then clears isReloading and redraws the adapter.
     */
    public void updateCatalogView() {
        if (host.hasMissions() && host.hasExtraMissions()) {
            hideNoRewards();
        } else if (!host.hasMissions() && !host.hasExtraMissions()) {
            showNoRewards();
        } else if (!host.hasMissions() && host.hasExtraMissions()) {
            showNoRewards();
        } else if (host.hasMissions() && !host.hasExtraMissions()) {
            hideNoRewards();
            host.setExtraMissionsShown(true);
        }

        isReloading = false;
        catalogAdapter.notifyDataSetChanged();
    }

    public void hideNoRewards() {
        noRewardsText.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns false when there is no active network; otherwise that network must be both available
     * and connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected();
    }

    /**
     * With retryMode true, confirming reloads the list unless a reload is already running; with
     * false, the button only closes the dialog.
     */
    public void showErrorDialog(String errStr, final Boolean retryMode) {
        dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_hint))
                .setMessage(errStr)
                .setPositiveButton(getResources().getString(R.string.confirm_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (retryMode && !isReloading) {
                                    // The flags are set before loadMissionList, so a second
                                    // confirmation or pull during the request is ignored until a
                                    // callback or updateCatalogView clears isReloading.
                                    isReloading = true;
                                    needsReload = false;

                                    loadingSuppressed = false;
                                    host.setListReady(false);
                                    loadMissionList(true);
                                    hideNoRewards();

                                    // Suppress refresh icon too
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posted 500 ms later, so a pull-to-refresh indicator
                                            // stops even though the load is still running.
                                            catalogList.completeRefresh();
                                        }
                                    }, 500);
                                }
                            }
                        });
        dialogBuilder.showDialog();
    }


    //Display PopUp Dialog when not Logged in
    public void showLoginDialog(String msg) {
        // Non-cancelable, so back and outside taps do not dismiss it; confirming opens
        // LoginAccountFragment as a dialog through a new transaction.
        dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_hint))
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.confirm_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginAccountFragment loginAccount = new LoginAccountFragment();
                                loginAccount.show(getActivity().getSupportFragmentManager().beginTransaction(), "US_Login_Account");
                            }
                        }).setCancelable(false);
        dialogBuilder.showDialog();
    }

    /**
     * page is the host page to open. AddMissionCallback passes its missionCode here, and the click
     * handler passes 8 for 113_mission rows.
     */
    public void prepareMissionLaunch(Boolean redirect, Boolean bonusMission, int position, int page) {
        if (host.getPageState() == -999) {
            host.setPageState(0, -100);
        }
        host.setMissionActive(redirect);
        host.setBonusMission(bonusMission);
        host.setSelectedPosition(position);
        host.openPage(page);
    }

    /**
     * Sets isReloading without checking it first, unlike the retry and pull paths, and does not
     * stop the refresh indicator.
     */
    public void reloadMissions() {
        isReloading = true;
        host.setListReady(false);
        DebugLog.info(logTag, "Retrieve Data...");
        needsReload = false;
        loadingSuppressed = false;
        loadMissionList(true);
    }

    public void showNoRewards() {
        noRewardsText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        // Setup View
        setContentView(R.layout.p2g_01_gamecatalog_scanner);
        DebugLog.info(logTag, "onCreateView");

        // The cast throws ClassCastException unless the activity implements MainView.
        host = (MainView) getActivity();
        host.initToolbar();
        host.initTabs();

        dialogBuilder = new MaterialDialogWrapper(getActivity());

        // FIREBASE
        AnalyticsHelper.trackScreen(FirebaseAnalytics.getInstance(getActivity()), getActivity(), logTag, MissionCatalogFragment.class);

        // The starting value for the one-time UPDATE_MISSION_WALL check below.
        wasHidden = MyApplication.getInstance().isRealDevice();

        // Each UPDATED_NEWS_ON_MISSION_WALL message redraws the list and stores the result code as
        // the news count.
        newsCenter = new MessageCenter(getActivity(), new ResultCallback() {
            @Override
            public void onResult(Result result) {
                catalogAdapter.notifyDataSetChanged();

                newsCount = result.getCode();
                DebugLog.debug(logTag, "UPDATED_NEWS_ON_MISSION_WALL " + newsCount);
                needsReload = true;

            }
        });
        newsCenter.register("UPDATED_NEWS_ON_MISSION_WALL");

        // Handles UPDATE_MISSION_WALL once, because the receiver unregisters itself after the
        // first message. It reloads only when the activity is attached, the message reports
        // failure and wasHidden is true, so on a device where isRealDevice() is false the first
        // message never reloads.
        missionWallCenter = new MessageCenter(getActivity(), new ResultCallback() {
            @Override
            public void onResult(Result result) {
                DebugLog.debug(logTag, "UPDATE_MISSION_WALL");

                if (getActivity() != null && !result.isSuccess() && wasHidden) {
                    loadMissionList(true);
                }
                wasHidden = result.isSuccess();
                missionWallCenter.unregister();
                missionWallCenter = null;
            }
        });
        missionWallCenter.register("UPDATE_MISSION_WALL");
        // Firebase
        host.setScreenName("2_Mission_List");


        // Fetch the SharedPreferences
        pullTimePrefs = getActivity().getSharedPreferences("storePullTime", 0);
        variantsHelper = new LoadingDialog(getActivity());

        // Initiate Catalog - List View/Adapter
        catalogAdapter = new GameListAdapter(getActivity(), R.layout.entry_directory, host.getMissionList());

        // Find View By ID
        noRewardsText = (TextView) findViewById(R.id.no_rewards);
        catalogList = (RefreshableListView) findViewById(R.id.catalogList);

        // Provide theme
        TextTriplet packThemeName = AppConfig.bannerInfoMap.get(getActivity().getPackageName());
        // The theme entry is looked up by this app's package name; without one, the placeholder
        // keeps the background from the layout.
        if (packThemeName != null) {
            // The label is appended straight onto the Pictures path, so it needs a leading
            // separator to name a subdirectory.
            File ThemePath = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + packThemeName.label);
            utils.AppLogger.logApp("[StorageEdition] file path > "+ThemePath.getAbsolutePath());
            if (!ThemePath.exists()) {
                ThemePath.mkdirs();
            }
            // The notification.dat preference in the DalveVio store turns the custom image off
            // when it equals Yes.
            final String missionFlag = getActivity().getSharedPreferences("DalveVio", 0).getString("notification.dat", "");
            File ThemeFile = new File(ThemePath, "notification.dat");
            //Both conditions must be met - file exists, not flagged
            if (ThemeFile.exists() && (!missionFlag.equals("Yes"))) {
                Bitmap bitmap;
                // Screens 480 px wide or less decode with inSampleSize 2, which halves each
                // dimension: a 1080x1920 image loads as 540x960, a quarter of the pixels.
                if (SdkUtils.getScreenSize(getActivity()).x <= 480) {
                    BitmapFactory.Options ThemeOption = new BitmapFactory.Options();
                    ThemeOption.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeFile(ThemeFile.getAbsolutePath(), ThemeOption);
                } else {
                    bitmap = BitmapFactory.decodeFile(ThemeFile.getAbsolutePath());
                }
                noRewardsText.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bitmap));

            } else {
                noRewardsText.setBackgroundResource(R.drawable.no_games_avail);
            }
        }

        // Add Adapter to View
        catalogList.setAdapter(catalogAdapter);

        catalogList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        // Add Listener for List View
        catalogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions count the list's header views, and position - 1 removes one
                // header. A tap past the last mission, such as on a footer, reloads the list
                // instead of opening anything.
                int newPosition = position - 1;
                if (newPosition > host.getMissionList().size() - 1) {
                    needsReload = false;
                    loadingSuppressed = false;
                    loadMissionList(true);
                    return;
                }

                // With at most one header, the raw position is used. With one header and 5
                // missions, position 5 passes the first check as 4, becomes 5 here and ends in the
                // Empty catalog index log.
                if (catalogList.getHeaderViewsCount() <= 1) {
                    newPosition = position;
                }

                DebugLog.verbose("CatalogFragment", "New Position: " + newPosition);

                // Final Failsafe before trying to access array index
                if (newPosition >= 0 && newPosition < host.getMissionList().size()) {
                    // A row without article_type reads as the text null and takes the mission
                    // path.
                    JSONObject obj = (JSONObject) host.getMissionList().get(newPosition);
                    String objAtype = obj.optString("article_type", "null");

                    DebugLog.info(logTag, "Catalog item: " + obj.toString());
                    DebugLog.debug(logTag, "Catalog item: " + objAtype);

                    // Sets Item to selected (clicked)
                    catalogAdapter.saveToReadingHistory(newPosition);

                    // more_mission rows, matched ignoring case, open third-party offer entry
                    // points; every other row goes through the mission chain below.
                    if ("more_mission".compareToIgnoreCase(objAtype) == 0) {
                        DebugLog.debug(logTag, "more_mission");

                        // The combined flag is checked before the two single flags; a row with
                        // none of them does nothing.
                        if (obj.optBoolean("displayBothTapjoyMetaps", false)) {
                            Dialog dlg = new AlternativeMissionDialog(getActivity());
                            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dlg.show();

                        } else if (obj.optBoolean("displayTapJoyMissions", false)) {
                            // With loginStatus 1 on the first task settings, this shows a
                            // disclaimer whose buttons only close it; otherwise it asks the user
                            // to log in.
                            if (MainActivity.firstTaskSettings.loginStatus.equals("1")) {
                                dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_hint))
                                        .setMessage(getResources().getString(R.string.third_party_reward_disclaimer))
                                        .setPositiveButton(getResources().getString(R.string.confirm_button),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                        .setNegativeButton(getResources().getString(R.string.cancel_button),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                        .setCancelable(false);
                                dialogBuilder.showDialog();
                            } else {
                                dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_hint))
                                        .setMessage(getResources().getString(R.string.please_login))
                                        .setPositiveButton(getResources().getString(R.string.confirm_button),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        LoginAccountFragment loginAccount = new LoginAccountFragment();
                                                        loginAccount.show(getActivity().getSupportFragmentManager().beginTransaction(), "US_Login_Account");
                                                    }
                                                })
                                        .setNegativeButton(getResources().getString(R.string.cancel_button),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                        .setCancelable(false);
                                dialogBuilder.showDialog();
                            }
                        } else if (obj.optBoolean("displayMetApsMissions", false)) {
                            // The same pattern, gated on the second task settings.
                            if (MainActivity.secondTaskSettings.loginStatus.equals("1")) {
                                dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_hint))
                                        .setMessage(getResources().getString(R.string.third_party_reward_disclaimer))
                                        .setPositiveButton(getResources().getString(R.string.confirm_button),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                        .setNegativeButton(getResources().getString(R.string.cancel_button),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                        .setCancelable(false);
                                dialogBuilder.showDialog();
                            } else {
                                dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_hint))
                                        .setMessage(getResources().getString(R.string.please_login))
                                        .setPositiveButton(getResources().getString(R.string.confirm_button),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        LoginAccountFragment loginAccount = new LoginAccountFragment();
                                                        loginAccount.show(getActivity().getSupportFragmentManager().beginTransaction(), "US_Login_Account");
                                                    }
                                                })
                                        .setNegativeButton(getResources().getString(R.string.cancel_button),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                        .setCancelable(false);
                                dialogBuilder.showDialog();
                            }
                        }
                    }
                    else {
                        DebugLog.debug(logTag, "mission");

                        // Sn is read here as a string for the add-mission and time-window
                        // requests, and again as an int for openMission below.
                        String mycard_start_dt = obj.optString("Sn");
                        String mycard_pk = obj.optString("Package_Name");
                        String mycard_status = obj.optString("Condition_Status");
                        String aType = obj.optString("CatalogType");
                        String videoMissionType = obj.optString("VideoMissionType");
                        String MissionType = obj.optString("Mission_Type");

                        String mstart = obj.optString("Mission_StartDateTime");
                        String mend = obj.optString("Mission_EndDateTime");
                        boolean islogin = obj.optBoolean("islogin", false);
                        int eventStatus = obj.optInt("eventStatus", 0);

                        host.setCatalogType(aType);
                        DebugLog.verbose("CatalogFragment", "Received Status: " + mycard_status);

                        // Called before any branch below sets mission flags on the host.
                        host.resetMissionState();

                        host.getMyGameId();
                        DebugLog.verbose("CatalogFragment", "Information: Status: " + mycard_status + ", Type: " + aType + ", Position: " + newPosition);

                        // Branches are tried in order and the first match wins: CatalogType
                        // values, then the numeric type field, then CatalogType 10, then
                        // Condition_Status with package checks, and lottery last. A lottery row
                        // with status 40, for example, gets the mission-full dialog.
                        if(aType.equals("113_mission")){
                            prepareMissionLaunch(false, false, newPosition, 8);
                        }
                        else if(aType.equals("9")){
                            if(host.getPageState() == -999) {
                                host.setPageState(0, -100);
                            }
                            host.setMissionActive(Boolean.FALSE);
                            host.setSelectedPosition(newPosition);
                            host.openPage(13);
                        }
                        else if(aType.equals("121")){
                            if(host.getPageState() == -999) {
                                host.setPageState(0, -100);
                            }
                            // Charge defaults to 0 and is given to the host before the mission
                            // opens.
                            double price = obj.optDouble("Charge", 0);
                            host.setCharge(price);
                            // A row without Sn opens mission 0.
                            host.openMission(obj.optInt("Sn"), 7);
                            host.setMissionActive(Boolean.FALSE);
                            host.setSelectedPosition(newPosition);

                        }
                        else if(aType.equals("123")){
                            if(host.getPageState() == -999) {
                                host.setPageState(0, -100);
                            }
                            host.openMission(obj.optInt("Sn"), 20);
                            host.setMissionActive(Boolean.FALSE);
                            host.setSelectedPosition(newPosition);
                        }
                        else if(aType.equals("124")){
                            if(host.getPageState() == -999) {
                                host.setPageState(0, -100);
                            }
                            host.openMission(obj.optInt("Sn"), 19);
                            host.setMissionActive(Boolean.FALSE);
                            host.setSelectedPosition(newPosition);
                        }
                        else if(aType.equals("800")){
                            // Switches to MainActivity.thirdTabIndex without the page-state step.
                            host.openPage(MainActivity.thirdTabIndex);
                        }

                        else if(aType.equals("122")){
                            if(host.getPageState() == -999) {
                                host.setPageState(0, -100);
                            }
                            host.openMission(obj.optInt("Sn"), 16);
                            host.setMissionActive(Boolean.FALSE);
                            host.setSelectedPosition(newPosition);
                        }

                        else if(aType.equals("51")){
                            if(host.getPageState() == -999) {
                                host.setPageState(0, -100);
                            }

                            // eventStatus defaults to 0 when the row lacks it.
                            host.openEventMission(obj.optInt("Sn"), eventStatus, 40);
                        } else  if (obj.optInt("type") == 100) {
                            ((MainActivity) getActivity()).openFeature("mcb");
                        } else if (obj.optInt("type") == 21) {
                            if (host.getPageState() == -999) {
                                host.setPageState(0, -100);
                            }

                            try {

                                // A missing param object or Task_Type lands in the catch below,
                                // which opens the same category page as the non-2 path but without
                                // the login check.
                                JSONObject param = obj.getJSONObject("param");
                                String mission_type = param.getString("Task_Type");
                                // Task_Type 2 posts a signed, encrypted form to the row's turl and
                                // then opens host page 36.
                                if (!TextUtils.isEmpty(mission_type) && mission_type.equals("2")) {
                                    String url = obj.optString("turl");

                                    JSONObject params = new JSONObject();
                                    try {
                                        params.put("MyGameID", host.getMyGameId());
                                        // A missing seq is sent as an empty string and is also
                                        // part of the key below.
                                        String seq = obj.optString("seq");
                                        params.put("Seq", seq);
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                        String now = sdf.format(new Date());
                                        params.put("Now", now);

                                        // SecurityKey is the SHA-1 of the game id, seq and
                                        // timestamp, with the same fixed string on each side; the
                                        // timestamp is also sent as Now.
                                        String sk = "SECRET_KEY" + host.getMyGameId() + seq + now + "SECRET_KEY";

                                        String strSk = SdkUtils.sha1(sk);

                                        params.put("SecurityKey", strSk);

                                        DebugLog.verbose("ReserveLogin", "url params: " + params.toString());
                                        // The JSON parameters are encrypted with the mission
                                        // service's key and IV, URL-encoded and sent as the single
                                        // form field p; the service config is built once for each
                                        // value.
                                        String strRecord = "p=" + URLEncoder.encode(SdkUtils.DesCipher.encrypt(params.toString(), MissionApi.createMissionService(getActivity()).getEncryptKey(), MissionApi.createMissionService(getActivity()).getEncryptIv()), "utf8");

                                        DebugLog.verbose("ReserveLogin", "value: " + strRecord);
                                        // The form body is posted as its UTF-8 bytes.
                                        final byte[] data = org.apache.http.util.EncodingUtils.getBytes(strRecord, "UTF-8");


                                        host.postUrl(url, data);

                                        host.openPage(36);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Rows flagged islogin need a logged-in user; otherwise the
                                    // login page opens and the row is not opened.
                                    if (islogin) {
                                        if (((MainActivity) getActivity()).isNotLoggedIn()) {
                                            utils.AppLogger.logApp("not login");
                                            ((MainActivity) getActivity()).showLoginPage();

                                            return;
                                        } else {
                                            utils.AppLogger.logApp("had login");
                                        }
                                    }

                                    Bundle bundle = new Bundle();
                                    // This path reads the lowercase sn key, unlike the Sn used
                                    // elsewhere in this handler.
                                    bundle.putString("sn", obj.optString("sn"));
                                    host.openCategory(33, null, bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                Bundle bundle = new Bundle();
                                bundle.putString("sn", obj.optString("sn"));
                                host.openCategory(33, null, bundle);
                            }
                        } else if (obj.optInt("type") == 60) {
                            // 36 / 2 evaluates to 18, so the report page receives 18.
                            host.openProblemReport(36 / 2, getString(R.string.problemTypes_earnPoints));
                        } else if (obj.optInt("type") == 30) { // Open target URL in the browser

                            try {
                                String TargetURL = obj.optString("turl");
                                TargetURL = TargetURL.replace(getActivity().getResources().getString(R.string.adid_replace_str), AppConfig.advertisingId);

                                if (!TargetURL.contains("http://") && !TargetURL.contains("https://")) {
                                    TargetURL = "http://" + TargetURL;
                                }

                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(TargetURL));
                                // Launch failures, such as no app able to view the URL, are caught
                                // and only logged.
                                getActivity().startActivity(i);

                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (obj.optInt("type") == 31) {  //Full Screen WebPage

                            String TargetURL = obj.optString("turl");
                            TargetURL = TargetURL.replace(getActivity().getResources().getString(R.string.adid_replace_str), AppConfig.advertisingId);

                            Intent intent = new Intent();
                            intent.setClass(getActivity(), FullScreenActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("url", TargetURL);
                            startActivity(intent);

                        } else if (obj.optInt("type") == 32) { //Full screen game via JSON parameters
                            String TargetURL = obj.optString("turl");
                            TargetURL = TargetURL.replace(getActivity().getResources().getString(R.string.adid_replace_str), AppConfig.advertisingId);

                            // Type 32 reads its launch options from the param object. DisplayType
                            // defaults to 2, and Direction becomes 1 only when the key is absent.
                            JSONObject UrlParams = obj.optJSONObject("param");
                            String GameSn = UrlParams.optString("GameSn");
                            String displayType = UrlParams.optString("DisplayType", "2");
                            String autoLogin = UrlParams.optString("IsDalveVio");
                            String checkStage = UrlParams.optString("Account_Stage_Restrictions");
                            String mcGameFactoryID = UrlParams.optString("FactoryID");
                            String GameVariables = UrlParams.optString("GameVariables");
                            String direction = UrlParams.has("Direction") ? UrlParams.optString("Direction") : "1";

                            String appid = "";
                            String appkey = "";
                            // GameVariables is a JSON string holding appid and appkey; an empty or
                            // malformed value leaves both empty.
                            if (!GameVariables.equals("")) {
                                try {
                                    JSONObject GVObj = new JSONObject(GameVariables);
                                    appid = GVObj.optString("appid");
                                    appkey = GVObj.optString("appkey");
                                } catch (JSONException e) {
                                    DebugLog.info(logTag, e.toString());
                                }
                            }

                            // Account_Stage_Restrictions 1 requires login first. Otherwise
                            // DisplayType 1 opens the URL outside the app and logs the play, 2
                            // opens FullScreenActivity with the game extras, and any other value
                            // does nothing.
                            if (checkStage.equals("1") && host.isNotLoggedIn()) {
                                showLoginDialog(getActivity().getResources().getString(R.string.nm_pleaseLogin2play));
                            } else if (displayType.equals("1")) {
                                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TargetURL)));
                                // The play log is sent with server type 0.
                                sendGameLog(GameSn, "0");
                            } else if (displayType.equals("2")) {
                                Intent intent = new Intent();
                                intent.putExtra("url", TargetURL);
                                intent.putExtra("nowSn", GameSn);
                                intent.putExtra("autoLogin", autoLogin);
                                intent.putExtra("factoryID", mcGameFactoryID);
                                intent.putExtra("appid", appid);
                                intent.putExtra("appkey", appkey);
                                intent.putExtra("sourceType", "0");
                                intent.putExtra("orientation", direction);
                                intent.setClass(getActivity(), FullScreenActivity.class);
                                getActivity().startActivity(intent);
                            }
                        } else if (aType.equals("10")) {
                            // SDK Mission
                            DebugLog.verbose(logTag, "SDK Mission");
                            // CatalogType 10 goes through add-mission with source SDK and page 14,
                            // whatever its status or package.
                            addPay2GoMission(aType, false, false, 14, newPosition, "SDK", mycard_start_dt);
                        } else if (SdkUtils.doesPackageExist(mycard_pk, getActivity())
                                && (mycard_status.equals("10") || mycard_status.equals("20"))) {
                            // Package installed with status 10 or 20: CatalogType 3 and 11 split
                            // on Mission_Type, with Main registering the mission and Sub checking
                            // its time window, and any other Mission_Type doing nothing; other
                            // types register directly.
                            if (aType.equals("3") || aType.equals("11")) {
                                if (aType.equals("3") || aType.equals("11")) {
                                    if (MissionType.equals("Main")) {
                                        addPay2GoMission(aType, false, false, 8, newPosition, "NA", mycard_start_dt);
                                    } else if (MissionType.equals("Sub")) {
                                        checkTimeWindowAndRequest(mycard_pk, mstart, mend, aType, mycard_start_dt);
                                        host.setSelectedPosition(newPosition);
                                    }
                                }
                            } else {
                                addPay2GoMission(aType, false, false, 8, newPosition, "NA", mycard_start_dt);
                            }
                        } else if (mycard_status.equals("0") && SdkUtils.doesPackageExist(mycard_pk, getActivity())) {
                            // Status 0 with the package installed is the only path that marks the
                            // launch as a bonus mission.
                            addPay2GoMission(aType, false, true, 8, newPosition, "NA", mycard_start_dt);
                        } else if (mycard_status.equals("30")) {
                            // Status 30 is handled only for CatalogType 3 and 11; other types do
                            // nothing.
                            if (aType.equals("3") || aType.equals("11")) {
                                if (MissionType.equals("Main")) {
                                    DebugLog.verbose("CatalogFragment", "Status = 30, Daily Mission MAIN, Shouldn't happen. Redirects to Native Page.");
                                    addPay2GoMission(aType, false, false, 8, newPosition, "NA", mycard_start_dt);
                                } else if (MissionType.equals("Sub")) {
                                    DebugLog.verbose("CatalogFragment", "Status = 30, Daily Mission SUB, This could happen. Redirects to Native Page.");
                                    checkTimeWindowAndRequest(mycard_pk, mstart, mend, aType, mycard_start_dt);
                                    host.setSelectedPosition(newPosition);
                                }
                            }
                        } else if (mycard_status.equals("0") || mycard_status.equals("10")) {
                            // Package not installed at this point
                            if (MissionType.equals("Main")) {
                                DebugLog.verbose("CatalogFragment", "Status = 0 || 10 Uninstalled - MAIN");
                                addPay2GoMission(aType, false, false, 8, newPosition, "NA", mycard_start_dt);

                            } else if (MissionType.equals("Sub")) {
                                DebugLog.verbose("CatalogFragment", "Status = 0 || 10 Uninstalled - SUB");
                                // Installed status 0 and 10 rows were caught above, so a Sub row
                                // here has no package, and checkTimeWindowAndRequest marks it
                                // inactive.
                                checkTimeWindowAndRequest(mycard_pk, mstart, mend, aType, mycard_start_dt);
                                host.setSelectedPosition(newPosition);
                            } else {
                                DebugLog.verbose("CatalogFragment", "Status = 0 || 10 Uninstalled - REGULAR");
                                addPay2GoMission(aType, false, false, 8, newPosition, "NA", mycard_start_dt);
                            }

                        } else if (mycard_status.equals("40")) {
                            // Status 40 only shows the mission-full message; its button just
                            // closes the dialog.
                            dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_hint))
                                    .setMessage(getResources().getString(R.string.third_party_reward_Mission_Is_Currently_Full))
                                    .setPositiveButton(getResources().getString(R.string.confirm_button),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                    .setCancelable(false);
                            dialogBuilder.showDialog();
                        } else if (aType.equals("lottery")) {
                            if (host.isNotLoggedIn()) {
                                // 沒有登入
                                dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_hint))
                                        .setMessage(getString(R.string.lottery_title_plz_login))
                                        .setPositiveButton(getResources().getString(R.string.confirm_button),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        LoginAccountFragment loginAccount = new LoginAccountFragment();
                                                        loginAccount.show(getActivity().getSupportFragmentManager().beginTransaction(), "US_Login_Account");

                                                    }
                                                }).setCancelable(false);
                                dialogBuilder.showDialog();

                            } else {
                                try {
                                    // A row without a data object throws into the outer catch,
                                    // which only logs.
                                    String data = obj.getJSONObject("data").toString();

                                    LotteryData ld = null;

                                    try {
                                        ld = LotteryData.parse(data);
                                    } catch (JSONException e) {
                                        tw.com.BelteTia.CustomSDK.DebugLog.logException(e);
                                    }
                                    // A parse failure leaves ld null, so malformed and empty
                                    // lotteries both get the empty-content dialog, which unlike
                                    // the others here is cancelable.
                                    if (ld == null || ld.lotteryList.size() == 0) {
                                        dialogBuilder.setTitle(getResources().getString(R.string.dialog_title_hint))
                                                .setMessage(getString(R.string.lottery_empty_content))
                                                .setPositiveButton(getResources().getString(R.string.confirm_button),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        }).setCancelable(true);
                                        dialogBuilder.showDialog();
                                    } else {
                                        SysManager.startLocalLotteryActivity(getActivity(), data);
                                    }
                                } catch (Exception e) {
                                    tw.com.BelteTia.CustomSDK.DebugLog.logException(e);
                                }
                            }
                        }
                    }
                } else {
                    DebugLog.info(logTag, "Empty catalog index");
                }
            }
        });

        // Pull-to-refresh uses the same counters and limits as onResumeLazy. Every branch posts
        // completeRefresh after 500 ms, so the indicator stops even when the pull is refused or a
        // reload is already running.
        catalogList.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshableListView listView) {
                DebugLog.info(logTag, "listViewGame onRefreshing now list count=" + host.getMissionList().size());

                refreshCount = 0;

                AnalyticsHelper.logSelectContent(FirebaseAnalytics.getInstance(getActivity()), "mission wall", "Pull to refresh", "");

                long past = pullTimePrefs.getLong("PastTime", 0);
                long time = pullTimePrefs.getLong("CurrentTotalTime", 0);
                int trigger = pullTimePrefs.getInt("TriggeredTimes", 0);

                DebugLog.verbose("Timer", "CurrentTime: " + System.currentTimeMillis());
                DebugLog.verbose("Timer", "PastTime: " + past);
                DebugLog.verbose("Timer", "Current - Past: " + (System.currentTimeMillis() - past) + ", ~" + (float) (System.currentTimeMillis() - past) / 1000.0);
                DebugLog.verbose("Timer", "Current Total Time: " + time);
                DebugLog.verbose("Timer", "Triggered Times: " + trigger);


                if (System.currentTimeMillis() - past > (AppConfig.pullRoundSeconds * 1000) && trigger < AppConfig.pullTriggerLimit ||
                        System.currentTimeMillis() - past > (AppConfig.pullCooldownSeconds * 1000)) {
                    DebugLog.verbose("Timer", "Reset Triggers!!");
                    time = 0;
                    past = System.currentTimeMillis();

                    // Update Trigger Times
                    pullTimePrefs.edit().putInt("TriggeredTimes", 0).apply();
                    pullTimePrefs.edit().putLong("CurrentTotalTime", 0).apply();
                    pullTimePrefs.edit().putLong("PastTime", past).apply();
                    trigger = 0;
                }


                // The trigger is counted before isReloading is checked, so a pull during a running
                // reload still uses up one of the round's allowed pulls.
                if (time < (AppConfig.pullRoundSeconds * 1000) && trigger < AppConfig.pullTriggerLimit) {

                    trigger = trigger + 1;
                    DebugLog.verbose("Timer", "Updated Trigger: " + trigger);
                    time = time + (System.currentTimeMillis() - past);
                    past = System.currentTimeMillis();

                    pullTimePrefs.edit().putInt("TriggeredTimes", trigger).apply();
                    pullTimePrefs.edit().putLong("CurrentTotalTime", time).apply();
                    pullTimePrefs.edit().putLong("PastTime", past).apply();
                    //Reissue Mission List
                    if (!isReloading) {
                        isReloading = true;

                        host.setListReady(false);
                        DebugLog.info(logTag, "Retrieve Data...");

                        needsReload = false;
                        loadingSuppressed = false;
                        loadMissionList(true);

                        // Suppress refresh icon too
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                catalogList.completeRefresh();
                            }
                        }, 500);
                    }
                    else {
                        // Suppress refresh icon too
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                catalogList.completeRefresh();
                            }
                        }, 500);
                    }
                } else {
                    float timeLeft = (float) (((AppConfig.pullCooldownSeconds * 1000) - (System.currentTimeMillis() - past))/1000.0);
                    DebugLog.verbose("Timer", "Time Left: ~" + timeLeft);

                    Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.Pull_swipe_limit_exceeded_try_again_later), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            catalogList.completeRefresh();
                        }
                    }, 500);
                }

            }
        });
    }

    @Override
    protected void onDestroyViewLazy() {
        // missionWallCenter may already be null after its one message, whereas newsCenter stays
        // registered for the whole life of the view.
        newsCenter.unregister();
        if (missionWallCenter != null) {
            missionWallCenter.unregister();
            missionWallCenter = null;
        }
        super.onDestroyViewLazy();
    }


    @Override
    public void onFragmentStartLazy() {
        super.onFragmentStartLazy();

        AnalyticsHelper.trackScreen(FirebaseAnalytics.getInstance(getActivity()), getActivity(), logTag, MissionCatalogFragment.class);

        String packName = getActivity().getPackageName();

        // Conversion Tracking
        String conversionID = AppConfig.conversionIds.get(packName);
        // A conversion is reported only when AppConfig maps this package name to an id.
        if (conversionID != null) {
            com.google.ads.conversiontracking.b.c(getActivity().getApplicationContext(), conversionID, null);
        }
    }

    @Override
    protected void onStopLazy() {
        DebugLog.debug(logTag, "onFragmentStopLazy");
        refreshCount = 0;

        super.onStopLazy();
    }
}
