/*
 * Gets a Firebase registration id on a background thread and, once one is found, uploads it with a
 * member token through a secure service call. doInBackground first asks FirebaseInstanceId. If the
 * id is still empty, it requests a FirebaseMessaging token up to 20 times, waiting five seconds
 * each round, and sets ridObtained when an id arrives. onPostExecute chooses the constructor's
 * preferred code, or the stored MyToken when that is empty, and passes it to uploadRid, which
 * sends a timestamped request on the task pool.
 */
package tw.com.BelteTia.AsyncTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dalvevio.solvalix.test.MyApplication;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.MyCardApi.MemberApi;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import utils.AppLogger;

public class RidUploadTask extends AsyncTask<String, Void, Void> {
    private Boolean ridObtained = false;

    /**
     * Volatile because the Firebase success callback writes it and the polling loop on the worker
     * thread reads it.
     */
    private volatile String rid = "";
    private String preferredCode = "";

    public RidUploadTask(String preferredCode) {
        DebugLog.verbose("RID", "Starting RID!");

        this.preferredCode = preferredCode;
    }

    private void uploadRid(String myToken) {
        Context context = MyApplication.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }

        // Fourteen digits from year to second on a 24-hour clock, in the device's default time
        // zone.
        String requestTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN).format(new Date());

        String uploadData = MemberApi.buildRefreshRegistrationIdRequest(myToken, rid, requestTime);
        SecureServiceConfig config = MemberApi.createLoginService(context,
                true);
        DebugLog.verbose("ConnectionTask_Upload_RID", "uploadRID Data: " + uploadData);
        // The upload runs on the pool under the name UpdateRID. Only the error path acts, by
        // saving rid to FMC_RID and showing a toast.
        SdkUtils.executeTaskOnPool(new SecureServiceTask(context, config,
                uploadData, new SecureCallback() {
            @Override
            public void onResult(String message, Boolean isVulnerable) {
            }

            @Override
            public void onError(String errorMessage) {
                DebugLog.verbose("ConnectionTask_Upload_RID", "uploadRID response = " + errorMessage);
                SharedPreferences sp = context.getSharedPreferences("FMC_RID", Context.MODE_PRIVATE);
                sp.edit().putString("rid", rid).apply();
                SysManager.showToast(context, true,
                        "uploadRID response = " + errorMessage);
            }
        }), "UpdateRID");
    }

    @Override
    protected Void doInBackground(String... params) {
        Thread.currentThread().setName("AsyncTask_ConnectionTask_Upload_RID");

        // Without an application context the task ends with ridObtained false, so onPostExecute
        // only logs a failure.
        if (MyApplication.getInstance().getApplicationContext() == null) {
            return null;
        }

        try {
            rid = FirebaseInstanceId.getInstance().n();
        } catch (Exception e) {
            DebugLog.verbose("ConnectionTask_Upload_RID", e.toString());
            rid = "";
        }

        try {
            // An exception above resets rid to empty, which sends control into the polling loop.
            if (rid.equals("")) {
                DebugLog.verbose("Starter", "Registering GCM");

                // Each round starts an asynchronous token request and then sleeps. The callback
                // may land during a later round, and 20 rounds wait about 100 seconds at most.
                for (int i = 0; i < 20; i++) {
                    try {
                        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String token) {
                                rid = token;
                            }
                        });

                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // An interrupt is logged, and the loop goes on to the next round.
                        DebugLog.verbose("ConnectionTask_Upload_RID", e.toString());
                    } catch (Exception e) {

                    }

                    // If firebase return an id, then break the loop
                    if (!rid.equals("")) {
                        break;
                    }
                }
            }

            // ridObtained is the only signal onPostExecute uses to decide whether to upload.
            if (!rid.equals("")) {
                ridObtained = true;
            }

            AppLogger.logApp("RID >> " + rid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        DebugLog.verbose("RID", "Response: " + "");

        if (!ridObtained) {
            DebugLog.verbose("RID", "Failed!! Could not get RID");
        } else {
            DebugLog.verbose("ConnectionTask_Upload_RID", "RID: " + rid);

            Context context = MyApplication.getInstance().getApplicationContext();
            if (context == null) {
                return;
            }

            context.getSharedPreferences("FMC_RID", Context.MODE_PRIVATE);
            SharedPreferences tokenSp = context.getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
            String myToken = tokenSp.getString("MyToken", "");

            // A non-empty preferredCode takes priority over the saved MyToken. If both are empty,
            // an empty token is sent.
            if (!preferredCode.equals("")) {
                uploadRid(preferredCode);
            } else {
                uploadRid(myToken);
            }
        }
    }
}
