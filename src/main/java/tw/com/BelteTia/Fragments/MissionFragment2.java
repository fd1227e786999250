/*
 * Shows one mission's details and lets the user launch or install the mission's app. The activity
 * must implement MissionHost. onCreateView takes the entry from the host list at the selected
 * index or, when DirectOpen is set, from the Info argument, and in that case it also calls
 * addPay2GoMission. The reply to that call is handled by AddPay2GoMissionCallback, which may call
 * back into getSingleMission. getSingleMission then gives the host a redirect URL. The confirm
 * button runs launchGame, which keeps flags per package and serial number in the mission
 * preference store.
 */
package tw.com.BelteTia.Fragments;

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
import com.dalvevio.solvalix.test.manager.MissionScheduler;
import com.dalvevio.solvalix.test.manager.PreferenceStore;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.AnalyticsHelper;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.ImageManager;
import tw.com.BelteTia.CustomSDK.MyCardApi.MissionApi;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Fragments.UserSettings.LoginAccountFragment;
import tw.com.BelteTia.Interfaces.MissionHost;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;

public class MissionFragment2 extends Fragment {
    /**
     * Set from the activity in onCreateView and null before that. It is package-visible so
     * AddPay2GoMissionCallback and its listeners can drive navigation.
     */
    MissionHost missionHost;

    /**
     * Filled from the Info argument or from the host list. onResume relabels the button only when
     * this is non-null.
     */
    private JSONObject gameEntry;
    public static String TAG = "P2G_15_DalveVio_SDK_Missions";
    /**
     * Filled from Package_Name. A value like "a@b" is split so that packageName holds "a" and
     * packageVariant holds "b".
     */
    private String packageName = "";
    private String packageVariant = "";
    private Boolean isRedirecting = false;
    /**
     * When true, the host list is replaced by a one-item list holding the Info entry.
     */
    private boolean directOpen = false;
    /**
     * Serial number as text, taken from the entry's Sn, which is "0" when Sn is absent because
     * optInt is used. It goes into preference keys and requests.
     */
    private String sn = "";

    private TextView confirmButton;


