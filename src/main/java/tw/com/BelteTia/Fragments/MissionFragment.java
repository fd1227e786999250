/*
 * Shows one mission picked from the host's mission list, fills the screen from that mission's JSON
 * fields, and lets the user start or install the target app and then report progress to a mission
 * service. onCreateView reads the mission and sets the buttons from the play time stored for its
 * sequence in the "AppRunTime" preferences. Both buttons lead to checkAppDelay, which either
 * starts the package and sends a request, or opens the Play Store when starting throws. Service
 * replies come back through updateStatus, which changes the buttons and can store a play time that
 * later checks compare against a saved start time.
 */
package tw.com.BelteTia.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;
import com.dalvevio.solvalix.test.manager.PreferenceStore;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.AnalyticsHelper;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.ImageManager;
import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import tw.com.BelteTia.Services.MyAppRunTimeService;
import utils.AppLogger;

/**
 * 每日任務<br>
 */
public class MissionFragment extends Fragment {
    // Class Reference
    private MainView callback;
    /**
     * Created in onCreateView; updateStatus dismisses it when it is showing.
     */
    private LoadingDialog loadingDialog;
    /**
     * "AppRunTime" preferences holding one int per receiveSeq. Reads default to 999999, which
     * marks "no play time stored". isMissionTimeUp treats a stored value as seconds, and
     * onCreateView treats a negative value as ready to claim.
     */
    private SharedPreferences runTimePrefs;

    // Repository Variable
    public static String LOG_TAG = "P2G_07_Daily_Mission"; // Log標籤
    /**
     * Taken from Package_Name, keeping only the part before the first '@' when one is present.
     */
    private String packageName = ""; // 封包名稱
    /**
     * The part after '@' in Package_Name, or empty; passed to SysManager.startPackage together
     * with packageName.
     */
    private String packageVersion = ""; // 下載APP版本
    /**
     * Key for both preference stores and the sequence sent in every request. If the mission JSON
     * fails to parse before this is set, it stays "" and checkAppDelay just pops back.
     */
    private String receiveSeq = ""; // 領取序號
    /**
     * Copied from App_IsDelay. "0" dispatches right away; any other value takes the timed path in
     * checkAppDelay once a play time is stored.
     */
    private String isDelay = "0"; // 是否延遲
    /**
     * Set only on a Third_Start status, from the text before '@' in a code-70 reply message.
     */
    private String startToken = "";

    private Boolean isEnabled = false;
    /**
     * True when any of the three coin fields marks the mission as B-point (see the check in
     * onCreateView).
     */
    private boolean isBonusPoint; //bonus point

    /**
     * Stays 0 until a Third_Start status stores the play time. A Fragment instance keeps its
     * fields when its view is recreated, so onCreateView can see a nonzero value here.
     */
    private int savedPlayTime = 0;

    // XML Variable
    private TextView actionButton, confirmButton, completeLabel; // 按鈕
    /**
     * Whatever the host returns from getMissionList(); may be null, which skips all mission setup.
     */
    private List<JSONObject> missionList; // 資料集合
    /**
     * The selected entry of missionList. The click listeners and onResume read it after
     * onCreateView has set it.
     */
    private JSONObject currentMission; // 當前任務

