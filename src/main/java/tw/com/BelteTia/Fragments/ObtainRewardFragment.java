/*
 * Shows one reward mission and runs its claim steps from start to end. onCreateView picks the
 * mission record, either from the host's list or from a QR "Info" argument whose short keys are
 * renamed, binds the views, and asks the server for the mission's status. onResume and the status
 * reply call setupButtons. The confirm button calls launchApp, which starts the target app or
 * opens its store page, then sends the delay-completion or deal request, depending on App_IsDelay
 * and on the run time and start time stored under receiveSeq. Server replies end in
 * finishMissionOrExit, which updates the buttons and the stored run time; setupButtons and
 * finishMissionOrExit need confirmButton, which only onCreateView binds.
 */
package tw.com.BelteTia.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.AnalyticsHelper;
import tw.com.BelteTia.CustomSDK.ImageManager;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.Fragments.UserSettings.LoginAccountFragment;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import tw.com.BelteTia.Services.MyAppRunTimeService;

/**
 * The hosting activity must implement MainView, because onCreateView casts getActivity() to it and
 * a different activity raises ClassCastException there.
 */
public class ObtainRewardFragment extends Fragment {
    /**
     * Used both as the log tag and as the screen name that onStart passes to trackScreen.
     */
    public static String LOG_TAG = "P2G_09_Obtain_Rewards";

    /**
     * Assigned in onCreateView; every server callback and dialog listener reaches the activity
     * through it, so none of them may run before onCreateView.
     */
    private tw.com.BelteTia.Interfaces.MainView host;
    private String packageName = "";
    private String packageVariant = "";
    /**
     * Key for both the "AppRunTime" run-time ints and the app-start-time store. It is filled from
     * the entry's "Recieve_Seq" in onCreateView and replaced by setupButtons whenever a non-empty
     * value arrives; empty means no claim record exists yet.
     */
    private String receiveSeq = "";
    private View rootView;
    private tw.com.BelteTia.CustomSDK.ImageManager imageLoader;
    /**
     * Written only by the "Third_Start" status, from the seconds the deal reply returns.
     */
    private int remainingTime = 0;
    /**
     * Holds either the last no-point toast text or the description half of a "Third_Start" reply.
     */
    private String pendingMessage = "";
    private boolean isBonusCoin;
    /**
     * Compared in launchApp against the strings "0" and "1"; stays "0" until an entry supplies
     * App_IsDelay.
     */
    private String appIsDelay = "0";
    /**
     * Null until onCreateView picks an entry, or for good if the QR JSON fails to parse; onResume
     * pops back while it is null.
     */
    private JSONObject gameEntry;
    /**
     * Mission serial kept as a string, because it forms part of the "_GOTOPLAY_" and
     * "HIDE_MISSION_ID" preference keys.
     */
    private String sn = "";
    /**
     * Set to true when onCreateView switches the host to another tab (37 or 14). onResume then
     * skips the button setup and the refresh flag.
     */
    private Boolean isRedirecting = false;
    /**
     * Filled from the status reply's "RedirectURL", with the placeholder string resource replaced
     * by the advertising id.
     */
    private String redirectUrl = "";
    /**
     * True when the arguments carry "DirectOpen". gameEntry then comes from the QR JSON, and an
     * add request runs before the status request.
     */
    private boolean directOpen = false;
    private tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog loadingDialog;
    /**
     * The "AppRunTime" preferences: ints keyed by receiveSeq holding the remaining seconds from
     * the last deal reply. A missing key reads as the default 999999, which every reader here
     * treats as "nothing stored".
     */
    private SharedPreferences runtimePrefs;

    /**
     * The first call for a key stores the current time and returns false. Later calls return true
     * once durationSeconds have passed since that stored time. Example: stored 1,000,000 ms and 60
     * seconds give false until now reaches 1,060,000 ms.
     */
    private boolean isTimerElapsed(String key, int durationSeconds) {
        long checkTime = com.dalvevio.solvalix.test.manager.PreferenceStore.getAppStartTimeStore(getActivity()).getLong(key, -1);
        long now = System.currentTimeMillis();
        utils.AppLogger.logApp("[mission] (checkTimer) current T > " + now);
        // The product is int arithmetic and is widened only after the multiply. The default 999999
        // seconds gives 999,999,000 ms, which fits in an int.
        long durationMs = durationSeconds * 1000;
        utils.AppLogger.logApp("[mission] (checkTimer) play T > " + durationMs);
        utils.AppLogger.logApp("[mission] (checkTimer) check T > " + checkTime);
        // -1 is the default meaning no start time is stored for this key.
        if (checkTime == -1) {
            utils.AppLogger.logApp("mission set check time");
            com.dalvevio.solvalix.test.manager.PreferenceStore.getAppStartTimeStore(getActivity()).putLong(key, now);
            return false;
        } else if (now >= checkTime + durationMs) {
            utils.AppLogger.logApp("mission commplite");
            return true;
        } else {
            utils.AppLogger.logApp("mission still on, start app ?");
            return false;
        }
    }

    /**
     * With a claim record, asks the server to settle the delayed mission; without one, the
     * fragment simply leaves.
     */
    private void submitCompletionOrExit() {
        if (!receiveSeq.equals("") && receiveSeq != null) {
            completeAppDelay(receiveSeq);
        } else {
            host.popBack();
        }
    }

    private void handle113Mission(String offerwall) {
    }

