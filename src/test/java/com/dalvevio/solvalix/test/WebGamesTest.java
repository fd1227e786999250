/*
 * Exercises the in-app web screens against a local test server: the full-screen game, the QR
 * capture flow it launches, the member web page and the plain web page. Each test launches an
 * activity with Robolectric, reads the URL the shadow web view last loaded, and calls the screen's
 * WebViewClient directly with chosen URLs. It then checks the intents started, the play records
 * the server keeps under the signed-in token, and whether the activity finishes. The helpers poll
 * with waitFor because token fetches and play logging complete asynchronously.
 */
package com.dalvevio.solvalix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import tw.com.BelteTia.CustomSDK.QRCode.CaptureActivity;

/** Jobs E6 (FullScreenActivity, CaptureActivity), E7 (MCLWebViewActivity), E8 (WebViewActivity). */
public class WebGamesTest extends AppTest {

    /** A game as GameCenterDetailFragment opens one of DisplayType "2". */
    private FullScreenActivity game(String autoLogin) {
        // Signing in first means the open-token request and the play log are made for the test
        // account.
        signIn();
        // Targets game 301 on the test server. The tests show that autoLogin "1" makes the game
        // load the URL with an OpenToken appended, while "0" loads the bare URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class)
                .putExtra("url", server.url() + "web/game/301.aspx").putExtra("nowSn", "301").putExtra("autoLogin", autoLogin)
                .putExtra("factoryID", "0").putExtra("appid", "").putExtra("appkey", "").putExtra("sourceType", "1")
                .putExtra("orientation", "1");
        return launch(FullScreenActivity.class, intent);
    }

    /**
     * Blocks until the web view has loaded something, because with autoLogin the load waits for
     * the token reply.
     */
    private static String loaded(WebView web) {
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The page the backend replacement serves for a URL, as the web view would show it. */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token; an empty body throws NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    private JSONObject play() {
        // Plays appears on the account only after the app logs a play, and its first entry is the
        // play this test created.
        waitFor(() -> server.account(TOKEN).optJSONArray("Plays") != null);
        return server.account(TOKEN).optJSONArray("Plays").optJSONObject(0);
    }

    private static void waitForPlayLogReply(FullScreenActivity game) throws Exception {
        // playSeq is private, so it is read by reflection; the test treats an empty string as
        // meaning the reply has not arrived yet.
        java.lang.reflect.Field playSeq = FullScreenActivity.class.getDeclaredField("playSeq");
        playSeq.setAccessible(true);
        waitFor(() -> {
            try {
                return !"".equals(playSeq.get(game)); // the reply to the play log has arrived
            } catch (IllegalAccessException e) {
                // The checked exception is rethrown as AssertionError because the lambda cannot
                // throw it.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void e6_gameOpensWithOpenTokenLogsPlayAndEndsOnBack() throws Exception {
        FullScreenActivity game = game("1");
        String url = loaded(game.webView);
        // After the quoted base URL, the token must be exactly 40 lowercase hex characters.
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.url() + "web/game/301.aspx?OpenToken=") + "[0-9a-f]{40}"));
        assertEquals("301", play().optString("GameSn"));
        assertEquals("1", play().optString("SourceType"));
        // Back is pressed only after the play log has its reply. Ended is awaited afterwards
        // because the end of the play reaches the server asynchronously.
        waitForPlayLogReply(game);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(game.isFinishing());
        waitFor(() -> play().optBoolean("Ended"));
    }

    @Test
    public void e6_closeButtonEndsThePlayToo() throws Exception {
        FullScreenActivity game = game("1");
        loaded(game.webView);
        waitForPlayLogReply(game);
        game.findViewById(R.id.close).performClick();
        assertTrue(game.isFinishing());
        waitFor(() -> play().optBoolean("Ended"));
    }

    @Test
    public void e6_openTokenRefusedOrUnreachableFallsBackOrOffersRetry() {
        // Forcing code 5 for the token command must make the game fall back to the bare URL
        // instead of failing.
        server.force("GETEGRETOPENTOKEN", 5);
        assertEquals(server.url() + "web/game/301.aspx", loaded(game("1").webView));
        // The forced reply is cleared before the server stops, so the second launch fails only
        // because the server is unreachable. That failure shows a retry-or-close dialog, and its
        // negative button closes the game.
        server.force("GETEGRETOPENTOKEN", null);
        server.stop();
        FullScreenActivity game = game("1");
        AlertDialog dialog = (AlertDialog) alert();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(game.getString(R.string.RetryOrClose)));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(game::isFinishing);
    }

