/*
 * Shows a full-screen WebView that loads YouTube's embedded player page for the id extra, with
 * autoplay and the full-screen control turned on.
 */
package tw.com.BelteTia.Fragments.Youtube;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays the YouTube video whose id comes in the "id" extra, full screen, in YouTube's embedded
 * web player.
 */
public class YoutubeFullScreenPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without this the WebView waits for a tap before playing media, and autoplay=1 would have
        // no effect.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        // A missing id extra is concatenated as the text null in the path.
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("id") + "?autoplay=1&fs=1");
    }
}
