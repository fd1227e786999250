/*
 * Drives SplashScreen through its start-up decisions. These cover home or title screen depending
 * on a stored token, the installed-apps and EULA consents tied to an advertising id, session
 * expiry, self-update through DownloadManager and the install-permission settings, deep links,
 * offline retry and failing servers. Each test seeds preferences first: device() writes the
 * advertising id, and agreed() records both consents. It then launches and follows dialogs and
 * started intents in the order the splash produces them. brokenServer points the app at a local
 * HttpServer through the "solvalix.server" system property, so every request gets one fixed status
 * and body.
 */
package com.dalvevio.solvalix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.manager.AccountManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import tw.com.BelteTia.Fragments.GameDetailFragment;

import java.net.InetSocketAddress;

/** Jobs A2 (start-up), A3 (self-update), A15 (session expiry) and A17 (network scan) from SplashScreen. */
public class SplashScreenTest extends AppTest {
    /**
     * The same id is written as the device's advertising id and as the one the EULA was accepted
     * for, and changing either one brings the EULA back.
     */
    private static final String ADID = "ad-test-1";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // commit writes synchronously, so the splash reads the id on its first create.
        app.getSharedPreferences("gms_advertising_id", 0).edit().putString("id", ADID).commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The consents a returning user has given: the installed-apps list and the EULA for this ADID. */
    private void agreed() {
        AccountManager.getInstance(app).putBoolean("InstallAppsListRequest", true);
        // The EULA consent is the pair "OK" plus the advertising id it was given for.
        app.getSharedPreferences("DalveVio_TOS", 0).edit().putString("DalveVio_TOS", "OK").putString("DalveVio_ADID", ADID).commit();
    }

