/*
 * Sends one POST request described by a SecureServiceConfig and reports the result through a
 * SecureCallback. RequestMode picks both the transport and the encoding. The two BY_NAME modes
 * wrap the data, DES-encrypted for BY_NAME_WITH_DES, under jsonKey and send it via HttpRequest.
 * The other modes post the body directly over HttpURLConnection, DES-encrypted unless the mode is
 * WITHOUT_DES, and gzip-Base64 encoded for the GZIP mode. The background step only fills
 * responseCode and responseBody; onPostExecute then closes the loading dialog, decrypts and parses
 * the reply, and dispatches to the callback or to a re-login dialog.
 */
package tw.com.BelteTia.AsyncTasks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.SplashScreen;
import com.dalvevio.solvalix.test.api.ApiException;
import com.dalvevio.solvalix.test.api.HttpRequest;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.GzipUtil;
import tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.DesCipher;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import utils.AppLogger;
import utils.TimeTracer;

public class SecureServiceTask extends AsyncTask<String, Void, Void> {
    // Loading dialog shown while the request runs
    private LoadingDialog progressDialog = null;

    /**
     * Remains "" when the request throws before the body is read.
     */
    private String responseBody = "";
    private String requestData = "";
    /**
     * Set only in onPostExecute, when decrypting or parsing a 200 reply fails. It then routes the
     * result to onResult(code, true).
     */
    private Boolean failed = false;
    /**
     * Stays 0 if basicPost fails before a status line arrives. customEntityPost replaces it with
     * 1001, 1000 or an ApiException code when it fails.
     */
    private int responseCode = 0;

    /**
     * getKey is the request URL, getFlag true suppresses the loading dialog, and getHandler
     * supplies the DES keys and IVs.
     */
    private SecureServiceConfig serviceRequest;
    private SecureCallback callback;
    private Context context;

    private RequestMode mode;
    /**
     * Read only by the BY_NAME modes, as the single property name of the posted JSON object.
     */
    private String jsonKey;
    /**
     * When false, no loading dialog is created, and a "738" reply goes to callback.onError like
     * any other reply.
     */
    private boolean showExpiredDialog;

    public enum RequestMode {
        BY_NAME,
        BY_NAME_WITH_DES,
        BY_STRING_ENTITY,
        BY_STRING_ENTITY_AND_GZIP,
        BY_STRING_ENTITY_WITHOUT_DES,
    }

    public SecureServiceTask(Context context, final SecureServiceConfig serviceRequest, String data, SecureCallback callback) {
        // jsonKey is left empty here, which is harmless because BY_STRING_ENTITY never reads it.
        this(context, serviceRequest, data, RequestMode.BY_STRING_ENTITY, "", callback);
    }

    public SecureServiceTask(Context context, final SecureServiceConfig serviceRequest, String data, RequestMode mode, String jsonKey, SecureCallback callback) {
        this(context, serviceRequest, data, mode, jsonKey, callback, true);
    }

    public SecureServiceTask(Context context, final SecureServiceConfig serviceRequest, String data, RequestMode mode, String jsonKey, SecureCallback callback, boolean showExpiredDialog) {
        this.mode = mode;
        this.jsonKey = jsonKey;
        this.showExpiredDialog = showExpiredDialog;

        // The dialog exists only when the config flag is false and showExpiredDialog is true.
        // Otherwise onPreExecute finds it null and skips showing it.
        if (!serviceRequest.getFlag() && showExpiredDialog) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            progressDialog = LoadingDialog.create(context);
        }

        this.serviceRequest = serviceRequest;
        this.context = context;
        this.callback = callback;

