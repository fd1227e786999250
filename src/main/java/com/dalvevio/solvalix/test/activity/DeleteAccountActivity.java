/*
 * Collects a deletion reason, the account password and an agreement tick, and enables submit only
 * when every required input is present. It then asks the account service to confirm the password
 * before handing off to DeleteAccountFragment. The chosen reason is kept as the selected view's id
 * in the tag of selectReasonButton, which both updateSubmitState and showOtpDialog read. The text
 * watchers, the checkbox listener and each reason click call updateSubmitState, so the submit
 * button follows every input change. When the fragment calls onDelete, the input scroll view is
 * swapped for the result view, and the close button ends the screens and restarts at the splash
 * screen.
 */
package com.dalvevio.solvalix.test.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.google.android.material.checkbox.MaterialCheckBox;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Fragments.UserSettings.DeleteAccountFragment;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

import utils.AppLogger;

public class DeleteAccountActivity extends BaseActivity implements View.OnClickListener, DeleteAccountFragment.DeleteAccountListener {

    /**
     * inputLayout holds the form and resultLayout the outcome; onDelete shows the second and hides
     * the first.
     */
    private ScrollView inputLayout, resultLayout;
    private LinearLayoutCompat selectReasonButton;
    private AppCompatTextView selectionText;
    private MaterialCheckBox agreeCheckBox;
    private Button submitButton, closeButton;
    /**
     * Drop-down list holding the five reason views; selectReasonButton toggles it, and any pick
     * hides it again.
     */
    private LinearLayoutCompat reasonContainer;
    private AppCompatEditText passwordInput, otherReasonInput;
    private AppCompatTextView contentText, reason1Text, reason2Text, reason3Text, reason4Text, reason5Text;

    /**
     * Recomputes the enabled state of submitButton from scratch on every input change. It needs
     * the checkbox ticked, a reason chosen (a non-null tag) and a non-empty password, and for txt5
     * the free-text reason must also be non-empty. For example, ticked with txt2 and password "a"
     * enables submit, while ticked with txt5, password "a" and an empty other reason disables it.
     */
    private void updateSubmitState() {
        boolean canSubmit = false;

        // A null tag means no reason has been picked yet, so the int cast below runs only after
        // onClick has stored a view id.
        if (agreeCheckBox.isChecked() && selectReasonButton.getTag() != null) {
            int selectedType = (int) selectReasonButton.getTag();
            if (passwordInput.getText().toString().length() != 0) {
                if (selectedType == R.id.txt5) {
                    if (otherReasonInput.getText().length() != 0) {
                        canSubmit = true;
                    }
                } else {
                    canSubmit = true;
                }
            }
        }

        if (canSubmit) {
            submitButton.setEnabled(true);
            AppLogger.logApp("submit enable");
        } else {
            submitButton.setEnabled(false);
            AppLogger.logApp("submit disable");
        }
    }

    /**
     * Installs the layout's toolbar as the action bar with a custom back icon and an empty title;
     * the back tap is handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        // setSupportActionBar replaces the current ActionBar with the supplied Toolbar.
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            // do we have an action bar?
            actionBar.setDisplayUseLogoEnabled(false);
            // let the home icon act as an action
            actionBar.setDisplayShowHomeEnabled(true);
            // Add a Home button (Go Back!) to app.
            actionBar.setDisplayHomeAsUpEnabled(true);
            // we will be using our own icon for the Home button
            actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back_selector);

            actionBar.setTitle("");
        }
    }

    /**
     * Opens DeleteAccountFragment as a dialog with the typed password and the reason text, and
     * passes this activity as its listener so that onDelete or onCancel are called back here. For
     * txt5 the user's free text is sent; for any other reason, the label copied into selectionText
     * is sent. The tag cast assumes a reason was chosen, which updateSubmitState requires before
     * it enables submit.
     */
    private void showOtpDialog() {
        AppLogger.logApp("showOTPDialog");
        int type = (int) selectReasonButton.getTag();
        String contentStr = type == R.id.txt5 ? otherReasonInput.getText().toString() : selectionText.getText().toString();
        DeleteAccountFragment fragment = DeleteAccountFragment.newInstance(
                passwordInput.getText().toString(),
                contentStr,
                this
        );

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragment.show(fragmentTransaction, "fragment_delete_account");
    }

