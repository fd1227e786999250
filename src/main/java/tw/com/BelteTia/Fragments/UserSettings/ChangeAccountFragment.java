/*
 * Walks the user through changing their account inside a dialog: it loads member info, confirms
 * the password, takes a new account value, confirms an SMS code and then shows a success page.
 * Each step makes its layout visible and binds its button. A reply with ReturnNo of 1 hides that
 * step's layout and calls the next step's show method, so the steps only advance in that order.
 * The token read at creation and the verifyCode field, replaced by each successful reply, are
 * carried into the next request. A MessageCenter subscription can fill in, and may submit, the SMS
 * code when a GOT_CAPTCHA message arrives.
 */
package tw.com.BelteTia.Fragments.UserSettings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
 * All four step layouts come from one inflated view. A step is shown by making its layout visible,
 * and the step before it is set INVISIBLE first, so only one page is in front at a time.
 */
public class ChangeAccountFragment extends BaseDialogFragment {

    /**
     * Read from the "MyToken" preference in onCreateView; it is an empty string when that key is
     * absent, and it is sent unchanged with every request.
     */
    private String token;
    /**
     * Session used for the password, new-account, resend and final requests; loadAccountInfo
     * builds its own session instead of using this one.
     */
    private SecureServiceConfig secureSession;
    /**
     * The hosting activity, cast in onCreateView, so that activity must implement MainView or the
     * cast throws ClassCastException.
     */
    private MainView host;

    private RelativeLayout confirmPasswordLayout, newAccountLayout, smsConfirmationLayout, successLayout;
    private EditText passwordInput, newAccountInput, smsCodeInput;
    private TextView submitButton, successButton, smsNumberText, phoneNumberText, forgotPasswordButton, submitNewAccountButton, submitSmsButton, resendSmsButton;
    private RelativeLayout parentLayout;
    /**
     * Created and registered in initCaptchaListener and unregistered in onDestroy, so onDestroy
     * relies on onCreateView having run.
     */
    private MessageCenter messageSubscription;

    /**
     * Starts empty, is set by the password reply, is replaced by the new-account reply and again
     * by each successful resend, and the final request sends whichever value was stored last.
     */
    private String verifyCode = "";
    /**
     * Becomes 1 only when a code arrives through the message subscription, and is reset to 0 only
     * in onCreateView, so a code typed by hand later still sends 1 once any code has arrived.
     */
    private int codeReceived = 0;

