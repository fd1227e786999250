/*
 * Shows a dialog that asks for the user's password, and optionally a P2G account, and reports the
 * outcome through an AbstractListener. onCreateView loads the login service config and stored
 * token, reads the showP2GTextBox argument, binds the views, installs the submit handler and
 * registers a MessageCenter receiver on "CONFIRM_PASSWORD_MSG". A submit is first checked locally.
 * Then either the listener takes the raw input (DismissMode.BY_CALLER), or verifyPassword sends it
 * to the member service and handles the reply. The submitting flag and the disabled button block
 * repeat submits until a validation error, a server reply or a message-center failure turns them
 * back on.
 */
package tw.com.BelteTia.Fragments.UserSettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.AbstractListener;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyCardApi.MemberApi;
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
import utils.AppLogger;

public class ConfirmPasswordFragment extends BaseDialogFragment {

    private final static String TAG = "US_Confirm_Password";

    /**
     * Stays null until setCallback is called or onViewCreated installs an empty listener. The
     * submit and forgot-password handlers call it directly, so one of those must run before any
     * click.
     */
    private AbstractListener callback = null;

    private RelativeLayout parentLayout;
    private EditText passwordInput;
    private TextView submitButton;
    private TextView forgotPasswordView;

    /**
     * Built in onCreateView and used only by verifyPassword to send the request.
     */
    private SecureServiceConfig secureKey;
    /**
     * Read from the "DalveVio_Token" preferences under "MyToken"; it is an empty string when
     * nothing is stored.
     */
    private String authToken;

    /**
     * Cast from the host activity, so the host must implement MainView or onCreateView throws
     * ClassCastException.
     */
    private MainView activityCallback;

    /**
     * 此參數用於設定是否要使用P2G轉付費
     */
    private boolean showP2gTextBox = false;
    private LinearLayout p2gLayout;
    private EditText p2gAccountInput; // P2G帳號輸入框
    private TextView p2gErrorView;
    /**
     * Created in registerMessageCenter and unregistered in onDestroy.
     */
    private MessageCenter messageCenter;

    // 防止重複送出
    private boolean submitting = false;
    /**
     * Holds the elapsedRealtime of the last accepted tap, where 0 means no tap yet; it is updated
     * only when a tap passes the time gate.
     */
    private long lastClickTime = 0;

    // 防止快速點擊
    public void setSubmitListener() {
        // setOnClickListener replaces the earlier listener, so calling this again, as the retry
        // path does, never stacks handlers.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Drops taps within 1000 ms of the last accepted one. For example, after an
                // accepted tap at 5000 ms, a tap at 5400 ms returns here and one at 6100 ms goes
                // on. The keyboard is hidden even for dropped taps.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // 防止連點兩下
                if (submitting) {
                    return;
                }
                submitting = true;
                submitButton.setEnabled(false);
                // Clears any earlier error before this attempt is validated.
                p2gErrorView.setVisibility(View.INVISIBLE);
                p2gErrorView.setText("");
                if (showP2gTextBox) {
                    // The P2G account must be 6 to 20 characters inclusive. "abc12" (5) is
                    // rejected, while "abc123" (6) and a 20-character entry pass.
                    if (p2gAccountInput.getText().toString().equals("") ||
                            p2gAccountInput.getText().toString().length() > 20 ||
                            p2gAccountInput.getText().toString().length() < 6) {
                        // Restores the submit state so the user can correct the field and tap
                        // again.
                        submitting = false;
                        submitButton.setEnabled(true);
                        p2gErrorView.setVisibility(View.VISIBLE);
                        p2gErrorView.setText(MyApplication.getInstance().getResources().getString(R.string.exchange_pay2go_limit_size));
                        return;
                    }
                }
                if (!passwordInput.getText().toString().equals("")) {
                    DebugLog.info(TAG, "getMode = " + callback.getDismissMode());
                    // In BY_CALLER mode the password goes to the listener with no server check,
                    // and submitting stays true with the button disabled. Only a status-1
                    // MessageCenter message or the dialog closing changes that afterwards.
                    if (callback.getDismissMode() == AbstractListener.DismissMode.BY_CALLER) {
                        // The P2G field's text is passed even when its layout is hidden.
                        callback.onEvent(passwordInput.getText().toString(), p2gAccountInput.getText().toString());
                        callback.onSubmitted();
                    } else {
                        verifyPassword();
                    }
                } else {
                    submitting = false;
                    submitButton.setEnabled(true);
                    p2gErrorView.setVisibility(View.VISIBLE);
                    p2gErrorView.setText(MyApplication.getInstance().getResources().getString(R.string.BlankError));
                }
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_password, container, false);

