/*
 * Runs a three-screen password reset: the user enters an account and a displayed four-digit
 * number, receives an SMS code, then sets a new password. Each screen is a layout made visible by
 * setupAccountStep, setupSmsStep and setupPasswordStep in turn. Each submit sends a request built
 * by MyCardApi.MyAccountApi through one shared secureService in a SecureServiceTask. A reply with
 * ReturnNo 1 hides the current layout and calls the next setup method, and any other value shows a
 * localized error dialog. The SMS code can also arrive through a MessageCenter registration, and
 * verifyCode carries the server's token from the SMS step into the final change request.
 */
package tw.com.BelteTia.Fragments.Deprecated;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.SplashScreen;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import tw.com.solvalix.messagescenter.MessageCenter;
import tw.com.solvalix.messagescenter.Result;
import tw.com.solvalix.messagescenter.ResultCallback;

/**
 * Views are looked up once in bindViews, which onCreateView calls before any setup method, so
 * every other method relies on those fields already being set.
 */
public class PasswordRecoveryFragment extends Fragment {
    private RelativeLayout forgotPasswordLayout;
    private RelativeLayout smsValidateLayout;
    private RelativeLayout changePasswordLayout;
    private RelativeLayout parentLayout;
    /**
     * Read by all three steps, so the account typed on the first screen is what the SMS check and
     * the password change send.
     */
    private EditText accountEditText;
    private EditText passwordEditText;
    private EditText validatePasswordEditText;
    private EditText smsCodeEditText;
    private TextView submitButton;
    private TextView smsSubmitButton;
    private TextView registerButton;
    /**
     * smsNumberText and changeAccountNumberText only display the whitespace-stripped account after
     * the first step succeeds.
     */
    private TextView smsNumberText;
    private TextView resendSmsText;
    private TextView changeAccountNumberText;
    /**
     * The captcha pictures are plain TextViews showing the number as text; refreshCaptcha writes
     * the same value to both.
     */
    private TextView captchaPicture1;
    private EditText captchaEntry1;
    private TextView reloadCaptcha1;
    private TextView captchaPicture2;
    private EditText captchaEntry2;
    private TextView reloadCaptcha2;
    /**
     * Created once per view in onCreateView and reused for the three request kinds and the resend.
     */
    private SecureServiceConfig secureService;

    /**
     * Stays empty until the SMS check succeeds with ReturnNo 1; setupPasswordStep sends whatever
     * value it holds at that moment.
     */
    private String verifyCode ="";
    /**
     * Sent with the SMS check. It becomes 1 once a code arrives through MessageCenter and stays 1
     * for later submissions until onCreateView resets it.
     */
    private int captchaStatus = 0; //0: manual, 1: auto
    /**
     * Holds the single active registration; listenForCaptcha replaces it and onDestroy unregisters
     * it.
     */
    private MessageCenter messageCenter;
    /**
     * Kept in a field so the Runnable posted to the main thread can read the value that was
     * received.
     */
    private String receivedCaptcha;

