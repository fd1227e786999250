/*
 * Runs the login screen, which shows account, password and a four-digit captcha field. A valid
 * login hands the entered credentials to a login fragment in the fragmentWindow container, the
 * new-user action sends a secure registration request, and forgot-password opens a recovery
 * fragment. onCreate binds the views, reads launch extras (masked account, verify code, app ID)
 * into fields that the click handlers read later, and draws the first captcha. Every button goes
 * through onClick, which hides the keyboard first. Opened fragments report back through the
 * ActionCallback methods: onDone and the back icon pop the fragment and restore the front page,
 * and onRetry restarts at SplashScreen.
 */
package com.dalvevio.solvalix.test;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dalvevio.solvalix.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import com.dalvevio.solvalix.test.manager.AccountManager;
import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Fragments.Deprecated.LoginAccountFragment;
import tw.com.BelteTia.Fragments.Deprecated.PasswordRecoveryFragment;
import tw.com.BelteTia.Fragments.WebViewFragment3;
import tw.com.BelteTia.Interfaces.ActionCallback;
import tw.com.BelteTia.Interfaces.CommandReceiver;
import tw.com.BelteTia.Interfaces.CommandReceiver.PlayCommand;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import utils.AppLogger;

/**
 * 登入頁面
 *
 */
public class TitleScreen extends FragmentActivity implements ActionCallback,View.OnClickListener
{
    /**
     * True only when the screen was launched with HasRegister false, in which case the masked
     * account is prefilled; clearing the fields then keeps the account field and empties only the
     * password.
     */
    private Boolean hasMaskAccount = false;
    /**
     * The account that login sends when the user leaves the prefilled masked account as it is; ""
     * when the MyAccount extra is missing or is the literal text "null".
     */
    private String myAccount = "";
    /**
     * The account shown in the account field at start; login compares the typed text against it to
     * tell whether a different user is logging in.
     */
    private String maskAccount = "";
    /**
     * Sent both to the login fragment and in the newbie registration request. It stays "" when
     * there are no extras, but it becomes null when extras exist without a VerifyCode key, since
     * Bundle.getString returns null for a missing key.
     */
    private String verifyCode = "";
    /**
     * Read from the AppID extra with "" as the default, and only passed on to the login fragment.
     */
    private String appId = "";

    private RelativeLayout frontPage;//主要版面
    private RelativeLayout registerLayout;//登入輸入部分
    private ImageView loginBackIcon;//返回按鈕
    private EditText accountInput;//輸入帳號
    private EditText passwordInput;//輸入密碼
    /**
     * Bound to the same leftop_back view as loginBackIcon; this reference is the one that gets the
     * click listener.
     */
    private ImageView backButton;
    private TextView newUserButton;//註冊連結
    private TextView loginButton;//登入按鈕
    private TextView forgotPasswordText;//忘記密碼
    private TextView notMyAccountText;//非此帳號
    /**
     * Shows the captcha code as plain text; login goes ahead only when captchaInput matches this
     * text exactly.
     */
    private TextView captchaText;
    private EditText captchaInput;
    private TextView reloadCaptcha;
    private TextView privacyPolicyText;
    /**
     * Hidden except during the five seconds that showProgress displays it.
     */
    private LinearLayout progressLayout;
    /**
     * Holds the last transaction begun by ForgetPassword or LoginButton; each one is committed
     * right after it is built.
     */
    private FragmentTransaction transaction;

