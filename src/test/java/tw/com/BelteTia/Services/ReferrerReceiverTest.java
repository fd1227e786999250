/*
 * Sends install-referrer broadcasts to the app the way the store app delivers them, then checks
 * what the app keeps from each. A link referrer sets deep-link state, a referrer after an earlier
 * session marker writes the stored mode, and a campaign referrer is stored lower-cased. The first
 * test then runs a launcher start of SplashScreen, which goes on to FullScreenActivity and
 * MainActivity and drops the stored referrer marker.
 */
package tw.com.BelteTia.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.test.FullScreenActivity;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.MyApplication;
import com.dalvevio.solvalix.test.SplashScreen;
import com.dalvevio.solvalix.test.manager.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tw.com.BelteTia.CustomSDK.ConfigStore;

/** Job A16: the install referrer, received as Android delivers it, and the start that follows. */
public class ReferrerReceiverTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void referrer(String raw) {
        // The assertions run straight after this helper. The condition is already true, so waitFor
        // returns after its first check, with the broadcast expected to be handled by then.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", raw));
        waitFor(() -> true);
    }

    @Test
    public void referrerLinkOpensTheGamePageOnTheFirstStart() throws Exception {
        // The extra is percent-encoded: %3D is "=" and %26 is "&", so once decoded it carries
        // action 2 and code 55.
        referrer("redloc%3Dgcintro%26action%3D2%26code%3D55");
        MyApplication state = MyApplication.getInstance();
        assertTrue(state.isDeepLinkActive());
        assertEquals("2", state.getDeepLinkAction());
        assertEquals("55", new JSONObject(state.getDeepLinkData()).getString("code"));
        // After handling, the referrer key in WriteConfig holds a received marker, which the later
        // start removes.
        assertEquals("referrer_already_received", app.getSharedPreferences("WriteConfig", 0).getString("referrer", ""));

        String adid = "ad-ref-1";
        // The advertising id, the accepted terms with the same id, the granted notification
        // permission and the flag are all in place before the start.
        app.getSharedPreferences("gms_advertising_id", 0).edit().putString("id", adid).commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AccountManager.getInstance(app).putBoolean("InstallAppsListRequest", true);
        app.getSharedPreferences("DalveVio_TOS", 0).edit().putString("DalveVio_TOS", "OK").putString("DalveVio_ADID", adid).commit();
        signIn();
        // With the deep link active, the launcher start goes first to FullScreenActivity, then to
        // MainActivity.
        SplashScreen splash = launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("startOnPage", "0"));
        assertEquals(FullScreenActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertFalse(app.getSharedPreferences("WriteConfig", 0).contains("referrer"));
    }

    @Test
    public void afterABranchSessionTheStoredModeIsWritten() {
        // With a stored bnc marker and mode 1, the referrer makes ConfigStore read mode 1, and no
        // referrer marker is kept.
        app.getSharedPreferences("WriteConfig", 0).edit().putString("bnc", "bnc_already_received").putInt("mode", 1).commit();
        referrer("redloc%3Dgcintro%26action%3D1");
        assertEquals(1, new ConfigStore(app).readMode());
        assertFalse(app.getSharedPreferences("WriteConfig", 0).contains("referrer"));
    }

    @Test
    public void campaignReferrerIsKeptLowerCased() {
        // PartnerA and Spring are stored as partnera and spring. exchanged is written false, and
        // no deep link is set.
        referrer("utm_source%3DPartnerA%26utm_campaign%3DSpring");
        SharedPreferences data = app.getSharedPreferences("ReferrerData", 0);
        assertEquals("partnera", data.getString("utm_source", ""));
        assertEquals("spring", data.getString("utm_campaign", ""));
        assertFalse(data.getBoolean("exchanged", true));
        assertFalse(MyApplication.getInstance().isDeepLinkActive());
    }
}