    /**
     * Subscribes to the GOT_CAPTCHA channel so an incoming code fills smsCodeEditText without
     * typing. A null or empty message is ignored and leaves captchaStatus unchanged.
     */
    private void listenForCaptcha() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(Result result) {
                receivedCaptcha = result.getMessage();

                DebugLog.debug("Password_Recovery","I got:"+receivedCaptcha);

                if (!TextUtils.isEmpty(receivedCaptcha)) {
                    captchaStatus = 1;	//Set status to 1 automatically
                    // View updates are posted with runOnUiThread so they run on the main thread,
                    // whichever thread delivered the result.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            smsCodeEditText.setText(receivedCaptcha);
                            // Submits automatically only when the top fragment has the tag
                            // fragment_password_recovery. Otherwise the code is just placed in the
                            // field for a later manual submit.
                            if(isFragmentOnTop("fragment_password_recovery")){
                                sendRecoveryRequest();
                            }
                        }
                    });
                }
            }
        };

        // Unregistering any earlier instance first keeps one live registration when the view is
        // created again, so a single message does not fill and submit twice.
        if (messageCenter != null) {
            messageCenter.unregister();
        }
        messageCenter = new MessageCenter(getActivity(), resultCallback);
        messageCenter.register("GOT_CAPTCHA");
    }

    /**
     * Sends the account and SMS code for checking, from both the SMS submit button and the
     * automatic path in listenForCaptcha. On success it stores VerifyCode and opens the password
     * screen.
     */
    private void sendRecoveryRequest(){
        hideKeyboard();

        // Both fields must be non-empty; a blank one shows the BlankError dialog and sends
        // nothing.
        if(!accountEditText.getText().toString().equals("")&&!smsCodeEditText.getText().toString().equals("")){
            // Whitespace is stripped from the account, so "12 34" is sent as "1234"; the SMS code
            // is sent as typed, together with captchaStatus.
            String data = MyCardApi.MyAccountApi.buildForgetPasswordValidRequest(accountEditText.getText().toString().replaceAll("\\s",""),smsCodeEditText.getText().toString(),captchaStatus);
            DebugLog.verbose("Password_Recovery", "Data: " + data);
            SecureServiceTask securePostTask = new SecureServiceTask(getActivity(), secureService,data, new SecureCallback() {
                // In each SecureCallback in this class, onResult carries a failure text shown with
                // retry and close choices, and the server's JSON reply arrives through onError.
                @Override
                public void onResult(String result, Boolean success) {
                    DebugLog.verbose("Password_Recovery", "Failure: " + result);
                    MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
                    dialogWrapper.setIcon(R.drawable.error_red)
                            .setTitle(getResources().getString(R.string.ErrorTitle))
                            .setMessage(result + " " + getResources().getString(R.string.RetryOrClose))
                            .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry only re-shows the SMS screen and rebinds its button;
                                    // nothing is sent again until the user submits.
                                    setupSmsStep();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Close ends the whole hosting activity, not just this
                                    // fragment.
                                    getActivity().finish();
                                }
                            })
                            .setCancelable(false);
                    dialogWrapper.showDialog();
                }

                @Override
                public void onError(String response) {
                    DebugLog.verbose("Password_Recovery", "Response: " + response);
                    DebugLog.verbose("Password_Recovery", "Response: " + response);

                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // optInt yields 0 when ReturnNo is absent or not numeric, so such a reply
                        // takes the error branch.
                        int status = responseObject.optInt("ReturnNo");
                        if (status == 1) {
                            // getString throws JSONException when VerifyCode is missing, which
                            // lands in the catch below and shows the retry dialog instead of
                            // advancing.
                            verifyCode =  responseObject.getString("VerifyCode");
                            hideKeyboard();
                            // The SMS layout is hidden before the password layout is shown, so
                            // only one step is visible at a time.
                            smsValidateLayout.setVisibility(View.INVISIBLE);
                            setupPasswordStep();
                        } else {
                            //Dialog
                            MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
                            dialogWrapper.setIcon(R.drawable.error_red)
                                    .setTitle(getResources().getString(R.string.ErrorTitle))
                                    .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(responseObject))
                                    .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clearing the field lets the user type or receive a
                                            // fresh code before the SMS screen is set up again.
                                            smsCodeEditText.setText("");
                                            setupSmsStep();
                                        }
                                    })
                                    .setCancelable(false);
                            dialogWrapper.showDialog();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // A reply that cannot be parsed shows the fixed text "JS" with the same
                        // retry and close choices as the onResult dialog.
                        MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
                        dialogWrapper.setIcon(R.drawable.error_red)
                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                .setMessage("JS" + " " + getResources().getString(R.string.RetryOrClose))
                                .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        setupSmsStep();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                })
                                .setCancelable(false);
                        dialogWrapper.showDialog();
                    }
                }
            });
            // Nothing else happens after queuing; the next screen appears only from inside the
            // callback.
            SdkUtils.executeTask(securePostTask);

        }
        else {
            showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle),getActivity().getResources().getString(R.string.BlankError));
        }

    }

    /**
     * Compares the tag of the last fragment in the activity's FragmentManager list with
     * fragmentTag. Any exception is caught and treated as true, so the automatic submit still goes
     * ahead.
     */
    private boolean isFragmentOnTop(String fragmentTag) {
        try {
            List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
            // On an empty list, size() - 1 is -1 and get throws, which the catch turns into true;
            // a null tag reaches the catch the same way.
            Fragment topFragment = fragments.get(fragments.size() - 1);
            String topFragmentTag = topFragment.getTag();
            if (topFragmentTag.equals(fragmentTag)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Asks the input method to hide for each of the six text fields' window tokens, so it works
     * whichever field held focus. bindViews must have run first.
     */
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(accountEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(validatePasswordEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(smsCodeEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(captchaEntry1.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(captchaEntry2.getWindowToken(), 0);
    }

    /**
     * Non-cancelable dialog whose confirm button only dismisses it; used here for blank-field
     * errors.
     */
    public void showErrorDialog(String title,String errorMsg){
        MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
        dialogWrapper.setIcon(R.drawable.error_red)
                .setTitle(title)
                .setMessage(errorMsg)
                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false);
        dialogWrapper.showDialog();
    }

    /**
     * nextInt(8888) returns 0 to 8887, so adding 1111 gives 1111 to 9998; a draw of 0 shows 1111
     * and 8887 shows 9998. Both screens get the same number and both entries are cleared, so a
     * reload on either screen also resets the other.
     */
    public void refreshCaptcha(){
        int randomInt = new Random().nextInt(8888) + 1111;
        captchaPicture1.setText(""+randomInt);
        captchaEntry1.setText("");

        captchaPicture2.setText(""+randomInt);
        captchaEntry2.setText("");

    }

    /**
     * Order matters: secureService must exist before any submit, and bindViews must fill the view
     * fields before setupAccountStep, refreshCaptcha and listenForCaptcha use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_password_recovery,
                container, false);

        secureService = MyCardApi.MyAccountApi.createMyAccountService(getActivity());
        // Resetting to 0 makes a recreated view start in manual mode, even if an earlier one
        // received a code automatically.
        captchaStatus = 0;
        bindViews(rootView);
        setupAccountStep();
        refreshCaptcha();
        listenForCaptcha();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the MessageCenter set up in onCreateView, so later codes are no longer
        // delivered to this fragment.
        messageCenter.unregister();
    }

    /**
     * Resends the first screen's forget-password request without the captcha check, from the
     * Resend_SMS link or from the retry button of its own failure dialog. A reply with ReturnNo 1
     * changes nothing on screen, other values show the localized message and clear the SMS field,
     * and a reply that cannot be parsed is only printed.
     */
    public void requestSmsCode(){
        String data = MyCardApi.MyAccountApi.buildForgetPasswordRequest(accountEditText.getText().toString().replaceAll("\\s",""));
        DebugLog.verbose("Password_Recovery", "Data: " + data);
        SecureServiceTask securePostTask = new SecureServiceTask(getActivity(),secureService,data, new SecureCallback() {
            @Override
            public void onResult(String result, Boolean success) {
                DebugLog.verbose("Password_Recovery", "Failure: " + result);
                MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
                dialogWrapper.setIcon(R.drawable.error_red)
                        .setTitle(getResources().getString(R.string.ErrorTitle))
                        .setMessage(result + " " + getResources().getString(R.string.RetryOrClose))
                        .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry calls this method again directly, so each retry is a new
                                // request.
                                requestSmsCode();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        })
                        .setCancelable(false);
                dialogWrapper.showDialog();
            }

            @Override
            public void onError(String response) {
                DebugLog.verbose("Password_Recovery", "Response: " + response);

                try {
                    JSONObject responseObject = new JSONObject(response);
                    int ReturnNo = responseObject.optInt("ReturnNo");

                    if(ReturnNo!=1){
                        //Dialog
                        MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
                        dialogWrapper.setIcon(R.drawable.error_red)
                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(responseObject))
                                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        smsCodeEditText.setText("");
                                    }
                                })
                                .setCancelable(false);
                        dialogWrapper.showDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        SdkUtils.executeTask(securePostTask);

    }

    /**
     * Looks up every view from the inflated root and attaches the reload and resend listeners.
     * Both reload links call refreshCaptcha, so the two screens always share one number.
     */
    public void bindViews(View rootView){
        forgotPasswordLayout = (RelativeLayout)rootView.findViewById(R.id.ForgotMyPassword);
        smsValidateLayout = (RelativeLayout)rootView.findViewById(R.id.ForgotMyPasswordSMSValidate) ;
        changePasswordLayout = (RelativeLayout)rootView.findViewById(R.id.ChangeMyPassword) ;
        changeAccountNumberText = (TextView)rootView.findViewById(R.id.ChangePasswordMyAccountNumber);
        accountEditText = (EditText) rootView.findViewById(R.id.MyAccount) ;
        passwordEditText = (EditText) rootView.findViewById(R.id.MyPassword);
        validatePasswordEditText = (EditText) rootView.findViewById(R.id.ValidatePassword);
        smsCodeEditText = (EditText) rootView.findViewById(R.id.smsCode);
        submitButton = (TextView) rootView.findViewById(R.id.SubmitButton) ;
        smsSubmitButton = (TextView) rootView.findViewById(R.id.Submit);
        registerButton = (TextView) rootView.findViewById(R.id.RegisterButton) ;
        smsNumberText = (TextView)rootView.findViewById(R.id.SMS_MyNumber) ;
        captchaPicture1 = (TextView)rootView.findViewById(R.id.CaptchaPicture1);
        captchaEntry1 = (EditText)rootView.findViewById(R.id.CaptchaEntry1) ;
        reloadCaptcha1 = (TextView)rootView.findViewById(R.id.ReloadCaptcha1);
        captchaPicture2 = (TextView)rootView.findViewById(R.id.CaptchaPicture2);
        captchaEntry2 = (EditText)rootView.findViewById(R.id.CaptchaEntry2) ;
        reloadCaptcha2 = (TextView)rootView.findViewById(R.id.ReloadCaptcha2);

        reloadCaptcha1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });

        reloadCaptcha2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });

        parentLayout = (RelativeLayout)rootView.findViewById(R.id.ParentLayout);
        resendSmsText = (TextView)rootView.findViewById(R.id.Resend_SMS);

        resendSmsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The account is read again at click time, so the resend uses whatever the field
                // holds then.
                requestSmsCode();
            }
        });

    }

    /**
     * Shows the first layout and sets its submit listener. Calling it again replaces the earlier
     * listener instead of adding a second one.
     */
    public void setupAccountStep(){
        // First layout
        forgotPasswordLayout.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // An empty account shows BlankError; the captcha is checked only once an account
                // is present.
                if(!accountEditText.getText().toString().equals("")){

                    // The typed entry must equal the shown text exactly, so "1234" against a shown
                    // 1234 passes but " 1234" does not.
                    if(captchaEntry1.getText().toString().equals(captchaPicture1.getText().toString())) {

                        String data = MyCardApi.MyAccountApi.buildForgetPasswordRequest(accountEditText.getText().toString().replaceAll("\\s",""));
                        DebugLog.verbose("Password_Recovery", "Data: " + data);
                        SecureServiceTask securePostTask = new SecureServiceTask(getActivity(),secureService ,data,new SecureCallback() {
                            @Override
                            public void onResult(String result, Boolean success) {
                                DebugLog.verbose("Password_Recovery", "Failure: " + result);
                                MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
                                dialogWrapper.setIcon(R.drawable.error_red)
                                        .setTitle(getResources().getString(R.string.ErrorTitle))
                                        .setMessage(result + " " + getResources().getString(R.string.RetryOrClose))
                                        .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                setupAccountStep();
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                getActivity().finish();
                                            }
                                        })
                                        .setCancelable(false);
                                dialogWrapper.showDialog();
                            }

                            @Override
                            public void onError(String response) {
                                DebugLog.verbose("Password_Recovery", "Response: " + response);

                                try {
                                    JSONObject responseObject = new JSONObject(response);
                                    int status = responseObject.optInt("ReturnNo");
                                    // On success the stripped account is copied into the labels on
                                    // the SMS and password screens before the SMS step is set up.
                                    if(status == 1){
                                        hideKeyboard();
                                        forgotPasswordLayout.setVisibility(View.INVISIBLE);
                                        changeAccountNumberText.setText(accountEditText.getText().toString().replaceAll("\\s",""));
                                        smsNumberText.setText(accountEditText.getText().toString().replaceAll("\\s",""));
                                        setupSmsStep();
                                    }else{
                                        //Dialog
                                        MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
                                        dialogWrapper.setIcon(R.drawable.error_red)
                                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                                .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(responseObject))
                                                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Confirm re-runs setupAccountStep, which keeps the
                                                        // first layout visible and rebinds its button.
                                                        setupAccountStep();
                                                    }
                                                })
                                                .setCancelable(false);
                                        dialogWrapper.showDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        SdkUtils.executeTask(securePostTask);
                    }
                    else {
                        //Dialog
                        MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
                        dialogWrapper.setIcon(R.drawable.error_red)
                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                .setMessage(getActivity().getResources().getString(R.string.captchaerror))
                                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the entry is cleared; the shown number stays the
                                        // same until a reload.
                                        captchaEntry1.setText("");
                                    }
                                })
                                .setCancelable(false);
                        dialogWrapper.showDialog();
                    }
                }
                else{
                    showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle),getActivity().getResources().getString(R.string.BlankError));
                }
            }
        });
    }

    /**
     * Shows the second layout and binds its submit button to sendRecoveryRequest. Retry dialogs
     * call it again, which re-shows the layout and replaces the listener.
     */
    public void setupSmsStep(){
        //Second layout
        smsValidateLayout.setVisibility(View.VISIBLE);

        smsSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRecoveryRequest();

            }
        });

    }

    /**
     * Shows the third layout and binds the button that sends the new password. The account,
     * password and confirmation must all be non-empty, and captchaEntry2 must match
     * captchaPicture2, before verifyCode and both passwords go to the server.
     */
    public void setupPasswordStep(){
        //Third layout
        changePasswordLayout.setVisibility(View.VISIBLE);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if(!accountEditText.getText().toString().equals("")&&!passwordEditText.getText().toString().equals("")&&!validatePasswordEditText.getText().toString().equals("")){

                    if(captchaEntry2.getText().toString().equals(captchaPicture2.getText().toString())) {

                        // Both passwords are sent as typed and are not compared with each other
                        // before sending.
                        String data = MyCardApi.MyAccountApi.buildForgetPasswordChangeRequest(accountEditText.getText().toString().replaceAll("\\s",""), verifyCode, passwordEditText.getText().toString(), validatePasswordEditText.getText().toString());
                        DebugLog.verbose("Password_Recovery", "Data: " + data);
                        SecureServiceTask securePostTask = new SecureServiceTask(getActivity(), secureService,data, new SecureCallback() {
                            @Override
                            public void onResult(String result, Boolean success) {
                                DebugLog.verbose("Password_Recovery", "Failure: " + result);
                                MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
                                dialogWrapper.setIcon(R.drawable.error_red)
                                        .setTitle(getResources().getString(R.string.ErrorTitle))
                                        .setMessage(result + " " + getResources().getString(R.string.RetryOrClose))
                                        .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                setupPasswordStep();
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                getActivity().finish();
                                            }
                                        })
                                        .setCancelable(false);
                                dialogWrapper.showDialog();
                            }

                            @Override
                            public void onError(String response) {
                                DebugLog.verbose("Password_Recovery", "Response: " + response);

                                try {
                                    JSONObject responseObject = new JSONObject(response);

                                    int ReturnNo = responseObject.optInt("ReturnNo");
                                    if (ReturnNo == 1) {
                                        changePasswordLayout.setVisibility(View.INVISIBLE);
                                        hideKeyboard();
                                        //Clear token from device
                                        SharedPreferences.Editor prefs = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).edit();
                                        // clear() empties every key in this preferences file, not
                                        // only MyToken, and apply() writes the change
                                        // asynchronously.
                                        prefs.clear().apply();
                                        //Restart
                                        Intent mStartActivity = new Intent();
                                        // SplashScreen is started before finish(), so the app is
                                        // left on that screen once this activity closes.
                                        mStartActivity.setClass(getActivity(), SplashScreen.class);
                                        getActivity().startActivity(mStartActivity);
                                        getActivity().finish();

                                    } else {
                                        //Dialog
                                        MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
                                        dialogWrapper.setIcon(R.drawable.error_red)
                                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                                .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(responseObject))
                                                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Confirm rebinds the password screen so the user
                                                        // can correct the fields and submit again.
                                                        setupPasswordStep();
                                                    }
                                                })
                                                .setCancelable(false);
                                        dialogWrapper.showDialog();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        SdkUtils.executeTask(securePostTask);
                    }
                else {
                    //Dialog
                        MaterialDialogWrapper dialogWrapper = new MaterialDialogWrapper(getActivity());
                        dialogWrapper.setIcon(R.drawable.error_red)
                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                .setMessage(getActivity().getResources().getString(R.string.captchaerror))
                                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the entry is cleared; the shown number stays the
                                        // same until a reload.
                                        captchaEntry2.setText("");
                                    }
                                })
                                .setCancelable(false);
                        dialogWrapper.showDialog();
                }
            }
                else{
                    showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle),getActivity().getResources().getString(R.string.BlankError));
                }
            }
        });

    }
}
