/*
 * Runs the app's start-up chain: a version check, then the advertising ID, then EULA consent, then
 * either first-time app initialisation or a login with a stored token. Each network step runs off
 * the UI thread through SdkUtils.executeTaskOnPool, and the next step is started from the previous
 * step's callback, so the order is fixed: checkAppVersion, handleVersionResponse, requestAdid,
 * onLoad, askForConsent, then initializeApp or loginWithToken. Every outcome is reported to the
 * FormCallback that the Context itself implements. Consent, tokens, member data and server time
 * are kept in SharedPreferences files that later runs read back.
 */
package tw.com.BelteTia.AsyncTasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MyApplication;
import com.dalvevio.solvalix.test.TitleScreen;
import com.dalvevio.solvalix.test.TutorialActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import com.dalvevio.solvalix.test.manager.AccountManager;
import org.json.JSONException;
import org.json.JSONObject;
import tw.com.BelteTia.CustomSDK.AnalyticsHelper;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.DeviceInfo;
import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.SafetyNet.SafetyNetChecker;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.FormCallback;
import tw.com.BelteTia.Interfaces.MediaLoader;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import utils.AppLogger;
import utils.StringUtil;

/*
 * Runs the start-up sequence: version check, ADID, EULA consent, app initialisation and token login.
 * */
public class SecureServiceStarter implements MediaLoader {
    /**
     * Every success, message and stop signal in the chain goes to this object; it is the
     * constructor's Context cast to FormCallback.
     */
    private FormCallback listener;
    /**
     * Service configuration built once in the constructor and used by the version check and the
     * token login; initializeApp builds its own.
     */
    private SecureServiceConfig secureService;
    private Context context;
    /**
     * Sent in the initial-app request and passed on to TitleScreen when no token is returned.
     */
    private String appId = "";
    /**
     * The Context must implement FormCallback, or the cast throws ClassCastException. The EULA
     * confirm button also casts it to Activity.
     */
    public SecureServiceStarter(Context ctx, String appId) {
        this.secureService = MyCardApi.AppInitApi.createAppInitService(ctx);
        this.listener = (FormCallback) ctx;
        this.context = ctx;
        this.appId = appId;
    }

    //Step2 Get the AdId, aka the android ad id. This is asynchronous.
    private void requestAdid() {
        DebugLog.verbose("SecureService_Initialize", "Step02_ADID");
        // AdIdTask is handed this object as its MediaLoader, so the ADID result comes back later
        // through onLoad, onError, onAdTrackingLimited or onPlayServicesRepairable rather than as
        // a return value.
        SdkUtils.executeTaskOnPool(new AdIdTask(context, this), "Step02_ADID");
    }

    //Checks if it the user uses the app for the first time with this ADID.
    // If the disclaimer has not been read by the user or the ADID was changed, it will be redisplayed.
    // If the user has already read the disclaimer, it continues with initializeApp() or loginWithToken().
    private void askForConsent(String adid) {
        AppLogger.logDebug("SecureService_Initialize", "--Entered Ask for Consent");
        // One preferences file holds both the consent marker and the ADID it was given for, so the
        // two are checked together.
        SharedPreferences sharedPreferences = context.getSharedPreferences("DalveVio_TOS", Context.MODE_PRIVATE);
        final String haveRead = sharedPreferences.getString("DalveVio_TOS", "");
        String savedADID = sharedPreferences.getString("DalveVio_ADID", "");
        SafetyNetChecker safetyNetChecker = new SafetyNetChecker();
        safetyNetChecker.checkSafetyNet();
        // The dialog is skipped only when consent was saved and the ADID matches. A saved "OK"
        // with ADID "a1" and a current ADID "b2" still shows the agreement again, and so does a
        // first run with nothing saved.
        if (!haveRead.equals("") && adid.equals(savedADID)) {
            //EULA already accepted for this ADID
            String token = AccountManager.getInstance(context).getString("MyToken", "");
            // With no stored token the app must first be initialised to obtain one; otherwise it
            // goes straight to the token login.
            if (StringUtil.isEmpty(token)) {
                initializeApp(adid);
            }else{
                loginWithToken(adid);
            }
        }else{
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.scrolling_alert_dialog);
            dialog.setTitle(context.getResources().getString(R.string.dialog_title_hint));
            // Back and outside taps cannot close the dialog, so the user has to pick Confirm or
            // Cancel.
            dialog.setCancelable(false);

            Button dialog_ConfirmButton = (Button) dialog.findViewById(R.id.ConfirmButton);
            Button dialog_CancelButton = (Button) dialog.findViewById(R.id.CancelButton);
            WebView webView = (WebView) dialog.findViewById(R.id.Webview);
            webView.setWebViewClient(new WebViewClient() {

                @SuppressLint("DefaultLocale")
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true after loading the URL in the same view keeps links tapped
                    // inside the agreement within the dialog instead of handing them to another
                    // app.
                    view.loadUrl(url);
                    return true;
                }
            });

