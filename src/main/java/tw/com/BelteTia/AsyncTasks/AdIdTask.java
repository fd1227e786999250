/*
 * Looks up the device's advertising ID off the main thread and reports the outcome to a
 * MediaLoader listener. doInBackground runs fetchAdvertisingId, which either fills the shared
 * AppConfig fields and stores the ID in the token preference store, or records a failure message
 * and a repairable flag in instance fields. onPostExecute then reads that state on the main thread
 * and makes exactly one listener call: repairable, error, loaded or tracking limited.
 */
package tw.com.BelteTia.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;
import com.dalvevio.solvalix.test.manager.PreferenceStore;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.Interfaces.MediaLoader;

public class AdIdTask extends AsyncTask<String, Void, Void> {
    private Context context;

    /**
     * Starts true and is cleared only in the failure branch of fetchAdvertisingId. onPostExecute
     * reads it to choose between the error callbacks and the success callbacks.
     */
    private Boolean succeeded = true;
    private Boolean repairable = false;
    /**
     * Stays empty until a catch block or the fallback in the failure branch fills it. It becomes
     * the argument to listener.onError.
     */
    private String stopMessage = "";
    private MediaLoader listener;

    public AdIdTask(Context c, MediaLoader listener) {
        this.context = c;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... params) {
        // At least one argument is required because params[0] is read unconditionally. A non-empty
        // value is used to name the worker thread.
        if (!TextUtils.isEmpty(params[0])) Thread.currentThread().setName("AsyncTask_" + params[0]);
        fetchAdvertisingId();
        return null;
    }

    public void fetchAdvertisingId() {
        boolean ok = true;
        AdvertisingIdClient.Info info = null;

        try {
            //判斷手機該版本有沒有裝好Play service
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            // The availability result is only logged. The ID lookup runs either way, and real
            // failures arrive as the exceptions caught below.
            int isGSA = availability.isGooglePlayServicesAvailable(context);
            if (isGSA == com.google.android.gms.common.ConnectionResult.SUCCESS) {
                DebugLog.error("ADID", "Google Play Services are available");
            } else {
                DebugLog.error("ADID", "Google Play Services are not available, or not updated");
            }

            // This is a blocking call, which is why it runs inside doInBackground rather than on
            // the UI thread.
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            ok = false;
            stopMessage = context.getResources().getString(R.string.google_services_too_low_version_no_ADID);
        } catch (GooglePlayServicesNotAvailableException e) {
            ok = false;
            stopMessage = context.getResources().getString(R.string.google_services_non_existent_please_install);
        } catch (GooglePlayServicesRepairableException e) {
            // Only this case sets repairable, which sends onPostExecute to
            // onPlayServicesRepairable instead of onError.
            e.printStackTrace();
            stopMessage = context.getResources().getString(R.string.google_services_unknown_error);
            repairable = true;
            ok = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            stopMessage = context.getResources().getString(R.string.google_services_too_low_version_no_ADID);
            ok = false;
        } catch (Exception e) {
            e.printStackTrace();
            stopMessage = context.getResources().getString(R.string.error_discovered_an_error_ADID);
            ok = false;
        }
        DebugLog.verbose("Starter", "repairable: " + repairable + "  stopMessage: " + stopMessage + " ok: " + ok);

        // If ok stays true but info is null, control still takes the failure branch, with the
        // generic message supplied below.
        if (ok && info != null) {
            DebugLog.verbose("Starter", "OK");
            AppConfig.advertisingId = info.getId();

            PreferenceStore.getTokenStore(context).putString("adid", AppConfig.advertisingId);
            // When limit-ad-tracking is on, the flag is "0"; otherwise it is "1". onPostExecute
            // hands the ID to onLoad only when the flag is "1".
            boolean adTrackingOff = info.isLimitAdTrackingEnabled();
            AppConfig.adIdStatus = "1";
            if (adTrackingOff) {
                AppConfig.adTrackingFlag = "0";
            } else {
                AppConfig.adTrackingFlag = "1";
            }
        } else {
            // This case is reached when no exception set a message, for example when info came
            // back null, so onError always receives text.
            if (stopMessage.equals("")) {
                stopMessage = context.getResources().getString(R.string.error_discovered_an_error_ADID);
            }
            DebugLog.verbose("Starter", "ELSE");
            //error
            AppConfig.advertisingId = "";
            AppConfig.adTrackingFlag = "null";
            AppConfig.adIdStatus = "null";
            succeeded = false;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // A failure returns here before adTrackingFlag is read, so the "null" markers set on
        // failure are never compared.
        if (!succeeded) {
            if (repairable) {
                // The same "DalveVio_TOS" preferences are cleared before both the repairable
                // callback and the tracking-limited callback.
                context.getSharedPreferences("DalveVio_TOS", 0).edit().clear().apply();
                listener.onPlayServicesRepairable();
            } else {
                listener.onError(stopMessage);
            }
            return;
        }

        if (AppConfig.adTrackingFlag.equals("1")) {
            listener.onLoad(AppConfig.advertisingId);
        } else {
            context.getSharedPreferences("DalveVio_TOS", 0).edit().clear().apply();
            listener.onAdTrackingLimited();
        }
    }
}
