/*
 * Runs a three-step password recovery dialog: the user enters an account and a local four-digit
 * captcha, confirms an SMS code, then sets a new password. Each step is a RelativeLayout inside
 * one inflated view. A step's layout is shown and its submit button wired only after the previous
 * step's server reply carries ReturnNo equal to 1. All requests go through SecureServiceTask with
 * one shared secureService. In every callback the onError string is parsed as the server's JSON
 * reply, while onResult shows a retry-or-close dialog. A MessageCenter listener can fill in and
 * submit the SMS code, and the VerifyCode returned by the SMS step is carried into the
 * password-change request.
 */
package tw.com.BelteTia.Fragments.UserSettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.SplashScreen;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.CustomSDK.MyVariants.BaseDialogFragment;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.CommandReceiver;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import tw.com.solvalix.messagescenter.MessageCenter;
import tw.com.solvalix.messagescenter.Result;
import tw.com.solvalix.messagescenter.ResultCallback;

/**
 * Runs as a dialog fragment whose host activity must implement MainView, because onCreateView
 * casts the activity to it and every retry button registers a command handler on it.
 */
public class PasswordRecoveryFragment extends BaseDialogFragment {

    private final String TAG = "US_Password_Recovery";
    private RelativeLayout layout;
    private RelativeLayout ForgotPasswordLayout, SmsValidateLayout, ChangePasswordLayout;
    private EditText AccountInput, PasswordInput,ValidatePasswordInput,smsCodeInput;
    private TextView submit_button, RegisterButton, SMS_Number, ChangePassword_AccountNumber,submitSMS;
    private TextView AliveCaptchaString_1, Captcha_reload1, AliveCaptchaString_2, Captcha_reload2,Resend_SMS;
    private EditText CaptchaEntry1, CaptchaEntry2;
    /**
     * Holds the token from a successful SMS validation. It stays empty until requestVerifyCode
     * gets ReturnNo 1, and it is then sent along with the new password.
     */
    private String VerifyCode = "";
    /**
     * Sent with the SMS validation request. onCreateView resets it to 0, and the MessageCenter
     * callback sets it to 1 once a non-empty code arrives. A code typed by hand before any message
     * arrives goes out with 0, and the value stays 1 afterwards even if the user edits the field.
     */
    private int verify_state = 0;
    /**
     * Built once per view creation and shared by the account, resend, SMS and change-password
     * requests.
     */
    private SecureServiceConfig secureService;
    /**
     * Created in listenForCaptcha and unregistered in onDestroy, so its registration lasts as long
     * as the fragment does.
     */
    private MessageCenter smsCenter;
    /**
     * Last message text delivered under GOT_CAPTCHA; written in the MessageCenter callback and
     * read again inside the UI-thread runnable.
     */
    private String captchaCode;
    /**
     * The host activity seen through the MainView interface; used to check whether this dialog is
     * showing and to install retry handlers.
     */
    private MainView mainView;

