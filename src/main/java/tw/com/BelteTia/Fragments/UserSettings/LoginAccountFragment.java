/*
 * Runs a login dialog for the host activity, which must implement MainView. The Login button
 * checks a locally drawn captcha and calls submitPasswordLogin. A successful reply either already
 * carries a MyToken, which is saved before control goes back through onRetry, or shows the SMS
 * layout via showVerificationStep, whose Submit button calls submitSmsLogin. Resend calls
 * requestSmsCode, and a MessageCenter broadcast can fill in the SMS code and submit it. All three
 * requests read and write the "DalveVio_Token" preferences, and they share useToken, appId and
 * loginSource, which onCreateView sets before any request can run.
 */
package tw.com.BelteTia.Fragments.UserSettings;

import static tw.com.BelteTia.CustomSDK.DebugLog.debug;
import static tw.com.BelteTia.CustomSDK.DebugLog.verbose;
import static tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.executeTask;
import static tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.executeTaskOnPool;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.RidUploadTask;
import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.MyVariants.BaseDialogFragment;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.MyCardApi.MemberApi;
import tw.com.BelteTia.CustomSDK.MyCardApi.RegisterApi;
import tw.com.BelteTia.Fragments.WebViewFragment3;
import tw.com.BelteTia.Interfaces.CommandReceiver;
import tw.com.BelteTia.Interfaces.CommandReceiver.PlayCommand;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import tw.com.solvalix.messagescenter.MessageCenter;
import tw.com.solvalix.messagescenter.Result;
import tw.com.solvalix.messagescenter.ResultCallback;
import utils.AppLogger;

/**
 * Login dialog with two steps: account and password behind a local four-digit captcha, then an SMS
 * code check. A successful step stores the server's MyToken under "DalveVio_Token" and hands
 * control back to the host through onRetry.
 */
public class LoginAccountFragment extends BaseDialogFragment {

    private RelativeLayout loginLayout;
    private EditText accountInput;
    private EditText passwordInput;
    private ImageView closeButton;
    private TextView loginButton;
    private TextView forgotPasswordText;
    private TextView registerButton;
    private RelativeLayout submitSmsLayout;
    private EditText smsCodeInput;
    private TextView smsNumberText;
    private TextView submitButton;
    private TextView captchaPicture;
    private TextView reloadCaptchaButton;
    private EditText captchaEntry;
    private TextView privacyPolicyText;
    private SecureServiceConfig secureClient;
    private MainView settingsHost;
    /**
     * Disabled while a resend request is in flight. Both callbacks of requestSmsCode enable it
     * again.
     */
    private TextView resendSmsButton;
    /**
     * Set from isGuest() in onCreateView. When true, requests use the guest builders and carry
     * the stored MyToken. Otherwise they use the account builders with VerifyCode and the app id.
     */
    private Boolean useToken = false;
    /**
     * The stored VerifyCode, read once in onCreateView. submitPasswordLogin and submitSmsLogin
     * send this copy, while requestSmsCode reads the preference again on each call.
     */
    private String verifyCode = "";
    private RelativeLayout parentLayout;
    private MessageCenter messageCenter;
    /**
     * Holds the last non-empty text from a GOT_CAPTCHA message. It is written into the SMS code
     * field, not the account field.
     */
    private String receivedAccount;
    /**
     * The third value of the AppConfig.appInfoMap entry for this package, or "" when the lookup
     * throws, for example when the package has no entry.
     */
    private String appId = "";



