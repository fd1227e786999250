/*
 * Measures connection quality for each AlertItem in a list, using each item's title as a URL and
 * probing it getLevel() times. Each attempt connects, then reads the same URL for up to two
 * seconds. It writes the bytes to a scratch file to get their size, deletes the file, and derives
 * a speed and a round-trip time. Per-item results are written back into the AlertItem and into a
 * map keyed by its URL. A loading dialog is shown in onPreExecute and closed in onPostExecute,
 * which then reports one of three messages to the activity's onCredentials.
 */
package tw.com.BelteTia.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.dalvevio.solvalix.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import tw.com.BelteTia.CustomSDK.DataStructures.AlertItem;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog;
import tw.com.BelteTia.CustomSDK.OTPTools;
import tw.com.BelteTia.CustomSDK.SOAP.ServiceConfig;
import tw.com.BelteTia.Interfaces.AccountListener;

public class PingTask extends AsyncTask<String, Void, Void>
{

    private OTPTools helper;
    private Boolean skipTests = false;
    private Boolean unstable = false;
    private Boolean showResult = true;
    private ArrayList<AlertItem> items;
    private ServiceConfig soapClient;

    private Context context;
    private AccountListener listener;
    private HashMap<String, AlertItem> results;

    private LoadingDialog progressDialog;

    double s_down;
    private String s_mbps;

    long s_ping;