    /** A launcher start; its extra makes the splash run the whole sequence again, as a new launch does. */
    private static SplashScreen launch(String page) {
        return launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("startOnPage", page));
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        waitFor(() -> true);
    }

    @Test
    public void storedTokenStartsTheHomeScreen() {
        agreed();
        signIn();
        Bundle toMain = new Bundle();
        toMain.putInt("CALL_TAB", 1);
        // The TO_MAIN bundle's CALL_TAB is expected to come through as an extra on the
        // MainActivity intent.
        SplashScreen splash = launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("TO_MAIN", toMain));
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The account from signIn is expected to reach MainActivity as MyGameID "1000001",
        // together with the device's advertising id.
        assertEquals("1000001", next.getStringExtra("MyGameID"));
        assertEquals(1, next.getIntExtra("CALL_TAB", -1));
        assertEquals(ADID, next.getStringExtra("ADID"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutTokenTheTitleScreenStartsANewUserAsAGuest() {
        agreed();
        // Without signIn there is no token, so the splash sends the user to TitleScreen as
        // unregistered, with a generated VerifyCode starting "VC".
        Intent next = nextStarted(launch("0"));
        assertEquals(TitleScreen.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("HasRegister", true));
        assertTrue(next.getStringExtra("VerifyCode").startsWith("VC"));

        TitleScreen title = launch(TitleScreen.class, next);
        title.findViewById(R.id.NewUserButton).performClick();
        // Each started intent is launched in turn: the NewUserButton leads back through
        // SplashScreen and on to MainActivity.
        MainActivity home = launch(MainActivity.class, nextStarted(launch(SplashScreen.class, nextStarted(title))));
        // a login-gated game asks a guest to log in (a member plays it: GamePagesTest)
        Bundle game = new Bundle();
        game.putString("GAMESN", "302");
        game.putString("SourceType", "0");
        // A "Game" result carrying GAMESN and SourceType opens the GameDetailFragment for that
        // game.
        home.onResultReceived(29, "Game", game);
        View page = shown(home, GameDetailFragment.class).getView();
        waitFor(() -> "Sky Run".contentEquals(((TextView) page.findViewById(R.id.tv_name)).getText()));
        page.findViewById(R.id.bt_play).performClick();
        // Pressing play as a guest shows the please-log-in message instead of starting the game.
        assertEquals(app.getString(R.string.nm_pleaseLogin2play), ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void firstStartAsksBothConsentsThenShowsTheTutorial() {
        // No agreed() here, so both consents are asked for in order: the apps list first, then the
        // EULA.
        SplashScreen splash = launch("0");
        click(alert(app.getString(R.string.dialog_msg_install_app_list_request)), DialogInterface.BUTTON_POSITIVE);
        Dialog[] eula = new Dialog[1];
        // The array lets the lambda keep the dialog it found. The wait ends only when the latest
        // dialog has a ConfirmButton, which marks the EULA rather than the earlier consent alert.
        waitFor(() -> (eula[0] = ShadowDialog.getLatestDialog()) != null && eula[0].findViewById(R.id.ConfirmButton) != null);
        // The EULA page is loaded from the app's server with a Lang query.
        assertTrue(shadowOf((android.webkit.WebView) eula[0].findViewById(R.id.Webview)).getLastLoadedUrl()
                .startsWith(server.url() + "Yak/nMyFAQ/End_User_License_Agreement.aspx?Lang="));
        eula[0].findViewById(R.id.ConfirmButton).performClick();
        assertEquals(TutorialActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // Accepting records the current advertising id and the apps-list consent.
        assertEquals(ADID, app.getSharedPreferences("DalveVio_TOS", 0).getString("DalveVio_ADID", ""));
        assertTrue(AccountManager.getInstance(app).getBoolean("InstallAppsListRequest", false));
    }

    /** The EULA consent holds for one advertising id: a new id asks again; declining closes the splash, nothing saved. */
    @Test
    public void newAdvertisingIdAsksForTheEulaAgain() {
        agreed();
        // The device id now differs from the consented ad-test-1, so the EULA must be asked for
        // again.
        app.getSharedPreferences("gms_advertising_id", 0).edit().putString("id", "ad-test-2").commit();
        SplashScreen splash = launch("0");
        Dialog[] eula = new Dialog[1];
        waitFor(() -> (eula[0] = ShadowDialog.getLatestDialog()) != null && eula[0].findViewById(R.id.CancelButton) != null);
        eula[0].findViewById(R.id.CancelButton).performClick();
        // Declining leaves the old consented id in place and finishes the splash.
        assertEquals(ADID, app.getSharedPreferences("DalveVio_TOS", 0).getString("DalveVio_ADID", ""));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void decliningTheAppsListConsentLeaves() {
        SplashScreen splash = launch("0");
        // Declining the apps-list consent finishes the splash without storing the flag.
        click(alert(app.getString(R.string.dialog_msg_install_app_list_request)), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertFalse(AccountManager.getInstance(app).getBoolean("InstallAppsListRequest", false));
    }

    @Test
    public void expiredSessionAsksToLogInAgain() {
        agreed();
        signIn();
        // Once the server treats the stored token as expired, confirming the relogin alert clears
        // MyToken and restarts SplashScreen.
        server.expire(TOKEN);
        SplashScreen splash = launch("0");
        click(alert(app.getString(R.string.Authentication_Expired_Please_ReLogin)), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", AccountManager.getInstance(app).getString("MyToken", ""));
        assertEquals(SplashScreen.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void updateIsDownloadedAndHandedToTheInstaller() {
        agreed();
        // The forced 870 on CHECKAPPVERSION is expected to offer an update. The install permission
        // is granted first so no settings detour happens.
        server.force("CHECKAPPVERSION", 870);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        SplashScreen splash = launch("0");
        click(alert(app.getString(R.string.Update_Is_Available)), DialogInterface.BUTTON_POSITIVE);

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        DownloadManager.Request request = null;
        // Request ids 0 to 99 are probed for the one whose URI is the APK URL, and request stays
        // null if the app's download has a higher id.
        for (long id = 0; id < 100 && request == null; id++) {
            DownloadManager.Request r = shadow.getRequest(id);
            if (r != null && String.valueOf(shadowOf(r).getUri()).equals(server.url() + "download/app.apk")) request = r;
        }
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing() && progress.findViewById(R.id.downloading_progressbar) != null);

        // Marking the request successful and broadcasting completion mimics DownloadManager
        // finishing. The splash must then hand the APK's MIME type to an ACTION_VIEW intent, hide
        // the progress dialog and finish.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Intent installer = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertFalse(progress.isShowing());
        assertTrue(splash.isFinishing());
    }

    /** Without the install permission the update asks for it, opens its settings, and checks again on return. */
    @Test
    public void updateWithoutInstallPermissionGoesThroughItsSettings() {
        agreed();
        server.force("CHECKAPPVERSION", 870);
        SplashScreen splash = launch("0");
        click(alert(app.getString(R.string.Update_Is_Available)), DialogInterface.BUTTON_POSITIVE);
        // Without the install permission, confirming the update requests REQUEST_INSTALL_PACKAGES
        // with code 1003.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1003, asked.requestCode);
        assertEquals(Manifest.permission.REQUEST_INSTALL_PACKAGES, asked.requestedPermissions[0]);

        // A denial leads to an explanation alert, and confirming it opens the unknown-sources
        // settings for result code 10007.
        splash.onRequestPermissionsResult(1003, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        click(alert(app.getString(R.string.permission_request_install)), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(10007, settings.requestCode);

        // Returning from settings with RESULT_OK is expected to offer the update again while the
        // splash stays open.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_OK, null);
        alert(app.getString(R.string.Update_Is_Available));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void refusedVersionShowsTheServerMessageAndLeaves() {
        agreed();
        // A forced 871 is expected to be refused with the server's message, and confirming it
        // finishes the splash.
        server.force("CHECKAPPVERSION", 871);
        SplashScreen splash = launch("0");
        click(alert("Server answer 871"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    /** A signed-in user who has agreed opens this link from a browser. */
    private SplashScreen openLink(String uri) {
        // Signing in and agreeing first keeps consent dialogs and the title screen out of the
        // deep-link path.
        agreed();
        signIn();
        return launch(SplashScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .addCategory(Intent.CATEGORY_BROWSABLE).putExtra("startOnPage", "0"));
    }

    @Test
    public void deepLinkOpensTheGamePageOverTheHomeScreen() {
        // With action=2 and code=77, the full-screen game page opens on the app's server first and
        // MainActivity follows. The stored deep-link action is then emptied, so the link is
        // handled once.
        SplashScreen splash = openLink("soft-world://openpage?action=2&code=77");
        Intent game = nextStarted(splash);
        assertEquals(FullScreenActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getStringExtra("url").startsWith(server.url()));
        Intent home = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("fromIECQRCode", false));
        assertEquals("", MyApplication.getInstance().getDeepLinkAction());
    }

    @Test
    public void deepLinkWithoutCodeStillOpensTheGamePage() {
        // Leaving out code still opens the game page.
        SplashScreen splash = openLink("soft-world://openpage?action=2");
        assertEquals(FullScreenActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void offlineStartWaitsForRetry() {
        agreed();
        signIn();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored before retrying.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the splash show its no-internet banner.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen splash = launch("0");
        View banner = splash.findViewById(R.id.bannerNoInternet);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);

        shadowOf(cm).setActiveNetworkInfo(online);
        splash.findViewById(R.id.retryButton).performClick();
        // Retry shows the progress view, and idling the main looper for five seconds lets the
        // delayed start-up steps run before MainActivity is started.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.main_progress).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /** Starts the splash against a server that answers every request with this status and body, and waits for the dialog. */
    private void startAgainstBrokenServer(int status, String body, String dialogText, int button) throws Exception {
        agreed();
        HttpServer broken = brokenServer(status, body);
        try {
            SplashScreen splash = launch("0");
            click(alert(dialogText), button);
            assertTrue(splash.isFinishing());
        } finally {
            // Stopping in finally frees the port even when the dialog or finish check fails.
            broken.stop(0);
        }
    }

    /** A server that answers every request with this status and body, set as the app's server. */
    private static HttpServer brokenServer(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the property.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", ex -> {
            // The content length is the body's char count, which equals its byte count for ASCII
            // bodies such as those passed here.
            ex.sendResponseHeaders(status, body.length());
            ex.getResponseBody().write(body.getBytes());
            ex.close();
        });
        broken.start();
        System.setProperty("solvalix.server", "http://127.0.0.1:" + broken.getAddress().getPort() + "/");
        return broken;
    }

    /** Reconnecting after a failed version check leaves no answer to go on: retry checks the version again. */
    @Test
    public void retryAfterAFailedVersionCheckChecksTheVersionAgain() throws Exception {
        agreed();
        signIn();
        // The stored version answer is emptied, so after the failure there is none left to go on.
        AppConfig.versionResponse = "";
        HttpServer broken = brokenServer(500, "busy");
        SplashScreen splash = launch("0");
        // A 500 from the server is expected to show the unstable-internet alert.
        click(alert(app.getString(R.string.your_internet_is_unstable_try_again_later)), DialogInterface.BUTTON_POSITIVE);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        broken.stop(0);
        // The property points back at the working server before retry, so the second version check
        // can succeed.
        System.setProperty("solvalix.server", server.url());
        splash.findViewById(R.id.retryButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /** A reply that can't be read starts the network scan (NetworkStatusTask); online, that means maintenance. */
    @Test
    public void unreadableReplyScansTheNetworkAndReportsMaintenance() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection so the network also reports itself as WIFI by name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // A 200 whose body cannot be read is expected to end in the maintenance dialog, closed
        // with its neutral button.
        startAgainstBrokenServer(200, "not a secure reply", app.getString(R.string.service_maintenance), DialogInterface.BUTTON_NEUTRAL);
    }

    /** An HTTP 404 from the service means maintenance, with only a way out. */
    @Test
    public void missingServiceReportsMaintenance() throws Exception {
        // A 404 is expected to end in the maintenance dialog, closed with its positive button.
        startAgainstBrokenServer(404, "gone", app.getString(R.string.service_maintenance), DialogInterface.BUTTON_POSITIVE);
    }
}