        // Both service values are fetched once per view creation and reused for every verify
        // attempt.
        secureKey = MemberApi.createDefaultLoginService(getActivity());
        authToken = getActivity().getSharedPreferences("DalveVio_Token", 0).getString("MyToken", "");

        activityCallback = (MainView) getActivity();

        Bundle b = getArguments();
        if (b != null) {
            // Must be read before bindViews, which sets the P2G layout visibility from this flag.
            // It stays false when there are no arguments or the key is absent.
            showP2gTextBox = b.getBoolean("showP2GTextBox", false);
        }

        bindViews(view);

        setSubmitListener();

        registerMessageCenter();

        return view;
    }

    /**
     * onDismiss reaches the listener whenever the fragment is destroyed, whether it closed after
     * success, after a failure or by teardown.
     */
    @Override
    public void onDestroy() {
        if (callback != null) {
            callback.onDismiss();
        }
        messageCenter.unregister();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fills in an empty listener only when setCallback has not already supplied one, so later
        // clicks always have a target. A setCallback call made afterwards still replaces it.
        if (callback == null) {
            callback = new AbstractListener() {
                @Override
                public void onForgotPassword() {

                }

                @Override
                public void onVerifyFailed() {

                }

                @Override
                public void onSubmitted() {

                }
            };
        }
    }

    public void bindViews(View view) {

        passwordInput = (EditText) view.findViewById(R.id.MyPassWord);

        submitButton = (TextView) view.findViewById(R.id.SubmitButton);

        forgotPasswordView = (TextView) view.findViewById(R.id.ForgotPassword);

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onForgotPassword();
            }
        });

        parentLayout = (RelativeLayout) view.findViewById(R.id.ParentLayout);

        // Returning false leaves the touch unconsumed, so child views still get it; the touch-down
        // only hides the keyboard.
        parentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }

                return false;
            }
        });

        p2gLayout = (LinearLayout) view.findViewById(R.id.p2gLayout);
        p2gAccountInput = (EditText) view.findViewById(R.id.p2gAcc);
        p2gErrorView = (TextView) view.findViewById(R.id.p2gErr);
        // INVISIBLE keeps the error line's space in the layout, so showing a message later does
        // not shift the fields.
        p2gErrorView.setVisibility(View.INVISIBLE);

        DebugLog.info(TAG, "showP2GTextBox: " + showP2gTextBox);
        if (showP2gTextBox) {
            p2gLayout.setVisibility(View.VISIBLE);
        } else {
            p2gLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the confirm request from the stored token and the typed password, and runs it as a
     * SecureServiceTask. onResult handles a failed call, and onError parses the service reply.
     */
    private void verifyPassword() {
        String reqStrForMember = MemberApi.buildConfirmPasswordRequest(authToken, passwordInput.getText().toString());
        DebugLog.verbose(TAG, "check Data");

        SdkUtils.executeTask(new SecureServiceTask(getActivity(), secureKey, reqStrForMember, new SecureCallback() {
            @Override
            public void onResult(String responseData, Boolean isSqlBusy) {
                DebugLog.verbose(TAG, "Failure: " + responseData);
                // The reply can arrive after the fragment is removed. Without this guard,
                // getResources and getActivity would fail on a detached fragment.
                if (!isAdded()) return;

                /**
                 * 當驗證密碼出現失敗的狀況下，先將flag和按鈕狀態還原
                 */
                submitting = false;
                submitButton.setEnabled(true);

                MaterialDialogWrapper dialogWrapper = new 
                        MaterialDialogWrapper(getActivity());
                        dialogWrapper
                                .setIcon(R.drawable.error_red)
                        .setTitle(getResources().getString(R.string.ErrorTitle))
                        .setMessage(responseData + " " + getResources()
                                        .getString(R.string.RetryOrClose))
                        .setPositiveButton(getResources().getString(
                                        R.string.retry_button),
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry does not resend anything. It registers a
                                        // CommandReceiver with the host, which reinstalls the
                                        // submit listener when a STOP command arrives.
                                        activityCallback.setCommandHandler(new CommandReceiver() {
                                            @Override
                                            public void setCommand(PlayCommand cmd) {
                                                if (cmd == PlayCommand.STOP) {
                                                    setSubmitListener();
                                                }
                                            }
                                        });
                                    }
                                }).setNegativeButton(getResources().getString(R.string.close_button),
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Close ends the whole host activity, not just this
                                        // dialog.
                                        getActivity().finish();
                                    }
                                }).setCancelable(false);
                        dialogWrapper.showDialog();
            }

            @Override
            public void onError(String responseData) {

                DebugLog.verbose(TAG, "check Response: " + responseData);
                if (!isAdded()) return;


                submitting = false;
                submitButton.setEnabled(true);

                try {
                    JSONObject jsonObject = new JSONObject(responseData);

                    // optInt yields 0 when "ReturnNo" is missing, so a reply without it takes the
                    // error-dialog branch; only 1 counts as success.
                    if (jsonObject.optInt("ReturnNo") == 1) {
                        callback.onEvent(passwordInput.getText().toString(), p2gAccountInput.getText().toString());
                        callback.onSubmitted();
                        // With the P2G box shown the dialog stays open, and a later MessageCenter
                        // status message dismisses it or shows an error.
                        if(!showP2gTextBox) {
                            getDialog().dismiss();
                        }
                    } else {
                        MaterialDialogWrapper dialogWrapper = new 
                                MaterialDialogWrapper(getActivity());
                                dialogWrapper
                                        .setIcon(R.drawable.error_red)
                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(jsonObject))
                                .setPositiveButton(getResources().getString(R.string.confirm_button),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Clears the password so the user must retype it
                                                // before calling onVerifyFailed.
                                                passwordInput.setText("");
                                                callback.onVerifyFailed();
                                            }

                                        }).setCancelable(false);

                                dialogWrapper.showDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    MaterialDialogWrapper dialogWrapper = new 
                            MaterialDialogWrapper(getActivity());
                            dialogWrapper
                                    .setIcon(R.drawable.error_red)
                            .setTitle(getResources().getString(R.string.ErrorTitle))
                            .setMessage(MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.json_exception_dialog_err))
                            .setPositiveButton(getResources().getString(R.string.confirm_button),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            passwordInput.setText("");
                                            callback.onVerifyFailed();
                                            getDialog().dismiss();
                                        }

                                    }).setCancelable(false);

                            dialogWrapper.showDialog();
                }
            }

        }));
    }

    private void registerMessageCenter() {
        // This local ResultCallback shadows the callback field, so within this method the name
        // refers to the message receiver, not the AbstractListener.
        ResultCallback callback;
        callback = new ResultCallback() {
            @Override
            public void onResult(Result result) {
                BaseBundle data = result.getExtras();
                // A missing "status" reads as -99 and falls to default, so any status other than 1
                // dismisses the dialog.
                switch (data.getInt("status", -99)) {
                    case 0:
                        getDialog().dismiss();
                        break;
                    case 1: // 失敗
                        // Shows an empty message when "errMsg" is absent, and unlocks submit so
                        // the user can try again.
                        String err = data.getString("errMsg", "");
                        p2gErrorView.setVisibility(View.VISIBLE);
                        p2gErrorView.setText(err);
                        submitting = false;
                        submitButton.setEnabled(true);
                        break;
                    default:
                        getDialog().dismiss();
                        break;

                }
            }
        };

        messageCenter = new MessageCenter(getActivity(), callback);
        messageCenter.register("CONFIRM_PASSWORD_MSG");
    }

    /**
     * Any exception, for example when the fragment has no activity, is logged and swallowed so
     * callers never see it.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    public void setCallback(AbstractListener callback) {
        this.callback = callback;
        DebugLog.error(TAG, "setCallBack");
    }
}
