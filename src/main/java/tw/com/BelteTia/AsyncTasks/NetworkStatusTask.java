/*
 * Collects the active network's type name, whether it is connected or connecting, and the current
 * Wi-Fi RSSI on a background thread. It then hands the three strings plus a fixed NA value to the
 * activity's onRegister on the UI thread. The fields are written in doInBackground and read only
 * in onPostExecute.
 */
package tw.com.BelteTia.AsyncTasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.dalvevio.solvalix.test.MyApplication;

import tw.com.BelteTia.Interfaces.AccountListener;

public class NetworkStatusTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private AccountListener listener;

    private String networkType;
    private String connectionStatus;
    private String signalStrength;
    private String fallbackValue = "NA";

    /**
     * The activity must implement AccountListener or the cast throws ClassCastException; system
     * services come from the application context, not from the activity.
     */
    public NetworkStatusTask(FragmentActivity activity)
    {
        context = MyApplication.getInstance().getApplicationContext();
        listener = (AccountListener) activity;
    }
    @Override
    protected Void doInBackground(String... strings) {
        Thread.currentThread().setName("AsyncTask_ConnectionTask_Tools_GetNetworkStatus");
        ConnectivityManager cm =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every branch sets both networkType and connectionStatus, using NA and the not-connected
        // text when there is no connectivity service or no active network.
        if (cm != null) {
            if (cm.getActiveNetworkInfo() != null) {
                // Get network type
                networkType = cm.getActiveNetworkInfo().getTypeName();
                // Get network connection status
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    connectionStatus = "Connected to the Internet!";
                } else {
                    connectionStatus = "Not Connected to the Internet!";
                }
            } else {
                networkType = "NA";
                connectionStatus = "Not Connected to the Internet!";
            }
        } else {
            networkType = "NA";
            connectionStatus = "Not Connected to the Internet!";
        }

        WifiManager wifiManager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            if (wifiManager.getConnectionInfo() != null) {
                // Get signal strength (RSSI)
                signalStrength = "" + wifiManager.getConnectionInfo().getRssi();
            } else {
                signalStrength = "Unable to Obtain Signal";
            }
        } else {
            signalStrength = "Unable to Obtain Signal";
        }
        return null;
    }
    /**
     * Runs on the UI thread after doInBackground; the fourth argument is always the unchanged
     * fallback value NA.
     */
    @Override
    protected void onPostExecute(Void result) {
        listener.onRegister(
                networkType,
                connectionStatus,
                signalStrength,
                fallbackValue
        );
    }

}
