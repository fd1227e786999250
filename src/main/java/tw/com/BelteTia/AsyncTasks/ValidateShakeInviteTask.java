/*
 * Sends a VALIDINVITE command for a shared code to the push-friend SOAP service and shows the
 * outcome in a dialog. The constructor signs the command with SHA-1, encrypts the JSON with the
 * desk_shake and desi_shake string resources, and queues it as the only SOAP parameter.
 * onPreExecute shows a loading dialog, doInBackground calls the service with the host token, and
 * onPostExecute decrypts the reply. Unlike GetShakeInviteTask, success and failure share one
 * dialog and only the message text differs.
 */
package tw.com.BelteTia.AsyncTasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;

import java.util.ArrayList;

import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.SOAP.ServiceConfig;
import tw.com.BelteTia.CustomSDK.SOAP.SoapClient;
import tw.com.BelteTia.CustomSDK.SOAP.SoapParameter;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.MainView;

public class ValidateShakeInviteTask extends AsyncTask<String, Void, Void> {
    private String response = "";
    private MainView host;
    private Context context;
    private String invitationCode;
    private LoadingDialog loadingDialog;
    private ArrayList<SoapParameter> soapParams;
    private ServiceConfig soapClient;

    public ValidateShakeInviteTask(Context context, String sharedCode, String pushCode) {
        // The context must implement MainView; any other context throws ClassCastException here.
        host = (MainView) context;
        invitationCode += "|" + pushCode;
        this.context = context;
        loadingDialog = new LoadingDialog(context);

        soapClient = new ServiceConfig("https://services.backend.example/RunCommand", "RunCommand",
                "https://services.backend.example/", host.getBaseUrl() + "Push_Friend_Service/Push_Friend_WebService.asmx");

        JSONObject jsonObject = new JSONObject();
        soapParams = new ArrayList<SoapParameter>();
        try {
            String securityString = context.getResources().getString(R.string.desk_shake);
            // The hash covers the security string, the game id, the command name and the security
            // string again. sharedCode goes into Push_Code but is not part of the hash.
            String signString = SdkUtils.sha1(securityString + host.getMyGameId() + "VALIDINVITE" + securityString);
            jsonObject.put("Cmd", "VALIDINVITE");
            jsonObject.put("Push_Code", sharedCode);
            jsonObject.put("MyGameID", host.getMyGameId());
            jsonObject.put("SignString", signString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String shakeDesk = context.getResources().getString(R.string.desk_shake);
        String shakeDesi = context.getResources().getString(R.string.desi_shake);
        DebugLog.verbose("ShakeParameters", jsonObject.toString());
        DebugLog.verbose("ShakeParameters", SdkUtils.DesCipher.encrypt(
                jsonObject.toString(), shakeDesk, shakeDesi));
        // The encrypted command is sent as the single parameter str, the same way
        // GetShakeInviteTask does it.
        soapParams.add(new SoapParameter("str", SdkUtils.DesCipher.encrypt(
                jsonObject.toString(), shakeDesk, shakeDesi)));
    }

    @Override
    protected void onPreExecute() {
        loadingDialog.show();
        loadingDialog.setContentView(R.layout.loading);
    }

    @Override
    protected Void doInBackground(String... params) {
        Thread.currentThread().setName("AsyncTask_ConnectionTask_Verification_02_Upload_Verification");
        try {
            // Failures are only printed, and response keeps its empty initial value for
            // onPostExecute.
            response = new SoapClient(soapClient, soapParams).call(host.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // The dialog is closed before parsing, so it comes down on success, failure and exceptions
        // alike.
        if (loadingDialog.isShowing()) {
            loadingDialog.closeDialog();
        }

        String key = context.getResources().getString(R.string.desk_shake);
        String vector = context.getResources().getString(R.string.desi_shake);

        try {
            String decrypted = SdkUtils.DesCipher.decrypt(response, key, vector);
            DebugLog.verbose("ShakeParameters", "Response: " + response);
            DebugLog.verbose("ShakeParameters", "Decrypted: " + decrypted);
            JSONObject jsonObject = new JSONObject(decrypted);
            String recode = jsonObject.getString("ReturnNo");
            // A ReturnNo of "1" shows the Invitation_complete text, and any other code shows the
            // service's localized message.
            String msg = recode.equals("1") ? context.getResources().getString(R.string.Invitation_complete) :
                    SdkUtils.getInstance().getLocalizedReturnMsg(jsonObject);
            MaterialDialogWrapper dialogBuilder = new MaterialDialogWrapper(context);
            dialogBuilder.setTitle(context.getResources().getString(R.string.dialog_title_hint))
                    .setMessage(msg)
                    .setPositiveButton(context.getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same navigation as GetShakeInviteTask's confirm button. Tab 5 saves
                            // the session URL and hides the keyboard, and any other tab shows the
                            // URL in a snackbar and switches to tab 36.
                            String externalUrl = SdkUtils.buildSessionUrl(
                                    host.getBaseUrl() + AppConfig.SESSION_PATH, host.getBaseUrl(), host.getMyGameId());

                            if (host.getCurrentTab() == 5) {
                                host.saveUrl(externalUrl);
                                host.hideKeyboard();
                            } else {
                                host.showSnack(externalUrl);
                                host.setTabIndex(36);
                            }
                        }
                    })
                    .setCancelable(false);
            dialogBuilder.showDialog();

        } catch (Exception e) {
            // Decrypt, JSON or missing ReturnNo errors skip the dialog and hand over to the host's
            // network check.
            e.printStackTrace();
            host.scanNetworkAbnormalities();
        }
    }
}
