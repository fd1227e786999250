/*
 * Runs a password change in a dialog as a chain of panels. First it fetches the account number
 * with the stored login token, then asks for the current password, then for a new password behind
 * a local four-digit captcha, and finally shows a success panel. The confirm panel opens after the
 * account lookup whichever callback fires. The change and success panels open only when the
 * previous server reply has ReturnNo 1. JSON replies are handled in each callback's onError, while
 * onResult leads to a retry-or-close dialog. The token, the shared secureService config and the
 * host activity, cast to MainView for navigation calls, are set once in onCreateView and used by
 * every step.
 */
package tw.com.BelteTia.Fragments.UserSettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.BaseDialogFragment;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.MyCardApi.MemberApi;
import tw.com.BelteTia.Interfaces.CommandReceiver;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

public class ChangePasswordFragment extends BaseDialogFragment {

    /**
     * Panels for the three steps, made visible in turn by showConfirmPasswordStep,
     * showChangePasswordStep and showSuccessStep; each later step hides the panel before it first.
     */
    private RelativeLayout confirmPasswordLayout;
    private RelativeLayout changePasswordLayout;
    private RelativeLayout successLayout;
    private TextView accountNumberText;
    private EditText currentPasswordInput;
    private TextView submitButton;
    private TextView forgotPasswordLink;
    private EditText newPasswordInput;
    private EditText validatePasswordInput;
    private TextView captchaPicture;
    private EditText captchaEntry;
    private TextView reloadCaptchaButton;
    private TextView confirmButton;
    private TextView successButton;
    private RelativeLayout parentLayout;
    /**
     * Host activity cast in onCreateView; it receives showForgotPassword, onBack, onRetry and the
     * retry command handlers.
     */
    private MainView listener;

    /**
     * Built once in onCreateView and used by the confirm and change requests; loadAccountNumber
     * creates its own config instead.
     */
    private SecureServiceConfig secureService;
    /**
     * Login token read from the DalveVio_Token preferences, or an empty string when none is
     * stored; it is sent with all three requests.
     */
    private String token;

    /**
     * Hides the soft keyboard by passing each input's window token to the input method manager.
     * parentLayout calls it on every touch-down. bindViews must have run first, because all the
     * fields used here are set there.
     */
    public void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(currentPasswordInput.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(newPasswordInput.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(validatePasswordInput.getWindowToken(), 0);
        // captchaEntryView points at the same CaptchaEntry view as captchaEntry.
        inputManager.hideSoftInputFromWindow(captchaEntryView.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(reloadCaptchaButton.getWindowToken(), 0);
    }

    /**
     * Second reference to the CaptchaEntry view, assigned in bindViews and read only by
     * hideKeyboard.
     */
    private EditText captchaEntryView;

    /**
     * Shows a non-cancelable error dialog whose single confirm button has an empty handler, so it
     * performs no extra action; used for blank input and unparseable replies.
     */
    public void showErrorDialog(String title, String message) {

        final MaterialDialogWrapper dialog =
                new MaterialDialogWrapper(getActivity());

        dialog.setIcon(R.drawable.error_red)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.confirm_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                .setCancelable(false);
        dialog.showDialog();
    }

    public void refreshCaptcha() {

        Random random = new Random();

        // nextInt(8888) gives 0 to 8887, so the code ranges from 1111 to 9998 and is always four
        // digits; for example 0 gives 1111 and 8887 gives 9998.
        int captchaValue = random.nextInt(8888) + 1111;

        captchaPicture.setText("" + captchaValue);
        // Empties the entry so an answer typed for an earlier code cannot match the new one.
        captchaEntry.setText("");
    }

    /**
     * The order matters: the token must be read before loadAccountNumber sends it, and bindViews
     * must run before loadAccountNumber and refreshCaptcha, since both write to bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_us_change_password, container, false);

        secureService =
                MemberApi.createDefaultLoginService(getActivity());

        // Throws ClassCastException if the host activity does not implement MainView.
        listener = (MainView) getActivity();

        SharedPreferences prefs =
                getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);

        token =prefs.getString("MyToken", "");

        bindViews(view);

        loadAccountNumber();
        refreshCaptcha();

        return view;

    }

    /**
     * Looks up every view of the three panels and wires the captcha reload, forgot-password, close
     * and keyboard-dismiss handlers. The step buttons are wired later, when their panels are
     * shown.
     */
    public void bindViews(View view) {

        confirmPasswordLayout = (RelativeLayout) view.findViewById(R.id.ChangePasswordConfirmPassword);
        changePasswordLayout = (RelativeLayout) view.findViewById(R.id.ChangeMyPassword);
        successLayout = (RelativeLayout) view.findViewById(R.id.ChangePassWordSuccess);

        currentPasswordInput = (EditText) view.findViewById(R.id.MyPassWord);
        submitButton = (TextView) view.findViewById(R.id.SubmitButton);
        forgotPasswordLink = (TextView) view.findViewById(R.id.ForgotPassword);

        // MyPassword, with a lowercase w, is the new-password field; MyPassWord above holds the
        // current password.
        newPasswordInput = (EditText) view.findViewById(R.id.MyPassword);
        validatePasswordInput = (EditText) view.findViewById(R.id.ValidatePassword);
        captchaPicture = (TextView) view.findViewById(R.id.CaptchaPicture);
        captchaEntry = (EditText) view.findViewById(R.id.CaptchaEntry);
        captchaEntryView = (EditText) view.findViewById(R.id.CaptchaEntry);
        reloadCaptchaButton = (TextView) view.findViewById(R.id.ReloadCaptcha);
        // The change step's confirm button is found under the RegisterButton id.
        confirmButton = (TextView) view.findViewById(R.id.RegisterButton);

        reloadCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCaptcha();
            }
        });

