package tw.com.BelteTia.Fragments;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Test shadow: a WebView that keeps what the app posts (Robolectric's drops it), and fetches the page it would show. */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
    private String postedUrl;
    private byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] data) {
        postedUrl = url;
        postedData = data;
    }

    /** The page the view shows: the posted form, or else the last loaded URL, fetched from the server. */
    public static String page(WebView view) throws Exception {
        PostingWebView shadow = Shadow.extract(view);
        HttpURLConnection c = (HttpURLConnection) new URL(shadow.postedUrl != null ? shadow.postedUrl : shadow.getLastLoadedUrl()).openConnection();
        if (shadow.postedUrl != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(shadow.postedData);
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return body.toString(StandardCharsets.UTF_8);
    }
}