    /**
     * Subscribes to GOT_CAPTCHA messages so that an incoming SMS code fills the code field without
     * the user typing it.
     */
    private void initCaptchaListener () {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Result result) {
                // Stored in a field rather than a local because the Runnable below reads it later
                // on the UI thread.
                receivedCode = result.getMessage();
                DebugLog.debug("US_Change_Account", "I got:" + receivedCode);
                // An empty or null message is ignored, so codeReceived stays unchanged and nothing
                // is filled in.
                if (!TextUtils.isEmpty(receivedCode)) {
                    codeReceived = 1;
                    // The callback is not assumed to run on the UI thread, so the EditText and the
                    // submit are posted to it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run () {
                            // The code is always filled in. Whether it is also submitted depends
                            // on whether the host still shows this page (below).
                            smsCodeInput.setText(receivedCode);
                            // send request
                            if (host.isFragmentShown("fragment_change_account")) {
                                submitChangeAccount();
                            }
                        }
                    });
                }
            }
        };
        // Must run after bindViews, because the callback writes to smsCodeInput, and must run
        // before onDestroy, which calls unregister on this object.
        messageSubscription = new MessageCenter(getActivity(), callback);
        messageSubscription.register("GOT_CAPTCHA");
    }

    /**
     * Shared between the message callback and the UI Runnable; each new message overwrites it.
     */
    private String receivedCode;

    /**
     * Sends the SMS code along with the token, verifyCode, the whitespace-stripped new account
     * value and the codeReceived flag; it is reached both from the submit button and from the
     * auto-fill path.
     */
    private void submitChangeAccount() {
        // An empty code skips the request and shows the blank-input error dialog instead.
        if (!smsCodeInput.getText().toString().equals("")) {
            // create the post data
            final String requestData = MyCardApi.MyAccountApi.buildAlterAccountNewAccountValidRequest(this.token, smsCodeInput.getText().toString(), this.verifyCode, newAccountInput.getText().toString().replaceAll("\\s", ""), codeReceived);
            // The logged data holds the token and the code.
            DebugLog.verbose("US_Change_Account", "Data: " + requestData);

            // Send the network request
            SdkUtils.executeTask(
                    new SecureServiceTask(
                            getActivity(),
                            secureSession,
                            requestData,
                            new SecureCallback() {
                                @Override
                                public void onResult(final String failure, Boolean direct) {
                                    // Show the failure, retry or close
                                    DebugLog.verbose("US_Change_Account", "Failure: " + failure);

                                    // Reached when the task reports a failure string, which is
                                    // distinct from a server reply. The dialog cannot be
                                    // cancelled, so the user must pick Retry or Close.
                                    MaterialDialogWrapper reportFailure = new MaterialDialogWrapper(getActivity());
                                    reportFailure.setIcon(R.drawable.error_red)
                                            .setTitle(getResources().getString(R.string.ErrorTitle))
                                            .setMessage(failure + " " + getResources().getString(R.string.RetryOrClose))
                                            .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Retry sends nothing right away. It installs a
                                                    // handler on the host, and only when the host later
                                                    // passes STOP is the SMS step shown again, which
                                                    // rebinds its button so the user can resubmit.
                                                    host.setCommandHandler(new CommandReceiver() {
                                                        @Override
                                                        public void setCommand(PlayCommand command) {
                                                            if (command == PlayCommand.STOP) {
                                                                showSmsStep();
                                                            }
                                                        }
                                                    });
                                                }
                                            }).setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Close leaves the flow through the host, without
                                            // dismissing this dialog here.
                                            host.onBack();
                                        }
                                    }).setCancelable(false);
                                    reportFailure.showDialog();
                                }

                                @Override
                                public void onError(String returnResult) {
                                    // In these callbacks the server reply arrives in onError,
                                    // while onResult handles failures; the reply is expected to be
                                    // a JSON object.
                                    DebugLog.verbose("US_Change_Account", "Response: " + returnResult);

                                    try {
                                        JSONObject returnJSON = new JSONObject(returnResult);
                                        // optInt gives 0 when ReturnNo is missing or not a number,
                                        // so such a reply takes the message branch. For example,
                                        // {"ReturnNo":1} moves on to success, and {"ReturnNo":2}
                                        // shows the localized message.
                                        if (returnJSON.optInt("ReturnNo") == 1) {
                                            // Hide this layout and move on to the success step
                                            smsConfirmationLayout.setVisibility(View.INVISIBLE);
                                            // The keyboard is hidden before the success page
                                            // appears, so it does not cover the success button.
                                            hideKeyboard();

                                            showSuccessStep();
                                        } else {
                                            // Simple messages
                                            MaterialDialogWrapper reportResult = new MaterialDialogWrapper(getActivity());
                                            // This branch uses a fixed English title and no icon,
                                            // unlike the other error dialogs. Confirming clears
                                            // the code so that a new one can be entered.
                                            reportResult.setTitle("Attention")
                                                    .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(returnJSON))
                                                    .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            smsCodeInput.setText("");
                                                        }
                                                    }).setCancelable(false);
                                            reportResult.showDialog();
                                        }
                                    } catch (JSONException e) {
                                        // A reply that is not valid JSON only prints the stack
                                        // trace, so the SMS page stays as it is with no message.
                                        e.printStackTrace();
                                    }
                                }
                            }
                    )
            );


        } else {
            showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle), getActivity().getResources().getString(R.string.BlankError));
        }
    }

    /**
     * Asks the input method to hide the keyboard for the window of each of the three fields, so it
     * works whichever step is active. It is skipped when no InputMethodManager is returned.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(newAccountInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(smsCodeInput.getWindowToken(), 0);
        }
    }

    /**
     * Shows a non-cancelable error dialog whose confirm button has an empty handler, and it is
     * used for blank-input checks.
     */
    public void showErrorDialog(String title, String message) {
        MaterialDialogWrapper warningDialog = new MaterialDialogWrapper(getActivity());
        warningDialog.setIcon(R.drawable.error_red)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false);
        warningDialog.showDialog();
    }

    /**
     * Used by the resend button. It posts the new-account request again, so the server sends
     * another SMS code. A ReturnNo of 1 gives no visible change. Any other value shows the message
     * and clears the code field.
     */
    public void sendChangeAccountRequest() {
        // create the post data
        final String requestData = MyCardApi.MyAccountApi.buildAlterAccountNewAccountRequest(this.token, this.verifyCode, newAccountInput.getText().toString().replaceAll("\\s", ""));
        // Uses the same builder as the new-account step, with the stored verifyCode and the
        // stripped account value. For example, "0912 345 678" is sent as "0912345678".
        DebugLog.verbose("US_Change_Account", "Data: " + requestData);

        // Send the network request
        SdkUtils.executeTask(
                new SecureServiceTask(
                        getActivity(),
                        secureSession,
                        requestData,
                        new SecureCallback() {
                            // Unlike the SMS submit, Retry here re-sends this same request once
                            // the host passes STOP, rather than reshowing a page.
                            @Override
                            public void onResult(final String failure, Boolean direct) {
                                // Show the failure, retry or close
                                DebugLog.verbose("US_Change_Account", "Failure: " + failure);

                                MaterialDialogWrapper reportFailure = new MaterialDialogWrapper(getActivity());
                                reportFailure.setIcon(R.drawable.error_red)
                                        .setTitle(getResources().getString(R.string.ErrorTitle))
                                        .setMessage(failure + " " + getResources().getString(R.string.RetryOrClose))
                                        .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                host.setCommandHandler(new CommandReceiver() {
                                                    @Override
                                                    public void setCommand(PlayCommand command) {
                                                        if (command == PlayCommand.STOP) {
                                                            sendChangeAccountRequest();
                                                        }
                                                    }
                                                });
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        host.onBack();
                                    }
                                }).setCancelable(false);
                                reportFailure.showDialog();
                            }

                            @Override
                            public void onError(String returnResult) {
                                DebugLog.verbose("US_Change_Account", "Response: " + returnResult);

                                try {
                                    JSONObject returnJSON = new JSONObject(returnResult);
                                    // The test is inverted compared with the other replies: a
                                    // non-1 value shows the error and clears the code field, while
                                    // a 1 only saves the fresh verifyCode.
                                    if (returnJSON.optInt("ReturnNo") != 1) {
                                        // Simple messages
                                        MaterialDialogWrapper reportResult = new MaterialDialogWrapper(getActivity());
                                        reportResult.setIcon(R.drawable.error_red)
                                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                                .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(returnJSON))
                                                .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        smsCodeInput.setText("");
                                                    }
                                                }).setCancelable(false);
                                        reportResult.showDialog();
                                    } else {
                                        // Replaces the verifyCode from the earlier reply, so the
                                        // final submit pairs the newest code with it. If
                                        // VerifyCode is missing, getString throws and the old
                                        // value is kept.
                                        verifyCode = returnJSON.getString("VerifyCode");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                )
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. Session, host and token are set before any request is built, views
        // are bound before loadAccountInfo, whose reply writes to them, and the captcha listener
        // comes last.
        View root = inflater.inflate(R.layout.fragment_us_change_account, container, false);

        this.secureSession = MyCardApi.MyAccountApi.createMyAccountService(getActivity());
        // A host that does not implement MainView fails here with ClassCastException, before any
        // view is bound.
        this.host = (MainView) getActivity();
        // MODE_PRIVATE is read through the activity instance, but it is the static constant from
        // Context.
        SharedPreferences tokenGetter = getActivity().getSharedPreferences("DalveVio_Token", getActivity().MODE_PRIVATE);
        this.token = tokenGetter.getString("MyToken", "");

        // Resets the auto-fill flag each time the view is created, so a code received in an
        // earlier view does not mark this request.
        codeReceived = 0;
        bindViews(root);
        loadAccountInfo();
        initCaptchaListener();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initCaptchaListener, so the subscription does not
        // outlive the fragment.
        messageSubscription.unregister();
    }

    /**
     * Looks up every field and wires the listeners that stay the same across steps. The step
     * submit buttons get their listeners later, in each show method.
     */
    public void bindViews(View root) {
        confirmPasswordLayout = (RelativeLayout) root.findViewById(R.id.ChangeAccountConfirmPassword);
        newAccountLayout = (RelativeLayout) root.findViewById(R.id.ChangeAccountNewAccount);
        smsConfirmationLayout = (RelativeLayout) root.findViewById(R.id.ChangeAccountSMSConfirmation);
        successLayout = (RelativeLayout) root.findViewById(R.id.ChangeAccountSuccess);

        passwordInput = (EditText) root.findViewById(R.id.MyPassWord);
        submitButton = (TextView) root.findViewById(R.id.SubmitButton);
        forgotPasswordButton = (TextView) root.findViewById(R.id.ForgotPassword);
        newAccountInput = (EditText) root.findViewById(R.id.NewAccount);
        smsCodeInput = (EditText) root.findViewById(R.id.smsCode);
        submitNewAccountButton = (TextView) root.findViewById(R.id.SubmitNewAccountButton);
        submitSmsButton = (TextView) root.findViewById(R.id.SubmitSMS);
        resendSmsButton = (TextView) root.findViewById(R.id.Resend_SMS);

        successButton = (TextView) root.findViewById(R.id.ChangeAccountSuccessButton);
        smsNumberText = (TextView) root.findViewById(R.id.SMS_MyNumber);
        phoneNumberText = (TextView) root.findViewById(R.id.ChangeAccountNewAccountPhoneNumber);

        // Hands the forgot-password flow to the host; this dialog is left open.
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.showForgotPassword();
            }
        });

        parentLayout = (RelativeLayout) root.findViewById(R.id.ParentLayout);

        // Each tap sends a fresh request with no cooldown, and every successful reply replaces
        // verifyCode.
        resendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChangeAccountRequest();
            }
        });

        // Touching the background hides the keyboard. Returning false leaves the event unconsumed,
        // so children and the default handling still see it.
        parentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                return false;
            }
        });

        // One close icon is looked up per id, and all four share a single listener that dismisses
        // the whole dialog, whatever step is showing.
        ImageView xButton1 = (ImageView) root.findViewById(R.id.xButton1),
                xButton2 = (ImageView) root.findViewById(R.id.xButton2),
                xButton3 = (ImageView) root.findViewById(R.id.xButton3),
                xButton4 = (ImageView) root.findViewById(R.id.xButton4);

        View.OnClickListener xButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        };

        xButton1.setOnClickListener(xButtonListener);
        xButton2.setOnClickListener(xButtonListener);
        xButton3.setOnClickListener(xButtonListener);
        xButton4.setOnClickListener(xButtonListener);
    }

    /**
     * Fetches member info with a separate default login session, not the field session, and fills
     * the current account text before opening the password step.
     */
    public void loadAccountInfo() {
        // Send out the first request
        String requestData = MyCardApi.MemberApi.buildMemberInfoRequest(token);
        // This local hides the field of the same name, so this request alone uses the login
        // service.
        SecureServiceConfig secureSession = MyCardApi.MemberApi.createDefaultLoginService(getActivity());
        DebugLog.verbose("US_Change_Account", "Data: " + requestData);

        SdkUtils.executeTask(
                new SecureServiceTask(
                        getActivity(),
                        secureSession,
                        requestData,
                        new SecureCallback() {
                            // Failures are ignored here, so when this request fails the password
                            // step is never shown and the dialog stays without a visible step.
                            @Override
                            public void onResult(String failure, Boolean success) {

                            }

                            @Override
                            public void onError(String returnResult) {
                                DebugLog.verbose("US_Change_Account", "Gotten Data: " + returnResult);
                                try {
                                    JSONObject returnJSON = new JSONObject(returnResult);
                                    // A reply without MyAccount throws here. The catch only logs
                                    // it, and the password step below still opens with the phone
                                    // text left unset.
                                    phoneNumberText.setText(returnJSON.getString("MyAccount"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Continue with the password step
                                showPasswordStep();
                            }
                        }
                )
        );

    }

    /**
     * Makes the password page visible and binds its submit button. Calling it again, as Retry
     * does, replaces the listener rather than adding a second one.
     */
    public void showPasswordStep() {
        confirmPasswordLayout.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password shows the blank-input dialog and sends nothing. Whitespace is
                // not stripped here, unlike the account value.
                if (!passwordInput.getText().toString().equals("")) {
                    // create the post data
                    final String requestData = MyCardApi.MyAccountApi.buildAlterAccountConfirmPasswordRequest(token, passwordInput.getText().toString());
                    // The data carries the password, so it is not logged
                    DebugLog.verbose("US_Change_Account", "Data: [redacted]");

                    // Send the network request
                    SdkUtils.executeTask(
                            new SecureServiceTask(
                                    getActivity(),
                                    secureSession,
                                    requestData,
                                    new SecureCallback() {
                                        @Override
                                        public void onResult(final String failure, Boolean direct) {
                                            // Show the failure, retry or close
                                            DebugLog.verbose("US_Change_Account", "Failure: " + failure);

                                            MaterialDialogWrapper reportFailure = new MaterialDialogWrapper(getActivity());
                                            reportFailure.setIcon(R.drawable.error_red)
                                                    .setTitle(getResources().getString(R.string.ErrorTitle))
                                                    .setMessage(failure + " " + getResources().getString(R.string.RetryOrClose))
                                                    .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            host.setCommandHandler(new CommandReceiver() {
                                                                @Override
                                                                public void setCommand(PlayCommand command) {
                                                                    if (command == PlayCommand.STOP) {
                                                                        showPasswordStep();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }).setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    host.onBack();
                                                }
                                            }).setCancelable(false);
                                            reportFailure.showDialog();
                                        }

                                        @Override
                                        public void onError(String returnResult) {
                                            DebugLog.verbose("US_Change_Account", "Response: " + returnResult);

                                            try {
                                                JSONObject returnJSON = new JSONObject(returnResult);
                                                // Only ReturnNo 1 advances. Any other value,
                                                // including a missing one, shows the localized
                                                // message and clears the password field.
                                                if (returnJSON.optInt("ReturnNo") == 1) {
                                                    // ReturnNo == 1
                                                    hideKeyboard();
                                                    // Read before the layout is hidden. If VerifyCode is
                                                    // absent, the exception skips the next lines and the
                                                    // user stays on the password page with no message.
                                                    verifyCode = returnJSON.getString("VerifyCode");
                                                    confirmPasswordLayout.setVisibility(View.INVISIBLE);

                                                    // Shows the new account step
                                                    showNewAccountStep();
                                                } else {
                                                    // Simple messages
                                                    MaterialDialogWrapper reportResult = new MaterialDialogWrapper(getActivity());
                                                    reportResult.setIcon(R.drawable.error_red)
                                                            .setTitle(getResources().getString(R.string.ErrorTitle))
                                                            .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(returnJSON))
                                                            .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    passwordInput.setText("");
                                                                }
                                                            }).setCancelable(false);
                                                    reportResult.showDialog();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            )
                    );

                } else {
                    showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle), getActivity().getResources().getString(R.string.BlankError));
                }
            }
        });
    }

    /**
     * Shows the new-account page. Its submit strips all whitespace from the input and posts it
     * with the verifyCode from the password reply.
     */
    public void showNewAccountStep() {
        newAccountLayout.setVisibility(View.VISIBLE);
        submitNewAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check runs on the raw text, so an input of only spaces passes it
                // and an empty value is sent after stripping.
                if (!newAccountInput.getText().toString().equals("")) {
                    // create the post data
                    final String requestData = MyCardApi.MyAccountApi.buildAlterAccountNewAccountRequest(token, verifyCode, newAccountInput.getText().toString().replaceAll("\\s", ""));
                    DebugLog.verbose("US_Change_Account", "Data: " + requestData);

                    // Send the network request
                    SdkUtils.executeTask(
                            new SecureServiceTask(
                                    getActivity(),
                                    secureSession,
                                    requestData,
                                    new SecureCallback() {
                                        @Override
                                        public void onResult(final String failure, Boolean direct) {
                                            // Show the failure, retry or close
                                            DebugLog.verbose("US_Change_Account", "Failure: " + failure);

                                            MaterialDialogWrapper reportFailure = new MaterialDialogWrapper(getActivity());
                                            reportFailure.setIcon(R.drawable.error_red)
                                                    .setTitle(getResources().getString(R.string.ErrorTitle))
                                                    .setMessage(failure + " " + getResources().getString(R.string.RetryOrClose))
                                                    .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            host.setCommandHandler(new CommandReceiver() {
                                                                @Override
                                                                public void setCommand(PlayCommand command) {
                                                                    if (command == PlayCommand.STOP) {
                                                                        showNewAccountStep();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }).setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    host.onBack();
                                                }
                                            }).setCancelable(false);
                                            reportFailure.showDialog();
                                        }

                                        @Override
                                        public void onError(String returnResult) {
                                            DebugLog.verbose("US_Change_Account", "Response: " + returnResult);

                                            try {
                                                JSONObject returnJSON = new JSONObject(returnResult);
                                                // On success the new verifyCode is stored before the
                                                // SMS page opens, because both resend and the final
                                                // submit send it.
                                                if (returnJSON.optInt("ReturnNo") == 1) {
                                                    // ReturnNo == 1
                                                    hideKeyboard();
                                                    // A missing VerifyCode throws before the layout is
                                                    // hidden, which leaves the user on this page.
                                                    verifyCode = returnJSON.getString("VerifyCode");
                                                    newAccountLayout.setVisibility(View.INVISIBLE);

                                                    // Shows the phone number to the SMS step
                                                    smsNumberText.setText(newAccountInput.getText().toString().replaceAll("\\s", ""));

                                                    // Shows the SMS step
                                                    showSmsStep();
                                                } else {
                                                    // Simple messages
                                                    MaterialDialogWrapper reportResult = new MaterialDialogWrapper(getActivity());
                                                    reportResult.setIcon(R.drawable.error_red)
                                                            .setTitle(getResources().getString(R.string.ErrorTitle))
                                                            .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(returnJSON))
                                                            .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    newAccountInput.setText("");
                                                                }
                                                            }).setCancelable(false);
                                                    reportResult.showDialog();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            )
                    );

                } else {
                    showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle), getActivity().getResources().getString(R.string.BlankError));
                }
            }
        });
    }

    /**
     * Shows the SMS page and binds its submit to submitChangeAccount. It also runs when Retry is
     * chosen after a failed final submit.
     */
    public void showSmsStep() {
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        submitSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChangeAccount();
            }
        });
    }

    /**
     * Last step. The button hands completion to the host, which decides what happens next; this
     * dialog does not dismiss itself here.
     */
    public void showSuccessStep() {
        successLayout.setVisibility(View.VISIBLE);
        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onChangeAccountSuccess();
            }
        });
    }

}