    /**
     * Builds the view and fills it from the selected mission. It chooses which button shows,
     * attaches the click listeners, and then adjusts the confirm button from the stored play time.
     * onResume runs after this and can overwrite the button texts set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Global
        DebugLog.verbose(LOG_TAG, "07 OnCreate View");
        View rootView = inflater.inflate(R.layout.p2g_07_daily_mission, container, false);
        // The host activity must implement MainView; any other host fails this cast with a
        // ClassCastException.
        callback = (MainView) getActivity();
        callback.onResume2();
        runTimePrefs = getActivity().getSharedPreferences("AppRunTime", Context.MODE_PRIVATE);
        loadingDialog = new LoadingDialog(getActivity());
        isEnabled = callback.isMissionActive();
        runTimePrefs = getActivity().getSharedPreferences("AppRunTime", Context.MODE_PRIVATE);
        loadingDialog = new LoadingDialog(getActivity());
        isEnabled = callback.isMissionActive();

        // Singleton
        ImageManager imageManager = ImageManager.getInstance();
        ImageView image = (ImageView) rootView.findViewById(R.id.ImageGame);
        ImageView bonusImage = (ImageView) rootView.findViewById(R.id.mPoints);
        TextView text = (TextView) rootView.findViewById(R.id.missionTitle);
        TextView bonusText = (TextView) rootView.findViewById(R.id.mPointsDescription);
        TextView desc = (TextView) rootView.findViewById(R.id.missionDesc);
        TextView application = (TextView) rootView.findViewById(R.id.applicationText);
        TextView iconText = (TextView) rootView.findViewById(R.id.iconText);
        confirmButton = (TextView) rootView.findViewById(R.id.ConfirmButton); // 體驗遊戲
        completeLabel = (TextView) rootView.findViewById(R.id.buttonText3); // 完成
        actionButton = (TextView) rootView.findViewById(R.id.buttonText); // 啟動任務

        // Activate Button
        if (savedPlayTime != 0 && !confirmButton.getText().equals(getResources().getString(R.string.Receive_Reward_Button)))
            confirmButton.setVisibility(View.VISIBLE);
        else
            confirmButton.setText(getResources().getString(R.string.catalog_open));
        // A bonus mission starts with only the confirm button and any other mission with only the
        // action button. The play-time block near the end may change the confirm button again for
        // bonus missions.
        if (callback.isBonusMission())
            actionButton.setVisibility(View.GONE);
        else
            confirmButton.setVisibility(View.GONE);

        // Mission Verify
        missionList = callback.getMissionList();
        // The index from getSelectedMissionIndex() must be inside the list. Otherwise the views stay unfilled and
        // neither button gets a listener.
        if (missionList != null && callback.getSelectedMissionIndex() <= missionList.size() - 1) {
            currentMission = missionList.get(callback.getSelectedMissionIndex());
            if (currentMission != null) {
                DebugLog.info(LOG_TAG, currentMission.toString());
                // getString throws JSONException on any missing key, which skips the rest of this
                // block. Fields read later keep their defaults (receiveSeq "", isDelay "0"), but
                // the listeners below are still attached.
                try {
                    // Global
                    imageManager.showImage(currentMission.getString("GameIcon"), image);
                    text.setText(currentMission.getString("Game_Name"));
                    desc.setText(currentMission.getString("Mission_Description"));
                    application.setText(currentMission.getString("Mission_Bulletin"));

                    // Mission Info
                    receiveSeq = currentMission.getString("Recieve_Seq");
                    isDelay = currentMission.getString("App_IsDelay");

                    // Icon Display
                    if (currentMission.getString("UnitPrice").equals("0"))
                        iconText.setText(getResources().getString(R.string.free));
                    else
                        iconText.setText(currentMission.getString("UnitPrice"));

                    // Catalog 11
                    if (currentMission.getString("CatalogType").equals("11")) {
                        // Reference
                        TextView buttonDescription = (TextView) rootView.findViewById(R.id.buttonDescription);
                        // Mission_StartDateTime arrives with a 'T' between date and time. That 'T'
                        // becomes a space so it matches this pattern, and the result is shown
                        // minute-precise in the second pattern.
                        SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat to = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
                        String getDate = currentMission.getString("Mission_StartDateTime").replace("T", " ");

                        // Settings
                        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                        // A start date that does not parse is only logged, so the button
                        // description keeps its layout text.
                        try {
                            calendar.setTime(from.parse(getDate));
                            buttonDescription.setLines(2);
                            buttonDescription.setText(getResources().getString(R.string.Follow_Download_Directions_Part_1) + "\n" +
                                    getResources().getString(R.string.Follow_Download_Directions_Part_2) + to.format(calendar.getTime()));
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // Package
                    packageName = currentMission.getString("Package_Name");
                    // For "pkg@3" this gives packageName "pkg" and packageVersion "3". Any further
                    // '@' parts are ignored.
                    if (packageName.indexOf("@") != -1) {
                        String[] packsageSplit = packageName.split("@");
                        packageName = packsageSplit[0];
                        packageVersion = packsageSplit[1];
                    }

                    // optString returns "" for a missing key, so a mission with none of these
                    // fields gets the M-point icon and isBonusPoint false.
                    if (currentMission.optString("CoinType").equals("B")
                            || currentMission.optString("icoin").equals("B")
                            || currentMission.optString("Coin_Type").equals("2")) {
                        setImageResource(bonusImage, R.drawable.bpoint);
                        isBonusPoint = true;
                    }
                    else {
                        setImageResource(bonusImage, R.drawable.mpoint);
                        isBonusPoint = false;
                    }

                    // Shown only when positive, scaled by getPointRate(). For example, 5 with getPointRate()
                    // 2 shows "+10".
                    if (currentMission.getInt("Bonus_Distribution") > 0)
                        bonusText.setText("+" + currentMission.getInt("Bonus_Distribution") * callback.getPointRate());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                // Events Listener
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Missions not marked IsListen = 1 always go to checkAppDelay. For
                        // listened missions with no stored play time (999999), the inner "> 0"
                        // test also passes, so checkAppDelay runs. With a stored value, the click
                        // acts only while the confirm button reads button_trial_game, which
                        // updateStatus sets on Third_Fail.
                        if (currentMission.optInt("IsListen") == 1) {
                            int runTime = runTimePrefs.getInt(receiveSeq, 999999);

                            if (runTime == 999999) {
                                if (runTime > 0)
                                    checkAppDelay();
                            }
                            else if (confirmButton.getText().equals(getResources().getString(R.string.button_trial_game)))
                                checkAppDelay();
                        }
                        else
                            checkAppDelay();
                    } // onClick()
                });
                // Same decision as the action button, so either button leads to the same flow.
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DebugLog.debug(LOG_TAG, "IsListen:" + currentMission.optInt("IsListen"));
                        if (currentMission.optInt("IsListen") == 1) {
                            int runTime = runTimePrefs.getInt(receiveSeq, 999999);
                            if (runTime == 999999) {
                                if (runTime > 0)
                                    checkAppDelay();
                            }
                            else if (confirmButton.getText().equals(getResources().getString(R.string.button_trial_game)))
                                checkAppDelay();
                        }
                        else
                            checkAppDelay();
                    } // onClick()
                });
            }
        }

        if (callback.getCurrentPage() != -999)
            callback.setCurrentPage(37, "");
        /* --------------------------------以下取得任務物件後 檢查是否安裝狀態-------------------------------- */
        int runTime = runTimePrefs.getInt(receiveSeq, 999999); // 抓取启动时间
        // Only bonus, delayed missions whose package is installed change here. A negative stored
        // value shows the yellow Receive Reward button. A positive value shows the green execute
        // button, and so does the 999999 "not stored" default, because it is also positive.
        if (runTime < 0 && SdkUtils.doesPackageExist(packageName, getActivity()) &&
                isDelay.equals("1") && callback.isBonusMission()) {
            confirmButton.setText(getResources().getString(R.string.Receive_Reward_Button));
            confirmButton.setBackgroundResource(R.drawable.button_yellow_selector);
            confirmButton.setVisibility(View.VISIBLE);
        }
        else if (runTime > 0 && SdkUtils.doesPackageExist(packageName, getActivity()) && isDelay.equals("1") && callback.isBonusMission()) {
            confirmButton.setText(getResources().getString(R.string.All_mission_execute_mission));
            confirmButton.setBackgroundResource(R.drawable.button_green_selector);
            confirmButton.setVisibility(View.VISIBLE);
        }

        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs after onCreateView each time the fragment resumes. The list check only logs.
     */
    @Override
    public void onResume() {
        super.onResume();
        DebugLog.verbose(LOG_TAG, "07 On Resume");

        /* ---------------------------------------------------- 判断任务状态 ----------------------------------------------------*/
        if (missionList != null && callback.getSelectedMissionIndex() <= missionList.size() - 1)
            DebugLog.verbose(LOG_TAG, "Everything is currently normal.");

        /* ---------------------------------------------------- 判断任务状态 ----------------------------------------------------*/
        if (currentMission != null)
            if (runTimePrefs.getInt(receiveSeq, 999999) != 999999) {
                // Any stored play time, negative ones included, switches both buttons to
                // check-complete. This overrides the Receive Reward or execute text set in
                // onCreateView.
                actionButton.setText(getResources().getString(R.string.mission_button_check_complete));
                confirmButton.setText(getResources().getString(R.string.mission_button_check_complete));
            }
    }

