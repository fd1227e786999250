/*
 * Posts one mission completion to the server in the background and reports the outcome. The
 * constructor captures the keys, member id, token and stored adid, and picks the base URL by
 * whether the app package name contains ".test". doInBackground hashes the keys into an encryption
 * field, posts a JSON object as a form body, and keeps the status code and the body text.
 * onPostExecute then parses result; on "1" it writes the connected flag for the mission. In every
 * branch it logs through copyDownLogs and calls exactly one notifier method.
 */
package tw.com.BelteTia.CustomSDK.Cpi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.dalvevio.solvalix.test.MyApplication;
import com.dalvevio.solvalix.test.api.ApiException;
import com.dalvevio.solvalix.test.manager.PreferenceStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;

import utils.AppLogger;
import utils.TimeTracer;

public class DalveVio_SubmitRequest_10 extends AsyncTask<String, String, Void> {

    private Context context;

    private String serviceDomain ;

    /**
     * 0 until the request ends; then the HTTP code, the ApiException code, 1001 after an
     * IOException or 1000 after any other exception.
     */
    private int StatusCode;

    private DalveVioNotifier notifier;
    private String missionKey;
    private String securityKey;
    private Boolean showDebugLog;
    /* Online MyToken */
    private String myToken;
    private String MemberID, adid;
    /**
     * Stays null when the request throws, which sends onPostExecute to the code 112 failure
     * branch.
     */
    private String response;

    /**
     * Never set to true in this class, so the branch taken depends on response alone.
     */
    private Boolean hasError = false;

    private SharedPreferences preferences;

    public DalveVio_SubmitRequest_10(Context context, DalveVioNotifier notifier,  Boolean showDebugLog, String missionKey, String securityKey, String m, String myToken) {
        this.StatusCode = 0;
        this.context = context;
        this.notifier = notifier;
        this.missionKey = missionKey;
        this.securityKey = securityKey;
        this.showDebugLog = showDebugLog;
        this.MemberID = m;
        this.preferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        this.myToken = myToken;
        adid = PreferenceStore.getTokenStore(context).getString("adid", "");
        if (MyApplication.getInstance().getPackageName().contains(".test"))
            serviceDomain = "https://devapi.telrorix.com.tw/MyGameSense/sdksense/" + missionKey;
        else
            serviceDomain = "https://api.telrorix.com.tw/MyGameSense/sdksense/" + missionKey;
    }

    /**
     * Logs the message for a code plus details, then appends one line to
     * DalveVio/data/cpi_logs.dat holding the code number, not its text, followed by the details;
     * for example code 109 with details "bad key" writes 109bad key. Write errors are logged and
     * ignored.
     */
    @SuppressWarnings("unused")
    private void copyDownLogs(int messageNumber, @Nullable String details)
    {
        if (details == null)
            details = "";
        // An unknown code gives a null message, which string concatenation logs as "null" followed
        // by the details.
        String message = CpiMessageBox.GET.get(messageNumber);
        String logStr = "" + messageNumber;
        DebugLog.error("DalveVioConnect", message + details);
        try
        {
            File parent = new File((context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)).getAbsolutePath()+ "/DalveVio/");
            File child = new File(parent, "data/");
            if (child.exists() == false) {
                child.mkdirs();
            }
            File file = new File(child, "cpi_logs.dat");

            FileWriter filewriter = new FileWriter(file, true);
            BufferedWriter writer = new BufferedWriter(filewriter);
            writer.append(logStr + details);
            writer.newLine();
            writer.close();
        }
        catch (FileNotFoundException e)
        {
            AppLogger.printException(e);
        }
        catch (IOException e)
        {
            AppLogger.printException(e);
        }
    }

    @Override
    protected Void doInBackground(String... params)
    {
        Thread.currentThread().setName("AsyncTask_DalveVio_SubmitRequest_10");

        // This local shadows the field; the caller's key is read below as this.securityKey.
        String securityKey = "valid";

        String jsonURL = serviceDomain;

        // Built from the literal prefix, the mission key, the caller's security key and the local
        // constant, joined with no separators.
        String TempStr = "security" + missionKey + this.securityKey + securityKey;

        // If SHA-1 is unavailable or the encoding fails, the encryption field is sent as an empty
        // string.
        String EncryptionStr = "";
        try {
            EncryptionStr = SdkUtils.sha1(TempStr);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JSONObject obj = new JSONObject();

        try {
            obj.put("encryption",EncryptionStr);
            obj.put("missionkey",missionKey);
            obj.put("packagename",context.getPackageName());
            obj.put("memberid",MemberID);
            obj.put("adid",adid);
            obj.put("token",myToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DebugLog.debug("DalveVio_SubmitRequest_10" ,"object > missionkey=" + missionKey + ", packagename=" + context.getPackageName());

        // The JSON text is sent as the value of a single text form field, appended without URL
        // encoding.
        com.dalvevio.solvalix.test.api.HttpRequest dalvevioRequest = new com.dalvevio.solvalix.test.api.HttpRequest(utils.ServerSetting.apply(jsonURL), "text="+obj.toString());


        try
        {
            dalvevioRequest.postBody("application/x-www-form-urlencoded");
            // The code is read before the body but stored in StatusCode only if nothing escapes
            // the reading block.
            int responseCode = dalvevioRequest.getResponseCode();

            StringBuilder builder = new StringBuilder();

            InputStream in = dalvevioRequest.getResponseStream();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } catch (IOException e) {
                AppLogger.printException(e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    AppLogger.printException(e);
                }
            }
            StatusCode = responseCode;
            this.response = builder.toString();
            AppLogger.logApi("DalveVio_SubmitRequest_10 result > " + this.response);
        }
        catch (IOException e) {
            AppLogger.printException(e);
            StatusCode = 1001;
        }
        catch (ApiException ex) {
            StatusCode = ex.getCode();
        }
        catch (Exception e) {
            AppLogger.printException(e);
            StatusCode = 1000;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The timer brackets all result handling, including the notifier callback.
        TimeTracer.getInstance().recordStart();

        // A non-null response means a body was read; a body that is not JSON, or one without a
        // result key, lands in the JSONException branch and is logged as code 111 with the status
        // code.
        if (hasError == false && this.response != null)
        {
            try
            {
                AppLogger.logApp("DalveVio_SubmitRequest_10 response >> " + response);
                JSONObject response_JSON = new JSONObject(this.response);

                if (response_JSON.getString("result").equals("1"))
                {
                    //Verify OK
                    copyDownLogs(108, null);
                    // commit writes synchronously before success is reported, so a follow-up
                    // SubmitMissionComplete for this key already sees YES.
                    preferences.edit().putString("DalveVioConnected" + missionKey, "YES").commit();
                    notifier.connectSuccess();
                }
                else
                {
                    // getString throws when errormsg is absent, so that case is handled by the
                    // JSONException branch and logged as code 111.
                    String errorMessage = response_JSON.getString("errormsg");
                    if (errorMessage != null) {
                        copyDownLogs(109, errorMessage);
                    } else {
                        copyDownLogs(110, null);
                    }
                    notifier.connectFailure();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                copyDownLogs(111, "" + StatusCode);
                notifier.connectFailure();
            }
        }
        else
        {
            copyDownLogs(112, null);
            notifier.connectFailure();
        }

        TimeTracer.getInstance().logElapsed();
    }
}