        this.requestData = data;
    }

    @Override
    protected void onPreExecute() {
        // Prepare loading dialog
        if (!serviceRequest.getFlag()) {
            // Failures while showing the dialog are logged and do not stop the request.
            try {
                if (progressDialog != null) {
                    DebugLog.info("SecureService", "showProgressDialog");
                    progressDialog.setMessage("");
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.loading);
                }
            } catch (Exception e) {
                DebugLog.error("SecureService", e.toString());
            }
        }
        if (requestData.contains("GIVEME")) {
            DebugLog.error("SecureService", "pre " + requestData);
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        TimeTracer.getInstance().recordStart();
        if (!TextUtils.isEmpty(params[0])) Thread.currentThread().setName("AsyncTask_" + params[0]);

        if (requestData.contains("GIVEME"))
            DebugLog.error("SecureService", "doInBackground " + requestData);
        DebugLog.debug("SecureService", "url > " + serviceRequest.getKey());

        // The two BY_NAME modes use the JSON-wrapping HttpRequest path. Every other mode uses the
        // raw HttpURLConnection path.
        if (mode == RequestMode.BY_NAME || mode == RequestMode.BY_NAME_WITH_DES) {
            AppLogger.logApp("customEntityPost");
            customEntityPost();
        } else {
            AppLogger.logApp("basicPost");
            basicPost();
        }

        TimeTracer.getInstance().logElapsed();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Close progress dialog
        try {
            // The finally block nulls the field whether or not close succeeded.
            if (progressDialog != null && progressDialog.isShowing() && !serviceRequest.getFlag()) {
                progressDialog.close();
            }
        } catch (Exception ignored) {
        } finally {
            progressDialog = null;
        }

        if (!failed && responseCode == 200) {
            // Only BY_STRING_ENTITY and BY_STRING_ENTITY_AND_GZIP replies are decrypted.
            // BY_NAME_WITH_DES replies are parsed as plain text, even though the request was
            // encrypted.
            if (mode != RequestMode.BY_NAME
                    && mode != RequestMode.BY_STRING_ENTITY_WITHOUT_DES
                    && mode != RequestMode.BY_NAME_WITH_DES) {
                // Decrypt data
                try {
                    String resp = DesCipher.decrypt(responseBody, serviceRequest.getHandler().getDecryptKey(), serviceRequest.getHandler().getDecryptIv());
                    // An empty decryption result is turned into an exception, so it ends in the
                    // catch block below and sets failed.
                    if (TextUtils.isEmpty(resp)) throw new NullPointerException();

                    JSONObject jsonBody = new JSONObject(resp);
                    // "ReturnNo" is read with a default of "-1", and a lowercase "returnNo", if
                    // present, overrides it. For example, {"ReturnNo":"0","returnNo":"738"} yields
                    // "738".
                    String respNo = jsonBody.optString("ReturnNo", "-1");
                    if (jsonBody.has("returnNo"))
                        respNo = jsonBody.optString("returnNo", "-2");

                    // This dialog cannot be cancelled, and no callback is made in this case.
                    // Confirming clears the "DalveVio_Token" preferences, starts SplashScreen and
                    // finishes the current screen, so context must be an Activity for the cast to
                    // work.
                    if (respNo.equals("738") && showExpiredDialog) {
                        MaterialDialogWrapper dialog = new MaterialDialogWrapper(context);
                        dialog.setTitle(context.getResources().getString(R.string.dialog_title_hint))
                                .setMessage(context.getResources().getString(R.string.Authentication_Expired_Please_ReLogin))
                                .setPositiveButton(context.getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        context.getSharedPreferences("DalveVio_Token", 0).edit().clear().apply();

                                        Intent intent = new Intent();
                                        intent.setClass(context, SplashScreen.class);
                                        context.startActivity(intent);
                                        ((Activity) context).finish();
                                    }
                                })
                                .setCancelable(false);

                        dialog.showDialog();
                    } else {
                        // Every other parsed reply, whatever its return code, goes to
                        // callback.onError as the decrypted text.
                        callback.onError(resp);
                    }
                } catch (Exception e) {
                    if (e instanceof JSONException)
                        DebugLog.error("SecureService", "JSONException: " + e.getMessage());
                    else e.printStackTrace();
                    failed = true;
                }
            } else {
                // These are the modes whose replies are not encrypted, so the raw body is parsed
                // directly.
                DebugLog.verbose("SecureService", "onpostexecute response: " + responseBody);
                try {
                    JSONObject jsonBody = new JSONObject(responseBody);
                    String respNo = jsonBody.optString("ReturnNo", "-1");
                    if (jsonBody.has("returnNo"))
                        respNo = jsonBody.optString("returnNo", "-2");

                    if (respNo.equals("738") && showExpiredDialog) {
                        MaterialDialogWrapper dialog = new MaterialDialogWrapper(context);
                        dialog.setTitle(context.getResources().getString(R.string.dialog_title_hint))
                                .setMessage(context.getResources().getString(R.string.Authentication_Expired_Please_ReLogin))
                                .setPositiveButton(context.getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        context.getSharedPreferences("DalveVio_Token", 0).edit().clear().apply();

                                        Intent intent = new Intent();
                                        intent.setClass(context, SplashScreen.class);
                                        context.startActivity(intent);
                                        ((Activity) context).finish();
                                    }
                                })
                                .setCancelable(false);

                        dialog.showDialog();
                    } else {
                        // The undecrypted body is passed through unchanged.
                        callback.onError(responseBody);
                    }
                } catch (JSONException e) {
                    DebugLog.error("SecureService", "JSONException: " + e.toString());
                    failed = true;
                }
            }
        }

        // security error
        if (failed) {
            // A 200 reply that parsed reaches neither branch, because it was already dispatched
            // above.
            callback.onResult("" + responseCode, true);
        }
        // HTTP error
        else if (responseCode != 200) {
            callback.onResult("" + responseCode, false);
        }
    }

    private void basicPost() {
        AppLogger.logApp("==================");
        AppLogger.logApp("basicPost start");
        AppLogger.logApp("==================");
        // Setup basic configuration
        HttpURLConnection urlConnection = null;

        TimeTracer.getInstance().recordStart();
        try {
            // The scheme check only decides the cast; both branches open and instrument the
            // connection the same way.
            if (serviceRequest.getKey().contains("https://")) {
                URL url = new URL(serviceRequest.getKey());
                urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            } else {
                URL url = new URL(serviceRequest.getKey());
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            }
            urlConnection.setRequestMethod("POST");

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            // Only a 10-second connect timeout is set; reads use the connection's default.
            urlConnection.setConnectTimeout(10000);

            String des = requestData;
            // Plain mode sends JSON headers. Encrypting modes send the cipher text with no content
            // type set here.
            if (mode == RequestMode.BY_STRING_ENTITY_WITHOUT_DES) {
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-type", "application/json");
            } else {
                des = DesCipher.encrypt(requestData, serviceRequest.getHandler().getEncryptKey(),
                        serviceRequest.getHandler().getEncryptIv());
            }

            // Compression is applied after encryption. If it throws, the encrypted but
            // uncompressed body is sent instead.
            if (mode == RequestMode.BY_STRING_ENTITY_AND_GZIP) {
                try {
                    des = GzipUtil.compressBase64(des);
                    DebugLog.info("SecureService", "Zipped SendData: " + des);
                } catch (Exception e1) {
                    // ignore problem for gzip
                }
            }

            // Writing the body opens the connection, so the connect() call that follows adds
            // nothing more.
            OutputStream os = urlConnection.getOutputStream();
            os.write(des.getBytes("utf-8"));
            os.close();

            urlConnection.connect();

            // The status is stored before the body is read, so it survives if getInputStream
            // throws on an error status; responseBody then stays "".
            responseCode = urlConnection.getResponseCode();
            AppLogger.logApp("responseMsg >> " + urlConnection.getResponseMessage());

            // Read inputs
            InputStream inputStream;
            inputStream = urlConnection.getInputStream();

            // The bytes are collected in 1024-byte chunks and decoded once at the end, so
            // multi-byte UTF-8 characters are never split across buffers.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            responseBody = byteArrayOutputStream.toString("UTF-8");
            inputStream.close();

            byteArrayOutputStream.close();
            byteArrayOutputStream.flush();
        } catch (Exception e) {
            // Failures are only logged. responseCode keeps whatever value was reached, which is 0
            // if no status line arrived.
            AppLogger.printException(e);
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }

        TimeTracer.getInstance().logElapsed();
        AppLogger.logApp("==================");
        AppLogger.logApp("basicPost " + serviceRequest.getKey() + " end");
        AppLogger.logApp("basicPost " + requestData);
        AppLogger.logApp("==================");
    }

    private void customEntityPost() {
        TimeTracer.getInstance().recordStart();

        // The request body becomes {jsonKey: data}. For example, with key "Data" and data "abc",
        // it is {"Data":"abc"}, or the DES cipher text in place of "abc" for BY_NAME_WITH_DES.
        String url = serviceRequest.getKey();
        String rawEntity = requestData;
        if (mode == RequestMode.BY_NAME_WITH_DES) {
            String encrypted = DesCipher.encrypt(rawEntity,
                    serviceRequest.getHandler().getEncryptKey(), serviceRequest.getHandler().getEncryptIv());
            rawEntity = encrypted;
        }

        JSONObject entity = new JSONObject();
        try {
            // If put throws, the exception is printed and an empty object is sent.
            entity.put(jsonKey, rawEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest request = new HttpRequest(url, entity.toString());

        StringBuilder sb = new StringBuilder();
        int result = -1;
        try {
            request.postJson();
            result = request.getResponseCode();
            // Reading with readLine drops line breaks, so the stored body is all the lines joined
            // together.
            InputStream inputStream = request.getResponseStream();
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";

                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                AppLogger.printException(e);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppLogger.printException(e);
                }
            }

            // The code and body are set together only after the stream has been fully read.
            this.responseCode = result;
            this.responseBody = sb.toString();

            AppLogger.logApi("customEntityPost result > " + responseBody);

        } catch (IOException err) {
            AppLogger.printException(err);
            // The fallback codes are 1001 for an I/O failure, the ApiException's own code, and
            // 1000 for anything else. Each of these is not 200, so it reaches onResult(code,
            // false).
            this.responseCode = 1001;
        } catch (ApiException err) {
            this.responseCode = err.getCode();
        } catch (Exception err) {
            AppLogger.printException(err);
            this.responseCode = 1000;
        }
    }
}
