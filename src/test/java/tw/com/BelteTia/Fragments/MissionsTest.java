/*
 * Drives the mission list tab of MainActivity and the pages its rows open: missionList() signs in
 * and waits for the 14 missions, tap() opens a row and page() waits for the fragment tagged "page"
 * plus its number. Rows 0 to 6 lead to a store-install mission, a daily timed mission, a
 * restricted mission, an SDK mission served by CpiService, a reservation form, an event web page
 * and a sharing mission. deviceApps() and install() shape the package manager so starting an
 * absent app fails as on a device, and outcomes are read from the server's receipts and the
 * account's MyBonus.
 */
package tw.com.BelteTia.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.ComponentName;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.SharingImagesWallActivity;
import com.dalvevio.solvalix.test.manager.PreferenceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

import tw.com.BelteTia.Adapters.SharingLinkMissionDetailAdapter;
import tw.com.BelteTia.CustomSDK.Cpi.CpiService;
import tw.com.BelteTia.CustomSDK.Cpi.Utils;
import tw.com.BelteTia.CustomSDK.RandomCaptcha;
import tw.com.BelteTia.Fragments.UserSettings.LoginAccountFragment;

/** The mission list tab and the mission pages it opens (MissionCatalogFragment, ObtainRewardFragment, MissionFragment). */
public class MissionsTest extends AppTest {

    /**
     * Set by missionList(), which each test calls before using it.
     */
    private MainActivity main;

    /** Signs in, starts the home activity as SplashScreen does, and waits for the mission tab's list. */
    private ListView missionList() {
        signIn();
        deviceApps();
        RuntimeEnvironment.getApplication().getSharedPreferences("TimeStore", 0).edit() // as the splash screen's token check stores it
                .putLong("ServerTime", System.currentTimeMillis()).putLong("BootTime", SystemClock.elapsedRealtime()).apply();
        // The list counts as ready only when the adapter exists, the activity's mission list has
        // all 14 entries and at least one row is laid out, so tap() can find row views.
        main = launch(MainActivity.class, new Intent().putExtra("MyGameID", "1000001"));
        ListView list = main.findViewById(R.id.catalogList);
        waitFor(() -> list.getAdapter() != null && main.getMissionList().size() == 14 && list.getChildCount() > 0);
        return list;
    }

    private void tap(ListView list, int row) {
        // getChildAt counts from the first visible row, so the adapter position is shifted: with
        // rows 2 onward on screen, row 5 is child 3. Position and id are both the row number.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
    }

    private Fragment page(int page) {
        Fragment[] f = new Fragment[1];
        // The tag is "page" plus the number, e.g. "page8", and the fragment is returned only once
        // its view exists so callers can look up views at once.
        waitFor(() -> (f[0] = main.getSupportFragmentManager().findFragmentByTag("page" + page)) != null && f[0].getView() != null);
        return f[0];
    }

