/*
 * Shows a dialog that deletes the user's account after the user enters an SMS one-time code.
 * onCreateView reads the account data ("data") and code-request data ("data2") arguments, shows
 * the stored phone number, and enables confirm only while the code has exactly six characters.
 * Confirm sends the token, code and account data to the account service, and resend asks it for a
 * new code. On a successful delete the stored preferences are cleared, the listener's onDelete
 * runs, and dismiss then also calls onCancel.
 */
package tw.com.BelteTia.Fragments.UserSettings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevio.solvalix.R;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.MyCardApi.MyAccountApi;
import tw.com.BelteTia.CustomSDK.MyVariants.BaseDialogFragment;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import utils.AppLogger;
import com.dalvevio.solvalix.test.manager.PreferenceStore;
import com.dalvevio.solvalix.test.manager.SysManager;

public class DeleteAccountFragment extends BaseDialogFragment implements View.OnClickListener{

    private TextView phoneNumberView;
    private EditText otpInput;
    private Button closeButton;
    private Button resendButton;
    private Button confirmButton;
    /**
     * Start empty and are overwritten from the arguments in onCreateView; Bundle.getString returns
     * null for a missing key.
     */
    private String accountData = "";
    private String otpRequestData = "";
    /**
     * May be null, and every use checks for that before calling it.
     */
    private DeleteAccountListener listener;

    public interface DeleteAccountListener{
        void onCancel();
        void onDelete();
    }

    /**
     * The system recreates fragments through this no-argument constructor, which leaves the
     * listener for onAttach to fill in.
     */
    public DeleteAccountFragment(){
    }

    public DeleteAccountFragment(DeleteAccountListener listener){
        this.listener = listener;
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        // A dialog the system recreated gets no listener; the host that implements it takes its place.
        if (listener == null && context instanceof DeleteAccountListener) {
            listener = (DeleteAccountListener) context;
        }
    }

    private void deleteAccount(final String otp){
        String authToken = getActivity().getSharedPreferences("DalveVio_Token", 0).getString("MyToken", "");

        String data = MyAccountApi.buildDeleteAccountRequest(authToken, otp, accountData);

        SecureServiceConfig service = MyAccountApi.createMyAccountService(getActivity());

        AppLogger.logApp("Data");

        SdkUtils.executeTask(new SecureServiceTask(getActivity(), service, data, new SecureCallback() {

            // Parses the reply as JSON, and only ReturnNo 1 counts as a deleted account.
            @Override
            public void onError(String responseData) {

                AppLogger.logApp("deleteAccount Data: " + responseData);
                try {
                    JSONObject jObject = new JSONObject(responseData);

                    if (jObject.optInt("ReturnNo") == 1) {
                        AppLogger.logApp("deleteAccount success");

                        // 清空 user information
                        PreferenceStore.clearAll(getActivity());
                        if (listener != null) {
                            listener.onDelete();
                        }
                        // The dismiss override calls onCancel as well, so a successful delete
                        // reports onDelete and then onCancel.
                        dismiss();
                    } else {
                        AppLogger.logApp("deleteAccount fail");

                        String returnMsg = jObject.optString("ReturnMsg");
                        SysManager.showToast(getActivity(), false, returnMsg);
                        // Confirm stays off until the TextWatcher sees the code edited back to six
                        // characters or a resend succeeds.
                        confirmButton.setEnabled(false);

                    }
                } catch (JSONException e) {
                    AppLogger.printException(e);
                }

            }

            @Override
            public void onResult(String responseData, Boolean isSqlBusy) {

                confirmButton.setEnabled(false);

            }

        }));

    }

    /**
     * otpRequestData is stored under "data2" and accountData under "data", matching what
     * onCreateView reads. The listener goes to the constructor rather than the bundle, so it is
     * not restored with the arguments.
     */
    public static DeleteAccountFragment newInstance(String otpRequestData, String accountData, DeleteAccountListener listener){
        Bundle args = new Bundle();
        args.putString("data",accountData);
        args.putString("data2",otpRequestData);
        DeleteAccountFragment fragment = new DeleteAccountFragment(listener);
        fragment.setArguments(args);

        return fragment;
    }

    private void fillAccountField(){
        final SharedPreferences prefs = getActivity().getSharedPreferences("DalveVio_Token", 0);
        // Shows an empty field when no "MyAccount" value is stored.
        String phoneNumber = prefs.getString("MyAccount", "");

        phoneNumberView.setText(phoneNumber);
    }

    /**
     * Requests a new code for the same deletion. A success enables confirm even if the code field
     * is not six characters long.
     */
    private void resendOtp(){
        String authToken = getActivity().getSharedPreferences("DalveVio_Token", 0).getString("MyToken", "");

        String data = MyAccountApi.buildDeleteAccountConfirmPasswordOtpRequest(authToken, otpRequestData);
        SecureServiceConfig service = MyAccountApi.createMyAccountService(getActivity());
        AppLogger.logApp("Data");

        SdkUtils.executeTask(new SecureServiceTask(getActivity(), service, data, new SecureCallback() {

            @Override
            public void onError(String responseData) {

                AppLogger.logApp("submit Data: " + responseData);
                try {
                    JSONObject jObject = new JSONObject(responseData);

                    if (jObject.optInt("ReturnNo") == 1) {
                        AppLogger.logApp("verify success");
                        confirmButton.setEnabled(true);
                    } else {
                        AppLogger.logApp("verify fail");

                        String returnMsg = jObject.optString("ReturnMsg");
                        SysManager.showToast(getActivity(), false, returnMsg);
                        confirmButton.setEnabled(false);
                    }
                } catch (JSONException e) {
                    AppLogger.printException(e);
                }

            }

            @Override
            public void onResult(String responseData, Boolean isSqlBusy) {
                confirmButton.setEnabled(false);
            }

        }));
    }

    /**
     * Every call, including the close button and a successful delete, notifies the listener
     * through onCancel after the dialog is dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_us_delete_account, container, false);
        // Requires the arguments that newInstance sets; with no arguments at all, getArguments()
        // is null and this line throws.
        accountData = getArguments().getString("data");
        otpRequestData = getArguments().getString("data2");

        phoneNumberView =(TextView) view.findViewById(R.id.DeleteSMSPhoneNumber);
        otpInput = (EditText) view.findViewById(R.id.edOTP);
        closeButton = (Button) view.findViewById(R.id.btnClose);
        resendButton = (Button) view.findViewById(R.id.btnResendOTP);
        confirmButton = (Button) view.findViewById(R.id.btnDeleteConfirm);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        resendButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        otpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only exactly six characters enable confirm. For example, "12345" and "1234567"
                // leave it disabled, while "123456" enables it.
                if(s.length() == 6){
                    confirmButton.setEnabled(true);
                }
                else{
                    confirmButton.setEnabled(false);
                }
            }
        });

        fillAccountField();
        return view;
    }

    @Override
    public void onClick(View view) {
        // The close button has its own listener, so only confirm and resend reach this switch.
        switch (view.getId()){
            case R.id.btnDeleteConfirm:
                // Only emptiness is checked here, because the TextWatcher gates confirm on length.
                if(otpInput.getText().toString().length() != 0){
                    deleteAccount(otpInput.getText().toString());
                }else{
                    SysManager.showToast(getActivity(), false, getString(R.string.delete_account_dialog_plz_input_sms_code));
                }
                break;
            case R.id.btnResendOTP:
                resendOtp();
                break;
        }
    }
}
