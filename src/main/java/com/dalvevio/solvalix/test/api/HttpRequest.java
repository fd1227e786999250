/*
 * Sends one HTTP request to a fixed URL and body, keeping the response stream and status code for
 * the caller. The four public methods pick a method and header set, then route through send or
 * sendWithContentType. These open a connection wrapped by Firebase Performance monitoring, apply
 * headers and 5-second timeouts, write the body and check the status. A status below 300 leaves
 * the input stream in responseStream for getResponseStream; anything else reads the error body and
 * throws it as an ApiException. Call a send method first, since getResponseStream and
 * getResponseCode start as null and -1.
 */
package com.dalvevio.solvalix.test.api;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import utils.AppLogger;
import utils.StringUtil;

@SuppressWarnings("unused")
public class HttpRequest {
    private String url;
    private String body;
    /**
     * Used for both the connect and the read timeout, so each phase can wait up to 5 seconds.
     */
    private final int timeoutMillis = 5000;
    private Map<String, String> headers = null;
    private InputStream responseStream;
    private int responseCode = -1;

    /**
     * Mode values passed to send to choose default headers; they matter only when headers is null.
     */
    private final int noCacheMode = 1;
    private final int jsonMode = 2;

    public HttpRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    private void send(String method, int mode) throws IOException, ApiException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        AppLogger.logApp("url > " + url);
        AppLogger.logApp("body > " + body);
        AppLogger.logApp("method > " + method);
        HttpURLConnection c;
        // Only the cast differs: an https URL gets an HttpsURLConnection, anything else a plain
        // HttpURLConnection.
        if (url.startsWith("https")) {
            c = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        } else {
            c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        }

        c.setRequestMethod(method);
        c.setConnectTimeout(timeoutMillis);
        c.setReadTimeout(timeoutMillis);

        // A non-null headers map replaces the mode's defaults entirely rather than adding to them.
        if (headers != null) {
            List<String> keys = new ArrayList<>(headers.keySet());
            for (int i = 0, size = keys.size(); i < size; i++) {
                String key = keys.get(i);
                c.setRequestProperty(key, headers.get(key));
            }
        } else if (mode == jsonMode) {
            c.setRequestProperty("Accept", "application/json");
            c.setRequestProperty("Content-type", "application/json");
        } else if (mode == noCacheMode) {
            c.setRequestProperty("Accept", "*/*");
            c.setRequestProperty("Content-type", "*/*");
            c.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
            c.setRequestProperty("Pragma", "no-cache");
        }

        // The body is sent only when non-empty; setDoOutput must be called before getOutputStream,
        // and the UTF-8 bytes are written and the stream closed before the status is read.
        if (!StringUtil.isEmpty(body)) {
            c.setDoOutput(true);
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            OutputStream output = c.getOutputStream();
            output.write(out);
            output.close();
        }


        // The code is stored before the check, so getResponseCode reports it even after an
        // exception: a 404 stores 404, reads the error text and throws ApiException(404, text).
        responseCode = c.getResponseCode();
        if (responseCode < 300) {
            // The stream is left open here; whoever reads it through getResponseStream is the one
            // to close it.
            responseStream = c.getInputStream();
        } else {
            responseStream = c.getErrorStream();
            throw new ApiException(responseCode, readErrorBody(responseStream));
        }
    }

    /** The error body line by line, each line ending in '\n'; empty when there is no body. */
    private static String readErrorBody(InputStream stream) throws IOException {
        StringBuilder sb = new StringBuilder();
        // getErrorStream can return null when the server sent no error body, which yields an empty
        // message.
        if (stream != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            } finally {
                br.close();
            }
        }
        return sb.toString();
    }

    private void sendWithContentType(String method, String contentType) throws IOException, ApiException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        AppLogger.logApp("url > " + url);
        AppLogger.logApp("body > " + body);
        AppLogger.logApp("method > " + method);
        HttpURLConnection c;
        if (url.startsWith("https")) {
            c = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        } else {
            c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        }

        c.setRequestMethod(method);
        c.setConnectTimeout(timeoutMillis);
        c.setReadTimeout(timeoutMillis);
        if (headers != null) {
            List<String> keys = new ArrayList<>(headers.keySet());
            for (int i = 0, size = keys.size(); i < size; i++) {
                String key = keys.get(i);
                c.setRequestProperty(key, headers.get(key));
            }
        } else {
            c.setRequestProperty("Accept", "*/*");
            c.setRequestProperty("Content-type", contentType);
        }
        if (!StringUtil.isEmpty(body)) {
            c.setDoOutput(true);
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            OutputStream output = c.getOutputStream();
            output.write(out);
            output.close();
        }
        responseCode = c.getResponseCode();
        if (responseCode < 300) {
            responseStream = c.getInputStream();
        } else {
            responseStream = c.getErrorStream();
            throw new ApiException(responseCode, readErrorBody(responseStream));
        }
    }

    public void getJson() throws IOException, ApiException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        send("GET", jsonMode);
    }

    public void getNoCache() throws IOException, ApiException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        send("GET", noCacheMode);
    }

    public void postJson() throws IOException, ApiException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        send("POST", jsonMode);
    }

    /**
     * Posts the body with the given Content-type instead of a fixed JSON or no-cache header set.
     */
    public void postBody(String contentType) throws IOException, ApiException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        sendWithContentType("POST", contentType);
    }

    public InputStream getResponseStream() {
        return responseStream;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