    /** The showing alert with the text (a request's loading dialog may have opened after it). */
    private static void confirm(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Makes starting an app that is not installed fail, as on a device, with a browser and the store app. */
    static void deviceApps() {
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // no registered activity can handle, so an app that is not installed cannot be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A browser registered for http and https VIEW intents lets store web links open, and a
        // store activity for the market scheme lets market links open; any registration failure
        // becomes an AssertionError so the test stops at once.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
            ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
            market.addCategory(Intent.CATEGORY_DEFAULT);
            market.addDataScheme("market");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, market);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Installs an app with its launcher activity ("pkg@activity", as missions name them). */
    static void install(String packageAndActivity) {
        // The text before "@" is the package and the text after it the activity class; a value
        // without "@" would make parts[1] throw.
        String[] parts = packageAndActivity.split("@");
        ComponentName app = new ComponentName(parts[0], parts[1]);
        // With the MAIN/LAUNCHER filter in place, the mission pages' buttons launch the package,
        // as the tests check, where before install they opened the store link.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, launcher);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first server receipt whose Sn matches, or null; callers read Status ("10" after
     * a start, "30" after a reward in these tests) and Seq.
     */
    private JSONObject receipt(String sn) {
        for (JSONObject r : server.receipts()) {
            if (r.optString("Sn").equals(sn)) return r;
        }
        return null;
    }

    /**
     * The first two rows show the Star Farm and Daily Quiz missions.
     */
    @Test
    public void missionTabListsTheMissions() {
        ListView list = missionList();
        assertTrue(texts(list.getChildAt(0)), texts(list.getChildAt(0)).contains("Star Farm"));
        assertTrue(texts(list.getChildAt(1)).contains("Daily Quiz"));
    }

    /**
     * Row 0's start is confirmed, receipt 501 turns to status 10, and a marker file named from the
     * SHA-1 of the mission key is written under the app's documents folder before page 8 shows its
     * instructions.
     */
    @Test
    public void openingAMissionStartsItAndShowsItsPage() throws Exception {
        tap(missionList(), 0);
        confirm(alert("Mission started: Star Farm"));
        View page = page(8).getView();
        assertEquals("10", receipt("501").getString("Status"));
        File marker = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "DalveVio/data/mission" + Utils.SHA1("mk-starfarm") + ".dat");
        assertTrue(marker.exists());
        waitFor(() -> page.findViewById(R.id.ConfirmButton).getVisibility() == View.VISIBLE);
        assertTrue(texts(page).contains("Install Star Farm and open it"));
    }

    /**
     * Before install the button opens the store's web link for the package; after install the same
     * button launches the app, the reward alert follows, the receipt goes to 30 and the balance
     * from 1200 to 1230, a reward of 30.
     */
    @Test
    public void aStartedMissionIsRewardedAfterTheAppIsInstalledAndOpened() {
        tap(missionList(), 0);
        confirm(alert("Mission started"));
        View page = page(8).getView();
        View button = page.findViewById(R.id.ConfirmButton);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.example.starfarm", nextStarted(main).getDataString());
        install("com.example.starfarm@com.example.starfarm.MainActivity");
        button.performClick();
        assertEquals("com.example.starfarm", nextStarted(main).getComponent().getPackageName());
        confirm(alert(main.getString(R.string.Congratulations_received_rewards)));
        assertEquals("30", receipt("501").optString("Status"));
        assertEquals(1230, server.account(TOKEN).optInt("MyBonus"));
        waitFor(() -> page.findViewById(R.id.doneButton).getVisibility() == View.VISIBLE);
    }

    /**
     * The run time reaches 60 s, but the first completion check sends nothing because the start is
     * recent; moving the stored start 61000 ms back, past the 60 s run, lets the next click earn
     * the reward: 1200 to 1220 points, status 30, and the run time reset to 0.
     */
    @Test
    public void aDailyMissionIsRewardedAfterItsTimedRun() throws Exception {
        tap(missionList(), 1);
        View page = page(37).getView();
        assertTrue(texts(page).contains("Play Daily Quiz for 60 seconds"));
        // The receipt's Seq keys both the AppRunTime preference and the stored start time of this
        // run.
        String seq = receipt("502").getString("Seq");
        View start = page.findViewById(R.id.buttonText);
        start.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.example.dailyquiz", nextStarted(main).getDataString());
        install("com.example.dailyquiz@com.example.dailyquiz.Start");
        start.performClick();
        nextStarted(main);
        SharedPreferences runTime = main.getSharedPreferences("AppRunTime", 0);
        waitFor(() -> runTime.getInt(seq, 0) == 60); // ReturnNo 70: a 60 s run
        assertEquals(main.getString(R.string.mission_button_check_complete), ((TextView) start).getText().toString());
        start.performClick();
        nextStarted(main);
        assertEquals("10", receipt("502").getString("Status")); // the time is not up yet: nothing is sent
        // A start 61 s in the past makes the elapsed time exceed the 60 s run without waiting.
        PreferenceStore.getAppStartTimeStore(main).putLong(seq, System.currentTimeMillis() - 61000);
        start.performClick();
        confirm(alert(main.getString(R.string.Congratulations_received_rewards)));
        assertEquals("30", receipt("502").getString("Status"));
        assertEquals(1220, server.account(TOKEN).optInt("MyBonus"));
        waitFor(() -> page.findViewById(R.id.buttonText3).getVisibility() == View.VISIBLE);
        assertEquals(0, runTime.getInt(seq, 0));
    }

