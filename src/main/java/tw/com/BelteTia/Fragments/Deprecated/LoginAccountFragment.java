/*
 * Signs a user in with credentials passed in the fragment arguments and, when the server asks for
 * it, collects an SMS code to finish the login. onCreateView fills the inputs from the arguments
 * and immediately calls loginAccount. A successful reply either stores a token and hands control
 * to the host activity through ActionCallback, or reveals the SMS panel via showSmsVerification.
 * submitLogin sends the code and stores the returned token, while resendSms repeats the first
 * request to get a new code. Every request goes through SecureServiceTask with the shared
 * secureClient, and the steps share isGuest, verifyCode, appId, loginMode and the "DalveVio_Token"
 * preferences.
 */
package tw.com.BelteTia.Fragments.Deprecated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;

import com.dalvevio.solvalix.test.manager.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.RidUploadTask;
import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.CustomSDK.NetworkReceiver;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.ActionCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

import utils.AppLogger;

public class LoginAccountFragment extends Fragment{
    private TextView submitButton;
    private EditText accountInput, passwordInput, smsCodeInput;
    private TextView phoneText;
    private RelativeLayout submitSmsLayout;
    /**
     * Created once in onCreateView and reused by every request this fragment sends.
     */
    private SecureServiceConfig secureClient ;
    /**
     * Host activity seen through ActionCallback; all navigation (onBack, onRetry, onDone,
     * onToggle, setScreenName) goes through it.
     */
    private ActionCallback navigator;
    /**
     * Selects the guest request builders in all three request methods; stays false unless the
     * "IsGuest" argument is present.
     */
    private Boolean isGuest  = false;
    /**
     * verifyCode is read from preferences once at view creation and used by loginAccount and the
     * member branch of submitLogin; appId comes from the arguments and is used only by
     * submitLogin.
     */
    private String verifyCode = "", appId = "";
    /**
     * Passed unchanged to both validation request builders; nothing in this class sets it to
     * anything but 0.
     */
    int loginMode = 0;
    private RelativeLayout parentLayout;
    private TextView resendButton;
    private BroadcastReceiver connectivityReceiver = new NetworkReceiver();

    /**
     * When true, a successful first-step login resets AccountManager before navigation continues.
     */
    private boolean userChanged = false;