    /**
     * Records this screen under LOG_TAG, then sends a conversion call, but only when AppConfig
     * maps the host app's package to a label.
     */
    @Override
    public void onStart() {
        super.onStart();

        AnalyticsHelper.trackScreen(
                FirebaseAnalytics.getInstance(getActivity()),
                getActivity(),
                LOG_TAG,
                MissionFragment.class
        );

        // Google Adwords Conversion Tracking
        String packageName = getActivity().getPackageName();
        String conversionLabel = AppConfig.conversionIds.get(packageName);
        if (conversionLabel != null)
            com.google.ads.conversiontracking.b.c(getActivity().getApplicationContext(), conversionLabel, null);
    }

    // Call Goto Play To Check App Delay
    private void checkAppDelay() {
        // Variables
        AppLogger.logErrorTagged("DalveVio", "07 Check App Delay");
        // Main click path. The stored play time for receiveSeq chooses between dispatching now and
        // checking the elapsed time, and every exception falls back to the Play Store.
        int appRunTime = runTimePrefs.getInt(receiveSeq, 999999);

        AppLogger.logApp("check app exist run time>> " + appRunTime);
        try {
            // An exception thrown anywhere in this try block, not only from startPackage, is
            // handled by the Play Store branch below.
            SysManager.startPackage(getActivity(), packageName, packageVersion);
            AppLogger.logApp("app exist and start launch");
            PreferenceStore.getMissionStore(getActivity()).getBoolean(packageName + "_GOTOPLAY_" + currentMission.optString("SN"), false);

            AppLogger.logDebug(LOG_TAG, "SEQ: " + receiveSeq);
            AppLogger.logDebug(LOG_TAG, "time: " + appRunTime);
            AppLogger.logDebug(LOG_TAG, "App_IsDelay: " + isDelay);

            // With isDelay "0", or "1" with no stored play time, the mission is dispatched. Any
            // other combination goes to the elapsed-time check.
            if (!receiveSeq.equals("")) {
                if (isDelay.equals("0") || (isDelay.equals("1") && appRunTime == 999999)) {
                    if (isDelay.equals("1") && // 延遲遊戲
                            PreferenceStore.getAppStartTimeStore(getActivity()).getLong(receiveSeq, -1) == -1) {
                        // 第一次启动 记录启动时间
                        AppLogger.logApp("first launch? is delay mission ,mission set check time");
                        // The start time is written only when none exists for this sequence.
                        // Repeated launches before dispatch therefore keep the first start, and
                        // that start becomes the yyyyMMdd day sent by dispatchMission.
                        long currentTimeLong = System.currentTimeMillis();
                        PreferenceStore.getAppStartTimeStore(getActivity()).putLong(receiveSeq, currentTimeLong);
                    }

                    AppLogger.logApp("get point or delay need get time");
                    dispatchMission(receiveSeq, packageName);
                }
                else {
                    // With 60 stored and a start time T, a click before T + 60000 ms shows the
                    // not-yet toast. A later click sends the completion request.
                    if (isMissionTimeUp(receiveSeq, appRunTime)) // 時間到
                        finishDelayedMission();
                    else {
                        AppLogger.logApp("needs more time, do nothing");
                        SysManager.showRepeatToast(getActivity(), false, getString(R.string.mission_toast_not_yet));
                    }
                }
            }
            else
                callback.popBack();
        }
        catch (Exception e) {
            // Opens the Play Store page for the mission package.
            AppLogger.logApp("app not exist and goto play store ");

            // 前往Play Store
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);

            // Clears the package's start-app time and sets a flag keyed by package name and
            // mission SN in the mission store.
            PreferenceStore.getMissionStore(getActivity()).remove(packageName + "_STARTAPP_TIME");
            PreferenceStore.getMissionStore(getActivity()).putBoolean(packageName + "_GOTOPLAY_" + currentMission.optString("SN"), true);
        }
    }

    // Delayed mission time is up: submit completion
    private void finishDelayedMission() {
        // An empty sequence makes no request and hands control back through popBack().
        if (!receiveSeq.equals("") && receiveSeq != null)
            submitCompleteAppDelay(receiveSeq);
        else
            callback.popBack();
    }

    // Set Mission Icon Image
    private void setImageResource(final ImageView imageView, final int imageSrc) {
        // Loads the drawable with no theme from the host activity's resources.
        imageView.setImageDrawable(getActivity().getResources().getDrawable(imageSrc, null));
    }

    // Submit Complete Mission
    private void submitCompleteAppDelay(final String receiveSequence) {
        // The token comes from "DalveVio_Token" preferences and is "" when absent. The timestamp
        // is the device's local time to the second.
        String token = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).getString("MyToken", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = sdf.format(new Date());
        String requestData = MyCardApi.MissionApi.buildCompleteAppDelayFinishRequest(getActivity(), token, receiveSequence, timeStamp);
        SecureServiceConfig serviceConfig = MyCardApi.MissionApi.createMissionService(getActivity());

        // Execute API
        DebugLog.verbose(LOG_TAG, "CompleteAppDelayFinish Data: " + requestData);
        // onResult only asks the host to scan for network problems. The reply JSON is handled in
        // onError below.
        SdkUtils.executeTask(new SecureServiceTask(getActivity(), serviceConfig, requestData, new SecureCallback() {
            @Override
            public void onResult(String desData, Boolean isSuccess) {
                callback.scanNetworkAbnormalities();
            } // onResult()

            @Override
            public void onError(String result) {
                // Response Data
                DebugLog.verbose(LOG_TAG, "CompleteAppDelayFinish Response: " + result);
                // If parsing fails, returnNo stays "", which falls to the last branch and
                // shows the message; the next check sends the request again.
                String returnNo = "";
                String returnMessage = "";
                try {
                    JSONObject response = new JSONObject(result);
                    returnNo = response.getString("ReturnNo");
                    returnMessage = SdkUtils.getInstance().getLocalizedReturnMsg(response);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                // API Status
                if (returnNo.equals("1")) {
                    // Code 1 leads through Third_Complete to dispatchMission, so a successful
                    // delay check is followed by the Pay2Go request.
                    updateStatus("Third_Complete", "", 0, "");
                }
                else if (returnNo.equals("2") || returnNo.equals("3") || returnNo.equals("16")) {
                    // Codes 2, 3 and 16 show the service message. Confirming it sets Third_Fail,
                    // which relabels the confirm button to button_trial_game so listened missions
                    // can be clicked again.
                    final MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
                    dialogWrapper.setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getResources().getString(R.string.dialog_redeem_prize_reminder))
                            .setMessage(returnMessage)
                            .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateStatus("Third_Fail", "", 0 ,"");
                                }
                            });
                    dialogWrapper.showDialog();
                }
                else {
                    // Any other code, including "" after a parse failure, only shows the message,
                    // with no status change.
                    MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
                    dialogWrapper.setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getResources().getString(R.string.dialog_redeem_prize_reminder))
                            .setMessage(returnMessage)
                            .setPositiveButton(getResources().getString(R.string.confirm_button), null);
                    dialogWrapper.showDialog();
                }
            } // onError()
        })); // SdkUtils.executeTask()
    }

    // Complete Pay2Go Mission
    private void submitPay2GoMission(final String receiveSequence, final String saveTime) {
        // Same token and timestamp as the delay request, plus the host's game id and saveTime, the
        // yyyyMMdd day from dispatchMission.
        String token = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).getString("MyToken", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = sdf.format(new Date());
        String requestData = MyCardApi.MissionApi.buildDealPay2GoMissionRequest(getActivity(), token, receiveSequence, callback.getMyGameId(), saveTime, timeStamp);
        SecureServiceConfig serviceConfig = MyCardApi.MissionApi.createMissionService(getActivity());

        // Execute API
        DebugLog.verbose(LOG_TAG, "AddPay2GoMission Data: " + requestData);
        // As with the delay request, onResult only triggers the network scan and the reply is read
        // in onError.
        SdkUtils.executeTask(new SecureServiceTask(getActivity(), serviceConfig, requestData, new SecureCallback() {
            @Override
            public void onResult(String desData, Boolean isSuccess) {
                callback.scanNetworkAbnormalities();
            } // onResult()

            @Override
            public void onError(String result) {
                // Response Data
                DebugLog.verbose(LOG_TAG, "DealPay2GoMission_New Response: " + result);
                try {
                    JSONObject response = new JSONObject(result);
                    // optInt gives 0 when ReturnNo is missing or not a number, which reaches the
                    // default branch.
                    int returnNo = response.optInt("ReturnNo");
                    String returnMsg = SdkUtils.getInstance().getLocalizedReturnMsg(response);

                    switch (returnNo) {
                        case 1: // 任務完成
                            // The toast and the removal of the stored start time run at once. Only
                            // the Success status waits for the dialog to be confirmed.
                            final MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
                            dialogWrapper.setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(getResources().getString(R.string.dialog_redeem_prize_reminder))
                                    .setMessage(getResources().getString(R.string.Congratulations_received_rewards))
                                    .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            callback.setReceiveSequence(receiveSequence);
                                            callback.setScreenName("05_Finish_Mission");
                                            updateStatus("Success", packageName, 0, "");
                                        } // onClick()
                                    });
                            dialogWrapper.showDialog();

                            // Toast
                            SysManager.showRepeatToast(getActivity(), false, getString(R.string.mission_toast_complete));

                            // Clear Mission Time
                            PreferenceStore.getAppStartTimeStore(getActivity()).remove(receiveSequence);
                            break;
                        case 70: // Third
                            DebugLog.verbose(LOG_TAG, "Responses 2: " + returnMsg);
                            // For a message "text@120", the text becomes the start token and 120
                            // the play time that Third_Start stores as seconds for
                            // isMissionTimeUp.
                            String[] msg = returnMsg.split("@");
                            int getTime = Integer.parseInt(msg[1]);
                            updateStatus("Third_Start", packageName, getTime, msg[0]);
                            break;
                        // Confirming sets Fail_CLOSE, which hides both buttons and shows the
                        // complete label.
                        case 13:
                            final MaterialDialogWrapper dialogWrapper1 = new MaterialDialogWrapper(getActivity());
                            dialogWrapper1.setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(getResources().getString(R.string.dialog_redeem_prize_reminder))
                                    .setMessage(returnMsg)
                                    .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            updateStatus("Fail_CLOSE", "", 0, "");
                                        } // onClick()
                                    });
                            dialogWrapper1.showDialog();
                            break;
                        // Only passes the sequence to the host; the screen is left unchanged.
                        case 4:
                            callback.setReceiveSequence(receiveSequence);
                            break;
                        // updateStatus has no branch for "Fail", so confirming only dismisses the
                        // loading dialog if it is showing.
                        default:
                            final MaterialDialogWrapper dialogWrapper3 = new MaterialDialogWrapper(getActivity());
                            dialogWrapper3.setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(getResources().getString(R.string.dialog_redeem_prize_reminder))
                                    .setMessage(returnMsg)
                                    .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            updateStatus("Fail", "", 0, "");
                                        } // onClick()
                                    });
                            dialogWrapper3.showDialog();
                            break;
                    } // switch
                }
                catch (JSONException e) {
                    // A reply that is not valid JSON gets the unstable-connection message. Its
                    // status, like "Fail", matches no branch in updateStatus.
                    final MaterialDialogWrapper dialogWrapper2 = new MaterialDialogWrapper(getActivity());
                    dialogWrapper2.setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getResources().getString(R.string.dialog_redeem_prize_reminder))
                            .setMessage(getResources().getString(R.string.your_internet_is_unstable_try_again_later))
                            .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateStatus("Slow Internet!", "", 0, "");
                                } // onClick()
                            });
                    dialogWrapper2.showDialog();
                }
            } // onError()
        })); // SecureServiceTask
    }

    // Check Mission Time
    private boolean isMissionTimeUp(final String sequence, int time) {
        // Variables
        long lastTime = PreferenceStore.getAppStartTimeStore(getActivity()).getLong(sequence, -1);
        // Compares the saved start time with the current time in milliseconds. The play time is
        // given in seconds.
        long currentT = System.currentTimeMillis();

        // Settings
        AppLogger.logApp("[mission] (checkTimer) current T > " + currentT);
        // Seconds to milliseconds. For example, 300 gives 300000, so the check passes once the
        // current time reaches the start time plus 300000.
        int checkT = time * 1000;
        AppLogger.logApp("[mission] (checkTimer) play T > " + checkT);
        AppLogger.logApp("[mission] (checkTimer) check T > " + lastTime);

        // Proces
        if (lastTime == -1) {
            // With no start time saved, this call saves the current time as the start and reports
            // not yet, so the first check starts the clock.
            AppLogger.logApp("mission set check time");
            PreferenceStore.getAppStartTimeStore(getActivity()).putLong(sequence, currentT);
            return false;
        }
        else if (currentT < lastTime  + checkT) {
            // Still inside the play window; the caller shows the not-yet toast.
            AppLogger.logApp("mission still on, start app ?");
            return false;
        }
        else {
            AppLogger.logApp("mission commplite");
            return true;
        }
    }

    // Call Exec Dispatch
    public void dispatchMission(String sequence, String packageName) {
        // Sends the Pay2Go request for a sequence, stamped with the day of its saved start time.
        // The packageName parameter is not used here.
        String day = "";

        // Mission Date
        long saveLong = PreferenceStore.getAppStartTimeStore(getActivity()).getLong(sequence, -1);

        // With no saved start, the day sent is today.
        if (saveLong == -1)
            saveLong = System.currentTimeMillis();

        // The pattern uses the default locale, and the Calendar uses the default time zone.
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateTime = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(saveLong);
        day = dateTime.format(calendar.getTime());

        // Pay2Go
        DebugLog.verbose(LOG_TAG, "SEQ = " + sequence);
        // An empty sequence sends nothing and hands control back to the host.
        if (!sequence.equals(""))
            submitPay2GoMission(sequence, day);
        else
            callback.popBack();
    }

    // Finish Mission
    public void finishMission() {
        // Same request as finishDelayedMission().
        if (!receiveSeq.equals("") && receiveSeq != null)
            submitCompleteAppDelay(receiveSeq);
        else
            callback.popBack();
    }

    // Update Mission UI
    public void updateStatus(String status, final String packageName, int getTime, String token) {
        // Settings
        if (loadingDialog.isShowing())
            loadingDialog.dismissLoading();
        // Applies a service outcome to the buttons. A status with no matching branch only
        // dismisses the loading dialog.
        DebugLog.verbose(LOG_TAG, "Returned Status: " + status);

        // Hides both buttons, shows the complete label, and clears the stored play time for this
        // sequence.
        if (status.equals("Success")) {
            actionButton.setVisibility(View.INVISIBLE);
            confirmButton.setVisibility(View.INVISIBLE);
            completeLabel.setVisibility(View.VISIBLE);
            MyAppRunTimeService.clearRunTime(getActivity(), receiveSeq);
        }
        else if (status.equals("Fail_CLOSE")) {
            // Same screen change as Success, but the stored play time is kept.
            actionButton.setVisibility(View.INVISIBLE);
            confirmButton.setVisibility(View.INVISIBLE);
            completeLabel.setVisibility(View.VISIBLE);
        }
        else if (status.equals("Third_Start")) {
            // The green execute text is overwritten by check-complete a few lines below. The play
            // time is stored with commit(), so a later onCreateView or onResume sees it straight
            // away.
            confirmButton.setText(getResources().getString(R.string.All_mission_execute_mission));
            confirmButton.setBackgroundResource(R.drawable.button_green_selector);
            confirmButton.setVisibility(View.VISIBLE);
            savedPlayTime = getTime;
            startToken = token;
            runTimePrefs.edit().putInt(receiveSeq, getTime).commit();
            actionButton.setText(getResources().getString(R.string.mission_button_check_complete));
            confirmButton.setText(getResources().getString(R.string.mission_button_check_complete));
        }
        else if (status.equals("Third_Complete")) {
            // A delay check that succeeded is followed by the Pay2Go request for the same
            // sequence.
            dispatchMission(receiveSeq, packageName);
        }
        else if (status.equals("Third_Fail")) {
            // Shows the confirm button as button_trial_game. For listened missions with a stored
            // play time, this is the only text that lets a click reach checkAppDelay.
            confirmButton.setText(getResources().getString(R.string.button_trial_game));
            confirmButton.setBackgroundResource(R.drawable.button_green_selector);
            confirmButton.setVisibility(View.VISIBLE);
        }
    }
}
