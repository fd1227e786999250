/*
 * Sends a country-list query as soon as it is constructed and hands the outcome to the caller's
 * SecureCallback. The constructor reads the saved token (empty if none is stored), stamps the
 * request with the current time, builds the request and the service, and runs a SecureServiceTask.
 * Both callback methods pass their argument through unchanged.
 */
package tw.com.BelteTia.Fragments.Deprecated;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

public class CountryListQuery {
    private SecureCallback callback;

    public CountryListQuery(Context context, final SecureCallback callback) {
        this.callback = callback;

        SharedPreferences sharedPref = context.getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        String myToken = sharedPref.getString("MyToken", "");

        // The pattern gives a 14-digit local-time string running from year down to seconds, taken
        // once per query.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String data = MyCardApi.MemberApi.buildQueryCountryRequest(myToken, timeStamp);

        SecureServiceConfig secureService= MyCardApi.AppInitApi.createAppInitService(context);

        DebugLog.verbose("Tools_Query_Country", "Data: " + data);
        SecureServiceTask task = new SecureServiceTask(context, secureService, data, new SecureCallback() {
            @Override
            public void onResult(String result, Boolean success) {
                DebugLog.verbose("Tools_Query_Country", "Failure: " + result);
                CountryListQuery.this.callback.onResult(result, success);
            }

            @Override
            public void onError(String response) {
                DebugLog.verbose("Tools_Query_Country", "Response: " + response);
                CountryListQuery.this.callback.onError(response);
            }
        });

        // The constructor itself returns no data; the result is delivered only through the
        // callback.
        SdkUtils.executeTask(task);
    }
}