    @Test
    public void e6_qrLinkScansCodeAndOpensSignedIecPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission is granted first, so the scan link must lead straight to
        // CaptureActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FullScreenActivity game = game("0");
        assertEquals(server.url() + "web/game/301.aspx", loaded(game.webView));
        WebViewClient client = shadowOf(game.webView).getWebViewClient();
        // true means the client handled the link itself instead of letting the web view load it.
        assertTrue(client.shouldOverrideUrlLoading(game.webView, server.url() + "iec.aspx?action=qrcode"));
        Intent scan = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // the camera takes a picture of a QR code; CaptureActivity reads it
        CaptureActivity capture = launch(CaptureActivity.class, scan);
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Builds a 200 by 200 black-and-white bitmap of a QR code for a link carrying slot 7, and
        // hands it to CaptureActivity as the camera's data extra.
        BitMatrix matrix = new QRCodeWriter().encode("https://qr.example/iec?action=2&slot=7", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // Feeds the capture result back to the game. The game must load the IEC index with slot=7
        // as its first query parameter, and the served page must show slot 7.
        shadowOf(game).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        String iec = shadowOf(game.webView).getLastLoadedUrl();
        assertTrue(iec, iec.startsWith(server.url() + "IEC/index.html?slot=7&"));
        assertTrue(fetch(iec).contains("Slot 7 (guest)"));
    }

    @Test
    public void e6_tabLinksSwitchHomeTabAndCloseGame() {
        signIn();
        MainActivity home = launch(MainActivity.class, new Intent());
        // Starting on tab 3 makes the later switch to the mission tab observable.
        home.setTabIndex(3);
        FullScreenActivity game = game("0");
        WebViewClient client = shadowOf(game.webView).getWebViewClient();
        // The openexchange action must finish the game and switch the home tab. The tab change is
        // awaited because it happens after the call returns.
        assertTrue(client.shouldOverrideUrlLoading(game.webView, server.url() + "iec.aspx?action=openexchange"));
        assertTrue(game.isFinishing());
        waitFor(() -> home.getCurrentTab() == MainActivity.missionTabIndex);
    }

    @Test
    public void e7_mclPageOpensSignedInLinkFromHome() throws Exception {
        signIn();
        MainActivity home = launch(MainActivity.class, new Intent());
        home.openFeature("mcb");
        // Robolectric records started activities instead of running them, so the matching intent
        // is picked out and launched by hand.
        Intent intent = started(home, i -> i.getComponent() != null && i.getComponent().getClassName().equals(MCLWebViewActivity.class.getName()));
        MCLWebViewActivity mcl = launch(MCLWebViewActivity.class, intent);
        WebView web = mcl.findViewById(R.id.online_game_webview);
        String url = loaded(web);
        // The URL must start with the signed-in token, and the fetched page must show the masked
        // account.
        assertTrue(url, url.startsWith(server.url() + "mcl/index.aspx?token=" + TOKEN + "&"));
        assertTrue(fetch(url).contains("Account: 0912****78"));
    }

    @Test
    public void e7_gameHostLinksGoToBrowserAndPageErrorsClose() {
        MCLWebViewActivity mcl = launch(MCLWebViewActivity.class, new Intent().putExtra("url", server.url() + "mcl/index.aspx"));
        WebView web = mcl.findViewById(R.id.online_game_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the test server's host is loaded inside the web view, while a link to another
        // host goes out as an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(web, server.url() + "mcl/shop.aspx");
        assertEquals(server.url() + "mcl/shop.aspx", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "https://arcade.example/play");
        Intent browser = shadowOf(mcl).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://arcade.example/play", browser.getDataString());
        // A load error, code -2 here, must blank the page and show a dialog, and confirming that
        // dialog finishes the screen.
        client.onReceivedError(web, -2, "host not found", server.url());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(mcl::isFinishing);
    }

    @Test
    public void e8_plainWebPageLoadsUrlHandsLinksOnAndBackCloses() {
        WebViewActivity page = launch(WebViewActivity.class, new Intent().putExtra("url", server.url() + "web/notice.aspx"));
        assertEquals(server.url() + "web/notice.aspx", loaded(page.webView));
        // Unlike the member page, this screen hands even same-host links to another activity and
        // keeps its own page loaded.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, server.url() + "web/other.aspx"));
        assertEquals(server.url() + "web/other.aspx", shadowOf(page).getNextStartedActivity().getDataString());
        assertEquals(server.url() + "web/notice.aspx", shadowOf(page.webView).getLastLoadedUrl());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
