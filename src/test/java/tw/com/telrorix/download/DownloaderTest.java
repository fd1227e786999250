/*
 * Tests the Downloader singleton under Robolectric, with the system DownloadManager replaced by
 * Robolectric's shadow. Each test resets the singleton and starts a download through the private
 * download helper. It then steers the outcome by setting the shadow request's status and sending
 * the broadcasts the app listens for. Results are checked through the listener's events, recorded
 * as plain strings, and through the activities the app starts. The event list is a
 * CopyOnWriteArrayList, so callbacks on other threads can append to it while waitFor conditions
 * read it.
 */
package tw.com.telrorix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dalvevio.solvalix.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.BelteTia.Interfaces.DownloadListener;

/** G4: the download library, driven as RedirectUrlFragment / GameCenterFragment hand it a game's apk. */
public class DownloaderTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Downloader downloader;

    @Before
    public void freshDownloader() throws Exception {
        // Clears the static singleton field by reflection so getInstance builds a new Downloader
        // for each test, and state held by an earlier test's instance does not carry over.
        java.lang.reflect.Field f = Downloader.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        downloader = Downloader.getInstance();
        downloader.setContext(app);
    }

    private void download(String url, boolean watchInstall) {
        downloader.download(url, new TargetApp("com.example.game"), watchInstall);
        // The listener is installed after the download is enqueued, so the tests only wait for
        // events that come later: progress polling and broadcast handling.
        downloader.setListener(new DownloadListener() {
            @Override
            public void onDownloadStateChanged(DownloadStatus status, TargetApp target) {
                // Events are written as "state <status> <package>", the exact strings the tests
                // wait for.
                events.add("state " + status.getStatus() + " " + target.packageName);
            }

            @Override
            public void onBoundsChanged(int type, int percent, int nowSize, int totalSize) {
                // Progress events are written as "progress <type> <percent> <now>/<total>", and
                // the tests match them by prefix.
                events.add("progress " + type + " " + percent + " " + nowSize + "/" + totalSize);
            }
        });
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The request of the last enqueued download. */
    private ShadowDownloadManager.ShadowRequest lastRequest() {
        DownloadManager.Request last = null;
        // Scans ids from 0 to the request count plus one and keeps the last one that exists, so
        // the newest request is found whether ids start at 0 or 1. For example, with two requests
        // numbered 1 and 2, the loop runs over ids 0 to 3 and returns request 2.
        for (long id = 0; id <= downloads().getRequestCount() + 1; id++) {
            if (downloads().getRequest(id) != null) last = downloads().getRequest(id);
        }
        return shadowOf(last);
    }

    @Test
    public void apkIsDownloadedThenInstalledAndWatched() throws IOException {
        download(server.url() + "download/game.apk", true);
        ShadowDownloadManager.ShadowRequest request = lastRequest();
        assertEquals(server.url() + "download/game.apk", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/com.example.game.apk"));
        File partial = new File(request.getDestination().getPath());
        // Creates a file at the first download's destination, so the next step can check that a
        // download for a different package leaves it in place.
        assertTrue(partial.createNewFile());
        downloader.download(server.url() + "download/game.apk", new TargetApp("com.example.other"), false);
        assertTrue("another app's download keeps the running one's file", partial.exists());

        // the 1 s progress polling reads sizes with Cursor.getInt, which Robolectric's download cursor answers only for the status
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("progress 16 ")));
        // Completion is simulated in two steps: the shadow request is marked successful, then the
        // completion broadcast is sent. The success state and the installer launch are then
        // expected to follow.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        waitFor(() -> events.contains("state " + DownloadStatus.DOWNLOAD_SUCCESS + " com.example.game"));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        // Runs the main looper's pending work so the broadcast for the other package is handled
        // before the negative check; otherwise the assertFalse could pass only because nothing had
        // run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("another app's install is not the game's", events.contains("state " + DownloadStatus.INSTALL_SUCCESS + " com.example.game"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        waitFor(() -> events.contains("state " + DownloadStatus.INSTALL_SUCCESS + " com.example.game"));
    }

    @Test
    public void failedDownloadIsReportedAndMayBeStartedAgain() {
        download(server.url() + "download/game.apk", false);
        int count = downloads().getRequestCount();
        // Requests the same URL again while the first download is still running; the request count
        // must not change.
        download(server.url() + "download/game.apk", false);
        assertEquals("a running download is not started twice", count, downloads().getRequestCount());

        // Marking the request as failed and broadcasting completion should end the running
        // download, so the following identical request enqueues a new one (count + 1).
        lastRequest().setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        waitFor(() -> events.contains("state " + DownloadStatus.DOWNLOAD_FAIL + " com.example.game"));
        download(server.url() + "download/game.apk", false);
        assertEquals(count + 1, downloads().getRequestCount());
    }

    @Test
    public void storeLinksOpenTheStoreInsteadOfDownloading() {
        // A market: link is opened as an activity with the same data string, and no download
        // request is enqueued.
        download("market://details?id=com.example.game", false);
        assertEquals(0, downloads().getRequestCount());
        assertEquals("market://details?id=com.example.game", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