    /**
     * Row 2's page (13) completes the mission from its confirm button; the "OK" alert follows,
     * receipt 503 becomes 30 and the balance 1215, a reward of 15.
     */
    @Test
    public void aRestrictedListMissionIsCompletedOverSoap() throws Exception {
        tap(missionList(), 2);
        View page = page(13).getView();
        assertTrue(texts(page).contains("A mission for chosen members"));
        page.findViewById(R.id.ConfirmButton).performClick();
        confirm(alert("OK"));
        assertEquals("30", receipt("503").getString("Status"));
        assertEquals(1215, server.account(TOKEN).optInt("MyBonus"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.doneButton).getVisibility());
    }

    /** Opens the SDK mission from the list, installs its app from the store and starts it: the page hands it to the CPI service. */
    private Intent startSdkMission() {
        // Row 3 opens page 14; as with the store mission, the first click goes to the store link
        // and the second, after install, launches the app and also starts CpiService.
        tap(missionList(), 3);
        confirm(alert("Mission started: Sky Quest"));
        View page = page(14).getView();
        assertTrue(texts(page).contains("Install Sky Quest and finish the tutorial"));
        View button = page.findViewById(R.id.ConfirmButton);
        button.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.example.skyquest", nextStarted(main).getDataString());
        install("com.example.skyquest@com.example.skyquest.Main");
        button.performClick();
        assertEquals("com.example.skyquest", nextStarted(main).getComponent().getPackageName());
        // The service intent is returned so callers can run CpiService with the same extras the
        // page gave it.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CpiService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    @Test
    public void anSdkMissionPageStartsTheAppAndTheCpiService() {
        // The service is told which package to watch through its packageName extra.
        assertEquals("com.example.skyquest", startSdkMission().getStringExtra("packageName"));
    }

    @Test
    public void theMissionAppsCompletionReportRewardsTheMission() throws Exception {
        Intent intent = startSdkMission();
        // Creating the service and calling startCommand with flags 0 and start id 1 runs it on the
        // page's intent before the completion broadcast is sent.
        Robolectric.buildService(CpiService.class, intent).create().startCommand(0, 1);
        // The broadcast carries the mission key, the sk value and the package; the report counts
        // as done once the app's preferences hold "YES" under "DalveVioConnected" plus the mission
        // key, after which receipt 504 is 30 and the balance 1240, a reward of 40.
        main.sendBroadcast(new Intent("com.dalvevio.solvalix.cpi.submit").putExtra("mk", "mk-skyquest").putExtra("sk", "sk-skyquest")
                .putExtra("pkg", "com.example.skyquest"));
        waitFor(() -> main.getSharedPreferences(main.getPackageName(), 0).getString("DalveVioConnectedmk-skyquest", "").equals("YES"));
        assertEquals("30", receipt("504").optString("Status"));
        assertEquals(1240, server.account(TOKEN).optInt("MyBonus"));
    }

    private static int lines(File file, String line) {
        // Counts lines exactly equal to the given text; a missing or unreadable file counts as 0,
        // so a wait on the log keeps polling until the file appears.
        try {
            return Collections.frequency(Files.readAllLines(file.toPath()), line);
        } catch (IOException e) {
            return 0;
        }
    }

    @Test
    public void eachFailedCompletionReportIsRetriedThreeTimes() throws Exception {
        Intent intent = startSdkMission();
        Robolectric.buildService(CpiService.class, intent).create().startCommand(0, 1);
        System.setProperty("solvalix.server", "http://127.0.0.1:1/"); // nothing answers
        File log = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "DalveVio/data/cpi_logs.dat");
        for (int report = 1; report <= 2; report++) {
            main.sendBroadcast(new Intent("com.dalvevio.solvalix.cpi.submit").putExtra("mk", "mk-skyquest").putExtra("sk", "sk-skyquest")
                    .putExtra("pkg", "com.example.skyquest"));
            // Each report writes four failure lines, so the first report brings the count to 4 and
            // the second to 4 + 4 = 8.
            int failures = 4 * report; // the report and its three retries, each logged as 112
            waitFor(() -> lines(log, "112") == failures);
        }
        // As no report got through, receipt 504 stays at the started status 10.
        assertEquals("10", receipt("504").optString("Status"));
    }