    /**
     * Shows the progress overlay and sends START to the receiver, then after 5000 ms on this
     * thread's looper hides the overlay and sends STOP. The NewUser retry waits for STOP before
     * resending, so each retry is delayed five seconds.
     */
    public void showProgress(final CommandReceiver receiver) {
        receiver.setCommand(PlayCommand.START);
        progressLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                progressLayout.setVisibility(View.GONE);
                receiver.setCommand(PlayCommand.STOP);
            }
        }, 5000L);
    }

    /**
     * ActionCallback interface
     */
    @Override
    public void onDone() {
        // Restores the login form, hides the back icon and pops the top fragment (login or
        // recovery) off the back stack; a prefilled masked account is kept and only the password
        // is cleared.
        frontPage.setVisibility(View.VISIBLE);
        loginBackIcon.setVisibility(View.INVISIBLE);
        if(findViewById(R.id.fragmentWindow) != null) {
            getSupportFragmentManager().popBackStack();
        }
        // Clear input fields
        if (hasMaskAccount) {
            passwordInput.setText("");
        } else {
            accountInput.setText("");
            passwordInput.setText("");
        }
    }

    /**
     * 忘記密碼
     * @param view
     */
    public void ForgetPassword(View view) {
        // Hides the login form and shows the back icon so the recovery fragment becomes the
        // visible content; onDone or the back icon reverses both.
        frontPage.setVisibility(View.INVISIBLE);
        loginBackIcon.setVisibility(View.VISIBLE);

        // Only a layout that contains fragmentWindow gets the fragment; otherwise only the
        // visibility changes above take effect.
        if (findViewById(R.id.fragmentWindow) != null) {
            // Create a new Fragment to be placed in the activity layout
            Fragment forgotPasswordFragment = new PasswordRecoveryFragment();
            transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.fragmentWindow, forgotPasswordFragment,
                    "fragment_password_recovery");
            // Putting the fragment on the back stack lets popBackStack in onDone and
            // OnLeftTopClicked remove it.
            transaction.addToBackStack(null);
            // commitAllowingStateLoss lets the commit run even after the activity state has been
            // saved, but the change may be lost if that state is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 登入
     * @param view
     */
    public void LoginButton(View view) {
        // Checks run in order: a blank account or password shows a hint dialog; otherwise the
        // captcha must equal the shown code as a string; only then does the login fragment open.
        if (accountInput.getText().toString().equals("") ||
                passwordInput.getText().toString().equals("")) {
            MaterialDialogWrapper dialog = new MaterialDialogWrapper(this);
            dialog.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(R.string.dialog_title_hint))
                    .setMessage(getResources().getString(R.string.BlankError))
                    .setPositiveButton(getResources().getString(R.string.continue_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .setCancelable(false);
            dialog.showDialog();
        } else if (captchaInput.getText().toString().equals(captchaText.getText().toString())) {
            loginBackIcon.setVisibility(View.VISIBLE);



            if(findViewById(R.id.fragmentWindow)!= null) {
                boolean userChanged = false;
                // Chooses which account to send. If the field still holds the masked or the full
                // account, myAccount is sent and userChanged stays false; any other text is sent
                // as typed with userChanged true. Example: with maskAccount "ab***" and myAccount
                // "abcde", leaving "ab***" sends "abcde", and typing "xyz" sends "xyz" with
                // userChanged true.
                String accountValue = myAccount;
                if(!accountInput.getText().toString().equals(maskAccount) &&
                        !accountInput.getText().toString().equals(myAccount)) {
                    accountValue = accountInput.getText().toString();
                    userChanged = true;
                }

                // Create a new Fragment to be placed in the activity layout
                Fragment loginAccountFragment = new LoginAccountFragment();
                Bundle bundle = new Bundle();
                bundle.putString("LoginMyAccount", accountValue);
                bundle.putString("LoginMyPassword", passwordInput.getText().toString());
                bundle.putString("VerifyCode", verifyCode);
                bundle.putString("AppID", appId);
                bundle.putBoolean("userChanged", userChanged);
                loginAccountFragment.setArguments(bundle);
                transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.add(R.id.fragmentWindow, loginAccountFragment,
                        "fragment_login_account");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        } else {
            // On a captcha mismatch, confirming clears only the typed captcha; the shown code
            // stays until refreshCaptcha runs again (back icon, reload button or onResume).
            MaterialDialogWrapper dialog = new MaterialDialogWrapper(this);
            dialog.setIcon(R.drawable.error_red)
                    .setTitle(getResources().getString(R.string.ErrorTitle))
                    .setMessage(getResources().getString(R.string.captchaerror))
                    .setPositiveButton(getResources().getString(R.string.confirm_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    captchaInput.setText("");
                                }
                            })
                    .setCancelable(false);
            dialog.showDialog();
        }
        // Runs in every branch and re-enables the button that onClick disabled just before calling
        // this method.
        loginButton.setEnabled(true);
    }

    /**
     * 註冊新帳號
     * @param view
     */
    public void NewUser(View view) {

        // Clears the stored account state before a fresh newbie account is requested.
        AccountManager.getInstance(this).reset();

        // The timestamp has 14 digits, from year down to second, and goes with verifyCode into the
        // request builder; the builder's result is what the secure task sends.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss",Locale.TAIWAN);
        String encrypedData = MyCardApi.AppInitApi.buildNewbieLoginRequest(verifyCode, f.format(new Date()));
        SecureServiceConfig secureServiceConfig = MyCardApi.RegisterApi.createRegisterService(this);
        // The register config and the built request go into a SecureServiceTask, and its outcome
        // arrives in one of the two callbacks below.
        SdkUtils.executeTask(new SecureServiceTask(this, secureServiceConfig, encrypedData, new SecureCallback() {
            @Override
            public void onResult(String result, Boolean retry) {
                // onResult is handled as a failure. Its dialog offers retry, which waits out
                // showProgress's five seconds and then runs NewUser again from the start, or
                // close, which ends the activity.
                DebugLog.verbose("TitleScreen", "Failure: " + result);
                MaterialDialogWrapper dialog = new MaterialDialogWrapper(TitleScreen.this);
                dialog.setIcon(R.drawable.error_red)
                        .setTitle(getResources().getString(R.string.ErrorTitle))
                        .setMessage(result + " " + getResources().getString(R.string.RetryOrClose))
                        .setPositiveButton(getResources().getString(R.string.retry_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showProgress(new CommandReceiver() {
                                            @Override
                                            public void setCommand(PlayCommand command) {
                                                if (command == PlayCommand.STOP) {
                                                    // Passing null is fine here because NewUser never
                                                    // reads its view argument.
                                                    NewUser(null);
                                                }
                                            }
                                        });

                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.close_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                        .setCancelable(false);
                dialog.showDialog();
            }

            @Override
            public void onError(String response) {
                DebugLog.verbose("TitleScreen", "Response: " + response);
                try {
                    JSONObject reader = new JSONObject(response);
                    // A ReturnNo of 1 restarts the flow at SplashScreen through onRetry. Any other
                    // value, including a missing key (optInt gives 0), shows the localized return
                    // message with a plain confirm button.
                    if (reader.optInt("ReturnNo") == 1) {
                        onRetry();
                    } else {
                        MaterialDialogWrapper dialog = new MaterialDialogWrapper(TitleScreen.this);
                        dialog.setIcon(R.drawable.error_red)
                                .setTitle(getResources().getString(R.string.ErrorTitle))
                                .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(reader))
                                .setPositiveButton(getResources().getString(R.string.confirm_button),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        })
                                .setCancelable(false);
                        dialog.showDialog();
                    }

                } catch (JSONException e) {
                    // An unparsable response is printed, then handled like a failure so the user
                    // can retry or close.
                    e.printStackTrace();
                    onResult(response, false);
                }
            }
        }));
    }

    /**
     * ActionCallback interface
     */
    @Override
    public void onToggle(Boolean toggle) {
        // Lets a fragment show or hide the login form beneath it.
        if (toggle)
            frontPage.setVisibility(View.VISIBLE);
        else
            frontPage.setVisibility(View.INVISIBLE);
    }

    /**
     * Does the same restore as onDone, and also draws a new captcha and clears the captcha entry.
     */
    public void OnLeftTopClicked(View view){
        frontPage.setVisibility(View.VISIBLE);
        loginBackIcon.setVisibility(View.INVISIBLE);
        if(findViewById(R.id.fragmentWindow) != null) {
            getSupportFragmentManager().popBackStack();
        }
        // Clear input fields
        if (hasMaskAccount) {
            passwordInput.setText("");
        } else {
            accountInput.setText("");
            passwordInput.setText("");
        }
        refreshCaptcha();
    }

    public void refreshCaptcha() {
        Random generator = new Random();
        // nextInt(8888) gives 0 to 8887, so adding 1111 yields 1111 to 9998, always four digits.
        // Example: a draw of 0 shows "1111". The captcha entry is cleared so the user types
        // against the new code.
        int r = generator.nextInt(8888) + 1111;
        captchaText.setText(String.valueOf(r));
        captchaInput.setText("");
    }

    /**
     * ActionCallback interface
     */
    @Override
    public void onBack()
    {
        this.finish();
    }

    public void hideKeyboard() {
        // Asks the input method to hide the keyboard for each input view's window; nothing happens
        // if the service is null.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm!=null) {
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(captchaInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(reloadCaptcha.getWindowToken(), 0);
        }
    }

    /**
     * ActionCallback interface
     */
    @Override
    public void setScreenName(String screenName)
    {

    }

    /**
     * ActionCallback interface
     */
    @Override
    public void onRetry()
    {
        // Starts SplashScreen and finishes this screen, so the flow begins again from the splash;
        // the registration response calls this when its ReturnNo is 1.
        Intent intent = new Intent();
        intent.setClass(this, SplashScreen.class);
        startActivity(intent);
        this.finish();

    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once. Confirm finishes the activity,
        // and cancel has no listener attached.
        MaterialDialogWrapper dialog = new MaterialDialogWrapper(this);
        dialog.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.dialog_title_exit_app))
                .setMessage(String.format(getResources().getString(R.string.confirm_exit),
                        getResources().getString(R.string.app_name)))
                .setPositiveButton(getResources().getString(R.string.confirm_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel_button), null)
                .setCancelable(false);
        dialog.showDialog();
    }


    /**
     * OnClickListener interface
     */
    @Override
    public void onClick(View view) {
        // Hides the keyboard before any action, so it does not stay over the dialogs or fragments
        // opened below.
        hideKeyboard();
        switch(view.getId()) {
            case R.id.leftop_back:
                OnLeftTopClicked(view);
                break;
            case R.id.LoginButton:
                // Prevent duplicated clicks
                loginButton.setEnabled(false);
                LoginButton(view);
                break;
            case R.id.NewUserButton:
                NewUser(view);
                break;
            case R.id.ForgotMyPasswordText:
                ForgetPassword(view);
                break;
            // Clears both fields but leaves hasMaskAccount as it was. An account typed afterward
            // no longer matches maskAccount or myAccount, so LoginButton sends it with userChanged
            // true.
            case R.id.NotMyAccount:
                accountInput.setText("");
                passwordInput.setText("");
                break;
            case R.id.tvPrivacyPolicy:
                // Opens the terms page as a dialog fragment; show(ft, tag) commits the
                // transaction, and because it was added to the back stack, back removes it.
                WebViewFragment3 frag = new WebViewFragment3();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("URL", "TermsOfService");
                bundle.putBoolean("ShowX", true);
                frag.setArguments(bundle);
                ft.addToBackStack(null);
                frag.show(ft, "fragment_nm_about");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logFlow("TitleScreen onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.titlescreen);

        frontPage = (RelativeLayout)findViewById(R.id.FrontPage);
        registerLayout = (RelativeLayout) findViewById(R.id.Register);
        loginBackIcon = (ImageView) findViewById(R.id.leftop_back);
        accountInput = (EditText)findViewById(R.id.LoginMyAccount);
        passwordInput = (EditText)findViewById(R.id.LoginMyPassword);
        backButton = (ImageView)findViewById(R.id.leftop_back);
        newUserButton = (TextView)findViewById(R.id.NewUserButton);
        loginButton = (TextView)findViewById(R.id.LoginButton);
        forgotPasswordText = (TextView)findViewById(R.id.ForgotMyPasswordText);
        notMyAccountText = (TextView)findViewById(R.id.NotMyAccount);
        ImageView iconImage = (ImageView)findViewById(R.id.MyIcon);
        TextView title = (TextView)findViewById(R.id.LoginText);
        captchaText = (TextView) findViewById(R.id.CaptchaPicture);
        captchaInput = (EditText)findViewById(R.id.CaptchaEntry);
        reloadCaptcha = (TextView) findViewById(R.id.ReloadCaptcha);
        privacyPolicyText = (TextView) findViewById(R.id.tvPrivacyPolicy);

        // Places the captcha code below the captcha entry, left-aligned with it and with a y5 top
        // margin, and gives it white text on the tax_word_color background.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, captchaInput.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.CaptchaEntry);
        layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.y5);
        captchaText.setLayoutParams(layoutParams);
        captchaText.setBackgroundColor(getResources().getColor(R.color.tax_word_color));
        captchaText.setTextColor(Color.WHITE);

        // Fixes the icon's height at y40, with y20 top and x30 left margins.
        RelativeLayout.LayoutParams iconLayout =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        getResources().getDimensionPixelOffset(R.dimen.y40));
        iconLayout.topMargin = getResources().getDimensionPixelOffset(R.dimen.y20);
        iconLayout.leftMargin = getResources().getDimensionPixelOffset(R.dimen.x30);
        iconImage.setLayoutParams(iconLayout);

        title.setVisibility(View.VISIBLE);

        // The progress overlay starts hidden; only showProgress displays it.
        progressLayout = (LinearLayout) findViewById(R.id.main_progress);
        progressLayout.setVisibility(View.GONE);

        /**
         * OnClickListener
         */
        backButton.setOnClickListener(this);
        newUserButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        // Draws the first captcha; onResume replaces it right away when the activity first comes
        // to the front.
        refreshCaptcha();

        notMyAccountText.setOnClickListener(this);

        // The register layout is shown only when both HasRegister and MaskAccount are present.
        // With HasRegister false, the masked account is also prefilled and hasMaskAccount is set.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null)
        {
            if(bundle.containsKey("HasRegister") && bundle.containsKey("MaskAccount")){
                if (!bundle.getBoolean("HasRegister")){

                    // A missing key and the literal text "null" both become "".
                    if (bundle.containsKey("MyAccount") && !bundle.getString("MyAccount").equals("null")) {
                        myAccount = bundle.getString("MyAccount");
                    } else {
                        myAccount = "";
                    }

                    if (bundle.containsKey("MaskAccount") && !bundle.getString("MaskAccount").equals("null")) {
                        maskAccount = bundle.getString("MaskAccount");
                    } else {
                        maskAccount = "";
                    }


                    accountInput.setText(maskAccount);
                    hasMaskAccount = true;
                    registerLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    registerLayout.setVisibility(View.VISIBLE);
                }
            }

            // Read whenever extras exist, even when the HasRegister keys are absent.
            verifyCode = bundle.getString("VerifyCode");
        }
        DebugLog.verbose("TitleScreen", "Mask Account: "+maskAccount);
        DebugLog.verbose("TitleScreen", "");

        // getString with a default returns "" for a missing key, so appId is not null here.
        appId = bundle != null ? bundle.getString("AppID", "") : "";

        reloadCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Draws a new code every time the activity resumes, including the first start, where it
        // replaces the code drawn in onCreate.
        refreshCaptcha();
    }
}