    //related API
    //c-2) Get Single Mission
    final void getSingleMission(final String catalogType, final String sn){
        //###############
        //A. Get SharedPreference
        //###############
        SharedPreferences preferences = getActivity().getSharedPreferences("DalveVio_Token", 0);
        final String token = preferences.getString("MyToken", "");


        //###############
        //B. Get Single Mission
        //###############
        //connect to server
        Date now = new Date();
        // Fourteen-digit local timestamp: four digits of year, then two each for month, day, hour,
        // minute and second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        final String datetime = simpleDateFormat.format(now);
        String postData = MissionApi.buildSingleMissionRequest(getActivity(), token, catalogType, sn, datetime);
        SecureServiceConfig myCredential = MissionApi.createMissionService(getActivity());

        DebugLog.info(TAG, "GetSingleMission Data: "+postData);

        // On this path onResult only logs and pops back, with no dialog.
        SecureServiceTask async = new SecureServiceTask(getActivity(), myCredential, postData,
                new SecureCallback() {
                    @Override
                    public void onResult(String inputString, Boolean cancelled) {
                        DebugLog.info(TAG, "GetSingleMission_New connect Failure: "+inputString);
                        missionHost.popBack();
                    }

                    @Override
                    public void onError(String serverResponse) {
                        DebugLog.info(TAG, "GetSingleMission_New Response: "+serverResponse);

                        try {
                            // The -999 state is replaced before parsing, so it is cleared even
                            // when the reply turns out bad.
                            if (missionHost.getPageState() == -999) {
                                missionHost.updatePageState(0, -100);
                            }


                            //###############
                            //C. Parse Server Response
                            //###############
                            JSONObject rootObject = new JSONObject(serverResponse);
                            // optInt gives 0 when ReturnNo is missing, which takes the
                            // error-dialog branch instead of throwing.
                            int returnNo = rootObject.optInt("ReturnNo");
                            String description = SdkUtils.getInstance().getLocalizedReturnMsg(rootObject);
                            if (returnNo == 1) { //Successful
                                String link = rootObject.getString("RedirectURL");
                                // Each occurrence of the adid_replace_str resource text in the URL
                                // is replaced with AppConfig.advertisingId before the host
                                // receives the URL.
                                link = link.replace(getActivity().getResources().getString(R.string.adid_replace_str), AppConfig.advertisingId);
                                missionHost.setRedirectUrl(link);
                                missionHost.setScreenName("03 - Mission Details Page");
                                missionHost.switchPage(14); //Go to Web Page
                            }
                            else { //Server Response Error
                                showMessageDialog(description, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        missionHost.goToMissionList(); //Go to Mission List
                                    }
                                });
                            }
                        } catch(Exception error) {
                            // Any exception, such as a missing RedirectURL, is printed and the
                            // page pops back with no dialog.
                            error.printStackTrace();
                            missionHost.popBack();  //pop back to previous page
                        }
                    }
                });

        SdkUtils.executeTask(async);
    }

    /**
     * Any exception from startPackage is treated as "not installed" and opens the store page instead.
     */
    private void launchGame(){

        utils.AppLogger.logApp("check app exist run SN  >> " + sn);

        try {
            //Exist
            SysManager.startPackage(getActivity(), packageName, packageVariant);
            utils.AppLogger.logApp("app exist and start launch");
            // The _GOTOPLAY_ flag is set true only in the store branch below, so it is true when
            // this mission sent the user to the store earlier. In that case launching calls
            // MissionScheduler.startCpiService instead of showing the no-points toast.
            if (PreferenceStore.getMissionStore(this.getActivity()).getBoolean(packageName + "_GOTOPLAY_" + sn , false)) {
                MissionScheduler.startCpiService(this.getActivity(), packageName);
            } else {

                DebugLog.verbose(TAG, "click 試玩 (Trial Run)");
                //App is already Installed
                utils.AppLogger.logApp("app is installed before, go to app, no point");
                String appAlreadyInstalledMsg = getString(R.string.mission_no_point_alert);
                // Keys are plain concatenations. For package com.x.y and sn 42, they are
                // "com.x.y_GOTOPLAY_42" and "com.x.yHIDE_MISSION_ID42".
                PreferenceStore.getMissionStore(this.getActivity()).putBoolean(packageName + "_GOTOPLAY_" + sn, false);
                PreferenceStore.getMissionStore(this.getActivity()).putBoolean(packageName + "HIDE_MISSION_ID" + sn, true);
                SysManager.showRepeatToast(getActivity(), false, appAlreadyInstalledMsg);
            }

        } catch (Exception e) {

            utils.AppLogger.logApp("app not exist and goto play store ");

            //Not exist
            //Go to Google Play
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            // The store launch time in epoch milliseconds is kept per package, not per sn.
            PreferenceStore.getMissionStore(this.getActivity()).putLong(packageName + "_STARTAPP_TIME", System.currentTimeMillis());

            // The default is true. A missing flag is written true and an existing true is
            // rewritten. An existing false, written by the installed path above, stays false, so
            // that mission later keeps taking the no-points path.
            if ( PreferenceStore.getMissionStore(this.getActivity()).getBoolean(packageName + "_GOTOPLAY_" + sn , true)) {
                PreferenceStore.getMissionStore(this.getActivity()).putBoolean(packageName + "_GOTOPLAY_" + sn, true);
            }
        }
    }

    /**
     * The request carries the fixed catalog value "4" and an empty field. The caller's catalogType
     * is kept only in the callback, for its later getSingleMission call.
     */
    public void addPay2GoMission(final String catalogType, final String sn){

        utils.AppLogger.logApp("AddPay2GoMission >> "+ sn);


        //###############
        //A. Get SharedPreference
        //###############
        SharedPreferences preferences = getActivity().getSharedPreferences("DalveVio_Token", 0);
        final String token = preferences.getString("MyToken", "");

        //connect to server

        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        final String datetime = simpleDateFormat.format(now);
        String postData = MissionApi.buildAddPay2GoMissionRequest(getActivity(), token, "4", sn, missionHost.getMyGameId(), "", datetime);
        SecureServiceConfig myCredential = MissionApi.createMissionService(getActivity());

        DebugLog.info(TAG, "AddPay2GoMission Data: "+postData);

        SecureServiceTask async = new SecureServiceTask(getActivity(), myCredential, postData, new AddPay2GoMissionCallback(this, catalogType, sn));

        SdkUtils.executeTask(async);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.info(TAG, "OnCreate");

        missionHost = (MissionHost) getActivity();
        missionHost.prepareMissionPage();

        List<JSONObject> arr = missionHost.getMissionList();


        //switch to correct page
        View myView = inflater.inflate(R.layout.p2g_15_game_call_missions, container, false);

        //Display Mission Details
        Bundle args = getArguments();
        // Info is parsed whenever it is present, even without DirectOpen. A parse error is only
        // logged and leaves gameEntry unchanged.
        if (args != null) {
            if (args.containsKey("DirectOpen")) {
                directOpen = args.getBoolean("DirectOpen", false);
            }
            if (args.containsKey("Info")) {
                try {
                    gameEntry = new JSONObject(args.getString("Info"));
                } catch (JSONException e) {
                    DebugLog.error(TAG,"QRCode info json error: " + e.toString());
                }
            }
        }

        // With DirectOpen, the list becomes the Info entry alone, which may be null. The index
        // check below then passes only for a selected index of 0 or less.
        if (directOpen) {
            arr = new ArrayList();
            arr.add(gameEntry);
        }

        // The check passes when the selected index is at most size - 1. For example, a size of 3
        // allows indexes 0 to 2. When it fails, no views are filled and no request is sent.
        if (arr != null && missionHost.getSelectedMissionIndex() <= arr.size() - 1) {
            if (!directOpen) {
                gameEntry = arr.get(missionHost.getSelectedMissionIndex());
            } else if (gameEntry != null) {
                // With DirectOpen, the add-mission request goes out before the views are filled.
                sn = gameEntry.optInt("Sn") + "";
                //get the mission
                String catalogTypeStr = gameEntry.optString("CatalogType");
                addPay2GoMission(catalogTypeStr, sn);
            }

            if (gameEntry != null) {
                ImageManager go = ImageManager.getInstance();
                ImageView ImageGame = (ImageView) myView.findViewById(R.id.ImageGame);
                TextView missionTitle = (TextView) myView.findViewById(R.id.missionTitle);
                TextView mPointsDescription = (TextView) myView.findViewById(R.id.mPointsDescription);
                TextView missionDesc = (TextView) myView.findViewById(R.id.missionDesc);
                TextView applicationText = (TextView) myView.findViewById(R.id.applicationText);
                TextView iconText = (TextView) myView.findViewById(R.id.iconText);
                confirmButton = (TextView) myView.findViewById(R.id.ConfirmButton);

                try {
                    //image
                    go.showImage(gameEntry.getString("GameIcon"), ImageGame);
                    //Game title
                    missionTitle.setText(gameEntry.getString("Game_Name"));
                    //Mission Description
                    missionDesc.setText(gameEntry.getString("Mission_Description"));
                    //Mission Bulletin
                    applicationText.setText(gameEntry.getString("Mission_Bulletin"));
                    sn = gameEntry.optInt("Sn") + "";

                    //App Type
                    if (gameEntry.getString("UnitPrice").equals("0")) {
                        // UnitPrice is compared as text, so only exactly "0" shows the free label.
                        // Any other value is shown as it is.
                        iconText.setText(getResources().getString(R.string.free));
                    } else {
                        iconText.setText(gameEntry.getString("UnitPrice"));
                    }
                    sn = gameEntry.optInt("Sn") + "";
                    packageName = gameEntry.getString("Package_Name");
                    if (packageName.indexOf("@") != -1) {
                        String[] pkgs = packageName.split("@");
                        packageName = pkgs[0];
                        packageVariant = pkgs[1];
                    }

                    // The label reflects install state at view creation. onResume recomputes it
                    // when the page is shown again.
                    if (SdkUtils.doesPackageExist(packageName,getActivity())) {
                        confirmButton.setText(getResources().getString(R.string.button_trial_game));
                    } else {
                        confirmButton.setText(getResources().getString(R.string.button_execute));
                    }
                    DebugLog.info(TAG, "gameEntry: "+gameEntry);
                    DebugLog.info(TAG, "PackageName: "+packageName);
                    DebugLog.info(TAG, "SN: "+sn);



                    // With Distribution_Method "0", the points are Bonus_Distribution times the
                    // host rate, so 5 at rate 10 gives +50. Otherwise the points are
                    // round(Unit_Cost * Bonus_Distribution / 100) times the rate, so 30 and 50
                    // give 15, which at rate 10 gives +150. Nothing is set when Bonus_Distribution
                    // is 0 or less.
                    if (gameEntry.getInt("Bonus_Distribution") > 0) {
                        if (gameEntry.getString("Distribution_Method").equals("0")) {
                            mPointsDescription.setText("+"+ gameEntry.getInt("Bonus_Distribution") * missionHost.getPointRate());
                        } else {
                            mPointsDescription.setText("+"+ (int)Math.round(gameEntry.getDouble("Unit_Cost") * gameEntry.getDouble("Bonus_Distribution") / 100) * missionHost.getPointRate());
                        }
                    }

                } catch (JSONException e) {
                    // A missing key stops filling at that point and leaves the later views with
                    // layout defaults. The click listener below is still attached.
                    e.printStackTrace();
                }

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DebugLog.debug(TAG, "IsListen:" + gameEntry.optInt("IsListen"));
                        launchGame();
                        return;
                    }
                });
            }

        }

        if (missionHost.getPageState() != -999) {
            missionHost.setCurrentPage(14, ""); //not coming back from url
        }

        return myView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();

        // A non-null entry gets its button relabelled by install state whether or not the host is
        // returning. So installing or removing the app while away shows up on return.
        if (gameEntry != null && !isRedirecting && missionHost.isReturning() == true) {
            DebugLog.info(TAG, "Returning, GameEntry is not Null, and is not Redirecting");
            if (SdkUtils.doesPackageExist(packageName, getActivity())) {
                confirmButton.setText(getResources().getString(R.string.button_trial_game));
            } else {
                confirmButton.setText(getResources().getString(R.string.button_execute));
            }
        } else if (gameEntry != null && !isRedirecting) {
            DebugLog.info(TAG, "Not Returning, GameEntry is not Null, and is not Redirecting");
            if (SdkUtils.doesPackageExist(packageName, getActivity())) {
                confirmButton.setText(getResources().getString(R.string.button_trial_game));
            } else {
                confirmButton.setText(getResources().getString(R.string.button_execute));
            }
        } else if (gameEntry == null) {
            DebugLog.info(TAG, "On Return, GameEntry is Null, and is not Redirecting");
        }

        // Asks the host to refresh only when it is not returning and not redirecting.
        if (missionHost.isReturning() == false && isRedirecting == false) {
            //do refresh
            missionHost.setRefreshNeeded(true);

        }
    }


    @Override
    public void onStart() {
        super.onStart();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        AnalyticsHelper.trackScreen(mFirebaseAnalytics, this.getActivity(), TAG, MissionFragment2.class);

        // This local variable hides the field. It holds this app's own package name and is the key
        // into AppConfig.conversionIds.
        String packageName = this.getActivity().getPackageName();
        String conversionId = AppConfig.conversionIds.get(packageName);
        // Runs only for packages that have an entry in AppConfig.conversionIds.
        if (conversionId != null) {
            com.google.ads.conversiontracking.b.c(this.getActivity().getApplicationContext(), conversionId, null);
        }
    }

    /**
     * The listener is attached to the only button, so each caller decides where confirming leads.
     * Both this fragment and AddPay2GoMissionCallback use this method.
     */
    public void showMessageDialog(String text, DialogInterface.OnClickListener listener){
        MaterialDialogWrapper alertDialog = new MaterialDialogWrapper(getActivity());

        // Setting Dialog Title
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.dialog_title_hint))
                // Setting Dialog Message
                .setMessage(text)
                // Setting Positive "Yes" Button
                .setPositiveButton(getResources().getString(R.string.confirm_button), listener);


        alertDialog.showDialog();
    }

    /**
     * Cancelling is turned off, so the user must confirm. Confirming shows LoginAccountFragment
     * under the tag US_Login_Account and sends the host to the mission list.
     */
    public void showLoginRequiredDialog(String text) {
        MaterialDialogWrapper alertDialog = new MaterialDialogWrapper(getActivity());

        alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.dialog_title_hint))
                .setMessage(text)
                .setPositiveButton(getResources().getString(R.string.confirm_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Go to 會員帳號登入
                                LoginAccountFragment uf = new LoginAccountFragment();
                                uf.show(
                                        getActivity().getSupportFragmentManager()
                                                .beginTransaction(), "US_Login_Account");
                                missionHost.goToMissionList();
                            }
                        })
                .setCancelable(false);
        alertDialog.showDialog();
    }
}