    private void toggleReasonList() {
        if (reasonContainer.getVisibility() == View.VISIBLE) {
            reasonContainer.setVisibility(View.GONE);
        } else {
            reasonContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a password-confirmation request from the stored token and the typed password and runs
     * it through SecureServiceTask; only a reply whose ReturnNo is 1 moves on to showOtpDialog.
     * The token comes from the private DalveVio_Token preferences under MyToken, and is an empty
     * string when none is stored.
     */
    private void submitVerify() {
        // password confirm verify
        String password = passwordInput.getText().toString();
        SharedPreferences prefs = getSharedPreferences("DalveVio_Token", MODE_PRIVATE);
        final String token = prefs.getString("MyToken", "");
        final String data = MyCardApi.MyAccountApi.buildDeleteAccountConfirmPasswordOtpRequest(token, password);
        final SecureServiceConfig config = MyCardApi.MyAccountApi.createMyAccountService(DeleteAccountActivity.this);
        AppLogger.logApp("Data: delete account confirm request built");

        SecureServiceTask task = new SecureServiceTask(DeleteAccountActivity.this, config, data, new SecureCallback() {
            @Override
            public void onResult(String s, Boolean aBoolean) {

            }

            // The reply text is parsed in this callback, while onResult above ignores its
            // arguments.
            @Override
            public void onError(String s) {
                AppLogger.logApp("submit Data: " + s);
                final String result = s;
                try {
                    JSONObject object = new JSONObject(result);
                    // optInt yields 0 when ReturnNo is absent, so such a reply is treated as a
                    // failure and its ReturnMsg is toasted (an empty string if that is absent
                    // too).
                    int returnNo = object.optInt("ReturnNo");
                    if (returnNo == 1) {
                        AppLogger.logApp("verify success");
                        showOtpDialog();
                    } else {
                        AppLogger.logApp("verify fail");
                        String ReturnMsg = object.optString("ReturnMsg");
                        SysManager.showToast(DeleteAccountActivity.this, false, ReturnMsg);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and no toast or dialog
                    // appears.
                    AppLogger.printException(e);
                }
            }
        });
        SdkUtils.executeTask(task);
    }

    /**
     * Binds every view field that the other methods use, so it must run before initViews attaches
     * listeners and before any listener calls updateSubmitState. The agreement text is rendered
     * from an HTML string resource.
     */
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_delete_account_detail);
        setupToolbar();

        selectReasonButton = (LinearLayoutCompat) findViewById(R.id.btn_select_delete_reason);
        reasonContainer = (LinearLayoutCompat) findViewById(R.id.btn_select_delete_reason_content);
        passwordInput = (AppCompatEditText) findViewById(R.id.edPw);
        inputLayout = (ScrollView) findViewById(R.id.layoutInput);
        resultLayout = (ScrollView) findViewById(R.id.layoutResult);
        otherReasonInput = (AppCompatEditText) findViewById(R.id.edOtherReason);
        contentText = (AppCompatTextView) findViewById(R.id.tvDeleteAccountContent);
        reason1Text = (AppCompatTextView) findViewById(R.id.txt1);
        reason2Text = (AppCompatTextView) findViewById(R.id.txt2);
        reason3Text = (AppCompatTextView) findViewById(R.id.txt3);
        reason4Text = (AppCompatTextView) findViewById(R.id.txt4);
        reason5Text = (AppCompatTextView) findViewById(R.id.txt5);

        agreeCheckBox = (MaterialCheckBox) findViewById(R.id.checkedTextView);
        selectionText = (AppCompatTextView) findViewById(R.id.tvDeleteSelection);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        closeButton = (Button) findViewById(R.id.btnClose);

        contentText.setText(Html.fromHtml(getString(R.string.delete_account_content)));
    }

    /**
     * Wires the reason header, the five reason views, close and submit to onClick, and makes each
     * input that affects submission call updateSubmitState.
     */
    @Override
    public void initViews() {
        selectReasonButton.setOnClickListener(this);

        reason1Text.setOnClickListener(this);
        reason2Text.setOnClickListener(this);
        reason3Text.setOnClickListener(this);
        reason4Text.setOnClickListener(this);
        reason5Text.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        otherReasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitState();
            }
        });

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btn_select_delete_reason:
                toggleReasonList();
                break;

            // Each reason pick copies its label into selectionText, closes the list, hides the
            // free-text field and stores its own view id as the tag, then re-evaluates submit.
            case R.id.txt1:
                selectionText.setText(reason1Text.getText());
                reasonContainer.setVisibility(View.GONE);
                otherReasonInput.setVisibility(View.GONE);
                selectReasonButton.setTag(R.id.txt1);
                updateSubmitState();
                break;

            case R.id.txt2:
                selectionText.setText(reason2Text.getText());
                reasonContainer.setVisibility(View.GONE);
                otherReasonInput.setVisibility(View.GONE);
                selectReasonButton.setTag(R.id.txt2);
                updateSubmitState();
                break;

            case R.id.txt3:
                selectionText.setText(reason3Text.getText());
                reasonContainer.setVisibility(View.GONE);
                otherReasonInput.setVisibility(View.GONE);
                selectReasonButton.setTag(R.id.txt3);
                updateSubmitState();
                break;

            case R.id.txt4:
                selectionText.setText(reason4Text.getText());
                reasonContainer.setVisibility(View.GONE);
                otherReasonInput.setVisibility(View.GONE);
                selectReasonButton.setTag(R.id.txt4);
                updateSubmitState();
                break;

            // The last reason differs: it shows and focuses the free-text field, and
            // updateSubmitState then also requires that field to be non-empty.
            case R.id.txt5:
                selectionText.setText(reason5Text.getText());
                reasonContainer.setVisibility(View.GONE);
                otherReasonInput.setVisibility(View.VISIBLE);
                selectReasonButton.setTag(R.id.txt5);
                otherReasonInput.requestFocus();
                updateSubmitState();
                break;

            // Submission first verifies the password with the server; the OTP dialog opens only
            // after that reply reports success.
            case R.id.btnSubmit:
                AppLogger.logApp("Click submit");
                submitVerify();
                break;

            // Ends the home screen through SysManager and this screen, then opens the splash screen.
            case R.id.btnClose:
                SysManager.finishActivity();
                finish();
                SysManager.startSplashScreen(this);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void init() {
    }

    @Override
    public void onCancel() {

    }

    /**
     * Listener callback from DeleteAccountFragment; hides the form and shows the result view.
     */
    @Override
    public void onDelete() {
        resultLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The toolbar's up arrow finishes this screen, and the item is still passed on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLogger.logApp("onOptionsItemSelected > " + item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