    private void setupDefaults() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_account, container, false);
        this.secureClient = MyCardApi.RegisterApi.createRegisterService(getActivity());
        // The cast throws ClassCastException if the host activity does not implement
        // ActionCallback.
        this.navigator = (ActionCallback) getActivity();

        bindViews(view);

        // getArguments() must be non-null here; the same account string fills both the account
        // input and the SMS panel's number label.
        accountInput.setText(getArguments().getString("LoginMyAccount"));
        phoneText.setText(getArguments().getString("LoginMyAccount"));
        verifyCode = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).getString("VerifyCode", "");
        appId = getArguments().getString("AppID");
        userChanged = getArguments().getBoolean("userChanged");
        // The containsKey guard keeps the default false when the key is absent.
        if(getArguments().containsKey("IsGuest"))
            isGuest = getArguments().getBoolean("IsGuest");
        passwordInput.setText(getArguments().getString("LoginMyPassword"));
        // The inputs must already be filled, because the request is built from their current text;
        // it fires as soon as the view is created.
        loginAccount();
        loginMode = 0;
        setupDefaults();

        return view;
    }

    @Override
    public void onDestroy() {
        // Any exception from unregistering is logged, so super.onDestroy still runs.
        try { getContext().unregisterReceiver(connectivityReceiver); } catch (Exception e) { AppLogger.printException(e); }
        super.onDestroy();
    }

    public void bindViews(View view){
        submitSmsLayout = (RelativeLayout) view.findViewById(R.id.SubmitSMS);
        passwordInput = (EditText) view.findViewById(R.id.MyPassword);
        smsCodeInput = (EditText) view.findViewById(R.id.smsCode);
        phoneText = (TextView) view.findViewById(R.id.SMS_MyNumber);
        submitButton = (TextView) view.findViewById(R.id.Submit);
        accountInput = (EditText) view.findViewById(R.id.MyAccount);
        phoneText = (TextView) view.findViewById(R.id.SMS_MyNumber);
        parentLayout = (RelativeLayout) view.findViewById(R.id.ParentLayout);
        resendButton = (TextView) view.findViewById(R.id.Resend_SMS);
        // The button stays disabled until a resendSms callback re-enables it, so repeated taps
        // cannot queue duplicate requests.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendButton.setEnabled(false);
                hideKeyboard();
                resendSms();
            }
        });
    }

    /**
     * Builds the first-step request from the current inputs: guests send the stored MyToken,
     * members send the package's app id and verifyCode. Whitespace is stripped only from the
     * account, so "ab c d" is sent as "abcd", while the password goes as typed.
     */
    public void loginAccount(){
        AppLogger.logFlow("Step01_LoginAccount");
        navigator.setScreenName("07 - Login");
        String data = "";
        if (isGuest) {
            String token = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).getString("MyToken", "");
            data = MyCardApi.MemberApi.buildGuestLoginRequest(accountInput.getText().toString().replaceAll("\\s", ""), passwordInput.getText().toString(), token);
        } else
            data = MyCardApi.MemberApi.buildLoginRequest(accountInput.getText().toString().replaceAll("\\s", ""), passwordInput.getText().toString(), AppConfig.appInfoMap.get(getActivity().getPackageName()).third, verifyCode);

        DebugLog.verbose("Login_Account", "Data: " + data);

        SecureServiceTask task = new SecureServiceTask(getActivity(), secureClient, data, new SecureCallback() {
            @Override
            public void onResult(String response, Boolean connectSuccess) {
                DebugLog.verbose("Login_Account", "Failure: " + response);
                MaterialDialogWrapper errorDialog = new MaterialDialogWrapper(getActivity());
                errorDialog.setIcon(R.drawable.error_red)
                    .setTitle(getResources().getString(R.string.ErrorTitle))
                    .setMessage(response + " " + getResources().getString(R.string.RetryOrClose))
                    .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loginAccount();
                        }
                    }).setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            navigator.onBack();
                        }
                    })
                    .setCancelable(false);

                errorDialog.showDialog();
            }

            @Override
            public void onError(String response) {
                AppLogger.logFlow("Step01_LoginAccount connectSuccess");
                DebugLog.verbose("Login_Account", "Response: " + response);
                try {
                    JSONObject json = new JSONObject(response);

                    // optInt gives 0 when ReturnNo is missing or not numeric, so such replies go
                    // to the error dialog below.
                    if(json.optInt("ReturnNo") == 1) {

                        if (userChanged)
                            AccountManager.getInstance(getActivity()).reset();

                        // Called for every ReturnNo 1 reply, before the token check decides where
                        // to go next.
                        navigator.onToggle(false);

                        // A reply of {"ReturnNo":1,"MyToken":"abc"} stores "abc" and finishes.
                        // With "MyToken":"" or a null or missing value, the SMS panel is shown
                        // instead.
                        if(!json.isNull("MyToken") && !json.optString("MyToken").equals("")) {
                            SharedPreferences pref = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
                            pref.edit().putString("MyToken", json.optString("MyToken")).apply();

                            navigator.setScreenName("10 - Success Page (Login)");
                            DebugLog.verbose("Login_Account", "MyToken stored");
                            navigator.onRetry();
                        }
                        else
                            showSmsVerification();
                    } else {
                        MaterialDialogWrapper errorDialog = new MaterialDialogWrapper(getActivity());
                        errorDialog.setIcon(R.drawable.error_red)
                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(json))
                                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        passwordInput.setText("");
                                        // Confirming a rejected login clears the password and
                                        // returns control through onDone.
                                        navigator.onDone();
                                    }
                                }).setCancelable(false);

                        errorDialog.showDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON reuses the failure dialog, showing the error
                    // title with retry and close.
                    onResult(getResources().getString(R.string.ErrorTitle), false);
                }
            }
        });

        SdkUtils.executeTask(task);
    }

    /**
     * Shows the SMS panel and attaches the submit listener. It runs after the first step asks for
     * a code and again from the submitLogin dialogs, each time replacing the previous listener.
     */
    public void showSmsVerification() {
        AppLogger.logFlow("Step02_Submit_SMS");
        navigator.setScreenName("09 - Verification Page (Login)");
        submitSmsLayout.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until a submitLogin callback or the blank-code branch re-enables it, so
                // one tap sends at most one request.
                submitButton.setEnabled(false);
                submitLogin();
            }
        });
    }

    /**
     * Builds the validation request from the account and SMS code, but only sends it when the code
     * is non-empty.
     */
    private void submitLogin(){
        hideKeyboard();
        String data = "";
        if (isGuest) {
            String token = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).getString("MyToken", "");
            DebugLog.verbose("Login_Account", "AppID = "+appId);
            try{
                // A missing "AppID" argument falls back to the package's app id, and any exception
                // there leaves appId as "". This fallback exists only in the guest branch; the
                // member branch passes appId as it is, even null.
                if (appId == null)
                    appId = AppConfig.appInfoMap.get(getActivity().getPackageName()).third;
            }catch (Exception e){
                appId = "";
            }
            data = MyCardApi.MemberApi.buildGuestLoginValidRequest(accountInput.getText().toString().replaceAll("\\s", ""), smsCodeInput.getText().toString(), token, appId, loginMode);
        } else
            data = MyCardApi.MemberApi.buildLoginValidRequest(accountInput.getText().toString().replaceAll("\\s", ""), smsCodeInput.getText().toString(), verifyCode, appId, loginMode);

        // A blank code never reaches the server and only shows a local dialog.
        if (!smsCodeInput.getText().toString().equals("")) {
            DebugLog.verbose("Response Login_Account", "Data: " +data);

            SecureServiceTask task = new SecureServiceTask(getActivity(), secureClient, data, new SecureCallback() {
                @Override
                public void onResult(String response, Boolean connectSuccess) {
                    DebugLog.verbose("Login_Account", "Failure: " + response);
                    MaterialDialogWrapper errorDialog = new MaterialDialogWrapper(getActivity());
                    errorDialog.setIcon(R.drawable.error_red)
                            .setTitle(getResources().getString(R.string.ErrorTitle))
                            .setMessage(response + " " + getResources().getString(R.string.RetryOrClose))
                            .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry only re-shows the panel, so the user must tap submit
                                    // again to resend the code.
                                    showSmsVerification();
                                }
                            }).setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    navigator.onBack();
                                }
                            })
                            .setCancelable(false);
                    errorDialog.showDialog();
                    // Re-enabled so the user can submit again after the dialog.
                    submitButton.setEnabled(true);
                }

                @Override
                public void onError(String response) {
                    DebugLog.verbose("Login_Account", "Response: " + response);
                    try {
                        JSONObject json = new JSONObject(response);

                        if (json.optInt("ReturnNo") == 1) {
                            // Success hides the SMS panel before navigating on.
                            submitSmsLayout.setVisibility(View.INVISIBLE);
                            SharedPreferences pref = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);

                            // The stored token defaults to "empty" when none is saved, so a first
                            // token or a changed token starts RidUploadTask. For example, stored
                            // "t1" with reply "t2" uploads with "t2"; the same token skips the
                            // upload.
                            if (!pref.getString("MyToken", "empty").equals(json.optString("MyToken")))
                                SdkUtils.executeTaskOnPool(new RidUploadTask(json.optString("MyToken")), "Login_Upload_RID");

                            // getString throws JSONException when MyToken is absent, which lands
                            // in the catch below and skips navigation.
                            pref.edit().putString("MyToken", json.getString("MyToken")).apply();

                            navigator.setScreenName("10 - Success Page (Login)");
                            DebugLog.verbose("Login_Account", "MyToken stored");
                            navigator.onRetry();
                        } else {
                            MaterialDialogWrapper errorDialog = new MaterialDialogWrapper(getActivity());

                            errorDialog.setIcon(R.drawable.error_red)
                                    .setTitle(getResources().getString(R.string.ErrorTitle))
                                    .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(json))
                                    .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A rejected code clears the input and shows the panel
                                            // again for another attempt.
                                            smsCodeInput.setText("");
                                            showSmsVerification();
                                        }
                                    }).setCancelable(false);

                            errorDialog.showDialog();
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after success, rejection or a parse failure, so the submit button never
                    // stays disabled.
                    submitButton.setEnabled(true);
                }
            });

            SdkUtils.executeTask(task);

        }else{
            // Same non-cancelable error dialog used here for a blank code, with a confirm button
            // only.
            showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle), getActivity().getResources().getString(R.string.BlankError));
            submitButton.setEnabled(true);
        }
    }

    /**
     * Sends the same first-step request as loginAccount so the server issues a new code. The
     * member branch rereads VerifyCode from preferences into a local that shadows the field, so it
     * uses the value stored at send time.
     */
    private void resendSms(){
        String data = "";
        if (isGuest) {
            String token = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).getString("MyToken", "");
            data = MyCardApi.MemberApi.buildGuestLoginRequest(accountInput.getText().toString().replaceAll("\\s", ""), passwordInput.getText().toString(), token);
        } else {
            String verifyCode = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).getString("VerifyCode", "");
            data = MyCardApi.MemberApi.buildLoginRequest(accountInput.getText().toString().replaceAll("\\s", ""), passwordInput.getText().toString(), AppConfig.appInfoMap.get(getActivity().getPackageName()).third, verifyCode);
        }

        DebugLog.verbose("Login_Account", "Data: " + data);

        SecureServiceTask task = new SecureServiceTask(getActivity(), secureClient, data, new SecureCallback() {
            @Override
            public void onResult(String response, Boolean connectSuccess) {
                DebugLog.verbose("Login_Account", "Failure: " + response);
                MaterialDialogWrapper errorDialog = new MaterialDialogWrapper(getActivity());
                errorDialog.setIcon(R.drawable.error_red)
                        .setTitle(getResources().getString(R.string.ErrorTitle))
                        .setMessage(response + " " + getResources().getString(R.string.RetryOrClose))
                        .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry issues another resend request.
                                resendSms();
                            }
                        }).setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        navigator.onBack();
                    }
                }).setCancelable(false);

                errorDialog.showDialog();
                // Re-enabled after a transport failure so the user can request a code again.
                resendButton.setEnabled(true);

            }

            @Override
            public void onError(String response) {
                DebugLog.verbose("Login_Account", "Response: " + response);
                try {
                    JSONObject json = new JSONObject(response);

                    // Only rejections are shown; a ReturnNo 1 reply changes nothing visible apart
                    // from re-enabling the button.
                    if (json.optInt("ReturnNo") != 1) {
                        MaterialDialogWrapper errorDialog = new MaterialDialogWrapper(getActivity());
                        errorDialog.setIcon(R.drawable.error_red)
                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(json))
                                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming clears any code already typed.
                                        smsCodeInput.setText("");
                                    }
                                }).setCancelable(false);

                        errorDialog.showDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs for every reply, including replies that fail to parse.
                resendButton.setEnabled(true);
            }
        });

        SdkUtils.executeTask(task);
    }

    /**
     * Hides the soft keyboard for each of the three inputs' window tokens, whichever field has
     * focus.
     */
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(smsCodeInput.getWindowToken(), 0);
    }

    /**
     * Generic error dialog with a single confirm button. Its listener is empty, so pressing it has
     * no effect beyond what the wrapper does on click.
     */
    public void showErrorDialog(String title, String content){
        MaterialDialogWrapper cardSuccess = new MaterialDialogWrapper(getActivity());

        cardSuccess.setIcon(R.drawable.error_red)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false);
        cardSuccess.showDialog();
    }
}