    /**
     * Rounds half up to the given number of decimal places, so roundTo(3.90625, 2) is 3.91, and a
     * negative place throws IllegalArgumentException. new BigDecimal(double) keeps the exact
     * binary value, so a decimal that is stored slightly low can round down.
     */
    public static double roundTo(double value, int place)
    {
        if (place < 0)
            throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(place, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Delegates to the private constructor for the context, the items and the helpers, then casts
     * the activity, which must implement AccountListener.
     */
    public PingTask(Context context, ArrayList<AlertItem> items, FragmentActivity activity, String name)
    {
        this(context, items, name);
        listener = (AccountListener) activity;
    }
    @Override
    protected Void doInBackground(String... strings){
        //Check For Unique Name
        if (!TextUtils.isEmpty(strings[0])){
            //Change Label
            Thread.currentThread().setName("AsyncTask_" + strings[0]);
        }
        if (!skipTests)
        {
            for (int a = 0; a < items.size(); a++)
            {
                //Clear Previous List
                items.get(a).resetItems();

                // Sum of the per-attempt times for this item, which is averaged over the
                // successful attempts below.
                long totalPing = 0;
                int okCount = 0;

                // getLevel() sets the attempt count; zero attempts leave okCount at 0, so the item
                // gets subtitle 0 and no key or token.
                for (int b = 0; b < items.get(a).getLevel(); b++)
                {
                    HttpURLConnection urlc = null;
                    try {
                        long startTime;
                        long endTime;

                        URL url = new URL(items.get(a).getTitle());
                        urlc = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        urlc.setRequestProperty("User-Agent", "Android Application:TESTING");
                        urlc.setRequestProperty("Connection", "close");
                        urlc.setConnectTimeout(2000);
                        // startTime is taken before connect and pingTime after getResponseCode, so
                        // the reported time covers the connect, the timed download, the file write
                        // and the response code.
                        startTime = System.currentTimeMillis();
                        urlc.connect();
                        endTime = System.currentTimeMillis();
                        double speed;
                        long s_time;
                        // The scratch file lives in the app's external downloads directory and is
                        // reused by name on every attempt.
                        File fileDestinationM = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        File sdFile = new File(fileDestinationM, "testfile" + ".bin");
                        Log.d("ImageManager", "download begining");
                        Log.d("ImageManager", "dow:" + url);
                        Log.d("ImageManager", "download urlnloaded file name:" + "testfile.bin");

                        long size;
                        // A second connection to the same URL does the actual download, with
                        // two-second connect and read timeouts.
                        URLConnection ucon = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        ucon.setConnectTimeout(2000);
                        ucon.setReadTimeout(2000);
                        InputStream is = ucon.getInputStream();

                        BufferedInputStream bis = new BufferedInputStream(is);

                        org.apache.http.util.ByteArrayBuffer baf = new org.apache.http.util.ByteArrayBuffer(50);
                        int current = 0;
                        // Read for at most two seconds after connecting
                        try {
                            while ((current = bis.read()) != -1  && (System.currentTimeMillis() - endTime) < 2000) {
                                baf.append((byte) current);
                            }
                        } finally {
                            bis.close();
                        }
                        // The bytes go to the scratch file only so file.length() can measure them
                        // before the file is deleted, so size equals the number of bytes read.
                        FileOutputStream fos = new FileOutputStream(sdFile);
                        try {
                            fos.write(baf.toByteArray());
                        } finally {
                            fos.close();
                        }
                        File file = new File(fileDestinationM, "testfile" + ".bin");
                        long t2 = System.currentTimeMillis();
                        size = file.length();
                        if (file.exists())
                            file.delete();

                        // s_time runs from the end of the first connect until the file has been
                        // measured, so it includes the file write as well as the read.
                        s_time = t2 - endTime;
                        Log.d("DownloadManager", "download ended: " + ((double) s_time / 1000) + " secs");
                        // Avoid dividing by zero when no time was measured
                        double elapsed = s_time;
                        if (elapsed == 0.0)
                            elapsed = 1e-12;
                        // Speed is kilobytes per second times eight, rounded to two decimals; for
                        // example, 51200 bytes in 500 ms gives 50 / 0.5 * 8 = 800.0 Kbps.
                        speed = (Math.round(((double) size / 1024 / ((elapsed / 1000)) * 8) * 100.0) / 100.0);
                        String speedText;
                        // Above 1000 the value is divided by 1024 and labelled Mbps; for example,
                        // 512000 bytes in 1000 ms gives 4000, logged as 3.90625 Mbps.
                        if (speed > 1000) {
                            speedText = String.valueOf(speed / 1024).concat(" Mbps");
                        } else {
                            speedText = String.valueOf(speed).concat(" Kbps");
                        }
                        Log.d("DownloadManager", "download speed: " + speedText);

                        DebugLog.verbose("InternetTesting", "Start Time: " + endTime);
                        DebugLog.verbose("InternetTesting", "End Time: " + t2);
                        s_down = ((double) s_time / 1000); // in seconds
                        s_ping = s_time; //in ms
                        DebugLog.verbose("InternetTesting", "DownloadManager download ended: " + s_down );
                        // The stored text rounds the same figure with roundTo, so the 4000 example
                        // becomes 3.91 Mbps; these fields hold only the latest successful attempt.
                        if (speed > 1000) {
                            s_mbps = String.valueOf(roundTo(speed / 1024, 2)).concat(" Mbps");
                        } else {
                            s_mbps = String.valueOf(roundTo(speed, 2)).concat(" Kbps");
                        }


                        DebugLog.verbose("InternetTesting", "DownloadManager download speed: " + speedText);
                        // The connection is unstable when the download took over 1.5 seconds.
                        unstable = s_ping / 1000.0 > 1.5;

                        long pingTime;
                        if (urlc.getResponseCode() == 200) {
                            pingTime = System.currentTimeMillis() - startTime;
                        } else {
                            pingTime = System.currentTimeMillis() - startTime;
                        }


                        // An attempt that throws adds nothing here, no list entry and does not
                        // count in the divisor below.
                        totalPing += pingTime;
                        okCount++;
                        items.get(a).addItem("" + pingTime + " ms");
                        urlc.disconnect();
                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } finally {
                        if (urlc != null)
                            urlc.disconnect();
                    }
                }
                // s_mbps, s_down and s_ping are fields. They are stored only when an attempt for
                // this item succeeded.
                if (okCount > 0) {
                    items.get(a).setKey(s_mbps);
                    // For example, a 500 ms attempt yields the token "0.5s  (500ms)" and the
                    // timestamp 500.
                    items.get(a).setToken(s_down + "s  (" + s_ping + "ms)");
                    items.get(a).setTimestamp(s_ping);
                }
                // Integer average in ms over the successful attempts, or 0 when none succeeded.
                items.get(a).setSubtitle("" + totalPing / Math.max(okCount, 1));
                // Items that share a URL overwrite each other in results, and the last one is
                // kept.
                results.put(items.get(a).getUrl(), items.get(a));
            }
        }

        return null;
    }
    @Override
    protected void onPostExecute(Void param)
    {
        //Update Screen Items Here
        if (progressDialog.isShowing())
        {
            progressDialog.closeDialog();
        }
        //Check For Result(s)
        if (showResult)
        {
            // unstable is overwritten by every successful attempt across all items, so only the
            // last one decides this branch, and it takes precedence over the other two messages.
            if (unstable){
                DebugLog.error("ConnectionTask_Tools_GetPing_New", context.getResources().getString(R.string.your_internet_is_unstable_try_again_later));
                listener.onCredentials(context.getResources().getString(R.string.your_internet_is_unstable_try_again_later),
                        "",
                        "");
            }
            else if (s_mbps == null){
                //Show Result(s)
                listener.onCredentials(context.getResources().getString(R.string.your_internet_has_issues_please_check_settings),
                        "",
                        "");
            }
            else{
                // Reached when some attempt stored a speed and the last successful attempt took no
                // more than 1.5 seconds.
                listener.onCredentials(context.getResources().getString(R.string.your_internet_is_slow_please_try_again_later),
                        "",
                        "");
            }
        }
    }
    @Override
    protected void onPreExecute()
    {
        //Setup Items Here
        if (!progressDialog.isShowing())
        {
            // show() runs before setContentView, which replaces the dialog's layout with the
            // loading view.
            progressDialog.show();
            progressDialog.setContentView(R.layout.loading);
        }
    }
    /**
     * Builds the fixed SOAP service config, the OTP helper and the loading dialog from the given
     * context; results starts empty for each task.
     */
    private PingTask(Context context, ArrayList<AlertItem> items, String name){
        this.context = context;
        this.results = new HashMap<>();
        this.items = items;
        this.soapClient = new ServiceConfig(
                "http://tempuri.org/BreakingNews",
                "BreakingNews",
                "http://tempuri.org/",
                "http://service.example/pay2go/MobileStatus.asmx"
        );
        this.helper = new OTPTools(context);
        this.progressDialog = new LoadingDialog(context);
    }

}