            String lang;
            String language = Locale.getDefault().getLanguage();
            // Any language code containing "zh" gets the Traditional Chinese page; every other
            // code, including "in", gets the English page. For example "ja" gives en_US.
            if (language.contains("zh")) {
                lang = "zh_TW";
            } else if (language.equals("in")) {
                lang = "en_US";
            } else {
                lang = "en_US";
            }

            String nowURL;
            // The agreement URL is built from the application's base URL plus the page path and
            // language, then passed through ServerSetting.apply before loading.
            nowURL = utils.ServerSetting.apply(MyApplication.getInstance().getBaseUrl() + "Yak/nMyFAQ/End_User_License_Agreement.aspx?Lang=" + lang);

            DebugLog.info("SecureService_Initialize", "now FLAVOR: DalveVio");
            DebugLog.info("SecureService_Initialize", nowURL);

            webView.loadUrl(nowURL);

            // Webview confirm button
            dialog_ConfirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsHelper.logSelectContent(FirebaseAnalytics.getInstance(context), "authorization", "EULA", "Agree");
                    dialog.cancel();
                    SharedPreferences toss = context.getSharedPreferences("DalveVio_TOS", Context.MODE_PRIVATE);
                    // The consent marker and the accepted ADID are saved together, which is what
                    // lets askForConsent skip the dialog on a later run with the same ADID.
                    toss.edit().putString("DalveVio_TOS", "OK").apply();
                    toss.edit().putString("DalveVio_ADID", adid).apply();
                    Intent i = new Intent();
                    i.setClass(context, TutorialActivity.class);
                    // After consent the chain does not go on to initializeApp here; it opens
                    // TutorialActivity and finishes the current activity.
                    context.startActivity(i);
                    ((Activity)context).finish();
                }
            });

            // Webview cancel button
            dialog_CancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsHelper.logSelectContent(FirebaseAnalytics.getInstance(context), "authorization", "EULA", "Disagree");
                    // Declining hands control back to the listener's onFormStart. Nothing is saved, so
                    // the agreement appears again next time.
                    listener.onFormStart();
                }
            });
            // The chain stops here until one of the two buttons is pressed.
            dialog.show();
        }
    }

    //StartsUp the app by checking the login information already on the system.
    private void loginWithToken(final String ADID){
        // Without a Context no preferences or device info can be read, so the failure is reported
        // and no request is sent.
        if (context == null) {
            listener.onNotify("Error!");
            return;
        }
        DeviceInfo deviceInfo = new DeviceInfo(context);
        // Token and member data live in "DalveVio_Token"; the server clock is kept separately in
        // "TimeStore".
        final SharedPreferences token = context.getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        final SharedPreferences times = context.getSharedPreferences("TimeStore", Context.MODE_PRIVATE);
        String MyToken = token.getString("MyToken", "");
        // The request carries device info, the ADID and the stored token, and an empty string when
        // none is stored.
        String json = MyCardApi.AppInitApi.buildTokenValidRequest(context, deviceInfo, ADID, MyToken);
        DebugLog.verbose("SecureService_Initialize", "Step05_TokenLogin Data: " + json);
        // In this callback onResult carries transport failures, while the server's reply body,
        // success or not, arrives in onError.
        SdkUtils.executeTaskOnPool(new SecureServiceTask(context, secureService, json, new SecureCallback() {
            @Override
            public void onResult(String str, Boolean needKill) {
                DebugLog.verbose("Step05_TokenLogin", "Failure: " + str);
                // A failure flagged needKill stops the form entirely; any other failure only shows
                // its text.
                if (needKill) {
                    listener.onFormStop();
                } else {
                    listener.onNotify(str);
                }
            }
            @Override
            public void onError(String res) {
                DebugLog.verbose("Step05_TokenLogin", "Response: " + res);
                try {
                    JSONObject responseObj = new JSONObject(res);
                    // getInt throws JSONException when ReturnNo is missing or not a number, which
                    // lands in the catch below with the generic JSON error message.
                    int returnNo = responseObj.getInt("ReturnNo");

                    if (returnNo == 1) {
                        String MemberID = responseObj.optString("MemberID");
                        token.edit().putString("MemberID", MemberID).apply();
                        String serverTime = responseObj.getString("ServerTime");
                        // The server time is stored next to elapsedRealtime read at the same
                        // moment. elapsedRealtime counts time since boot and does not follow
                        // changes to the device's wall clock.
                        times.edit().putLong("ServerTime", SdkUtils.parseDateToMillis(serverTime)).apply();
                        times.edit().putLong("BootTime", SystemClock.elapsedRealtime()).apply();
                        SharedPreferences locale = context.getSharedPreferences("DalveVio_locale", Context.MODE_PRIVATE);
                        String language = Locale.getDefault().getLanguage();
                        locale.edit().putString("locale", language).apply();

                        // When the reply has no MyCountry key, "TAIWAN" is stored instead.
                        String myCountry = responseObj.optString("MyCountry", "TAIWAN");
                        DebugLog.verbose("Step05_TokenLogin", "MyCountry is " + myCountry);
                        token.edit().putString("MyCountry", myCountry).apply();

                        MyApplication.getInstance().loadTabIds();

                        // Success ends the chain by handing the member ID to the form; the other
                        // five arguments are passed empty.
                        listener.onSubmitForm(MemberID, "", "", "", "", "");
                    } else {
                        // Any ReturnNo other than 1 is turned into a localised message built from
                        // the reply.
                        listener.onMessage(SdkUtils.getInstance().getLocalizedReturnMsg(responseObj));
                    }
                } catch (JSONException e) {
                    DebugLog.verbose("SecureService_Initialize", "JSON Exception");
                    e.printStackTrace();
                    listener.onMessage(MyApplication.getInstance().getApplicationContext().getString(R.string.json_exception_dialog_err));
                }
            }
        }), "Step05_TokenLogin");
    }
    /**
     * The emulator flag is set to TRUE before the request and set back to FALSE in
     * handleVersionResponse, so it stays TRUE while the version check is in flight.
     */
    public void checkAppVersion(SecureCallback listener) {
        MyApplication.getInstance().setEmulatorFlag(Boolean.TRUE);
        String json = MyCardApi.AppInitApi.buildCheckAppVersionRequest(context);
        DebugLog.verbose("SecureService_Initialize", "Step01_CheckAppVersion sent data: " + json);

        SdkUtils.executeTaskOnPool(new SecureServiceTask(context, secureService, json, listener), "Step01_CheckAppVersion");
    }

    public void initializeApp(final String adid){
        DeviceInfo deviceInfo = new DeviceInfo(context);
        // The initial-app request is built from device info and appId only; the ADID is not part
        // of it and is kept only to pass on to loginWithToken.
        String json = MyCardApi.AppInitApi.buildInitialAppRequest(deviceInfo, appId);
        SecureServiceConfig secureServiceConfig = MyCardApi.AppInitApi.createAppInitService(context);
        DebugLog.verbose("SecureService_Initialize", "Step03_InitialApp Data: " + json);
        SdkUtils.executeTaskOnPool(new SecureServiceTask(context, secureServiceConfig, json, new SecureCallback() {

            @Override
            public void onResult(String str, Boolean needKill) {
                AppLogger.logDebug("SecureService_Initialize", "Failure: " + str);
                if (needKill) {
                    listener.onFormStop();
                } else {
                    listener.onNotify(str);
                }
            }

            @Override
            public void onError(String res) {
                DebugLog.verbose("SecureService_Initialize", "Step03_InitialApp Response: " + res);
                try {
                    JSONObject responseObj = new JSONObject(res);
                    int returnNo = responseObj.getInt("ReturnNo");

                    if (returnNo == 1) {
                        DebugLog.verbose("SecureService_Initialize", "MyToken received: " + !responseObj.isNull("MyToken"));
                        // A successful reply without a token means the account still has to be set
                        // up on TitleScreen; a reply with a token goes on to the token login.
                        if (responseObj.isNull("MyToken")) {
                            SharedPreferences token = context.getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
                            // The verify code is stored and also passed in the intent, and
                            // getString throws JSONException when VerifyCode, MaskAccount or
                            // MyAccount is missing.
                            token.edit().putString("VerifyCode", responseObj.getString("VerifyCode")).apply();
                            Intent intent = new Intent();
                            intent.setClass(context, TitleScreen.class);
                            intent.putExtra("HasRegister", false);
                            intent.putExtra("MaskAccount", responseObj.getString("MaskAccount"));
                            intent.putExtra("MyAccount", responseObj.getString("MyAccount"));
                            intent.putExtra("VerifyCode", responseObj.getString("VerifyCode"));
                            intent.putExtra("AppID", appId);

                            context.startActivity(intent);
                            // The TitleScreen activity is started first and the form is then told
                            // to start, so the chain ends here without a login.
                            listener.onFormStart();
                        }else{
                            SharedPreferences token = context.getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
                            // The token is saved before loginWithToken runs because loginWithToken
                            // reads it back from this same preferences file.
                            token.edit().putString("MyToken", responseObj.getString("MyToken")).apply();
                            token.edit().putString("VerifyCode", responseObj.getString("VerifyCode")).apply();

                            loginWithToken(adid);
                        }
                    } else {
                        listener.onMessage(SdkUtils.getInstance().getLocalizedReturnMsg(responseObj));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onMessage(MyApplication.getInstance().getApplicationContext().getString(R.string.json_exception_dialog_err));
                }
            }
        }), "Step02_InitialApp");
    }

    @Override
    public void onPlayServicesRepairable() {
        // Play services problems that the user can repair are passed to the form to show its own
        // dialog.
        listener.showPlayServicesDialog();
    }

    @Override
    public void onAdTrackingLimited() {
        // Shown when the ADID cannot be used. It opens the Google ads privacy settings and then
        // restarts the flow through onFormStart.
        MaterialDialogWrapper confirmationDialog = new MaterialDialogWrapper(context);
        confirmationDialog.setTitle(context.getResources().getString(R.string.dialog_title_hint))
                .setMessage(context.getResources().getString(R.string.You_Need_To_Adjust_ID_Settings))
                .setPositiveButton(context.getResources().getString(R.string.continue_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        //Direct to the Google ADS Privacy Page
                        intent.setAction("com.google.android.gms.settings.ADS_PRIVACY");
                        // Not every device has this settings screen; if no activity handles the
                        // action, the exception is only printed and the flow continues.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The form is restarted whether or not the settings screen opened, so the
                        // ADID is requested again on the next pass.
                        listener.onFormStart();
                    }
                })
                .setCancelable(false);

        confirmationDialog.showDialog();
    }

    @Override
    public void onLoad(String s) {
        AppLogger.logDebug("SecureService_Initialize", "Success " + s);
        AppLogger.logDebug("SecureService_Initialize", "Success token" + (context.getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).getString("MyToken", "").isEmpty() ? " missing" : " present"));
        // The string delivered here is treated as the ADID and starts the consent step.
        askForConsent(s);
    }

    @Override
    public void onError(String s) {
        // ADID failures are shown as a message and the chain stops there.
        listener.onMessage(s);
    }

    /**
     * Takes the raw version-check reply and decides whether the chain continues. Only ReturnNo 1
     * goes on to the ADID step.
     */
    public void handleVersionResponse(String httpResponse) {
        DebugLog.debug("SecureService_Initialize", httpResponse);
        MyApplication.getInstance().setEmulatorFlag(Boolean.FALSE);
        try {
            JSONObject responseObj = new JSONObject(httpResponse);

            // A missing or non-numeric ReturnNo becomes -1, which falls through to the
            // unknown-code branch instead of throwing.
            int returnNo = responseObj.optInt("ReturnNo", -1);
            String newAppUrl = responseObj.optString("NewAppUrl");

            if (returnNo == 1) {
                DebugLog.verbose("Starter", "\tNo Issues.");

                requestAdid();
            } else if (returnNo == 870) {
                DebugLog.verbose("Starter", "\tUpdate Available at: " + newAppUrl);

                listener.onShare(newAppUrl);
            } else if (returnNo == 871 || returnNo == 874)  {
                DebugLog.verbose("Starter", "Detectable, preset error: " + returnNo);

                listener.onMessage(SdkUtils.getInstance().getLocalizedReturnMsg(responseObj));
            } else {
                DebugLog.verbose("Starter", "Unknown Error Code: " + returnNo);
                listener.onMessage(SdkUtils.getInstance().getLocalizedReturnMsg(responseObj));
            }

        } catch (Exception e) {
            // Any failure while parsing the reply, including a null response, is caught here and
            // shown as the generic JSON error message.
            e.printStackTrace();

            listener.onMessage(MyApplication.getInstance().getApplicationContext().getString(R.string.json_exception_dialog_err));
        }
    }
}