    /**
     * Subscribes to GOT_CAPTCHA broadcasts for the life of the fragment. onDestroy unregisters the
     * subscription.
     */
    private void listenForCaptcha() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Result result) {
                receivedAccount = result.getMessage();
                debug("US_Login_Account", "I got:" + receivedAccount);
                // Empty messages are dropped, so loginSource stays 0 and the field is left alone.
                if (!TextUtils.isEmpty(receivedAccount)) {
                    // Marks the following SMS validation as coming from an automatically received
                    // code. submitSmsLogin passes this flag to the request builders, and
                    // onCreateView resets it to 0.
                    loginSource = 1;
                    // The callback may arrive off the main thread, so the view work is posted to
                    // the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            smsCodeInput.setText(receivedAccount);
                            // Submits by itself only while the host shows a fragment
                            // tagged US_Login_Account. Otherwise the user still presses Submit.
                            if (settingsHost.isFragmentShown("US_Login_Account")) {
                                submitSmsLogin();
                            }
                        }
                    });
                }
            }
        };
        messageCenter = new MessageCenter(getActivity(), callback);
        messageCenter.register("GOT_CAPTCHA");
    }

    /**
     * Sends the account and SMS code for validation. The guest variant carries the stored MyToken,
     * and the account variant carries verifyCode. On ReturnNo 1 the new token replaces the stored
     * one and the host resumes through onRetry.
     */
    private void submitSmsLogin() {
        String data = null;
        if (useToken) {
            // The stored guest token, or "" when none has been saved yet.
            String step = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).getString("MyToken", "");
            verbose("US_Login_Account", "AppID = " + appId);
            try {
                // Looks up the app id again only when it is null. Any exception during the lookup
                // leaves it as "".
                if (appId == null) appId = AppConfig.appInfoMap.get(getActivity().getPackageName()).third;
            } catch (Exception e) {
                appId = "";
            }
            // Whitespace is stripped from the account, so " 0912 345 678" is sent as "0912345678".
            // The SMS code is sent exactly as typed.
            data = MemberApi.buildGuestLoginValidRequest(accountInput.getText().toString().replaceAll("\\s", ""), smsCodeInput.getText().toString(), step, appId, loginSource);
        } else {
            data = MemberApi.buildLoginValidRequest(accountInput.getText().toString().replaceAll("\\s", ""), smsCodeInput.getText().toString(), verifyCode, appId, loginSource);
        }
        // The request string is built before this check, but it is only sent when the code field
        // is non-empty.
        if (!smsCodeInput.getText().toString().equals("")) {//簡訊若不為空
            verbose("Response Login_Account", "Data prepared");
            executeTask(new SecureServiceTask(getActivity(), secureClient, data, new SecureCallback() {

                @Override
                public void onResult(String result, Boolean isDialog) {
                    verbose("US_Login_Account", "Failure: " + result);
                    MaterialDialogWrapper mDialog = new MaterialDialogWrapper(getActivity());
                    mDialog.setIcon(R.drawable.error_red)
                            .setTitle(getResources().getString(R.string.ErrorTitle))
                            .setMessage(result + " " + getResources().getString(R.string.RetryOrClose))
                            .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry does not resend at once. It installs a command
                                    // handler, and showVerificationStep runs only when the host
                                    // later delivers PlayCommand.STOP.
                                    settingsHost.setCommandHandler(new CommandReceiver() {

                                        @Override
                                        public void setCommand(PlayCommand command) {
                                            if (command == PlayCommand.STOP) {
                                                showVerificationStep();
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    settingsHost.onBack();
                                }
                            })
                            .setCancelable(false);
                    mDialog.showDialog();
                }

                @Override
                public void onError(String msg) {
                    verbose("US_Login_Account", "Response: " + msg);
                    try {
                        JSONObject response = new JSONObject(msg);
                        if (response.optInt("ReturnNo") == 1) {
                            submitSmsLayout.setVisibility(View.INVISIBLE);
                            SharedPreferences mToken = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
                            // Defaults to "empty" so that a first login always counts as a changed
                            // token and triggers the upload.
                            String originalToken = mToken.getString("MyToken", "empty");
                            if (!originalToken.equals(response.optString("MyToken"))) {
                                // Runs on the pool executor, separate from the login task queue,
                                // and uses the new token rather than the old one.
                                executeTaskOnPool(new RidUploadTask(response.optString("MyToken")), "Login_Upload_RID");
                            }
                            SharedPreferences.Editor editor = mToken.edit();
                            // getString throws when MyToken is missing. The catch block then shows
                            // an error and makes the SMS layout visible again, even though it was
                            // just hidden.
                            editor.putString("MyToken", response.getString("MyToken")).apply();

                            settingsHost.setScreenName("10 - Success Page (Login)");
                            settingsHost.setScreenName("登入(Dialog) Step3 Success");
                            verbose("US_Login_Account", "MyToken stored");
                            settingsHost.onRetry();
                        } else {
                            MaterialDialogWrapper mDialog = new MaterialDialogWrapper(getActivity());
                            mDialog.setIcon(R.drawable.error_red)
                                    .setTitle(getResources().getString(R.string.ErrorTitle))
                                    .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(response))
                                    .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clears the rejected code so that the user enters a
                                            // new one before submitting again.
                                            smsCodeInput.setText("");
                                            showVerificationStep();
                                        }
                                    })
                                    .setCancelable(false);
                            mDialog.showDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON keeps the user on the SMS step, with a
                        // generic error dialog.
                        showErrorDialog(getResources().getString(R.string.ErrorTitle),
                                getResources().getString(R.string.RetryOrClose));
                        showVerificationStep();
                    }
                }

            }));
        } else
            showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle),
                    getActivity().getResources().getString(R.string.BlankError));
    }

    /**
     * Sends the account and password login request again so that the server sends a new SMS code.
     * It sends the same payload as submitPasswordLogin, but a successful reply causes no visible
     * change here.
     */
    private void requestSmsCode() {
        String data = null;
        if (useToken) {
            String step = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).getString("MyToken", "");
            data = MemberApi.buildGuestLoginRequest(accountInput.getText().toString().replaceAll("\\s", ""), passwordInput.getText().toString(), step);
        } else {
            // Unlike submitPasswordLogin, this reads VerifyCode from preferences on every call, so
            // a value saved after the dialog opened is used.
            String VerifyCode = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).getString("VerifyCode", "");
            data = MemberApi.buildLoginRequest(accountInput.getText().toString().replaceAll("\\s", ""), passwordInput.getText().toString(),
                    appId, VerifyCode);
        }
        verbose("US_Login_Account", "Data prepared");
        executeTask(new SecureServiceTask(getActivity(), secureClient, data, new SecureCallback() {

            @Override
            public void onResult(String result, Boolean isDialog) {
                verbose("US_Login_Account", "Failure: " + result);
                MaterialDialogWrapper mDialog = new MaterialDialogWrapper(getActivity());
                mDialog.setIcon(R.drawable.error_red)
                        .setTitle(getResources().getString(R.string.ErrorTitle))
                        .setMessage(result + " " + getResources().getString(R.string.RetryOrClose))
                        .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                settingsHost.setCommandHandler(new CommandReceiver() {

                                    @Override
                                    public void setCommand(PlayCommand command) {
                                        if (command == PlayCommand.STOP) {
                                            // Runs only after the host delivers PlayCommand.STOP,
                                            // just like the retry path in submitSmsLogin.
                                            requestSmsCode();
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                settingsHost.onBack();
                            }
                        })
                        .setCancelable(false);
                mDialog.showDialog();
                resendSmsButton.setEnabled(true);
            }

            @Override
            public void onError(String msg) {
                verbose("US_Login_Account", "Response: " + msg);
                try {
                    JSONObject response = new JSONObject(msg);
                    // Only a rejection is shown. ReturnNo 1 leaves the screen unchanged because
                    // the SMS step is already showing.
                    if (response.optInt("ReturnNo") != 1) {
                        MaterialDialogWrapper mDialog = new MaterialDialogWrapper(getActivity());
                        mDialog.setIcon(R.drawable.error_red)
                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(response))
                                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        smsCodeInput.setText("");
                                    }
                                })
                                .setCancelable(false);
                        mDialog.showDialog();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged. The resend button is still
                    // enabled again below.
                    e.printStackTrace();
                }
                resendSmsButton.setEnabled(true);
            }
        }));
    }

    /**
     * Hides the soft keyboard for each of the three text fields in turn, so the keyboard closes
     * whichever field had focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(smsCodeInput.getWindowToken(), 0);
    }

    /**
     * A dialog with a single button that cannot be cancelled. Its confirm button only closes the
     * dialog.
     */
    public void showErrorDialog(String title, String msg) {
        MaterialDialogWrapper mDialog = new MaterialDialogWrapper(getActivity());
        mDialog.setIcon(R.drawable.error_red)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false);
        mDialog.showDialog();
    }


    public void refreshCaptcha() {

        Random captchaCode = new Random();
        // nextInt(8888) returns 0 to 8887, so the code falls between 1111 and 9998 and always has
        // four digits. For example, 0 gives 1111 and 8887 gives 9998.
        int number = captchaCode.nextInt(8888) + 1111;
        captchaPicture.setText(number + "");
        // Clears the previous entry so that a new code is never matched against text typed for the
        // old one.
        captchaEntry.setText("");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logApp("US_Login_Account onCreateView");
        View v = inflater.inflate(R.layout.fragment_us_login_account, container, false);
        // The secure client and host must be set before bindViews, because the click listeners and
        // requests use both of them.
        secureClient = RegisterApi.createRegisterService(getActivity());
        settingsHost = (MainView) getActivity();
        bindViews(v);
        // Runs after bindViews, because captchaPicture and captchaEntry must already be bound.
        refreshCaptcha();
        settingsHost.setScreenName("登入(Dialog) Step1");
        verifyCode = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).getString("VerifyCode", "");
        // Decides once, when the view is created, whether every request in this dialog uses the
        // guest builders.
        useToken = settingsHost.isGuest();
        try {
            appId = AppConfig.appInfoMap.get(getActivity().getPackageName()).third;
        } catch (Exception e) {
            appId = "";
        }
        // Each new view starts out as a manual login. Only a received GOT_CAPTCHA message changes
        // this to 1.
        loginSource = 0;
        listenForCaptcha();
        return v;
    }


    @Override
    public void onDestroy() {
        debug("US_Login_Account", "onDestroy");
        super.onDestroy();
        // Stops the GOT_CAPTCHA subscription that onCreateView opened through listenForCaptcha.
        messageCenter.unregister();
    }


    @Override
    public void onResume() {
        debug("US_Login_Account", "onResume");
        super.onResume();
        // Shows a new captcha and clears the entry each time the dialog comes back into view.
        refreshCaptcha();
        // When the host asks for registration, this dialog is replaced by the registration
        // dialog.
        if (settingsHost.isRegistrationRequested()) {
            debug("US_Login_Account", "onResume");
            getDialog().dismiss();
            new UserRegistrationFragment().show(getActivity().getSupportFragmentManager().beginTransaction(), "fragment_nm_new_user_registration");
        }
    }

    @Override
    public void onStop() {

        debug("US_Login_Account", "onStop");
        super.onStop();
    }


    /**
     * Finds the views and wires the click handlers. It must run before any request, because the
     * callbacks use the views bound here.
     */
    public void bindViews(View v) {
        loginLayout = (RelativeLayout) v.findViewById(R.id.Login);
        submitSmsLayout = (RelativeLayout) v.findViewById(R.id.SubmitSMS);
        accountInput = (EditText) v.findViewById(R.id.LoginMyAccount);
        passwordInput = (EditText) v.findViewById(R.id.LoginMyPassword);
        closeButton = (ImageView) v.findViewById(R.id.CloseButton);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        loginButton = (TextView) v.findViewById(R.id.LoginButton);
        loginButton.setEnabled(true);
        loginButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once so that repeated taps do not send repeated requests. The
                // captcha-mismatch branch and both request callbacks enable it again.
                loginButton.setEnabled(false);
                hideKeyboard();
                // An exact string comparison against the displayed code, done only on the device.
                // The captcha is never sent to the server, and a stray space makes it fail.
                if (captchaEntry.getText().toString().equals(captchaPicture.getText().toString())) {
                    submitPasswordLogin();
                } else {
                    MaterialDialogWrapper mDialog = new MaterialDialogWrapper(getActivity());
                    mDialog.setIcon(R.drawable.error_red)
                            .setTitle(getResources().getString(R.string.ErrorTitle))
                            .setMessage(getActivity().getResources().getString(R.string.captchaerror))
                            .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    captchaEntry.setText("");
                                }
                            })
                            .setCancelable(false);
                    mDialog.showDialog();
                    loginButton.setEnabled(true);
                }

            }
        });

        registerButton = (TextView) v.findViewById(R.id.RegisterButton);
        registerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Opens the registration dialog on top of this one, which stays open.
                new UserRegistrationFragment().show(getActivity().getSupportFragmentManager().beginTransaction(), "fragment_nm_new_user_registration");
            }
        });

        forgotPasswordText = (TextView) v.findViewById(R.id.ForgotMyPasswordText);
        forgotPasswordText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                settingsHost.showForgotPassword();
            }
        });
        smsCodeInput = (EditText) v.findViewById(R.id.smsCode);
        smsNumberText = (TextView) v.findViewById(R.id.SMS_MyNumber);
        submitButton = (TextView) v.findViewById(R.id.Submit);
        loginLayout.setVisibility(View.VISIBLE);

        //init for captcha
        captchaPicture = (TextView) v.findViewById(R.id.CaptchaPicture);
        captchaEntry = (EditText) v.findViewById(R.id.CaptchaEntry);
        reloadCaptchaButton = (TextView) v.findViewById(R.id.ReloadCaptcha);
        ImageView myFont = (ImageView) v.findViewById(R.id.MyIcon);
        TextView loginText = (TextView) v.findViewById(R.id.LoginText);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the captcha code below the entry field, offset by the y5 dimension, instead of
        // wherever the layout file puts it.
        layoutParams.addRule(RelativeLayout.BELOW, captchaEntry.getId());
        layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.y5);
        captchaPicture.setLayoutParams(layoutParams);
        captchaPicture.setBackgroundColor(getResources().getColor(R.color.tax_word_color));
        captchaPicture.setTextColor(Color.WHITE);
        // Fixes the logo height to the y40 dimension, while its width still wraps its content.
        RelativeLayout.LayoutParams logoparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelOffset(R.dimen.y40));
        myFont.setLayoutParams(logoparam);
        loginText.setVisibility(View.VISIBLE);
        reloadCaptchaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });

        parentLayout = (RelativeLayout) v.findViewById(R.id.ParentLayout);

        resendSmsButton = (TextView) v.findViewById(R.id.Resend_SMS);
        resendSmsButton.setEnabled(true);
        resendSmsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resendSmsButton.setEnabled(false);
                hideKeyboard();
                requestSmsCode();
            }
        });

        privacyPolicyText = (TextView) v.findViewById(R.id.tvPrivacyPolicy);
        privacyPolicyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page in a dialog. It passes the "TermsOfService" key and a flag
                // to show a close control, and adds the dialog to the back stack so that Back
                // returns here.
                WebViewFragment3 termměw = new WebViewFragment3();
                FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("URL", "TermsOfService");
                bundle.putBoolean("ShowX", true);
                termměw.setArguments(bundle);
                fTransaction.addToBackStack(null);
                termměw.show(fTransaction, "fragment_nm_about");
            }
        });
    }

    /**
     * Sent with each SMS validation: 0 for a code typed by hand, 1 after a GOT_CAPTCHA message has
     * filled it in.
     */
    int loginSource = 0;
    /**
     * Sends the account and password. A successful reply either finishes the login at once with a
     * returned MyToken or moves to the SMS step. loginButton is enabled again after each callback.
     */
    public void submitPasswordLogin() {
        String data = null;
        settingsHost.setScreenName("07 - Login");
        if (useToken) {
            String step = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).getString("MyToken", "");
            data = MemberApi.buildGuestLoginRequest(accountInput.getText().toString().replaceAll("\\s", ""), passwordInput.getText().toString(), step);
        } else {
            data = MemberApi.buildLoginRequest(accountInput.getText().toString().replaceAll("\\s", ""), passwordInput.getText().toString(), appId,
                    verifyCode);
        }
        verbose("US_Login_Account", "Data prepared");
        executeTask(new SecureServiceTask(getActivity(), secureClient, data, new SecureCallback() {

            @Override
            public void onResult(String result, Boolean isDialog) {
                verbose("US_Login_Account", "Failure: " + result);
                MaterialDialogWrapper mDialog = new MaterialDialogWrapper(getActivity());
                mDialog.setIcon(R.drawable.error_red)
                        .setTitle(getResources().getString(R.string.ErrorTitle))
                        .setMessage(result + " " + getResources().getString(R.string.RetryOrClose))
                        .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                settingsHost.setCommandHandler(new CommandReceiver() {

                                    @Override
                                    public void setCommand(PlayCommand command) {
                                        if (command == PlayCommand.STOP) {
                                            // Runs again only after the host delivers
                                            // PlayCommand.STOP, using the current contents of the
                                            // input fields.
                                            submitPasswordLogin();
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                settingsHost.onBack();
                            }
                        })
                        .setCancelable(false);
                mDialog.showDialog();
                loginButton.setEnabled(true);
            }

            @Override
            public void onError(String msg) {
                verbose("US_Login_Account", "Response: " + msg);
                try {
                    JSONObject response = new JSONObject(msg);
                    if (response.optInt("ReturnNo") == 1) {
                        // Shows the account, with whitespace removed, as the number the SMS code
                        // was sent to.
                        smsNumberText.setText(accountInput.getText().toString().replaceAll("\\s", ""));
                        loginLayout.setVisibility(View.GONE);
                        // A MyToken that is null, absent or empty all count as missing and lead to
                        // the SMS verification step.
                        if (!response.isNull("MyToken") && !response.optString("MyToken").equals("")) {
                            SharedPreferences mToken = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mToken.edit();
                            editor.putString("MyToken", response.optString("MyToken")).apply();
                            settingsHost.setScreenName("10 - Success Page (Login)");
                            verbose("US_Login_Account", "MyToken stored");
                            // A token returned at this step skips SMS verification entirely.
                            settingsHost.onRetry();
                        } else {
                            showVerificationStep();
                        }
                    } else {
                        MaterialDialogWrapper mDialog = new MaterialDialogWrapper(getActivity());
                        mDialog.setIcon(R.drawable.error_red)
                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(response))
                                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        passwordInput.setText("");
                                        // After a rejected password, confirming clears the
                                        // password and closes the whole login dialog, not only
                                        // this error dialog.
                                        getDialog().dismiss();
                                    }
                                })
                                .setCancelable(false);
                        mDialog.showDialog();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and the login layout stays
                    // visible for another attempt.
                    e.printStackTrace();
                }
                loginButton.setEnabled(true);
            }
        }));
    }

    /**
     * Shows the SMS layout and sets the Submit handler. A repeated call replaces the previous
     * listener, so each tap submits once.
     */
    public void showVerificationStep() {
        settingsHost.setScreenName("09 - Verification Page (Login)");
        submitSmsLayout.setVisibility(View.VISIBLE);
        settingsHost.setScreenName("登入(Dialog) Step2");
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submitSmsLogin();
            }
        });
    }
}