        successButton = (TextView) view.findViewById(R.id.ChangePasswordSuccessButton);
        accountNumberText = (TextView) view.findViewById(R.id.ChangePasswordMyAccountNumber);

        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.showForgotPassword();
            }
        });

        ImageView xButton1 = (ImageView) view.findViewById(R.id.xButton1);
        ImageView xButton2 = (ImageView) view.findViewById(R.id.xButton2);
        ImageView xButton3 = (ImageView) view.findViewById(R.id.xButton3);

        // One listener is shared by the three close icons; any of them dismisses the whole dialog.
        View.OnClickListener closeButton = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        };

        xButton1.setOnClickListener(closeButton);
        xButton2.setOnClickListener(closeButton);
        xButton3.setOnClickListener(closeButton);

        parentLayout = (RelativeLayout) view.findViewById(R.id.ParentLayout);
        // Reacts only to ACTION_DOWN, so a drag hides the keyboard once rather than on every move.
        // Returning false leaves the touch unconsumed for other handlers.
        parentLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    hideKeyboard();

                return false;
            }
        });
    }

    /**
     * Sends a member-info request built from the token through a freshly built login-service
     * config. Both callbacks end by opening the confirm step, so the user can continue even when
     * the account number stays blank.
     */
    public void loadAccountNumber() {

        String data = MemberApi.buildMemberInfoRequest(token);
        SecureServiceConfig config = MemberApi.createDefaultLoginService(getActivity());

        // The request carries the login token, so it is not written to the log
        DebugLog.verbose("US_Change_Password", "Data: (hidden)");
        SdkUtils.executeTask(
                new SecureServiceTask(getActivity(), config, data, new SecureCallback() {
                    @Override
                    public void onResult(String result, Boolean success) {
                        DebugLog.verbose("US_Change_Password", "Failure: " + result);
                        showConfirmPasswordStep();
                    }

                    // The server response arrives in onError and is parsed here; onResult above
                    // only opens the confirm step, leaving the account number blank.
                    @Override
                    public void onError(String data) {

                        DebugLog.verbose("US_Change_Password", "Gotten Data: " + data);

                        try {

                            JSONObject responseObject = new JSONObject(data);

                            // getString throws JSONException when MyAccount is missing; the catch
                            // leaves the label unchanged and the confirm step still opens below.
                            accountNumberText.setText(responseObject.getString("MyAccount"));
                        }
                        catch(JSONException e) {
                            e.printStackTrace();
                        }

                        showConfirmPasswordStep();
                    }
                }));
    }

    /**
     * Shows the current-password panel and binds its submit button. setOnClickListener replaces
     * any earlier listener, so calling this again after a retry does not stack handlers.
     */
    public void showConfirmPasswordStep() {

        confirmPasswordLayout.setVisibility(View.VISIBLE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field is rejected locally with BlankError before any request is made.
                // The text is not trimmed, so a lone space counts as input.
                if(!currentPasswordInput.getText().toString().equals("")) {

                    String data = MemberApi.buildConfirmPasswordRequest(
                            token, currentPasswordInput.getText().toString());

                    // The request carries the password, so it is not written to the log
                    DebugLog.verbose("US_Change_Password", "Data: (hidden)");
                    SdkUtils.executeTask(
                    new SecureServiceTask(getActivity(), secureService, data, new SecureCallback() {
                        @Override
                        public void onResult(String result, Boolean success) {
                            // This path shows the result text followed by the retry-or-close
                            // message.
                            DebugLog.verbose("US_Change_Password", "Failure: " + result);

                            final MaterialDialogWrapper dialog =
                                    new MaterialDialogWrapper(getActivity());

                            dialog.setIcon(R.drawable.error_red)
                                    .setTitle(getResources().getString(R.string.ErrorTitle))
                                    .setMessage(result + " " + getResources().getString(R.string.RetryOrClose))
                                    .setPositiveButton(getResources().getString(R.string.retry_button),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Retry does not resend at once. It registers a
                                                    // handler with the host, and when the host later
                                                    // issues PlayCommand.STOP, this step is reopened so
                                                    // the user can submit again.
                                                    listener.setCommandHandler(new CommandReceiver() {
                                                        @Override
                                                        public void setCommand(PlayCommand command) {
                                                            if(command == PlayCommand.STOP)
                                                                showConfirmPasswordStep();
                                                        }
                                                    });
                                                }
                                            })
                                    .setNegativeButton(getResources().getString(R.string.close_button),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Close hands control back to the host through
                                                    // onBack.
                                                    listener.onBack();
                                                }
                                            })
                                    .setCancelable(false);
                            dialog.showDialog();
                        }

                        @Override
                        public void onError(String data) {

                            DebugLog.verbose("US_Change_Password", "Response: " + data);

                            try {

                                JSONObject responseObject = new JSONObject(data);

                                // optInt returns 0 for a missing or non-numeric ReturnNo, so only
                                // an explicit 1 advances to the change step; any other value shows
                                // the server's localized message.
                                if(responseObject.optInt("ReturnNo") == 1) {
                                    confirmPasswordLayout.setVisibility(View.GONE);
                                    showChangePasswordStep();
                                } else {

                                    final MaterialDialogWrapper dialog =
                                            new MaterialDialogWrapper(getActivity());

                                    dialog.setIcon(R.drawable.error_red)
                                            .setTitle(getResources().getString(R.string.ErrorTitle))
                                            .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(responseObject))
                                            .setPositiveButton(getResources().getString(R.string.confirm_button),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            // Clears the rejected password so the user must type
                                                            // it again.
                                                            currentPasswordInput.setText("");
                                                        }
                                                    })
                                            .setCancelable(false);
                                    dialog.showDialog();
                                }
                            }
                            catch(JSONException e) {
                                // A reply that is not valid JSON falls back to the generic
                                // retry-or-close error dialog.
                                e.printStackTrace();
                                showErrorDialog(getResources().getString(R.string.ErrorTitle),
                                        getResources().getString(R.string.RetryOrClose));
                            }
                        }
                    }));
                } else {
                    showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle),
                            getActivity().getResources().getString(R.string.BlankError));
                }

            }
        });
    }

    /**
     * Shows the new-password panel and binds its confirm button. The click runs its checks in
     * order: blank fields, then the captcha, then the request. Each failed check returns before
     * anything is sent.
     */
    public void showChangePasswordStep() {

        changePasswordLayout.setVisibility(View.VISIBLE);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentPasswordInput still holds the value accepted in the confirm step, because
                // that panel is only hidden and its field is not cleared on success.
                if(currentPasswordInput.getText().toString().equals("") ||
                        newPasswordInput.getText().toString().equals("") ||
                        validatePasswordInput.getText().toString().equals("")) {
                    showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle),
                            getActivity().getResources().getString(R.string.BlankError));
                    return;
                }

                // Compares the typed text exactly with the displayed code. For a shown code of
                // 4821, only "4821" passes, while " 4821" or an empty entry fails. The captcha is
                // checked only on the device and is not included in the request.
                if(!captchaEntry.getText().toString().equals(captchaPicture.getText().toString())) {

                    final MaterialDialogWrapper dialog =
                            new MaterialDialogWrapper(getActivity());

                    dialog.setIcon(R.drawable.error_red).setTitle(getResources().getString(R.string.ErrorTitle))
                            .setMessage(getActivity().getResources().getString(R.string.captchaerror))
                            .setPositiveButton(getResources().getString(R.string.confirm_button),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Clears the wrong answer. The displayed code stays
                                            // the same until the reload button is pressed.
                                            captchaEntry.setText("");
                                        }
                                    })
                            .setCancelable(false);
                    dialog.showDialog();

                    return;
                }

                // Sends the token, current password, new password and its repeat. This code does
                // not compare the new and repeated passwords before sending.
                String data = MemberApi.buildPasswordChangeRequest(token,
                        currentPasswordInput.getText().toString(),
                        newPasswordInput.getText().toString(),
                        validatePasswordInput.getText().toString());

                // The request carries the passwords, so it is not written to the log
                DebugLog.verbose("US_Change_Password", "Data: (hidden)");

                SdkUtils.executeTask(
                new SecureServiceTask(getActivity(), secureService, data, new SecureCallback() {
                    @Override
                    public void onResult(String result, Boolean success) {
                        DebugLog.verbose("US_Change_Password", "Failure: " + result);

                        final MaterialDialogWrapper dialog =
                                new MaterialDialogWrapper(getActivity());

                        dialog.setIcon(R.drawable.error_red)
                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                .setMessage(result + " " + getResources().getString(R.string.RetryOrClose))
                                .setPositiveButton(getResources().getString(R.string.retry_button),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                    // Retry works as in the confirm step: the handler
                                                    // reopens this step when the host issues
                                                    // PlayCommand.STOP.
                                                    listener.setCommandHandler(new CommandReceiver() {
                                                        @Override
                                                        public void setCommand(PlayCommand command) {
                                                            if(command == PlayCommand.STOP)
                                                                showChangePasswordStep();
                                                        }
                                                    });
                                                }})
                                .setNegativeButton(getResources().getString(R.string.close_button),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                listener.onBack();
                                            }
                                        })
                                .setCancelable(false);
                        dialog.showDialog();
                    }

                    @Override
                    public void onError(String data) {

                        DebugLog.verbose("US_Change_Password", "Response: " + data);

                        try {

                            JSONObject responseObject = new JSONObject(data);

                            // As in the confirm step, only ReturnNo 1 counts as success; that
                            // hides this panel and opens the success step.
                            if(responseObject.optInt("ReturnNo") == 1) {
                                changePasswordLayout.setVisibility(View.GONE);
                                showSuccessStep();
                            } else {

                                final MaterialDialogWrapper dialog =
                                        new MaterialDialogWrapper(getActivity());

                                dialog.setIcon(R.drawable.error_red)
                                        .setTitle(getResources().getString(R.string.ErrorTitle))
                                        .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(responseObject))
                                        .setPositiveButton(getResources().getString(R.string.confirm_button),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // Clears only the two new-password fields; the
                                                        // current password and captcha entry keep their
                                                        // text.
                                                        newPasswordInput.setText("");
                                                        validatePasswordInput.setText("");
                                                    }
                                                })
                                        .setCancelable(false);
                                dialog.showDialog();
                            }
                        }
                        catch(JSONException e) {
                            e.printStackTrace();
                            showErrorDialog(getResources().getString(R.string.ErrorTitle),
                                    getResources().getString(R.string.RetryOrClose));
                        }
                    }
                }));
            }
        });
    }

    /**
     * Shows the final panel. Its button wipes the stored preferences and hands control to the
     * host's onRetry.
     */
    public void showSuccessStep() {
        successLayout.setVisibility(View.VISIBLE);

        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the whole DalveVio_Token preferences file, so the stored token is
                // removed before the host's onRetry runs.
                getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE)
                        .edit().clear().apply();

                listener.onRetry();
            }
        });
    }
}