    @Test
    public void aReservationMissionSendsItsFormWithTheCaptcha() throws Exception {
        // Row 4's page (33) builds a four-view form: child 0 is the "Email" label and children 1
        // and 3 take text. The captcha is typed in lower case and still accepted; once stage 2
        // shows, the download button opens the server's download page and the server holds the
        // email as the first Reservation item.
        tap(missionList(), 4);
        View page = page(33).getView();
        LinearLayout form = page.findViewById(R.id.ll_form);
        waitFor(() -> form.getChildCount() == 4);
        assertEquals("Email", ((TextView) form.getChildAt(0)).getText().toString());
        ((EditText) form.getChildAt(1)).setText("ann@example.com");
        ((EditText) form.getChildAt(3)).setText("Ann");
        ((EditText) page.findViewById(R.id.et_captcha)).setText(((RandomCaptcha) page.findViewById(R.id.rc_captcha)).getCode().toLowerCase());
        page.findViewById(R.id.bt_done).performClick();
        waitFor(() -> page.findViewById(R.id.ll_stage2).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.btnDownload).performClick();
        assertEquals(server.url() + "web/dl/skyrun.aspx", nextStarted(main).getDataString());
        assertEquals("ann@example.com", server.account(TOKEN).getJSONArray("Reservation").getJSONObject(0).getString("ItemValue"));
    }

    @Test
    public void theRejectListReportsTheInstalledRejectedApps() throws Exception {
        // The package is installed before the list loads, and the server must then hold exactly
        // that one package in RejectApps.
        install("com.example.cheat@com.example.cheat.Main");
        missionList();
        waitFor(() -> server.account(TOKEN).optJSONArray("RejectApps") != null);
        assertEquals("[\"com.example.cheat\"]", server.account(TOKEN).getJSONArray("RejectApps").toString());
    }

    @Test
    public void anEventMissionOpensItsPageWithASignedForm() {
        // Row 5 opens page 36; the activity's page URL is the event page and its post data is a
        // form body starting with "p=".
        tap(missionList(), 5);
        page(36);
        assertEquals(server.url() + "web/event/Block_Drop_Event.aspx", main.getPageUrl());
        assertTrue(new String(main.getPostData()).startsWith("p="));
    }

