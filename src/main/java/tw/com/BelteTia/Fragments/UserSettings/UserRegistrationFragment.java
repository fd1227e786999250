/*
 * Drives a three-step account registration dialog: a form with country, account and two password
 * fields, then a license-agreement page, then an SMS code screen. onCreateView binds the views,
 * asks CountryListQuery for the country list and starts listening for a captcha message. Once the
 * list arrives the form is shown, and each step sends its request through a SecureServiceTask
 * built on the shared secureServiceConfig. In every SecureCallback here the server's JSON reply
 * arrives in onError and a connection failure in onResult. The register, agree and verify steps
 * advance only when the reply's ReturnNo is 1, and each show method makes its own step layout
 * visible and hides the other two.
 */
package tw.com.BelteTia.Fragments.UserSettings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MyApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.AnalyticsHelper;
import tw.com.BelteTia.CustomSDK.ConfigStore;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyCardApi.RegisterApi;
import tw.com.BelteTia.CustomSDK.MyVariants.BaseDialogFragment;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Fragments.Deprecated.CountryListQuery;
import tw.com.BelteTia.Fragments.WebViewFragment3;
import tw.com.BelteTia.Interfaces.CommandReceiver;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import tw.com.solvalix.messagescenter.MessageCenter;
import tw.com.solvalix.messagescenter.Result;
import tw.com.solvalix.messagescenter.ResultCallback;
import utils.AppLogger;
import utils.SharedPrefsUtils;

/**
 * Dialog fragment whose host activity must implement MainView, because onCreateView casts
 * getActivity() to it and every step reports screen names, retry handlers and back navigation
 * through it.
 */
@SuppressWarnings("ALL")
public class UserRegistrationFragment extends BaseDialogFragment {
  private static final String TAG = "US_New_User_Registration";
  /**
   * Built once in onCreateView from RegisterApi and shared by the check, agree, resend and verify
   * requests.
   */
  private SecureServiceConfig secureServiceConfig;
  /**
   * Parallel lists filled from the country reply: index i of countryNames is the label shown in
   * the spinner and index i of countryValues is the value sent with requests, so both must keep
   * the same length and order.
   */
  private List<String> countryNames, countryValues;
  /**
   * The three step layouts plus the root that takes touches; only one step layout is visible at a
   * time.
   */
  private RelativeLayout dataCheckLayout, eulaLayout, smsLayout, parentLayout;
  private WebView eulaWebView;
  /**
   * captchaCode holds the last code from a GOT_CAPTCHA message, selectedCountryValue is read from
   * countryValues when the register button is pressed and reused by submitRegistration, and
   * defaultCountryValue is the value of the entry the server marked Selected.
   */
  private String captchaCode, selectedCountryValue, defaultCountryValue;
  /**
   * defaultCountryPosition stays 0 unless a country entry is marked Selected; captchaReceived is 0
   * until a code arrives through the message, then 1, and is sent with the final request.
   */
  private int defaultCountryPosition = 0, captchaReceived = 0;
  private Spinner countrySpinner;
  private EditText accountInput, passwordInput, validatePasswordInput, smsCodeInput;
  private TextView registerButton, resendSmsButton, smsNumberText, submitSmsButton, privacyPolicyLink;
  private Button agreeButton, disagreeButton;
  private CheckBox agreeCheckBox;
  private ImageView closeButton;
  /**
   * Created and registered in listenForCaptcha and unregistered in onDestroy.
   */
  private MessageCenter messageCenter;
  /**
   * Loading overlay for the license page, shown and hidden by the WebViewClient callbacks.
   */
  private LinearLayout tosProgress;
  /**
   * The host activity, cast in onCreateView; used for screen names, retry handlers, back
   * navigation and the final onRetry.
   */
  private MainView activityCallbacks;