    /**
     * Uses the two-argument Resources.getDrawable with a null theme, so the drawable is not
     * themed.
     */
    private void setIconDrawable(ImageView targetView, int drawableResId) {
        targetView.setImageDrawable(getActivity().getResources().getDrawable(drawableResId, null));
    }

    /**
     * Starts the mission app and decides, from the stored flags, whether this launch counts. A
     * counted launch with a claim record goes to the deal request or to the delay-completion
     * request. A counted launch without a record re-reads the mission status. A launch that does
     * not count only shows the no-point toast. If the app cannot be started, the store page opens
     * instead.
     */
    private void launchApp() {
        // The 999999 default means no remaining run time is stored for this record.
        int timeCount = runtimePrefs.getInt(receiveSeq, 999999);
        utils.AppLogger.logApp("check app exist run time>> " + timeCount);
        utils.AppLogger.logApp("check app exist run SN  >> " + sn);
        try {
            // Any exception from here to the end of the try, including one thrown inside the
            // branches below, lands in the catch that opens the store page.
            com.dalvevio.solvalix.test.manager.SysManager.startPackage(getActivity(), packageName, packageVariant);
            utils.AppLogger.logApp("app exist and start launch");
            // Example: package "a.b" and sn "42" give "a.b_GOTOPLAY_42". The catch below sets this
            // flag when it sends the user to the store, and only with the flag set does a launch
            // count toward the mission.
            String missionKey = packageName + "_GOTOPLAY_" + sn;
            if (com.dalvevio.solvalix.test.manager.PreferenceStore.getMissionStore(getActivity()).getBoolean(missionKey, false)) {
                utils.AppLogger.logDebug(LOG_TAG, "SEQ: " + receiveSeq);
                utils.AppLogger.logDebug(LOG_TAG, "time: " + timeCount);
                utils.AppLogger.logDebug(LOG_TAG, "App_IsDelay: " + appIsDelay);
                // A non-empty receiveSeq means the server has already created a claim record for
                // this user.
                if (!receiveSeq.equals("")) {
                    // Non-delayed missions, and delayed ones without a stored run time, go straight to the server
                    if (appIsDelay.equals("0") || (appIsDelay.equals("1") && timeCount == 999999)) {
                        // The start time is stored only once, on the first counted launch of a
                        // delayed mission. startDelayMission formats that time as the date it
                        // sends.
                        if (appIsDelay.equals("1") && com.dalvevio.solvalix.test.manager.PreferenceStore.getAppStartTimeStore(getActivity()).getLong(receiveSeq, -1) == -1) {
                            utils.AppLogger.logApp("first launch? is delay mission ,mission set check time");
                            com.dalvevio.solvalix.test.manager.PreferenceStore.getAppStartTimeStore(getActivity()).putLong(receiveSeq, System.currentTimeMillis());
                        }
                        utils.AppLogger.logApp("is delay and need get time");
                        startDelayMission(receiveSeq, packageName);
                    } else if (isTimerElapsed(receiveSeq, timeCount)) {
                        submitCompletionOrExit();
                    } else {
                        utils.AppLogger.logApp("needs more time, do nothing");
                        com.dalvevio.solvalix.test.manager.SysManager.showRepeatToast(getActivity(), false, getString(R.string.mission_toast_not_yet));
                    }
                } else {
                    // Without a claim record, the status is fetched again; its reply calls
                    // setupButtons and may supply a Recieve_Seq.
                    try {
                        tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "Game Name: " + gameEntry.getString("Game_Name"));
                        tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "PackageExist: " + tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.doesPackageExist(gameEntry.getString("Package_Name"), getActivity()));
                        getSingleMission(gameEntry.optString("CatalogType"), gameEntry.optString("Sn"), false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMessageWithListener(getResources().getString(R.string.Information_Missing_Retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                host.popBack();
                            }
                        });
                    }
                }
            } else {
                tw.com.BelteTia.CustomSDK.DebugLog.info(LOG_TAG, "click 試玩 (Trial Run)");
                utils.AppLogger.logApp("app is installed before, go to app, no point");
                // The flag false means the app was installed before the user went through the
                // store page. The entry is then marked hidden, its go-to-play flag is cleared, and
                // no request is sent.
                pendingMessage = getString(R.string.mission_no_point_alert);
                com.dalvevio.solvalix.test.manager.PreferenceStore.getMissionStore(getActivity()).putBoolean(packageName + "_GOTOPLAY_" + sn, false);
                // This key has no underscore before HIDE_MISSION_ID, unlike the "_GOTOPLAY_" key.
                com.dalvevio.solvalix.test.manager.PreferenceStore.getMissionStore(getActivity()).putBoolean(packageName + "HIDE_MISSION_ID" + sn, true);
                com.dalvevio.solvalix.test.manager.SysManager.showRepeatToast(getActivity(), false, pendingMessage);
            }
        } catch (Exception e) {
            utils.AppLogger.logApp("app not exist and goto play store ");
            // ACTION_VIEW on this http URL lets the system choose between a store app and a
            // browser.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
            com.dalvevio.solvalix.test.manager.PreferenceStore.getMissionStore(getActivity()).remove(packageName + "_STARTAPP_TIME");
            // The default true means an absent flag is written as true, while a flag already
            // stored as false stays false. Example: a fresh install path stores true; an entry
            // marked by the no-point branch keeps false.
            if (com.dalvevio.solvalix.test.manager.PreferenceStore.getMissionStore(getActivity()).getBoolean(packageName + "_GOTOPLAY_" + sn, true)) {
                com.dalvevio.solvalix.test.manager.PreferenceStore.getMissionStore(getActivity()).putBoolean(packageName + "_GOTOPLAY_" + sn, true);
            }
        }
    }

    /**
     * Sends the add request for a QR-opened mission with the fixed type "4", the sn and the host's
     * game id. A reply with ReturnNo 1 leads to the status request, optionally after a dialog.
     * ReturnNo 18 shows the login prompt. Any other value shows the server message and leaves. If
     * the reply carries a Memo, an empty marker file named after its SHA1 is first created under
     * the app's external documents folder.
     */
    private void addPay2GoMission(String sn) {
        SharedPreferences prefs = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        String myToken = prefs.getString("MyToken", "");
        // Fourteen digits (year to seconds) in the default time zone; each of the request builders
        // here stamps its request the same way.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String json = tw.com.BelteTia.CustomSDK.MyCardApi.MissionApi.buildAddPay2GoMissionRequest(getActivity(), myToken, "4", sn, host.getMyGameId(), "", timeStamp);
        SecureServiceConfig p2gParams = tw.com.BelteTia.CustomSDK.MyCardApi.MissionApi.createMissionService(getActivity());
        tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "AddPay2GoMission Data: " + json);
        // In every request here, onResult is handled as a connection failure and the server's
        // reply text arrives in onError.
        tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.executeTask(new SecureServiceTask(getActivity(), p2gParams, json, new SecureCallback() {
            @Override
            public void onResult(String msg, Boolean flag) {
                showMessageWithListener(getResources().getString(R.string.your_internet_disconnected_please_try_again_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        host.popBack();
                    }
                });
                host.scanNetworkAbnormalities();
            }

            @Override
            public void onError(String str) {
                tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "AddPay2GoMission Response: " + str);
                try {
                    // Any failure while writing the marker, including a null external files
                    // folder, is caught below and only skips the marker file.
                    JSONObject jsonObject = new JSONObject(str);
                    if (!jsonObject.getString("Memo").equals("")) {
                        File dir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/DalveVio/data/");
                        utils.AppLogger.logApp("[StorageEdition] file path > " + dir.getAbsolutePath());
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(dir, "mission" + tw.com.BelteTia.CustomSDK.Cpi.Utils.SHA1(jsonObject.getString("Memo")) + ".dat");
                        tw.com.BelteTia.CustomSDK.DebugLog.error(LOG_TAG, "File Memo: " + jsonObject.getString("Memo") + dir.toString() + "mission" + tw.com.BelteTia.CustomSDK.Cpi.Utils.SHA1(jsonObject.getString("Memo")) + ".dat");
                        // createNewFile returns false when the file already exists, so the same
                        // Memo always maps to one file.
                        if (Boolean.valueOf(file.createNewFile())) {
                            tw.com.BelteTia.CustomSDK.DebugLog.error(LOG_TAG, "Mission File Successfully Created");
                        } else {
                            tw.com.BelteTia.CustomSDK.DebugLog.error(LOG_TAG, "Mission File Failed to Create");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Parsed a second time, so a failure with the marker file never blocks the
                // handling of the reply code.
                try {
                    JSONObject json = new JSONObject(str);
                    // getInt throws when ReturnNo is absent, which sends the reply to the
                    // connection-failure dialog below.
                    if (json.getInt("ReturnNo") == 1) {
                        if (!json.optString("DialogMsg", "").equals("")) {
                            MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                            dialog.setTitle(getResources().getString(R.string.dialog_title_hint)).setMessage(json.optString("DialogMsg")).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getSingleMission(gameEntry.optString("CatalogType"), gameEntry.optString("Sn"), false);
                                }
                            });
                            dialog.showDialog();
                        } else {
                            getSingleMission(gameEntry.optString("CatalogType"), gameEntry.optString("Sn"), false);
                        }
                    } else if (json.getInt("ReturnNo") == 18) {
                        // Login prompt: on confirm it opens the login dialog and leaves this
                        // fragment.
                        showLoginPrompt(tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.getInstance().getLocalizedReturnMsg(json));
                    } else {
                        showMessageWithListener(tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.getInstance().getLocalizedReturnMsg(json), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                host.popBack();
                            }
                        });
                    }
                } catch (JSONException e) {
                    showMessageWithListener(getResources().getString(R.string.your_internet_disconnected_please_try_again_later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            host.popBack();
                        }
                    });
                    host.scanNetworkAbnormalities();
                }
            }
        }));
    }

    /**
     * Asks the server to settle a delayed mission. ReturnNo 1 moves on to the reward request.
     * ReturnNo 2, 3 and 16 show the server message, then reset the button to the trial label.
     * Every other value, and an unreadable reply, which leaves returnNo empty, shows the server
     * message and keeps the button, so the next check sends the request again.
     */
    private void completeAppDelay(String receiveSeq) {
        SharedPreferences prefs = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        String myToken = prefs.getString("MyToken", "");
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String json = tw.com.BelteTia.CustomSDK.MyCardApi.MissionApi.buildCompleteAppDelayFinishRequest(getActivity(), myToken, receiveSeq, timeStamp);
        SecureServiceConfig p2gParams = tw.com.BelteTia.CustomSDK.MyCardApi.MissionApi.createMissionService(getActivity());
        tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "CompleteAppDelayFinish Data: " + json);
        tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.executeTask(new SecureServiceTask(getActivity(), p2gParams, json, new SecureCallback() {
            @Override
            public void onResult(String msg, Boolean flag) {
                host.scanNetworkAbnormalities();
            }

            @Override
            public void onError(String str) {
                // Both start empty, so a reply that does not parse falls into the message-only
                // branch with an empty message.
                String returnNo = "";
                String message = "";
                tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "CompleteAppDelayFinish Response: " + str);
                try {
                    JSONObject jsonResponse = new JSONObject(str);
                    returnNo = jsonResponse.getString("ReturnNo");
                    message = tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.getInstance().getLocalizedReturnMsg(jsonResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (returnNo.equals("1")) {
                    // finishMissionOrExit("Third_Complete") calls startDelayMission with the field
                    // receiveSeq, which leads to the deal request.
                    finishMissionOrExit("Third_Complete", "", 0, "");
                } else if (!returnNo.equals("2") && !returnNo.equals("3") && !returnNo.equals("16")) {
                    // With a null listener, confirming only closes the dialog.
                    showMessageWithListener(message, null);
                } else {
                    final MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_redeem_prize_reminder)).setMessage(message).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finishMissionOrExit("Third_Fail", "", 0, "");
                        }
                    });
                    dialog.showDialog();
                }
            }
        }));
    }

    /**
     * Sends the deal request for a claim record, together with the start date (yyyyMMdd) that
     * startDelayMission worked out. The reply code chooses the outcome. 1 is a success: dialog,
     * toast and removal of the start time. 4 only hands the record to the host. 13 closes the
     * mission. 70 stores the remaining seconds. Anything else is a failure dialog.
     */
    private void dealPay2GoMission(String receiveSeq, String date) {
        SharedPreferences prefs = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        String myToken = prefs.getString("MyToken", "");
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String json = tw.com.BelteTia.CustomSDK.MyCardApi.MissionApi.buildDealPay2GoMissionRequest(getActivity(), myToken, receiveSeq, host.getMyGameId(), date, timeStamp);
        SecureServiceConfig p2gParams = tw.com.BelteTia.CustomSDK.MyCardApi.MissionApi.createMissionService(getActivity());
        tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "DealPay2GoMission Data: " + json);
        tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.executeTask(new SecureServiceTask(getActivity(), p2gParams, json, new SecureCallback() {
            @Override
            public void onResult(String str, Boolean flag) {
                host.scanNetworkAbnormalities();
            }

            @Override
            public void onError(String str) {
                tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "DealPay2GoMission_New Response: " + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // optInt yields 0 when ReturnNo is absent or not numeric, which ends in the
                    // default failure branch.
                    int returnNo = jsonObject.optInt("ReturnNo");
                    String message = tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.getInstance().getLocalizedReturnMsg(jsonObject);
                    switch (returnNo) {
                        case 1:
                            final MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                            dialog.setTitle(getResources().getString(R.string.dialog_redeem_prize_reminder)).setMessage(getResources().getString(R.string.Congratulations_received_rewards)).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // receiveSeq here is the method parameter, captured by the
                                    // listener.
                                    host.setReceiveSequence(receiveSeq);
                                    host.setScreenName("05_Finish_Mission");
                                    finishMissionOrExit("Success", packageName, 0, "");
                                }
                            });
                            dialog.showDialog();
                            com.dalvevio.solvalix.test.manager.SysManager.showRepeatToast(getActivity(), false, getString(R.string.mission_toast_complete));
                            // The start time is removed at once, before the user confirms, so a
                            // later launch would store a fresh one.
                            com.dalvevio.solvalix.test.manager.PreferenceStore.getAppStartTimeStore(getActivity()).remove(receiveSeq);
                            break;
                        case 4:
                            // Only the host is told about the record; the buttons and dialogs stay
                            // as they are.
                            host.setReceiveSequence(receiveSeq);
                            break;
                        case 13:
                            final MaterialDialogWrapper dialog1 = new MaterialDialogWrapper(getActivity());
                            dialog1.setTitle(getResources().getString(R.string.dialog_redeem_prize_reminder)).setMessage(message).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finishMissionOrExit("Fail_CLOSE", "", 0, "");
                                }
                            });
                            dialog1.showDialog();
                            break;
                        case 70:
                            // The message carries "<description>@<remaining seconds>"
                            String[] tempResponse;
                            tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "Responses 2: " + message);
                            // Example: "Keep playing@120" splits into "Keep playing" and "120".
                            // Third_Start then shows the description and stores 120 under
                            // receiveSeq in runtimePrefs.
                            tempResponse = message.split("@");
                            int remainingSeconds = Integer.parseInt(tempResponse[1]);
                            tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "任務時間未達標仍需：" + remainingSeconds);
                            finishMissionOrExit("Third_Start", packageName, remainingSeconds, tempResponse[0]);
                            break;
                        default:
                            final MaterialDialogWrapper dialog2 = new MaterialDialogWrapper(getActivity());
                            dialog2.setTitle(getResources().getString(R.string.dialog_redeem_prize_reminder)).setMessage(message).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finishMissionOrExit("Fail", "", 0, "");
                                }
                            });
                            dialog2.showDialog();
                            break;
                    }
                } catch (JSONException e) {
                    // finishMissionOrExit has no branch for "Slow Internet!", so confirming only
                    // dismisses the loading dialog.
                    final MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                    dialog.setTitle(getResources().getString(R.string.dialog_redeem_prize_reminder)).setMessage(getResources().getString(R.string.your_internet_is_unstable_try_again_later)).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finishMissionOrExit("Slow Internet!", "", 0, "");
                        }
                    });
                    dialog.showDialog();
                }
            }
        }));
    }

    /**
     * Fetches the current mission status. A reply with ReturnNo 1 passes Condition_Status and
     * Recieve_Seq to setupButtons; any other value shows the server message. tryCheck true would
     * switch to the redirect URL instead. Every call in this class passes false, so the button
     * path is the one taken.
     */
    private void getSingleMission(String catalogType, String sn, Boolean tryCheck) {
        SharedPreferences prefs = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        String myToken = prefs.getString("MyToken", "");
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String json = tw.com.BelteTia.CustomSDK.MyCardApi.MissionApi.buildSingleMissionRequest(getActivity(), myToken, catalogType, sn, timeStamp);
        SecureServiceConfig p2gParams = tw.com.BelteTia.CustomSDK.MyCardApi.MissionApi.createMissionService(getActivity());
        tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "GetSingleMission Data: " + json);
        tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.executeTask(new SecureServiceTask(getActivity(), p2gParams, json, new SecureCallback() {
            @Override
            public void onResult(String str, Boolean flag) {
                host.scanNetworkAbnormalities();
            }

            @Override
            public void onError(String str) {
                tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "GetSingleMission_New Response: " + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int returnNo = jsonObject.optInt("ReturnNo");
                    String message = tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.getInstance().getLocalizedReturnMsg(jsonObject);
                    if (returnNo == 1) {
                        String conditionStatus = jsonObject.getString("Condition_Status");
                        // This local shadows the field. setupButtons copies it into the field only
                        // when it is non-empty.
                        String receiveSeq = jsonObject.getString("Recieve_Seq");
                        redirectUrl = jsonObject.getString("RedirectURL");
                        redirectUrl = redirectUrl.replace(getActivity().getResources().getString(R.string.adid_replace_str), com.dalvevio.solvalix.test.AppConfig.advertisingId);
                        // With tryCheck false both tests pass and the buttons are set up. With
                        // tryCheck true, an empty URL shows the processing message and a non-empty
                        // one is handed to the host as result 11, with returnToTab 8.
                        if (!tryCheck || redirectUrl.equals("")) {
                            if (!tryCheck || !redirectUrl.equals("")) {
                                setupButtons(conditionStatus, receiveSeq);
                            } else {
                                showMessage(getResources().getString(R.string.Information_Processing_Retry_Later));
                            }
                        } else {
                            Bundle args = new Bundle();
                            args.putString("PackageName", packageName);
                            args.putString("redirectURL", redirectUrl);
                            args.putInt("returnToTab", 8);
                            host.onResultReceived(11, "", args);
                        }
                    } else {
                        showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    host.scanNetworkAbnormalities();
                } catch (Exception e) {
                    e.printStackTrace();
                    host.scanNetworkAbnormalities();
                }
            }
        }));
    }

    /**
     * Hint dialog whose confirm button does nothing beyond closing it.
     */
    public void showMessage(String message) {
        MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
        dialogWrapper.setTitle(getResources().getString(R.string.dialog_title_hint)).setMessage(message).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogWrapper.showDialog();
    }

    /**
     * The listener may be null, which makes confirm only close the dialog.
     */
    public void showMessageWithListener(String message, DialogInterface.OnClickListener listener) {
        MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
        dialogWrapper.setTitle(getResources().getString(R.string.dialog_title_hint)).setMessage(message).setPositiveButton(getResources().getString(R.string.confirm_button), listener);
        dialogWrapper.showDialog();
    }

    /**
     * The dialog cannot be cancelled. On confirm, the login dialog fragment is shown before this
     * fragment is popped.
     */
    public void showLoginPrompt(String message) {
        MaterialDialogWrapper builder = new MaterialDialogWrapper(getActivity());
        builder.setTitle(getResources().getString(R.string.dialog_title_hint)).setMessage(message).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LoginAccountFragment dialog = new LoginAccountFragment();
                dialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "US_Login_Account");
                host.popBack();
            }
        }).setCancelable(false);
        builder.showDialog();
    }

    /**
     * Returns the field that onCreateView sets, so the result is null before onCreateView runs.
     */
    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Picks the entry, binds the views and requests the entry's status, or redirects to another
     * tab. The order matters: runtimePrefs and loadingDialog must exist before any reply arrives,
     * and gameEntry must be set before the button listener and onResume read it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "09 OnCreate View");
        rootView = inflater.inflate(R.layout.p2g_09_obtain_reward, container, false);
        host = (tw.com.BelteTia.Interfaces.MainView) getActivity();
        // Called on the host before anything else here touches it.
        host.onResume2();
        runtimePrefs = getActivity().getSharedPreferences("AppRunTime", Context.MODE_PRIVATE);
        loadingDialog = new tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("DirectOpen")) {
                directOpen = bundle.getBoolean("DirectOpen", false);
            }
            // The QR payload uses short keys. Each is copied to the regular key and then removed,
            // so later code reads only the regular names.
            if (bundle.containsKey("Info") && bundle.getString("Info") != null) {
                try {
                    JSONObject jsonObject;
                    tw.com.BelteTia.CustomSDK.DebugLog.info(LOG_TAG, "QRCode raw info json: " + bundle.getString("Info"));
                    jsonObject = new JSONObject(bundle.getString("Info"));
                    // Map the short QR code keys onto the regular mission keys
                    jsonObject.put("CatalogType", jsonObject.optString("type")); jsonObject.remove("type");
                    // A missing "sn" becomes -99, and addPay2GoMission then sends "-99".
                    jsonObject.put("Sn", jsonObject.optInt("sn", -99)); jsonObject.remove("sn");
                    jsonObject.put("Game_Name", jsonObject.optString("name")); jsonObject.remove("name");
                    jsonObject.put("GameIcon", jsonObject.optString("iurl")); jsonObject.remove("iurl");
                    jsonObject.put("UnitPrice", jsonObject.optString("tag")); jsonObject.remove("tag");
                    jsonObject.put("Mission_Description", jsonObject.optString("desc")); jsonObject.remove("desc");
                    jsonObject.put("Rule_Description", jsonObject.optString("memo")); jsonObject.remove("memo");
                    jsonObject.put("Mission_Bulletin", jsonObject.optString("rule")); jsonObject.remove("rule");
                    jsonObject.put("Bonus_Distribution", jsonObject.optInt("coin", 0)); jsonObject.remove("coin");
                    jsonObject.put("Package_Name", jsonObject.optString("packagename")); jsonObject.remove("packagename");
                    jsonObject.put("App_IsDelay", jsonObject.optString("isdelay")); jsonObject.remove("isdelay");
                    // "10" when the package is already installed, otherwise "0".
                    jsonObject.put("Condition_Status", tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.doesPackageExist(jsonObject.optString("Package_Name"), getActivity()) ? "10" : "0");
                    // An empty claim record, so receiveSeq stays empty until a status reply
                    // supplies one.
                    jsonObject.put("Recieve_Seq", "");
                    tw.com.BelteTia.CustomSDK.DebugLog.info(LOG_TAG, "QRCode new info json: " + jsonObject.toString());
                    gameEntry = jsonObject;
                } catch (JSONException e) {
                    tw.com.BelteTia.CustomSDK.DebugLog.error(LOG_TAG, "QRCode info json error: " + e.toString());
                }
            }
        }
        List<JSONObject> prizeList = host.getMissionList();
        // In direct mode the host's records are replaced by a one-element list holding the QR
        // entry. The check below then passes only when host.getSelectedMissionIndex() is at most 0.
        if (directOpen) {
            prizeList = new ArrayList<JSONObject>();
            prizeList.add(gameEntry);
        }
        // host.getSelectedMissionIndex() must index into the list. Otherwise no view fields are bound here and
        // the buttons stay null.
        if (prizeList != null && host.getSelectedMissionIndex() <= prizeList.size() - 1) {
            if (!directOpen) {
                gameEntry = prizeList.get(host.getSelectedMissionIndex());
                tw.com.BelteTia.CustomSDK.DebugLog.info(LOG_TAG, "gameEntry: " + gameEntry.toString());
            } else if (gameEntry != null) {
                // Direct mode sends the add request instead of the status request; the add reply
                // calls getSingleMission.
                addPay2GoMission("" + gameEntry.optInt("Sn"));
            }
            if (gameEntry != null) {
                if (!directOpen) {
                    // "113_mission" entries go to handle113Mission instead of the status request.
                    if (gameEntry.optString("CatalogType").equals("113_mission")) {
                        handle113Mission(gameEntry.optString("offerId"));
                    } else {
                        getSingleMission(gameEntry.optString("CatalogType"), gameEntry.optString("Sn"), false);
                    }
                }
                // Sub-missions of catalog 3 or 11 switch the host to tab 37; catalog 10 switches
                // to tab 14. Views are still bound below, but onResume skips setup while
                // isRedirecting is true.
                if ((gameEntry.optString("CatalogType").equals("3") || gameEntry.optString("CatalogType").equals("11")) && gameEntry.optString("Mission_Type").equals("Sub")) {
                    tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "--> Redirect to 6 (Daily Missions, Continuous Missions)");
                    isRedirecting = true;
                    host.setTabIndex(37);
                } else if (gameEntry.optString("CatalogType").equals("10")) {
                    tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "--> Redirect to 14 (DalveVio SDK Mission)");
                    isRedirecting = true;
                    host.setTabIndex(14);
                    if (directOpen) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("DirectOpen", true);
                        bundle2.putString("Info", gameEntry.toString());
                        // In direct mode the tab-14 target also gets the QR entry as "Info", with
                        // DirectOpen set.
                        host.onResultReceived(14, getActivity().getResources().getString(R.string.problemTypes_earnPoints), bundle2);
                    }
                } else {
                    isRedirecting = false;
                }
                imageLoader = ImageManager.getInstance();
                gameIcon = (ImageView) rootView.findViewById(R.id.ImageGame);
                missionTitle = (TextView) rootView.findViewById(R.id.missionTitle);
                pointsIcon = (ImageView) rootView.findViewById(R.id.mPoints);
                pointsDescription = (TextView) rootView.findViewById(R.id.mPointsDescription);
                missionDesc = (TextView) rootView.findViewById(R.id.missionDesc);
                mission113Desc = (TextView) rootView.findViewById(R.id.mission113Desc);
                mission113Desc.setVisibility(View.GONE);
                applicationText = (TextView) rootView.findViewById(R.id.applicationText);
                iconText = (TextView) rootView.findViewById(R.id.iconText);
                confirmButton = (TextView) rootView.findViewById(R.id.ConfirmButton);
                doneButton = (TextView) rootView.findViewById(R.id.doneButton);
                try {
                    // "113_mission" entries use the lowercase keys icon, name and caption.
                    // receiveSeq, sn and packageName are not filled for them.
                    if (gameEntry.optString("CatalogType").equals("113_mission")) {
                        imageLoader.showImage(gameEntry.optString("icon"), gameIcon);
                        missionTitle.setText(gameEntry.optString("name"));
                        missionDesc.setText(gameEntry.optString("caption"));
                        mission113Desc.setVisibility(View.VISIBLE);
                    } else {
                        imageLoader.showImage(gameEntry.optString("GameIcon"), gameIcon);
                        missionTitle.setText(gameEntry.optString("Game_Name"));
                        missionDesc.setText(gameEntry.optString("Mission_Description"));

                        String bulletin = gameEntry.optString("Mission_Bulletin");
                        utils.AppLogger.logApp("str 1 >> " + bulletin);
                        // Example: "a\nb\rc" becomes "a<br>b<br>c". Html.fromHtml would otherwise
                        // merge the raw line breaks into spaces.
                        String bulletinHtml = bulletin.replaceAll("\n", "<br>")
                                .replaceAll("\r", "<br>");
                        utils.AppLogger.logApp("str 2 >> " + bulletinHtml);

                        applicationText.setText(Html.fromHtml(bulletinHtml));
                        receiveSeq = gameEntry.optString("Recieve_Seq");
                        appIsDelay = gameEntry.optString("App_IsDelay");
                        if (gameEntry.optString("UnitPrice").equals("0")) {
                            iconText.setText(getResources().getString(R.string.free));
                        } else {
                            // A JSONException anywhere in this block skips the rest of it. For
                            // example, a missing Package_Name leaves packageName empty and the
                            // point icon unset.
                            iconText.setText(gameEntry.getString("UnitPrice"));
                        }
                        sn = gameEntry.optString("Sn");
                        packageName = gameEntry.getString("Package_Name");
                        // A package name may carry a launch target after "@"
                        if (packageName.indexOf("@") != -1) {
                            // Example: "x@y" gives packageName "x" and packageVariant "y";
                            // anything after a second "@" is dropped.
                            String[] packName = packageName.split("@");
                            packageName = packName[0];
                            packageVariant = packName[1];
                        }
                        // Any one of the three markers selects the bonus icon and sets
                        // isBonusCoin.
                        if (gameEntry.optString("CoinType").equals("B") || gameEntry.optString("icoin").equals("B") || gameEntry.optString("Coin_Type").equals("2")) {
                            setIconDrawable(pointsIcon, R.drawable.bpoint);
                            isBonusCoin = true;
                        } else {
                            setIconDrawable(pointsIcon, R.drawable.mpoint);
                            isBonusCoin = false;
                        }
                        // Bonus_Distribution 5 with host.getPointRate() 2 shows "+10". A value of 0 or
                        // less leaves the layout's text as it is.
                        if (gameEntry.getInt("Bonus_Distribution") > 0) {
                            pointsDescription.setText("+" + gameEntry.getInt("Bonus_Distribution") * host.getPointRate());
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The listener is attached even when the binding above failed part-way.
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tw.com.BelteTia.CustomSDK.DebugLog.debug(LOG_TAG, "IsListen:" + gameEntry.optInt("IsListen"));
                        // With IsListen 1 and a stored positive time, or no stored time, the app
                        // launches only while the button reads the trial label, which only
                        // "Third_Fail" sets. Example: stored 120 with the label "check complete"
                        // does nothing. A stored value of 0 or less always launches.
                        if (gameEntry.optInt("IsListen") == 1) {
                            int timeCount = runtimePrefs.getInt(receiveSeq, 999999);
                            if (timeCount == 999999 || timeCount > 0) {
                                if (confirmButton.getText().equals(getResources().getString(R.string.button_trial_game))) {
                                    launchApp();
                                }
                            } else {
                                launchApp();
                            }
                        } else {
                            launchApp();
                        }
                    }
                });
            }
        }
        // -999 from getCurrentPage means page reports are off.
        if (host.getCurrentPage() != -999) {
            // Reports page 8 to the host.
            host.setCurrentPage(8, "");
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "09 - On Resume");
        // The button stays hidden until setupButtons shows it. It is null when onCreateView
        // skipped binding.
        if (confirmButton != null) {
            confirmButton.setVisibility(View.INVISIBLE);
        }
        // Coming back from outside, the buttons are reset with status "0" and an empty record.
        // setupButtons ignores the empty record, so the field receiveSeq keeps its value and the
        // stored run-time label can still show.
        if (gameEntry != null && !isRedirecting && host.isReturning()) {
            tw.com.BelteTia.CustomSDK.DebugLog.debug(LOG_TAG, "gameEntry != null && !isRedirecting && p2g_interface.isReturning()");
            try {
                if (gameEntry.optString("CatalogType").equals("113_mission")) {
                    handle113Mission(gameEntry.optString("offerId"));
                } else {
                    tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "Game Name: " + gameEntry.getString("Game_Name") + ": !null, !Redirecting, true Returning from Outside");
                    sn = gameEntry.getString("Sn");
                    appIsDelay = gameEntry.getString("App_IsDelay");
                    String conditionStatus = "0";
                    String receiveSeq = "";
                    tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "PackageExist false");
                    setupButtons(conditionStatus, receiveSeq);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (gameEntry != null && !isRedirecting) {
            tw.com.BelteTia.CustomSDK.DebugLog.debug(LOG_TAG, "gameEntry != null && !isRedirecting");
            try {
                if (gameEntry.getString("CatalogType").equals("113_mission")) {
                    tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "Game Name: " + gameEntry.getString("name") + ": !null, !Redirecting, Initialization");
                } else {
                    tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "Game Name: " + gameEntry.getString("Game_Name") + ": !null, !Redirecting, Initialization");
                    String conditionStatus = gameEntry.getString("Condition_Status");
                    String receiveSeq = gameEntry.getString("Recieve_Seq");
                    appIsDelay = gameEntry.getString("App_IsDelay");
                    setupButtons(conditionStatus, receiveSeq);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (gameEntry == null || (sn.equals("") && !isRedirecting)) {
            tw.com.BelteTia.CustomSDK.DebugLog.debug(LOG_TAG, "gameEntry == null || SN.equals(\"\") && !isRedirecting");
            if (gameEntry == null) tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "GameEntry == null, redirect to Cover");
            if (sn.equals("")) tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "SN == blank, redirect to Cover");
            host.popBack();
        }
        // setRefreshNeeded runs whenever the host is not returning and no redirect happened.
        if (!host.isReturning() && !isRedirecting) {
            host.setRefreshNeeded(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen under LOG_TAG to Firebase Analytics.
        AnalyticsHelper.trackScreen(FirebaseAnalytics.getInstance(getActivity()), getActivity(), LOG_TAG, ObtainRewardFragment.class);
        String packageName = getActivity().getPackageName();
        // The conversion call runs only when AppConfig.conversionIds maps this app's own package
        // name to an id.
        String actionId = com.dalvevio.solvalix.test.AppConfig.conversionIds.get(packageName);
        if (actionId != null)
            com.google.ads.conversiontracking.b.c(getActivity().getApplicationContext(), actionId, null);
    }

    /**
     * Sends the deal request dated by the stored first-launch time, or by the current time when
     * none is stored. Example: a start time stored late one evening still sends that evening's
     * yyyyMMdd on later days. An empty receiveSeq makes the fragment leave instead.
     */
    @SuppressLint("SimpleDateFormat")
    public void startDelayMission(String receiveSeq, String packageName) {
        long startTime = com.dalvevio.solvalix.test.manager.PreferenceStore.getAppStartTimeStore(getActivity()).getLong(receiveSeq, -1);
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        // Formats in the device's default time zone, so the date sent depends on where the stored
        // instant falls locally.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        String startTime1 = formatter.format(calendar.getTime());
        tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "SEQ = " + receiveSeq);
        if (!receiveSeq.equals("")) {
            dealPay2GoMission(receiveSeq, startTime1);
        } else {
            host.popBack();
        }
    }

    /**
     * All ten views are bound only in onCreateView, when the selected index is valid and gameEntry
     * is not null; otherwise they stay null.
     */
    private TextView confirmButton;
    /**
     * Shown in place of confirmButton by "Success" and "Fail_CLOSE".
     */
    private TextView doneButton;
    private ImageView gameIcon;
    private ImageView pointsIcon;
    private TextView missionTitle;
    private TextView pointsDescription;
    private TextView missionDesc;
    private TextView applicationText;
    private TextView iconText;
    private TextView mission113Desc;

    /**
     * conditionStatus is only logged. The button is always made visible and green with the execute
     * label. A stored run time for the current record switches the label to check-complete, which
     * finishMissionOrExit("Third_Start") also sets. confirmButton must be bound before this is
     * called.
     */
    public void setupButtons(String conditionStatus, String receiveSeq) {
        tw.com.BelteTia.CustomSDK.DebugLog.debug(LOG_TAG, "SetupButtons");
        if (!receiveSeq.equals("")) {
            tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "ConditionStatus = " + conditionStatus + " Seq = " + receiveSeq);
            this.receiveSeq = receiveSeq;
        }
        confirmButton.setBackgroundResource(R.drawable.button_green_selector);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(getResources().getString(R.string.button_execute));
        if (gameEntry != null && runtimePrefs.getInt(this.receiveSeq, 999999) != 999999) {
            confirmButton.setText(getResources().getString(R.string.mission_button_check_complete));
        }
    }

    /**
     * Reacts to an outcome label. "Success" and "Fail_CLOSE" swap the confirm button for the done
     * button. "Third_Start" stores the remaining seconds. "Third_Complete" sends the deal request.
     * "Third_Fail" restores the trial label. Any other label, such as "Fail" or "Slow Internet!",
     * only dismisses the loading dialog.
     */
    public void finishMissionOrExit(String whatToDo, String receiveSeq, int remainingTime, String description) {
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
        tw.com.BelteTia.CustomSDK.DebugLog.verbose(LOG_TAG, "Returned Status: " + whatToDo);
        if (whatToDo.equals("Success")) {
            confirmButton.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setText(getResources().getString(R.string.already_done_button));
            // Uses the field receiveSeq; the parameter of the same name is the package name or an
            // empty string.
            MyAppRunTimeService.clearRunTime(getActivity(), this.receiveSeq);
        } else if (whatToDo.equals("Fail_CLOSE")) {
            confirmButton.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setText(getResources().getString(R.string.already_done_button));
        } else if (whatToDo.equals("Third_Start")) {
            confirmButton.setText(getResources().getString(R.string.All_mission_execute_mission));
            this.remainingTime = remainingTime;
            pendingMessage = description;
            // commit writes at once, so the next click's runtimePrefs read in launchApp or on the
            // confirm button already sees the seconds. The label set just before is replaced by
            // the check-complete label.
            runtimePrefs.edit().putInt(this.receiveSeq, remainingTime).commit();
            confirmButton.setText(getResources().getString(R.string.mission_button_check_complete));
        } else if (whatToDo.equals("Third_Complete")) {
            // Passes the field as the record and the parameter (empty from completeAppDelay) as
            // the package name.
            startDelayMission(this.receiveSeq, receiveSeq);
        } else if (whatToDo.equals("Third_Fail")) {
            confirmButton.setText(getResources().getString(R.string.button_trial_game));
        }
    }
}