    /**
     * Subscribes to GOT_CAPTCHA messages so that an incoming code is written into the SMS field
     * and, when this dialog is on screen, submitted at once through requestVerifyCode.
     */
    private void listenForCaptcha() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Result result) {
                captchaCode = result.getMessage();
                DebugLog.debug(TAG, "I got:" + captchaCode);
                // TextUtils.isEmpty is true for both null and "", so an empty message changes
                // neither verify_state nor the field.
                if (!TextUtils.isEmpty(captchaCode)) {
                    verify_state = 1;
                    // View changes are posted to the UI thread through runOnUiThread, because
                    // setText and the request below touch views.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            smsCodeInput.setText(captchaCode);
                            // The code is submitted without a tap only while the host shows this
                            // dialog; otherwise the field is only filled.
                            if(mainView.isFragmentShown("fragment_nm_password_recovery")){
                                requestVerifyCode();
                            }
                        }
                    });
                }
            }
        };
        // The callback must exist before register is called, and the MessageCenter gets the
        // activity as its context.
        smsCenter = new MessageCenter(getActivity(), callback);
        smsCenter.register("GOT_CAPTCHA");
    }

    /**
     * Sends the account and SMS code for validation. On ReturnNo 1 it stores the returned
     * VerifyCode and moves to the change-password step; on any other reply it shows the localized
     * server message and rewires the SMS step.
     */
    private void requestVerifyCode(){
        // Both the account and the SMS code must be non-empty raw text, otherwise only the
        // blank-field dialog is shown and nothing is sent.
        if (!AccountInput.getText().toString().equals("") && !smsCodeInput.getText().toString().equals("")) {
            // All whitespace is stripped from the account before sending, e.g. "12 34" becomes
            // "1234". The code itself is sent as typed, together with verify_state.
            String passwordForgetValidateMessage = MyCardApi.MyAccountApi.buildForgetPasswordValidRequest(
                    AccountInput.getText().toString().replaceAll("\\s", ""),
                    smsCodeInput.getText().toString(),verify_state);
            DebugLog.verbose(TAG, "Data: "+passwordForgetValidateMessage);

            // The task runs on its own, so this method returns at once; all further step changes
            // happen inside the callback.
            SdkUtils.executeTask(new SecureServiceTask(getActivity(), secureService, passwordForgetValidateMessage, new SecureCallback() {

                @Override
                public void onResult(String result, Boolean isSecureConnectionProblem) {
                    DebugLog.verbose(TAG, "Failure: "+ result);
                    MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                    dialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle)).setMessage(result + " " + getResources().getString(R.string.RetryOrClose)).setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry does not resend by itself. It installs a command handler on
                            // the host, and the SMS step is shown and rewired only when a STOP
                            // command is later delivered to it.
                            mainView.setCommandHandler(new CommandReceiver(){
                                @Override
                                public void setCommand(PlayCommand command) {
                                    if(command==PlayCommand.STOP){
                                        showSmsStep();
                                    }
                                }
                            });
                        }
                    }).setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Close finishes the whole host activity, not only this dialog.
                            getActivity().finish();
                        }
                    }).setCancelable(false);
                    dialog.showDialog();
                }
                @Override
                public void onError(String error) {
                    DebugLog.verbose(TAG, "Response: "+ error);
                    DebugLog.verbose(TAG, "Response: "+ error);
                    try {
                        // The onError string is the server reply and is expected to be a JSON
                        // object.
                        JSONObject jsonObject = new JSONObject(error);
                        // optInt returns 0 when ReturnNo is missing or not numeric, so such
                        // replies take the failure branch.
                        if (jsonObject.optInt("ReturnNo") == 1) {

                            // getString throws JSONException if VerifyCode is absent, which sends
                            // a ReturnNo 1 reply without it to the catch branch and its JS dialog.
                            VerifyCode = jsonObject.getString("VerifyCode");
                            hideKeyboard();
                            // The SMS layout is hidden before the change-password layout is shown,
                            // so only the new step stays visible.
                            SmsValidateLayout.setVisibility(View.INVISIBLE);
                            showChangePasswordStep();
                        } else {
                            MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                            // The message text comes from getLocalizedReturnMsg applied to the
                            // whole reply object.
                            dialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle)).setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(jsonObject)).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirm clears the rejected code and re-runs showSmsStep,
                                    // which only re-shows the layout and replaces the submit
                                    // listener.
                                    smsCodeInput.setText("");
                                    showSmsStep();
                                }
                            }).setCancelable(false);
                            dialog.showDialog();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON gets the same Retry or Close choice as
                        // onResult, with the message prefixed by "JS".
                        e.printStackTrace();
                        MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                        dialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle)).setMessage("JS " + getResources().getString(R.string.RetryOrClose)).setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mainView.setCommandHandler(new CommandReceiver(){
                                    @Override
                                    public void setCommand(PlayCommand command) {
                                        if(command==PlayCommand.STOP){
                                            showSmsStep();
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).setCancelable(false);
                        dialog.showDialog();
                    }
                }
            }));
        } else {
            // Reached when either field is empty; the dialog's button only closes it.
            showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle), getActivity().getResources().getString(R.string.BlankError));
        }
    }


    /**
     * Asks the input method manager to hide the soft keyboard for the window of each of the six
     * input fields. It runs on every touch-down on the parent layout and before each step change.
     */
    public void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(AccountInput.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(PasswordInput.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(ValidatePasswordInput.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(smsCodeInput.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(CaptchaEntry1.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(CaptchaEntry2.getWindowToken(), 0);
    }

    /**
     * Shows a non-cancellable error dialog whose confirm button does nothing beyond closing it.
     */
    public void showErrorDialog(String title, String Errormessage) {
        MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
        dialog.setIcon(R.drawable.error_red).setTitle(title).setMessage(Errormessage).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setCancelable(false);
        dialog.showDialog();
    }

    /**
     * Puts one new random number into the captcha labels of both the account step and the
     * change-password step, and clears both captcha entries so old input cannot match the new
     * value.
     */
    public void refreshCaptcha() {
        // nextInt(8888) yields 0 to 8887, so adding 1111 gives 1111 to 9998. For example, 0 gives
        // 1111 and 8887 gives 9998, so the value always has four digits.
        int s = (int) (new Random().nextInt(8888) + 1111);
        AliveCaptchaString_1.setText("" + s);
        CaptchaEntry1.setText("");
        AliveCaptchaString_2.setText("" + s);
        CaptchaEntry2.setText("");
    }

    /**
     * Inflates the layout and prepares all three steps. The order matters: secureService and
     * mainView are set before any listener can use them, bindViews must run before refreshCaptcha
     * and setupAccountVerify touch the views, and the listener registers last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_us_password_recovery, container, false);
        secureService = MyCardApi.MyAccountApi.createMyAccountService(getActivity());
        // The cast throws ClassCastException if the host activity does not implement MainView.
        mainView=(MainView)getActivity();
        // Resetting here means a recreated view starts with verify_state 0, even if an earlier
        // view had received a code.
        verify_state=0;
        bindViews(v);
        setupAccountVerify();
        refreshCaptcha();
        listenForCaptcha();
        return v;
    }

    /**
     * Unregisters the GOT_CAPTCHA listener so the MessageCenter stops calling into this fragment
     * once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        smsCenter.unregister();
    }

    /**
     * Sends the same forget-password request as the account step again, without any captcha check,
     * using the account field with whitespace stripped.
     */
    public void resendSms() {
        String forgetPasswordRequestMessage = MyCardApi.MyAccountApi.buildForgetPasswordRequest(
                AccountInput.getText().toString().replaceAll("\\s", ""));
        DebugLog.verbose(TAG, "Data: "+forgetPasswordRequestMessage);

        SdkUtils.executeTask(new SecureServiceTask(getActivity(), secureService, forgetPasswordRequestMessage, new SecureCallback() {
            @Override
            public void onResult(String result, Boolean isSecureConnectionProblem) {
                DebugLog.verbose(TAG, "Failure: "+result);
                MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                dialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle)).setMessage(result + " " + getResources().getString(R.string.RetryOrClose)).setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mainView.setCommandHandler(new CommandReceiver(){
                            @Override
                            public void setCommand(PlayCommand command) {
                                if(command==PlayCommand.STOP){
                                    // When the host later delivers STOP, the whole resend is
                                    // repeated.
                                    resendSms();
                                }
                            }
                        });
                    }
                }).setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Close finishes the host activity, just as in the other retry dialogs.
                        getActivity().finish();
                    }
                }).setCancelable(false);
                dialog.showDialog();
            }
            @Override
            public void onError(String error) {
                DebugLog.verbose(TAG, "Response: "+error);
                try {
                    JSONObject jsonObject = new JSONObject(error);
                    // A ReturnNo of 1 is silent here, since the SMS step is already showing. Only
                    // other codes, including a missing ReturnNo, produce a dialog.
                    if (jsonObject.optInt("ReturnNo") != 1) {
                        MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                        dialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle)).setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(jsonObject)).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming clears any code already entered, because a new SMS
                                // was requested.
                                smsCodeInput.setText("");
                            }
                        }).setCancelable(false);
                        dialog.showDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Looks up every view the three steps use and attaches the listeners that do not depend on
     * step progress: the captcha reloads, the close icons, keyboard hiding and resend.
     */
    public void bindViews(View v) {
        ForgotPasswordLayout = (RelativeLayout) v.findViewById(R.id.ForgotMyPassword);
        SmsValidateLayout = (RelativeLayout) v.findViewById(R.id.ForgotMyPasswordSMSValidate);
        ChangePasswordLayout = (RelativeLayout) v.findViewById(R.id.ChangeMyPassword);
        ChangePassword_AccountNumber=(TextView)v.findViewById(R.id.ChangePasswordMyAccountNumber);
        AccountInput = (EditText) v.findViewById(R.id.MyAccount);
        PasswordInput = (EditText) v.findViewById(R.id.MyPassword);
        ValidatePasswordInput = (EditText) v.findViewById(R.id.ValidatePassword);
        smsCodeInput=(EditText)v.findViewById(R.id.smsCode);
        submit_button = (TextView) v.findViewById(R.id.SubmitButton);
        submitSMS=(TextView)v.findViewById(R.id.Submit);
        RegisterButton = (TextView) v.findViewById(R.id.RegisterButton);
        SMS_Number = (TextView) v.findViewById(R.id.SMS_MyNumber);
        AliveCaptchaString_1 = (TextView) v.findViewById(R.id.CaptchaPicture1);
        CaptchaEntry1 = (EditText) v.findViewById(R.id.CaptchaEntry1);
        Captcha_reload1 = (TextView) v.findViewById(R.id.ReloadCaptcha1);
        AliveCaptchaString_2 = (TextView) v.findViewById(R.id.CaptchaPicture2);
        CaptchaEntry2 = (EditText) v.findViewById(R.id.CaptchaEntry2);
        Captcha_reload2 = (TextView) v.findViewById(R.id.ReloadCaptcha2);
        // Both reload buttons call refreshCaptcha, so reloading in either step resets the captcha
        // and entries of both steps.
        Captcha_reload1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                refreshCaptcha();

            }
        });
        Captcha_reload2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                refreshCaptcha();

            }
        });
        layout = (RelativeLayout) v.findViewById(R.id.ParentLayout);

        ImageView closeIcon = (ImageView) v.findViewById(R.id.xButton1);
        ImageView closeIcon2 = (ImageView) v.findViewById(R.id.xButton2);
        ImageView closeIcon3 = (ImageView) v.findViewById(R.id.xButton3);
        // One listener is shared by all three close icons, and each icon dismisses the whole
        // dialog from whichever step is showing.
        View.OnClickListener clickListener= new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getDialog().dismiss();
            }
        };
        closeIcon.setOnClickListener(clickListener);
        closeIcon2.setOnClickListener(clickListener);
        closeIcon3.setOnClickListener(clickListener);
        // Hides the keyboard on the first touch-down that reaches the parent layout.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                // Returning false leaves the event unconsumed, so the layout's normal touch
                // handling still runs.
                return false;
            }
        });
        Resend_SMS = (TextView) v.findViewById(R.id.Resend_SMS);
        Resend_SMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resendSms();
            }
        });
    }

    /**
     * Shows the account step and wires its submit button. On ReturnNo 1 it hides the account
     * layout, copies the account into the SMS and change-password labels, and opens the SMS step.
     */
    public void setupAccountVerify() {
        ForgotPasswordLayout.setVisibility(View.VISIBLE);
        // setOnClickListener replaces any earlier listener, so the repeated calls from the retry
        // and confirm paths do not stack handlers.
        submit_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks for an empty account first, then the captcha, then sends the request.
                if (!AccountInput.getText().toString().equals("")) {
                    // Plain string equality against the label text, so "1234 " does not match
                    // "1234".
                    if (CaptchaEntry1.getText().toString().equals(AliveCaptchaString_1.getText().toString())) {
                        String forgetPasswordRequestMessage = MyCardApi.MyAccountApi.buildForgetPasswordRequest(
                                AccountInput.getText().toString().replaceAll("\\s", ""));
                        DebugLog.verbose(TAG, "Data: "+forgetPasswordRequestMessage);
                        SdkUtils.executeTask(new SecureServiceTask(getActivity(), secureService, forgetPasswordRequestMessage, new SecureCallback() {

                            @Override
                            public void onResult(String result, Boolean isSecureConnectionProblem) {
                                DebugLog.verbose(TAG, "Failure: "+result);
                                MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                                dialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle)).setMessage(result + " " + getResources().getString(R.string.RetryOrClose)).setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mainView.setCommandHandler(new CommandReceiver(){
                                            @Override
                                            public void setCommand(PlayCommand command) {
                                                if(command==PlayCommand.STOP){
                                                    // On a later STOP command the account step is
                                                    // re-shown and rewired; the typed values are kept.
                                                    setupAccountVerify();
                                                }
                                            }
                                        });
                                    }
                                }).setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                }).setCancelable(false);
                                dialog.showDialog();
                            }
                            @Override
                            public void onError(String error) {
                                DebugLog.verbose(TAG, "Response: "+error);
                                try {
                                    JSONObject jsonObject = new JSONObject(error);
                                    if (jsonObject.optInt("ReturnNo") == 1) {
                                        hideKeyboard();
                                        ForgotPasswordLayout.setVisibility(View.INVISIBLE);
                                        // The account with whitespace stripped, e.g. "12 34" as
                                        // "1234", is shown in both later steps.
                                        ChangePassword_AccountNumber.setText(AccountInput.getText().toString().replaceAll("\\s", ""));
                                        SMS_Number.setText(AccountInput.getText().toString().replaceAll("\\s", ""));
                                        showSmsStep();
                                    } else {
                                        MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                                        dialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle)).setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(jsonObject)).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Re-running setup only re-shows the layout and
                                                // replaces the listener, so the user can edit the
                                                // account and submit again.
                                                setupAccountVerify();
                                            }
                                        }).setCancelable(false);
                                        dialog.showDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Unlike the SMS step, a JSON parse failure here shows a plain
                                    // error dialog with no Retry or Close choice.
                                    showErrorDialog(getResources().getString(R.string.ErrorTitle), "JS " + getResources().getString(R.string.RetryOrClose));
                                }
                            }
                        }));

                    } else {
                        MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                        dialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle)).setMessage(getActivity().getResources().getString(R.string.captchaerror)).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the entry is cleared; the captcha number stays the same
                                // until a reload.
                                CaptchaEntry1.setText("");
                            }
                        }).setCancelable(false);
                        dialog.showDialog();
                    }
                } else {
                    showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle), getActivity().getResources().getString(R.string.BlankError));
                }
            }
        });
    }

    /**
     * Shows the SMS layout and points its submit button at requestVerifyCode. It is called again
     * after failures and retries, and each call replaces the previous listener.
     */
    public void showSmsStep() {
        SmsValidateLayout.setVisibility(View.VISIBLE);
        submitSMS.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                requestVerifyCode();
            }

        });
    }
    /**
     * Shows the change-password layout and wires its submit button. It sends the account, the
     * VerifyCode from the SMS step and both password fields, and on ReturnNo 1 clears stored
     * preferences and restarts the app.
     */
    public void showChangePasswordStep() {
        ChangePasswordLayout.setVisibility(View.VISIBLE);
        RegisterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All three fields must be non-empty. Both password fields are sent as typed, and
                // this code does not compare them with each other.
                if (!AccountInput.getText().toString().equals("") && !PasswordInput.getText().toString().equals("") && !ValidatePasswordInput.getText().toString().equals("")) {
                    // Compared against the second captcha label, which holds the same number as
                    // the first after every refresh.
                    if (CaptchaEntry2.getText().toString().equals(AliveCaptchaString_2.getText().toString())) {
                        // VerifyCode is whatever the last successful SMS validation stored, and it
                        // is still empty if that step never succeeded in this view.
                        String forgetPasswordChangeMessage = MyCardApi.MyAccountApi.buildForgetPasswordChangeRequest(
                                AccountInput.getText().toString().replaceAll("\\s", ""),
                                VerifyCode,
                                PasswordInput.getText().toString(),
                                ValidatePasswordInput.getText().toString());

                        SdkUtils.executeTask(new SecureServiceTask(getActivity(), secureService,
                                forgetPasswordChangeMessage, new SecureCallback() {

                            @Override
                            public void onResult(String result, Boolean isSecureConnectionProblem) {
                                DebugLog.verbose(TAG, "Failure: "+result);
                                MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                                dialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle)).setMessage(result + " " + getResources().getString(R.string.RetryOrClose)).setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mainView.setCommandHandler(new CommandReceiver(){
                                            @Override
                                            public void setCommand(PlayCommand command) {
                                                if(command==PlayCommand.STOP){
                                                    // On a later STOP command only the change-password
                                                    // step is re-shown and rewired; the entered
                                                    // passwords are kept.
                                                    showChangePasswordStep();
                                                }
                                            }
                                        });
                                    }
                                }).setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                }).setCancelable(false);
                                dialog.showDialog();
                            }
                            @Override
                            public void onError(String error) {
                                DebugLog.verbose(TAG, "Response: "+error);
                                try {
                                    JSONObject jsonObject = new JSONObject(error);
                                    if (jsonObject.optInt("ReturnNo") == 1) {
                                        // The layout is hidden and the keyboard dismissed before
                                        // the activity is replaced.
                                        ChangePasswordLayout.setVisibility(View.INVISIBLE);
                                        hideKeyboard();
                                        // commit writes synchronously, so the DalveVio_Token
                                        // preferences are empty before the splash screen starts
                                        // and this activity finishes.
                                        getActivity().getSharedPreferences("DalveVio_Token", 0).edit().clear().commit();
                                        // The new SplashScreen activity is started before this one
                                        // finishes, so the user lands there instead of on an empty
                                        // screen.
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), SplashScreen.class);
                                        getActivity().startActivity(intent);
                                        getActivity().finish();
                                    } else {
                                        MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                                        dialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle)).setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(jsonObject)).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Confirm keeps the typed passwords and only
                                                // re-shows and rewires the step for another attempt.
                                                showChangePasswordStep();
                                            }
                                        }).setCancelable(false);
                                        dialog.showDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that is not valid JSON shows a plain error dialog,
                                    // matching the account step.
                                    showErrorDialog(getResources().getString(R.string.ErrorTitle), "JS " + getResources().getString(R.string.RetryOrClose));
                                }
                            }
                        }));
                    } else {
                        MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                        dialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle)).setMessage(getActivity().getResources().getString(R.string.captchaerror)).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the second captcha entry is cleared; the displayed number
                                // does not change.
                                CaptchaEntry2.setText("");
                            }
                        }).setCancelable(false);
                        dialog.showDialog();
                    }
                } else {
                    // Reached when the account or either password field is empty.
                    showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle), getActivity().getResources().getString(R.string.BlankError));
                }

            }
        });
    }

}