  /**
   * Registers for GOT_CAPTCHA messages so that a code delivered through MessageCenter fills the
   * SMS field and, when this registration fragment is reported as shown, submits the final step
   * without a tap.
   */
  private void listenForCaptcha() {
    ResultCallback resultCallback = new ResultCallback() {
      @Override
      public void onResult(Result result) {
        captchaCode = result.getMessage();
        DebugLog.debug(TAG, "I got:" + captchaCode);
        // TextUtils.isEmpty treats null and "" alike, so an empty message changes nothing and
        // leaves captchaReceived as it was.
        if (!TextUtils.isEmpty(captchaCode)) {
          // Marks the code as received through the message; buildRegisterValidRequest gets this
          // flag.
          captchaReceived = 1;

          // switch to the main thread
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

              // Filling the field first lets submitRegistration's blank check pass for the code.
              smsCodeInput.setText(captchaCode);

              //Step4 verify SMS data
              if (activityCallbacks.isFragmentShown("fragment_nm_new_user_registration")) {
                // submitRegistration reads smsCodeInput, so it has to run after the setText above.
                submitRegistration();
              }
            }
          });
        }
      }
    };
    // Kept in a field so onDestroy can unregister it.
    messageCenter = new MessageCenter(getActivity(), resultCallback);
    messageCenter.register("GOT_CAPTCHA");
  }

  /**
   * Final step: requires the account, both passwords and the SMS code to be non-empty, then sends
   * the validation request with the country chosen on the form, the stored token and
   * captchaReceived.
   */
  private void submitRegistration() {
    SharedPreferences preferences = getActivity().getSharedPreferences("DalveVio_Token",
            Context.MODE_PRIVATE);
    // A missing token is sent as an empty string.
    final String MyToken = preferences.getString("MyToken", "");
    // Only exactly empty text counts as blank; any one blank field shows BlankError and nothing is
    // sent.
    if (accountInput.getText().toString().equals("")
            || passwordInput.getText().toString().equals("")
            || validatePasswordInput.getText().toString().equals("")
            || smsCodeInput.getText().toString().equals("")) {
      showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle),
              getActivity().getResources().getString(R.string.BlankError));
    } else {
      // Whitespace is removed from the account, so " ab c" is sent as "abc"; the passwords and the
      // code are sent as typed.
      String data = RegisterApi.buildRegisterValidRequest(
              accountInput.getText().toString().replaceAll("\\s", ""),
              passwordInput.getText().toString(),
              validatePasswordInput.getText().toString(),
              selectedCountryValue,
              smsCodeInput.getText().toString(),
              MyToken,
              captchaReceived);
      DebugLog.verbose(TAG, "Data: <redacted>");

      // onError here receives the server's reply text and onResult a connection failure message.
      SecureServiceTask postTask = new SecureServiceTask(getActivity(), secureServiceConfig, data,
              new SecureCallback() {

                @Override
                public void onError(String response) {
                  DebugLog.verbose(TAG, "Response: " + response);
                  try {
                    JSONObject Obj = new JSONObject(response);
                    // getInt throws when ReturnNo is missing or cannot be read as an int, so such
                    // a reply lands in the catch below and shows no dialog.
                    int RC = Obj.getInt("ReturnNo");
                    if (RC == 1) {
                      // Success path: the launch mode and config mode are read only to be logged
                      // and sent as an analytics select-content event.
                      ConfigStore store = new ConfigStore(getActivity());
                      int launchMode = store.readMode();
                      ConfigStore.ConfigMode configMode = store.getCurrentMode();
                      AppLogger.logApp("launch mode >> " + launchMode);
                      AppLogger.logApp("launch way >> " + configMode.toString());
                      AnalyticsHelper.logSelectContent(FirebaseAnalytics.getInstance(getActivity()), "user info", "LAUNCH", configMode.toString());

                      // Clear the locally stored value once registration succeeds
                      SharedPrefsUtils.getInstance(getActivity()).save("");
                      activityCallbacks.setScreenName("註冊(Dialog) Step4 Success");
                      // Sets firsttimeinstall in the ReferrerData preferences before handing
                      // control back to the activity through onRetry.
                      getActivity().getSharedPreferences("ReferrerData", Context.MODE_PRIVATE).edit().putBoolean("firsttimeinstall", true).apply();
                      activityCallbacks.onRetry();
                    } else {
                      // Any ReturnNo other than 1 shows the server's localized message, and
                      // confirming clears the code so a new one can be typed.
                      DebugLog.verbose(TAG, "Failure: " + response);
                      // Show Dialog
                      MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                      dialog.setIcon(R.drawable.error_red)
                              .setTitle(getResources().getString(R.string.ErrorTitle))
                              .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(Obj))
                              .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                  smsCodeInput.setText("");
                                }
                              })
                              .setCancelable(false);
                      dialog.showDialog();
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }

                @Override
                public void onResult(String errorString, Boolean isUpdating) {
                  // Connection failure: Retry does not resend at once but installs a command
                  // handler that reopens the SMS step when the activity later delivers
                  // PlayCommand.STOP, while Close calls onBack.
                  DebugLog.verbose(TAG, "Failure: " + errorString);
                  // Show Dialog
                  MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                  dialog.setIcon(R.drawable.error_red)
                          .setTitle(getResources().getString(R.string.ErrorTitle))
                          .setMessage(errorString + " " + getResources().getString(R.string.RetryOrClose))
                          .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                              activityCallbacks.setCommandHandler(new CommandReceiver() {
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
                            public void onClick(DialogInterface dialogInterface, int i) {
                              activityCallbacks.onBack();
                            }
                          })
                          .setCancelable(false);
                  dialog.showDialog();
                }
              });
      // Runs the request through SdkUtils; the outcome comes back later through one of the two
      // callbacks above.
      SdkUtils.executeTask(postTask);
    }
  }

  /**
   * Hides the soft keyboard by the window token of each of the four input fields; when the input
   * method service is unavailable nothing happens.
   */
  public void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
      imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
      imm.hideSoftInputFromWindow(validatePasswordInput.getWindowToken(), 0);
      imm.hideSoftInputFromWindow(smsCodeInput.getWindowToken(), 0);
    }
  }

  /**
   * Shows a non-cancelable error dialog whose single confirm button only closes it.
   */
  public void showErrorDialog(String title, String message) {
    MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
    dialog.setIcon(R.drawable.error_red)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                //do nothing
              }
            })
            .setCancelable(false);
    dialog.showDialog();
  }

  /**
   * Asks for the SMS again by sending the agree request with the stripped account and the stored
   * token, the same payload the license step sends.
   */
  public void resendSms() {
    SharedPreferences preferences = getActivity().getSharedPreferences("DalveVio_Token",
            Context.MODE_PRIVATE);
    final String MyToken = preferences.getString("MyToken", "");
    String data = RegisterApi.buildRegisterAgreeRequest(
            accountInput.getText().toString().replaceAll("\\s", ""),
            MyToken);
    DebugLog.verbose(TAG, "Data: " + data);

    SecureServiceTask postTask = new SecureServiceTask(getActivity(), secureServiceConfig, data,
            new SecureCallback() {

              @Override
              public void onResult(String errorString, Boolean isUpdating) {
                // On connection failure, Retry installs a STOP handler that calls resendSms again
                // and Close goes back.
                DebugLog.verbose(TAG, "Failure: " + errorString);
                // Show Dialog
                MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                dialog.setIcon(R.drawable.error_red)
                        .setTitle(getResources().getString(R.string.ErrorTitle))
                        .setMessage(errorString + " " + getResources().getString(R.string.RetryOrClose))
                        .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialogInterface, int i) {
                            activityCallbacks.setCommandHandler(new CommandReceiver() {
                              @Override
                              public void setCommand(PlayCommand command) {
                                if (command == PlayCommand.STOP) {
                                  resendSms();
                                }
                              }
                            });
                          }
                        })
                        .setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialogInterface, int i) {
                            activityCallbacks.onBack();
                          }
                        })
                        .setCancelable(false);
                dialog.showDialog();
              }

              @Override
              public void onError(String response) {
                try {
                  JSONObject Obj = new JSONObject(response);
                  // optInt returns 0 for a missing ReturnNo, so such a reply shows the error
                  // dialog; a ReturnNo of 1 shows nothing and leaves the SMS screen as it is.
                  int RC = Obj.optInt("ReturnNo");
                  if (RC != 1) {
                    // Show Dialog
                    MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                    dialog.setIcon(R.drawable.error_red)
                            .setTitle(getResources().getString(R.string.ErrorTitle))
                            .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(Obj))
                            .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialogInterface, int i) {
                                // Clears any code typed for the earlier SMS.
                                smsCodeInput.setText("");
                              }
                            })
                            .setCancelable(false);
                    dialog.showDialog();
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            });
    SdkUtils.executeTask(postTask);
  }

  /**
   * Order matters: the service config and activity callbacks are set before bindViews, the views
   * are bound before loadCountryList can fill the spinner, and listenForCaptcha needs the
   * smsCodeInput that bindViews assigns.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_us_new_user_registration, container, false);
    secureServiceConfig = RegisterApi.createRegisterService(getActivity());

    // Throws ClassCastException when the host activity does not implement MainView.
    activityCallbacks = (MainView) getActivity();
    activityCallbacks.setScreenName("註冊(Dialog) Step1");

    // Resets the flag each time the view is created.
    captchaReceived = 0;
    bindViews(view);
    loadCountryList();
    listenForCaptcha();
    return view;
  }

  /**
   * Stops GOT_CAPTCHA delivery so the callback no longer reaches this fragment's views.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    messageCenter.unregister();
  }

  @Override
  public void onResume() {
    DebugLog.debug(TAG, "onResume");
    super.onResume();
  }

  /**
   * Looks up the views, wires the close, spinner, keyboard, resend, privacy-link and checkbox
   * listeners, and configures the license WebView; the register, agree, disagree and submit
   * buttons get their listeners later in the show methods.
   */
  public void bindViews(View v) {
    dataCheckLayout = (RelativeLayout) v.findViewById(R.id.RegisterDataCheck);
    eulaLayout = (RelativeLayout) v.findViewById(R.id.EndUserLicenseAgreement);
    smsLayout = (RelativeLayout) v.findViewById(R.id.smsConfirmation);
    accountInput = (EditText) v.findViewById(R.id.MyAccount);
    passwordInput = (EditText) v.findViewById(R.id.MyPassword);
    validatePasswordInput = (EditText) v.findViewById(R.id.ValidatePassword);
    smsCodeInput = (EditText) v.findViewById(R.id.smsCode);
    eulaWebView = (WebView) v.findViewById(R.id.EULAWebView);
    ImageView logo = (ImageView)v.findViewById(R.id.crazyicon);
    TextView register = (TextView)v.findViewById(R.id.MyGame_register_hint);
    // The logo and hint in the shared layout are hidden in this dialog.
    logo.setVisibility(View.GONE);
    register.setVisibility(View.GONE);

    closeButton = (ImageView) v.findViewById(R.id.CloseButton);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getDialog().dismiss();
      }
    });
    countrySpinner = (Spinner) v.findViewById(R.id.CountryCode);
    countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Picking any entry other than the server's default asks for confirmation; No restores the
        // default, and since that selection equals defaultCountryPosition it shows no second
        // dialog. Example: default 3, user picks 5, dialog appears; No selects 3 and the listener
        // sees 3 == 3.
        if (position != defaultCountryPosition) {
          // Show Dialog
          MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
          dialog.setIcon(R.drawable.error_red)
                  .setTitle(getResources().getString(R.string.ErrorTitle))
                  .setMessage(getResources().getString(R.string.your_country_code_doesnt_match_default_continue))
                  .setPositiveButton(getResources().getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                    // Yes keeps the new entry, which is read when the register button is pressed.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      // Dismiss

                    }
                  })
                  .setNegativeButton(getResources().getString(R.string.no_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      countrySpinner.setSelection(defaultCountryPosition);
                    }
                  })
                  .setCancelable(false);
          dialog.showDialog();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    registerButton = (TextView) v.findViewById(R.id.RegisterButton);
    agreeButton = (Button) v.findViewById(R.id.Agree);
    disagreeButton = (Button) v.findViewById(R.id.Disagree);
    submitSmsButton = (TextView) v.findViewById(R.id.SubmitSMS);
    smsNumberText = (TextView) v.findViewById(R.id.SMS_MyNumber);

    parentLayout = (RelativeLayout) v.findViewById(R.id.ParentLayout);

    // WebView
    eulaWebView.setWebChromeClient(new AlertWebChromeClient());

    // Disables Agree and Disagree while a page loads and enables them when it finishes, so an
    // answer is possible only once the terms have loaded.
    eulaWebView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // hide the progress bar once the terms page has loaded
        tosProgress.setVisibility(View.GONE);
        agreeButton.setEnabled(true);
        disagreeButton.setEnabled(true);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // show the progress bar while the terms page loads
        tosProgress.setVisibility(View.VISIBLE);
        agreeButton.setEnabled(false);
        disagreeButton.setEnabled(false);
      }
    });

    // JavaScript, DOM storage and script-opened windows are enabled for the terms page, whose
    // alert and confirm calls go to AlertWebChromeClient.
    eulaWebView.getSettings().setJavaScriptEnabled(true);
    eulaWebView.getSettings().setBuiltInZoomControls(true);
    eulaWebView.getSettings().setSupportZoom(true);
    eulaWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    eulaWebView.getSettings().setAllowFileAccess(true);
    eulaWebView.getSettings().setDomStorageEnabled(true);
    eulaWebView.setScrollbarFadingEnabled(true);
    eulaWebView.setVerticalScrollBarEnabled(false); // remove vertical scroll bar

    // progress bar shown while the terms page loads
    tosProgress = (LinearLayout) v.findViewById(R.id.tos_progress);
    // The client callbacks above read tosProgress only once a page loads, which first happens in
    // showEulaStep, after this assignment.
    tosProgress.setVisibility(View.VISIBLE);

    parentLayout.setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View v, MotionEvent event) {
        //Hide soft keyboard when user touches anything other than EditText
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          hideKeyboard();
        }
        // Returning false leaves the touch unconsumed so child views still receive it.
        return false;
      }
    });

    resendSmsButton = (TextView) v.findViewById(R.id.Resend_SMS);
    resendSmsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        resendSms();
      }
    });

    // Privacy Policy Link -- start --
    privacyPolicyLink = (TextView) v.findViewById(R.id.tvPrivacyPolicy);
    // Opens the terms page in a WebViewFragment3 dialog with its close button shown, added to the
    // back stack so back closes it.
    privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        WebViewFragment3 dialogFragment = new WebViewFragment3();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("URL", "TermsOfService");
        bundle.putBoolean("ShowX", true);
        dialogFragment.setArguments(bundle);
        ft.addToBackStack(null);
        dialogFragment.show(ft, "fragment_nm_about");
      }
    });
    // Privacy Policy Link -- end --

    //Agree button
    registerButton.setEnabled(false);
    // The register button starts disabled and follows this checkbox: checked enables it, unchecked
    // disables it.
    agreeCheckBox = (CheckBox) v.findViewById(R.id.checkBox1);
    agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          registerButton.setEnabled(true);
        } else {
          registerButton.setEnabled(false);
        }
      }
    });
  }

  /**
   * Fetches the country list; a reply fills the parallel lists and the spinner and opens the form
   * step, and a connection failure offers Retry, which reloads the list when the activity sends
   * STOP.
   */
  public void loadCountryList() {
    CountryListQuery countryList = new CountryListQuery(getActivity(), new SecureCallback() {
      @Override
      public void onResult(String errorString, Boolean isUpdating) {
        try {
          // Show Dialog
          MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
          dialog.setIcon(R.drawable.error_red)
                  .setTitle(getResources().getString(R.string.ErrorTitle))
                  .setMessage(errorString + " " + getResources().getString(R.string.RetryOrClose))
                  .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      activityCallbacks.setCommandHandler(new CommandReceiver() {
                        @Override
                        public void setCommand(PlayCommand command) {
                          if (command == PlayCommand.STOP) {
                            loadCountryList();
                          }
                        }
                      });
                    }
                  })
                  .setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      activityCallbacks.onBack();
                    }
                  })
                  .setCancelable(false);
          dialog.showDialog();
        } catch (Exception e) {
          // Any exception while building the dialog is only logged.
          DebugLog.error(TAG, "Step01 connectFailure " + e.toString());
        }
      }

      @Override
      public void onError(String response) {
        // Both lists are replaced rather than appended to on every call, so a retry does not
        // duplicate entries.
        countryNames = new ArrayList<>();
        countryValues = new ArrayList<>();
        JSONObject Obj;
        try {
          Obj = new JSONObject(response);
          JSONArray data = Obj.getJSONArray("Data");
          for (int i = 0; i < data.length(); i++) {
            DebugLog.verbose(TAG, data.getJSONObject(i).getString("Text") + ", " + data.getJSONObject(i).getString("Value"));
            // With several entries marked Selected the last one wins; with none, the earlier
            // default (0 on the first load) stays.
            if (data.getJSONObject(i).getBoolean("Selected")) {
              defaultCountryPosition = i;
              defaultCountryValue = data.getJSONObject(i).getString("Value");
            }
            countryNames.add(data.getJSONObject(i).getString("Text"));
            countryValues.add(data.getJSONObject(i).getString("Value"));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        if (MyApplication.getInstance().getApplicationContext() == null) {
          DebugLog.verbose(TAG, "getActivity() == null");
        }
        DebugLog.verbose(TAG, "list = " + countryNames.toString());
        // The adapter is built on the application context rather than the activity.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                MyApplication.getInstance().getApplicationContext(),
                R.layout.country_spinner_textview, countryNames);
        dataAdapter.setDropDownViewResource(R.layout.spinner_newuser_register);
        countrySpinner.setAdapter(dataAdapter);
        // Selecting the default position keeps the spinner listener from showing its mismatch
        // dialog.
        countrySpinner.setSelection(defaultCountryPosition);
        DebugLog.verbose(TAG, "Position: " + countrySpinner.getSelectedItemPosition());
        // The form step opens once the spinner is filled, even when the list came back empty.
        showRegisterForm();
      }
    });
  }

  /**
   * Shows the form layout and binds the register button; a second call, as on the Retry path,
   * replaces the listener rather than adding one.
   */
  public void showRegisterForm() {
    activityCallbacks.setScreenName("06 - Register Account");
    dataCheckLayout.setVisibility(View.VISIBLE);
    eulaLayout.setVisibility(View.GONE);
    smsLayout.setVisibility(View.GONE);
    registerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPreferences preferences = getActivity().getSharedPreferences("DalveVio_Token",
                Context.MODE_PRIVATE);
        final String MyToken = preferences.getString("MyToken", "");
        try {
          // With an empty list getSelectedItemPosition returns -1 and get throws
          // IndexOutOfBoundsException, which the catch turns into an error dialog without sending
          // anything.
          selectedCountryValue = countryValues.get(countrySpinner.getSelectedItemPosition());
        } catch (Exception e) {
          // Show Dialog
          showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle),
                  getActivity().getResources().getString(R.string.json_exception_dialog_err));
          return;
        }
        // Only the account and the two passwords are required here; the SMS code is checked in
        // submitRegistration.
        if (accountInput.getText().toString().equals("")
                || passwordInput.getText().toString().equals("")
                || validatePasswordInput.getText().toString().equals("")) {
          showErrorDialog(getActivity().getResources().getString(R.string.ErrorTitle),
                  getActivity().getResources().getString(R.string.BlankError));
        } else {
          // The two passwords are not compared here; both are sent as typed along with the
          // stripped account.
          String data = RegisterApi.buildRegisterCheckRequest(
                  accountInput.getText().toString().replaceAll("\\s", ""),
                  passwordInput.getText().toString(),
                  validatePasswordInput.getText().toString(),
                  selectedCountryValue,
                  MyToken);
          DebugLog.verbose(TAG, "Data: <redacted>");

          SecureServiceTask postTask = new SecureServiceTask(getActivity(), secureServiceConfig, data,
                  new SecureCallback() {

                    @Override
                    public void onResult(String errorString, Boolean isUpdating) {
                      DebugLog.verbose(TAG, "Failure: " + errorString);
                      // Show Dialog
                      MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                      dialog.setIcon(R.drawable.error_red)
                              .setTitle(getResources().getString(R.string.ErrorTitle))
                              .setMessage(errorString + " " + getResources().getString(R.string.RetryOrClose))
                              .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                  // Retry waits for PlayCommand.STOP from the activity and then
                                  // calls showRegisterForm, which rebinds the button rather than
                                  // resending.
                                  activityCallbacks.setCommandHandler(new CommandReceiver() {
                                    @Override
                                    public void setCommand(PlayCommand command) {
                                      if (command == PlayCommand.STOP) {
                                        showRegisterForm();
                                      }
                                    }
                                  });
                                }
                              })
                              .setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                  activityCallbacks.onBack();
                                }
                              })
                              .setCancelable(false);
                      dialog.showDialog();
                    }

                    @Override
                    public void onError(String response) {
                      DebugLog.verbose(TAG, "Response: " + response);
                      try {
                        JSONObject Obj = new JSONObject(response);
                        int RC = Obj.optInt("ReturnNo");
                        // ReturnNo 1 moves to the license step; a missing ReturnNo reads as 0
                        // through optInt and shows the error.
                        if (RC == 1) {
                          // Switch Layout
                          dataCheckLayout.setVisibility(View.GONE);
                          showEulaStep();
                        } else {
                          // Show Dialog
                          MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                          dialog.setIcon(R.drawable.error_red)
                                  .setTitle(getResources().getString(R.string.ErrorTitle))
                                  .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(Obj))
                                  .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                      // Confirming the error clears the account and both passwords
                                      // but keeps the chosen country.
                                      accountInput.setText("");
                                      passwordInput.setText("");
                                      validatePasswordInput.setText("");
                                    }
                                  })
                                  .setCancelable(false);
                          dialog.showDialog();
                        }
                      } catch (JSONException e) {
                        e.printStackTrace();
                      }
                    }
                  });
          SdkUtils.executeTask(postTask);
        }
      }
    });

  }

  /**
   * Shows the license layout, loads the agreement page in the device language, and binds Agree to
   * the agree request and Disagree to closing the dialog.
   */
  public void showEulaStep() {
    activityCallbacks.setScreenName("08 - End User License Agreement");
    activityCallbacks.setScreenName("註冊(Dialog) Step2");
    eulaLayout.setVisibility(View.VISIBLE);
    dataCheckLayout.setVisibility(View.GONE);
    smsLayout.setVisibility(View.GONE);
    String currentLanguage = "en_US";
    // Any default language containing zh maps to zh_TW, in (the code Java reports for Indonesian)
    // to id_ID, and anything else to en_US; for example a French default gives Lang=en_US.
    if (Locale.getDefault().getLanguage().contains("zh")) { // zh_TW, zh_CN
      currentLanguage = "zh_TW";
    } else if (Locale.getDefault().getLanguage().equals("in")) {
      currentLanguage = "id_ID";
    }
    // The address is the application's base URL plus the agreement path and Lang parameter, passed
    // through ServerSetting.apply before loading.
    String hostUrl = utils.ServerSetting.apply(MyApplication.getInstance().getBaseUrl() + "Yak/nMyFAQ/End_User_License_Agreement.aspx?Lang=" + currentLanguage);
    eulaWebView.loadUrl(hostUrl);

    agreeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPreferences preferences = getActivity().getSharedPreferences("DalveVio_Token",
                Context.MODE_PRIVATE);
        final String MyToken = preferences.getString("MyToken", "");
        // Same payload as resendSms: the stripped account and the stored token.
        String data = RegisterApi.buildRegisterAgreeRequest(
                accountInput.getText().toString().replaceAll("\\s", ""),
                MyToken);
        DebugLog.verbose(TAG, "Data: " + data);

        SecureServiceTask postTask = new SecureServiceTask(getActivity(), secureServiceConfig, data,
                new SecureCallback() {

                  @Override
                  public void onResult(String errorString, Boolean isUpdating) {
                    DebugLog.verbose(TAG, "Failure: " + errorString);
                    // Show Dialog
                    MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                    dialog.setIcon(R.drawable.error_red)
                            .setTitle(getResources().getString(R.string.ErrorTitle))
                            .setMessage(errorString + " " + getResources().getString(R.string.RetryOrClose))
                            .setPositiveButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialogInterface, int i) {
                                // Retry reruns this step when STOP arrives, which reloads the page
                                // and rebinds both buttons.
                                activityCallbacks.setCommandHandler(new CommandReceiver() {
                                  @Override
                                  public void setCommand(PlayCommand command) {
                                    if (command == PlayCommand.STOP) {
                                      showEulaStep();
                                    }
                                  }
                                });
                              }
                            })
                            .setNegativeButton(getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialogInterface, int i) {
                                activityCallbacks.onBack();
                              }
                            })
                            .setCancelable(false);
                    dialog.showDialog();
                  }

                  // Only ReturnNo 1 moves on to the SMS step, as in the check step. Any other
                  // value, including a missing one, shows the server's message.
                  @Override
                  public void onError(String response) {
                    DebugLog.verbose(TAG, "Response: " + response);
                    try {
                      JSONObject Obj = new JSONObject(response);
                      if (Obj.optInt("ReturnNo") == 1) {
                        // Switch Layout
                        eulaLayout.setVisibility(View.GONE);
                        showVerificationStep();
                      } else {
                        showErrorDialog(getResources().getString(R.string.ErrorTitle),
                                SdkUtils.getInstance().getLocalizedReturnMsg(Obj));
                      }
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                  }
                });
        SdkUtils.executeTask(postTask);
      }
    });

    disagreeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Disagreeing closes the whole dialog, discarding the entered data.
        getDialog().dismiss();
      }
    });
  }

  /**
   * Shows the SMS layout with the stripped account as the number, and binds Submit to
   * submitRegistration; a GOT_CAPTCHA message can reach the same call without the button.
   */
  public void showVerificationStep() {
    activityCallbacks.setScreenName("09 - Verification Page");
    activityCallbacks.setScreenName("註冊(Dialog) Step3");
    // An account typed as "ab c" is shown as "abc", matching what every request sends.
    smsNumberText.setText(accountInput.getText().toString().replaceAll("\\s", ""));
    smsLayout.setVisibility(View.VISIBLE);
    dataCheckLayout.setVisibility(View.GONE);
    eulaLayout.setVisibility(View.GONE);
    submitSmsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitRegistration();
      }
    });
  }

  /**
   * Routes the page's alert and confirm calls into app dialogs; returning true tells the WebView
   * the app answers through JsResult, and each dialog is non-cancelable so the script resumes only
   * through a button.
   */
  private class AlertWebChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
      // Show Dialog
      MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
      dialog.setTitle(R.string.dialog_title_hint)
              .setMessage(message)
              .setPositiveButton(android.R.string.ok,
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                          // Releases the page's waiting alert call.
                          result.confirm();
                        }
                      })
              .setCancelable(false);
      dialog.showDialog();
      return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
      // Show Confirm Dialog
      MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
      dialog.setTitle(R.string.dialog_title_hint)
              .setMessage(message)
              .setPositiveButton(android.R.string.ok,
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                          // Makes the page's confirm call return true.
                          result.confirm();
                        }
                      })
              .setNegativeButton(android.R.string.cancel,
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                          // Makes the page's confirm call return false.
                          result.cancel();
                        }
                      })
              .setCancelable(false);
      dialog.showDialog();
      return true;
    }
  }
}
