package tw.com.BelteTia.AsyncTasks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalvevio.solvalix.R;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.MyCardApi.AppInitApi;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.MediaLoader;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

/**
 * Checks the app version with the server as soon as it is constructed and routes every outcome to
 * the hosting MainView. It also receives the AdIdTask results through MediaLoader.
 */
public class VersionChecker implements MediaLoader {

    Context context;
    MainView listener;

    public VersionChecker(Context context){
        this.context = context;
        // The context must be an Activity that implements MainView, otherwise this cast throws
        // ClassCastException.
        listener = (MainView)context;
        //Create it to get Webservice Settings
        SecureServiceConfig config;
        String rawCommand;
        // The request text and config are built once here, and every retry reuses them unchanged.
        rawCommand = AppInitApi.buildCheckAppVersionRequest(context);
        config = AppInitApi.createAppInitService(context);
        //Setup Initial Content Requests.
        requestVersion(rawCommand, config);
    }
    /**
     * Runs on the pool. VersionCallback keeps rawCommand and config, so a retry resends exactly
     * the same request.
     */
    public void requestVersion(String rawCommand, SecureServiceConfig config){
        //Request Version
        SdkUtils.executeTaskOnPool(new SecureServiceTask(
                context,
                config,
                rawCommand,
                new VersionCallback(this, rawCommand, config)
        ),"ConnectionTask_Tools_CurrentVersion");
    }
    /**
     * Only ReturnNo 1 with a stored token continues start-up. Every other code ends in
     * listener.onRetry(). Both ReturnNo and NewAppUrl must be present. A missing key or malformed
     * JSON throws JSONException, which is printed and then also ends in listener.onRetry().
     */
    public void handleVersionResponse(String stringResult){
        //Parse Json
        try {
            JSONObject jsonObject = new JSONObject(stringResult);
            //Response Values
            int ReturnNo = jsonObject.getInt("ReturnNo");
            String NewAppUrl = jsonObject.getString("NewAppUrl");
            //Check For Issues
            if (ReturnNo == 1){
                //No Issues
                DebugLog.verbose("Starter", "\tNo Issues.");
                SharedPreferences sharedPreferences = context.getSharedPreferences("DalveVio_Token", 0);
                //Continue only when a token is stored
                if (!sharedPreferences.getString("MyToken", "").equals(""))
                {
                    proceedToStart();
                }
                else
                {
                    //Skip
                    listener.onRetry();
                }
            }else if (ReturnNo == 870){
                //Update is available
                DebugLog.verbose("Starter", "\tUpdate Available at: " + NewAppUrl);
                listener.onRetry();
            }else if (ReturnNo == 871){
                DebugLog.verbose("Starter", "Detectable, preset error: " + ReturnNo);
                listener.onRetry();
            }else if (ReturnNo == 874){
                DebugLog.verbose("Starter", "Detectable, preset error: " + ReturnNo);
                listener.onRetry();
            }
            else{
                //Other Errors Not Known At This Time
                DebugLog.verbose("Starter", "Unknown Error Code: " + ReturnNo);
                listener.onRetry();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onRetry();
        }
    }
    public void proceedToStart(){
        // This object is handed to AdIdTask as its callback.
        SdkUtils.executeTask(new AdIdTask(context, this));
    }

    @Override
    public void onPlayServicesRepairable(){
        listener.onRetry();
    }
    @Override
    public void onAdTrackingLimited(){
        // The dialog cannot be cancelled. The continue button is the only way out: it opens the
        // ads settings screen and then calls onBack.
        MaterialDialogWrapper alertDialog = new MaterialDialogWrapper(context);
        alertDialog.setTitle(context.getResources().getString(R.string.dialog_title_hint))
                .setMessage(context.getResources().getString(R.string.You_Need_To_Adjust_ID_Settings))
                .setPositiveButton(context.getResources().getString(R.string.continue_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Initiate system ads settings bar.
                        Intent intent = new Intent();
                        // This is the ads privacy action of Google Play services. startActivity
                        // throws ActivityNotFoundException on devices where no app handles it.
                        intent.setAction("com.google.android.gms.settings.ADS_PRIVACY");

                        // show Google Ads Settings Activity
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                        listener.onBack();
                    }
                })
                .setCancelable(false);
        //Show Dialog
        alertDialog.showDialog();
    }
    @Override
    public void onLoad(String googleID){
        // The TOS flag and the saved ad ID share this preferences file. An empty string means the
        // value was never stored.
        SharedPreferences sharedPreferences = context.getSharedPreferences("DalveVio_TOS", 0);
        boolean needConfirmation;
        String TOS = sharedPreferences.getString("DalveVio_TOS", "");
        String saved = sharedPreferences.getString("DalveVio_ADID", "");
        //Requirement 1, User Must Accept TOS
        if (TOS.equals("")){
            needConfirmation = true;
        }
        //Requirement 2, Google ID Must Match
        else if (!googleID.equals(saved)){
            needConfirmation = true;
        }
        else
        {
            needConfirmation = false;
        }
        //Hand over to the listener when confirmation is needed
        if (needConfirmation){
            listener.onRetry();
        }

    }
    @Override
    public void onError(String Error){
        listener.onRetry();
    }

}
