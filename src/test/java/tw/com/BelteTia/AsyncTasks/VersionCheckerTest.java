/*
 * Builds VersionChecker on a signed-in MainActivity and checks where it sends the user. Setup
 * stores a fixed advertising id, launches home, waits about two seconds and drains every activity
 * home started by itself. Any intent seen afterwards therefore comes from the checker. The
 * outcomes checked are: home stays open, home goes back to SplashScreen and finishes, or home
 * finishes with nothing started.
 */
package tw.com.BelteTia.AsyncTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;

/** G11: the older start-up check, built on the home screen as its callers would (VersionChecker(MainActivity)). */
public class VersionCheckerTest extends AppTest {
    private static final String ADID = "ad-vc-1";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity home;

    @Before
    public void home() {
        app.getSharedPreferences("gms_advertising_id", 0).edit().putString("id", ADID).commit();
        signIn();
        home = launch(MainActivity.class, new Intent());
        // A two-second wall-clock wait gives home's own start-up work time to open whatever it
        // opens.
        long settled = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settled);
        // The body is empty on purpose: each call consumes one started intent, so the loop empties
        // the queue.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drop what the home screen opened by itself
        }
    }

    /**
     * Consumes the next started intent, so each check sees a given start only once.
     */
    private boolean sentBackToSplash() {
        Intent next = shadowOf(home).getNextStartedActivity();
        return next != null && SplashScreen.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void currentVersionWithAgreedTermsStaysAndNewAdIdGoesBackToTheSplash() {
        // Terms marked "OK" and the stored id equal to the current one: the checker leaves home
        // open.
        app.getSharedPreferences("DalveVio_TOS", 0).edit().putString("DalveVio_TOS", "OK").putString("DalveVio_ADID", ADID).commit();
        new VersionChecker(home);
        for (int i = 0; i < 50; i++) waitFor(() -> true);
        assertFalse(home.isFinishing());

        // Once the stored id differs from the current one, the checker sends the user back to
        // SplashScreen and finishes home.
        app.getSharedPreferences("DalveVio_TOS", 0).edit().putString("DalveVio_ADID", "an-older-id").commit();
        new VersionChecker(home);
        waitFor(this::sentBackToSplash);
        assertTrue(home.isFinishing());
    }

    @Test
    public void failedCheckOffersRetryThatResendsTheRequest() {
        // Keeps the port so the restarted backend answers at the address the retry uses.
        int port = server.port();
        server.stop();
        new VersionChecker(home);
        AlertDialog dialog = (AlertDialog) alert();

        server = BackendServer.start(port);
        // The forced 870 makes the retried request get the update answer, which ends in
        // SplashScreen.
        server.force("CHECKAPPVERSION", 870);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper work delayed by up to five seconds, which the retry needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(this::sentBackToSplash);
    }

    @Test
    public void closingTheFailureDialogLeaves() {
        server.stop();
        new VersionChecker(home);
        AlertDialog dialog = (AlertDialog) alert();
        // Restarted on a fresh port for teardown; the negative button finishes home without
        // starting anything.
        server = BackendServer.start(0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(home::isFinishing);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void adIdDialogLeavesOnADeviceWithoutAdsSettings() {
        app.getSharedPreferences("DalveVio_TOS", 0).edit().putString("DalveVio_TOS", "OK").putString("DalveVio_ADID", ADID).commit();
        // Starting an activity with no match now fails, as on a device without the ads settings
        // screen; after the user confirms, the checker must still finish home.
        shadowOf(app).checkActivities(true);
        new VersionChecker(home).onAdTrackingLimited();
        ((AlertDialog) alert(app.getString(com.dalvevio.solvalix.R.string.You_Need_To_Adjust_ID_Settings))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
    }
}
