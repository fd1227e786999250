/*
 * Performs HTTP GET requests that return JSON strings. fetchAsync puts the URL, the callback and
 * this client into a FetchTask, submits it to the TaskExecutor and returns its Future. requestBody
 * blocks the calling thread: it opens an instrumented connection, sets timeouts and a User-Agent
 * of SDK version name and code, checks the status, then joins the body lines into one string.
 * Failures surface as FenrimexException subclasses carrying codes.
 */
package com.fenrimex.network;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenrimex.Fenrimex;
import com.fenrimex.error.EmptyBodyException;
import com.fenrimex.error.FenrimexException;
import com.fenrimex.error.NetworkException;
import com.fenrimex.error.UnsupportedProviderException;
import com.fenrimex.task.FetchTask;
import com.fenrimex.task.TaskExecutor;
import com.fenrimex.utils.Logger;
import com.fenrimex.utils.ServerErrorFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

/**
 * HTTP 網路類別
 * 利用 <code>TaskExecutor</code> 排程非同步的請求.
 */
public final class HttpClient {

    private static final String TAG = "a";
    private TaskExecutor executor = new TaskExecutor();

    public HttpClient() {
    }

    /**
     * 檢查 response code, 不是 HTTP_OK 時關閉連線並拋出對應的錯誤
     */
    private void checkResponse(HttpURLConnection conn, InputStream inputStream) {
        try {
            // Reading the response code sends the request; only HTTP 200 lets the body be read, so
            // a 201 or 204 is handled like any other error.
            int code = conn.getResponseCode();

            switch (code) {
                case HttpURLConnection.HTTP_OK:
                    break;

                case HttpURLConnection.HTTP_NOT_FOUND:
                    if (inputStream != null) inputStream.close();
                    conn.disconnect();
                    // A 404 closes the connection and maps to code 1005.
                    throw new UnsupportedProviderException(1005, "api not support provider");

                default:
                    // 各種不是 HTTP_OK 的錯誤處理
                    if (inputStream != null) inputStream.close();
                    conn.disconnect();
                    throw ServerErrorFactory.createServerError(code);
            }

        } catch (Throwable throwable) {
            // The exception passes on unchanged, so the coded exception thrown above, or an
            // IOException from getResponseCode, reaches requestBody's handlers as itself.
            throw rethrow(throwable);
        }
    }

    /**
     * <p>
     * 以非同步模式使用 GET 的方式呼叫伺服器
     * </p>
     *
     * @param url      取得 json 字串的網址
     * @param listener 處理完成後觸發的 listener
     */
    public Future<Boolean> fetchAsync(String url, ResponseCallback listener) {
        FetchTask task = new FetchTask(this);

        task.setKey(url);
        task.setListener(listener);

        return executor.submit(task);
    }

    /**
     * <b>同步</b>
     * 使用 GET 的方式呼叫伺服器，呼叫 GET 後，直到收到訊息或是 timeout 後再能回傳，會卡住 thread
     *
     * @param url 取得 json 字串的網址
     * @return 伺服器傳回的字串
     * @throws com.fenrimex.error.FenrimexException 當發生 <b> 空的 body String</b>，<b>網路錯誤</b>
     */
    public String requestBody(String url) throws FenrimexException {
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        StringBuilder stringBuilder = new StringBuilder();

        try {
            URL reqUrl = new URL(url);

            // openConnection does not connect yet, so the timeouts and header set below still
            // apply; instrument lets Firebase Performance Monitoring trace the request.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(reqUrl.openConnection());

            // set timeouts
            connection.setReadTimeout(2000);
            // Both limits are 2000 ms; a timeout surfaces as an IOException and so becomes code
            // 3001.
            connection.setConnectTimeout(2000);

            // allow redirection
            connection.setInstanceFollowRedirects(true);
            // set user-agent: versionName-versionCode

            connection.addRequestProperty("User-Agent", String.format("%s-%s", Fenrimex.getSDKVersionName(), Fenrimex.getSDKVersionCode()));

            checkResponse(connection, inputStream);

            inputStream = connection.getInputStream();

            // convert body stream to string
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;

            // readLine drops line terminators and the parts are joined with nothing between them,
            // so the three lines {, "a":1, } become {"a":1}.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();

            Logger.d(TAG, "Network error: %s", e.getMessage());
            // Any IOException, including timeouts, a malformed URL or an unknown host, becomes
            // code 3001; its own message is only logged.
            throw rethrow(new NetworkException(3001, "network error"));
        } catch (Exception e) {
            // Coded errors from checkResponse pass through as they are; any other exception
            // becomes code 3999 with its own message.
            if (e instanceof FenrimexException) throw (FenrimexException) e;
            e.printStackTrace();

            Logger.d(TAG, "Network unknow error: %s", e.getMessage());
            throw rethrow(new NetworkException(3999, e.getMessage()));
        } finally {
            if (inputStream != null) {
                try {
                    // A failed close is only printed, so it cannot replace the result or an
                    // exception already in flight.
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        // Only reached after a full read; a body of blank lines also joins to length 0 and fails
        // with 1001.
        if (stringBuilder.length() == 0) {
            throw rethrow(new EmptyBodyException(1001, "response body empty"));
        }

        return stringBuilder.toString();
    }

    /**
     * 重置 HttpClient 的非同步排程
     */
    public void shutdown() {
        executor.restart();
    }

    // 不需宣告 throws 即可拋出 checked exception
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is; callers
        // write throw rethrow(...) because this never returns normally.
        throw (T) throwable;
    }
}