    @Test
    public void anEventPagesLinksLoadInItAndAnotherSitesOpenInTheBrowser() {
        // A link on the same site loads in the web view; a link to another site starts an
        // ACTION_VIEW intent while the view keeps the rules page as its last loaded URL.
        tap(missionList(), 5);
        WebView web = (WebView) find(page(36).getView(), WebView.class);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, main.getPageUrl()); // the page's first redirect reloads it
        client.shouldOverrideUrlLoading(web, server.url() + "web/event/rules.aspx");
        assertEquals(server.url() + "web/event/rules.aspx", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "https://other.example/page");
        assertEquals("https://other.example/page", started(main, it -> Intent.ACTION_VIEW.equals(it.getAction())).getDataString());
        assertEquals(server.url() + "web/event/rules.aspx", shadowOf(web).getLastLoadedUrl());
    }

    /** Calls a method of the page's "DalveVio" script object, as the page's JavaScript does. */
    private static Object js(WebView web, String method, String... args) throws Exception {
        // The method is chosen by name and argument count only, so among overloads with the same
        // count the first one returned is called. setAccessible lets invoke reach a public method
        // declared in a class that is not itself public; an unknown method fails the test with its
        // name.
        Object bridge = shadowOf(web).getJavascriptInterface("DalveVio");
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, (Object[]) args);
            }
        }
        throw new AssertionError(method);
    }

    /** Calls js on a thread of its own, as the WebView's bridge thread does. */
    private static void jsOnBridgeThread(WebView web, String method, String... args) throws Exception {
        Exception[] failed = new Exception[1];
        // A failure inside the thread is kept in the array, since a lambda cannot assign a local,
        // and join() makes the call finish before the exception is rethrown on the test thread.
        Thread bridge = new Thread(() -> {
            try {
                js(web, method, args);
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        bridge.start();
        bridge.join();
        if (failed[0] != null) throw failed[0];
    }

    /**
     * The app that CallLineShare shares to is not installed here, so the call must raise the alert
     * asking to install it.
     */
    @Test
    public void theEventPagesLineShareAsksToInstallLine() throws Exception {
        tap(missionList(), 5);
        jsOnBridgeThread((WebView) find(page(36).getView(), WebView.class), "CallLineShare", "Come and play");
        alert(main.getString(R.string.redirect_need_to_install_line));
    }

    @Test
    public void theEventPagesScriptReadsTheAdIdAndKeepsValidSettings() throws Exception {
        // advertisingId is a static on AppConfig; the old value is saved and put back at the end
        // so later tests see it unchanged.
        String adId = AppConfig.advertisingId;
        AppConfig.advertisingId = "ad-42";
        tap(missionList(), 5);
        WebView web = (WebView) find(page(36).getView(), WebView.class);
        // Get_AD_ID returns the id set above; a sound setting of "1" is kept and read back, while
        // the vibrate setting still reads "0".
        assertEquals("ad-42", js(web, "Get_AD_ID"));
        js(web, "setSoundNotification", "1");
        js(web, "setVibrateNotification", "yes"); // not 0 or 1: kept as it was
        assertEquals("1", js(web, "getSoundNotification"));
        assertEquals("0", js(web, "getVibrateNotification"));
        AppConfig.advertisingId = adId;
    }

    /** Opens the event page (36) and follows its mission download link to the given file. */
    private void followDownloadLink(String file) {
        tap(missionList(), 5);
        WebView web = (WebView) find(page(36).getView(), WebView.class);
        // The link goes through download.aspx with the mission's package, a download URL on the
        // test server for the given file and the mission id; shouldOverrideUrlLoading must return
        // true, so the client handles it itself.
        String link = main.getBaseUrl() + "app_pay2go/app_pay2go/download.aspx?city=tw&pkg_id=com.example.skyquest&url="
                + server.url() + "download/" + file + "&missionid=sky-quest&from=web";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    }

    static View find(View v, Class<?> type) {
        // Depth-first in child order, checking the view itself first; the first view of the type
        // is returned, or null if none.
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View hit = find(((android.view.ViewGroup) v).getChildAt(i), type);
            if (hit != null) return hit;
        }
        return null;
    }

    @Test
    public void theWebPagesApkLinkIsDownloadedAndTheMissionPageShown() {
        followDownloadLink("skyquest.apk");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "sky-quest").getPath(),
                shadowOf(downloads.getRequest(PreferenceManager.getDefaultSharedPreferences(main).getLong("PREF_DOWNLOAD_ID", -1))).getDestination().getPath());
        page(8);
    }

    /** Follows the event page's store link to the redirect page (11) and returns its web view. */
    private WebView redirectPage() {
        // A link to a non-apk file opens the redirect page (11) instead, which loads the download
        // URL in its own web view.
        followDownloadLink("skyquest.aspx");
        return page(11).getView().findViewById(R.id.redirectURLWebView);
    }

    /** The redirect page reaches the link; after the store notice is confirmed, returns what was opened. */
    private String openedFromRedirect(WebView web, String link) {
        // onPageStarted is called directly with the target link, as the web view would when the
        // redirect leads there; the store notice must be confirmed before the started intent is
        // read.
        shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
        confirm(alert(main.getString(R.string.google_play_redirect_message)));
        return nextStarted(main).getDataString();
    }

    @Test
    public void aStoreLinkOpensTheRedirectPageWhichHandsItToTheStore() {
        WebView web = redirectPage();
        assertEquals(server.url() + "download/skyquest.aspx", shadowOf(web).getLastLoadedUrl());
        // A store web link is handed on as a market link for the same package id.
        assertEquals("market://details?id=com.example.skyquest", openedFromRedirect(web, "https://play.google.com/store/apps/details?id=com.example.skyquest"));
    }

    @Test
    public void aRedirectPageThatLeadsNowhereIsShownOnceLoaded() throws Exception {
        WebView web = redirectPage();
        Fragment redirect = page(11);
        // The loading dialog is a private field, read by reflection; it shows while the page loads
        // and is dismissed once onPageFinished arrives, even though the page led to no store link.
        java.lang.reflect.Field loading = RedirectUrlFragment.class.getDeclaredField("loadingDialog");
        loading.setAccessible(true);
        assertTrue(((android.app.Dialog) loading.get(redirect)).isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, server.url() + "download/skyquest.aspx");
        assertFalse(((android.app.Dialog) loading.get(redirect)).isShowing());
    }

    @Test
    public void anIntentLinkOnTheRedirectPageOpensTheIntentItCarries() {
        // The intent link carries scheme=market, and the opened data is the same market link as
        // for the store web link.
        assertEquals("market://details?id=com.example.skyquest",
                openedFromRedirect(redirectPage(), "intent://details?id=com.example.skyquest#Intent;scheme=market;package=com.android.vending;end"));
    }

    @Test
    public void theRedirectPagesLineShareAsksToInstallLine() throws Exception {
        // The redirect page's bridge raises the same install alert for the share call.
        jsOnBridgeThread(redirectPage(), "CallLineShare", "Come and play");
        alert(main.getString(R.string.redirect_need_to_install_line));
    }

    @Test
    public void signingUpForASharingMissionGetsTheShareLink() throws Exception {
        // The selected pictures live in a companion object shared across tests, so they are
        // cleared first.
        SharingLinkMissionDetailAdapter.Companion.getSelectedItems().clear();
        tap(missionList(), 6);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // a device always has the share chooser
        View page = page(40).getView();
        RecyclerView pictures = page.findViewById(R.id.image_list);
        waitFor(() -> pictures.getAdapter().getItemCount() == 2 && pictures.getChildCount() > 0);
        // The second picture is scrolled into view and its holder awaited before it is clicked;
        // the click opens the wall at pager position 1.
        pictures.scrollToPosition(1);
        waitFor(() -> pictures.findViewHolderForAdapterPosition(1) != null);
        pictures.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = nextStarted(main);
        assertEquals(1, opened.getIntExtra("pager", -1));
        ActivityController<SharingImagesWallActivity> wall = Robolectric.buildActivity(SharingImagesWallActivity.class, opened).setup();
        // The selector in the wall picks the picture shown there; the wall is destroyed and the
        // looper idled so the page sees the selection.
        wall.get().findViewById(R.id.bt_selector).performClick();
        wall.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        View saveAll = page.findViewById(R.id.save_all_btn);
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(saveAll.getGlobalVisibleRect(shown) && shown.height() == saveAll.getHeight()); // whole, below the pictures
        // Saving writes share1.jpg and share2.jpg to the app's pictures folder under
        // AppConfig.imageDirectory.
        saveAll.performClick();
        File saved = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), AppConfig.imageDirectory);
        waitFor(() -> new File(saved, "share1.jpg").length() > 0 && new File(saved, "share2.jpg").length() > 0);
        TextView submit = page.findViewById(R.id.tv_submit);
        waitFor(() -> submit.getText().toString().equals(main.getString(R.string.mission_submit)));
        // The first submit, after the share note, signs the member up (the server records
        // Shared507) and turns the button into "share link"; the second fetches the share link for
        // mission 507.
        submit.performClick();
        confirm(alert(main.getString(R.string.share_note)));
        waitFor(() -> submit.getText().toString().equals(main.getString(R.string.share_link)));
        assertTrue(server.account(TOKEN).has("Shared507"));
        submit.performClick();
        confirm(alert(main.getString(R.string.share_note)));
        waitFor(() -> texts(page.findViewById(R.id.link_list)).startsWith(server.url() + "web/share.aspx?m=507"));
        for (int i = 0; i < 2; i++) { // once the link comes, and again on confirming "Share link"
            // Each chooser wraps a send intent whose stream list holds only share2.jpg, the
            // picture selected in the wall.
            Intent share = started(main, it -> Intent.ACTION_CHOOSER.equals(it.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Arrays.asList(Uri.fromFile(new File(saved, "share2.jpg"))), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        }
    }

    private static void pull(ListView list) {
        // The move covers 200 dp: at density 1 the finger goes from y 10 to 210, at density 2 to
        // 410, with event times 0, 5 and 10 ms keeping the gesture in order.
        float down = 10, up = 10 + 200 * list.getResources().getDisplayMetrics().density;
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, down, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 50, up, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, up, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the refresh mark is cleared half a second later
    }

    /**
     * Counting triggers: load 1, failed pull 2, then pulls 3, 4 and 5 with no toast, and the next
     * pull, the sixth trigger, shows the limit toast. The failed pull's alert must be confirmed
     * and the forced code cleared before later pulls can load.
     */
    @Test
    public void pullingReloadsTheListUntilTheRoundsLimit() {
        ListView list = missionList(); // the first load counts as the round's first trigger
        server.force("GETMISSIONLISTPRO", 5);
        pull(list);
        confirm(alert("Server answer 5"));
        server.force("GETMISSIONLISTPRO", null);
        pull(list);
        pull(list);
        pull(list); // the fifth trigger
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        pull(list);
        assertEquals(main.getString(R.string.Pull_swipe_limit_exceeded_try_again_later), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Code 18 on ADDPAY2GOMISSION answers the start with an error; after the alert the login
     * fragment tagged "US_Login_Account" shows and page 8 never opens.
     */
    @Test
    public void aMemberWhoMustLogInFirstIsOfferedTheLogin() {
        server.force("ADDPAY2GOMISSION", 18);
        tap(missionList(), 0);
        confirm(alert("Server answer 18"));
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("US_Login_Account") instanceof LoginAccountFragment);
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("page8"));
    }

    /**
     * Code 13 on GETSINGLEMISSION keeps the daily mission from opening: the alert shows and no
     * "page37" fragment exists.
     */
    @Test
    public void aDailyMissionTheServerRefusesStaysOnTheList() {
        server.force("GETSINGLEMISSION", 13);
        tap(missionList(), 1);
        alert("Server answer 13");
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("page37"));
    }

    /**
     * An app present before the mission is launched at once, but a toast says no points are given;
     * even after 2 s of looper time the receipt stays at 10 and the balance at 1200.
     */
    @Test
    public void anAppInstalledBeforeTheMissionEarnsNothing() throws Exception {
        install("com.example.starfarm@com.example.starfarm.MainActivity");
        tap(missionList(), 0);
        confirm(alert("Mission started"));
        View button = page(8).getView().findViewById(R.id.ConfirmButton);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        assertEquals("com.example.starfarm", nextStarted(main).getComponent().getPackageName());
        assertEquals(main.getString(R.string.mission_no_point_alert), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("10", receipt("501").getString("Status"));
        assertEquals(1200, server.account(TOKEN).optInt("MyBonus"));
    }

    /** Opens the daily mission with its app installed and starts it. */
    private View startDailyMission() {
        // The app is installed first, so the start button launches it directly rather than opening
        // the store.
        install("com.example.dailyquiz@com.example.dailyquiz.Start");
        tap(missionList(), 1);
        View page = page(37).getView();
        page.findViewById(R.id.buttonText).performClick();
        nextStarted(main);
        return page;
    }

    /**
     * Code 13 on DEALPAY2GOMISSION closes the mission as it starts: the alert shows, the finished
     * button becomes visible, the start button invisible, and no points are added.
     */
    @Test
    public void aClosedDailyMissionEndsWithoutReward() throws Exception {
        server.force("DEALPAY2GOMISSION", 13);
        View page = startDailyMission();
        confirm(alert("Server answer 13"));
        waitFor(() -> page.findViewById(R.id.buttonText3).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.buttonText).getVisibility());
        assertEquals(1200, server.account(TOKEN).optInt("MyBonus"));
    }

    /** Lets the daily mission's timed run pass and checks it; the server answers the completion with the given code. */
    private View timedRunAnswered(int returnNo) throws Exception {
        // The run is completed as in the daily test: wait for 60 s of run time, backdate the start
        // by 61 s, then click; the forced code decides the server's answer, and its alert is
        // confirmed here.
        View page = startDailyMission();
        String seq = receipt("502").getString("Seq");
        waitFor(() -> main.getSharedPreferences("AppRunTime", 0).getInt(seq, 0) == 60);
        server.force("COMPLETEAPPDELAYFINISH", returnNo);
        PreferenceStore.getAppStartTimeStore(main).putLong(seq, System.currentTimeMillis() - 61000);
        page.findViewById(R.id.buttonText).performClick();
        confirm(alert("Server answer " + returnNo));
        return page;
    }

    /**
     * Code 2 refuses the timed run: the confirm button offers the trial again and the receipt
     * stays at 10.
     */
    @Test
    public void aTimedRunTheServerRefusesOffersATrialAgain() throws Exception {
        TextView trial = timedRunAnswered(2).findViewById(R.id.ConfirmButton);
        waitFor(() -> trial.getText().toString().equals(main.getString(R.string.button_trial_game)));
        assertEquals("10", receipt("502").getString("Status"));
    }

    /**
     * Code 5 makes the completion fail; the helper already confirms the "Server answer 5" alert.
     */
    @Test
    public void aTimedRunTheServerCannotSettleIsReportedOnce() throws Exception {
        timedRunAnswered(5);
    }

    /**
     * Setting App_IsDelay to "1" on the first mission's JSON before its row is tapped makes the
     * store mission timed; its run time and start time are then written directly, and code 5 on
     * the completion must raise the server alert.
     */
    @Test
    public void aTimedMissionTheServerCannotSettleIsReportedOnce() throws Exception {
        ListView list = missionList();
        main.getMissionList().get(0).put("App_IsDelay", "1");
        tap(list, 0);
        confirm(alert("Mission started"));
        TextView button = page(8).getView().findViewById(R.id.ConfirmButton);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        nextStarted(main); // the store
        install("com.example.starfarm@com.example.starfarm.MainActivity");
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0); // the page has its sequence
        shadowOf(Looper.getMainLooper()).idle();
        String seq = receipt("501").getString("Seq");
        // commit() writes synchronously, so the run time is in place before the click reads it.
        main.getSharedPreferences("AppRunTime", 0).edit().putInt(seq, 60).commit();
        PreferenceStore.getAppStartTimeStore(main).putLong(seq, System.currentTimeMillis() - 61000);
        server.force("COMPLETEAPPDELAYFINISH", 5);
        button.performClick();
        confirm(alert("Server answer 5"));
    }
}
