/*
 * Checks the banner sync. BannerTask runs on the shared pool, as the app runs it, and each test
 * then polls the "DalveVio" preferences until every named image key reads "Done". Only then does
 * it look at the image files under the app's pictures directory. The version keys stored in those
 * preferences decide whether a slot's image is fetched again or left on disk. The launch mode and
 * the global AppConfig.settingType are reset around every test, because both outlive a single test
 * and the task reads the mode to pick its slots.
 */
package tw.com.BelteTia.AsyncTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.test.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import tw.com.BelteTia.CustomSDK.ConfigStore;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;

/** B9 banner sync: BannerTask reads the picture index and ImageDownloader keeps the slot images. */
public class BannerTaskTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Same preferences the task writes to: image file names map to "Done" once stored, and the
     * version keys hold the index version.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("DalveVio", 0);

    /**
     * Runs both before and after each test, so a test that switches to QR-code mode cannot leave
     * that mode or the IEC setting type for the next one.
     */
    @Before
    @After
    public void ordinaryMode() {
        new ConfigStore(app).setCurrentMode(ConfigStore.ConfigMode.ORDINARY);
        AppConfig.settingType = AppConfig.SettingType.FMC;
    }

    private File image(String name) {
        // The label is appended to the pictures path as plain text, so any separator it needs must
        // already be in the label; the file name is then resolved inside that folder.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + AppConfig.bannerInfoMap.get(app.getPackageName()).label, name);
    }

    /** Runs the check as SplashScreen does, until the named images are stored. */
    private void sync(String... stored) {
        SdkUtils.executeTaskOnPool(new BannerTask(app), "checkBanner");
        // Succeeds only when every named key reads "Done"; with no names it succeeds at once.
        waitFor(() -> {
            for (String name : stored) {
                if (!"Done".equals(prefs.getString(name, ""))) return false;
            }
            return true;
        });
    }

    @Test
    public void firstRunStoresEverySlotImageAndVersion() {
        sync("notification.dat", "advertisement.dat", "banner.dat");
        assertTrue(image("banner.dat").length() > 0 && image("advertisement.dat").exists() && image("notification.dat").exists());
        // A first run copies the index version, 3 here, into each slot's version key.
        assertEquals("3", prefs.getString("BannerVersion", ""));
        assertEquals("3", prefs.getString("AdvertisementVersion", ""));
    }

    @Test
    public void sameVersionKeepsTheFileAndFetchesOnlyAMissingOne() throws Exception {
        // Saved locale matches the device language and every slot version matches the index, so
        // the only reason left to fetch is a missing file.
        app.getSharedPreferences("DalveVio_locale", 0).edit().putString("locale", Locale.getDefault().getLanguage()).commit();
        prefs.edit().putString("BannerVersion", "3").putString("AdvertisementVersion", "3").putString("NotificationVersion", "3").commit();
        image("banner.dat").getParentFile().mkdirs();
        Files.write(image("banner.dat").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        sync("advertisement.dat");
        assertEquals("kept", new String(Files.readAllBytes(image("banner.dat").toPath()), StandardCharsets.UTF_8));
        // The banner key never being set shows the existing file was not downloaded again.
        assertFalse(prefs.contains("banner.dat"));
    }

    @Test
    public void qrCodeModeUsesTheIecSlots() {
        new ConfigStore(app).setCurrentMode(ConfigStore.ConfigMode.IEC_QR_CODE);
        sync("IECAdvertisement.dat", "IECBanner.dat");
        // QR-code mode switches the global setting type to IEC and uses the IEC slot names, so no
        // ordinary advertisement file is written.
        assertEquals(AppConfig.SettingType.IEC, AppConfig.settingType);
        assertFalse(image("advertisement.dat").exists());
    }

    @Test
    public void unreadableIndexKeepsTheStoredImages() throws Exception {
        sync("banner.dat", "notification.dat");
        // With the backend stopped the index request fails; the task must still finish and leave
        // the earlier files and "Done" markers untouched.
        server.stop();
        BannerTask task = new BannerTask(app);
        SdkUtils.executeTaskOnPool(task, "checkBanner");
        // Waits on the task status, since a failed run writes no new keys to poll for.
        waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertTrue(image("banner.dat").exists() && image("notification.dat").exists() && image("advertisement.dat").exists());
        assertEquals("Done", prefs.getString("banner.dat", ""));
        // Restarts the backend on any free port (0) and stores it back in the shared field for the
        // tests and teardown that follow.
        server = backend.BackendServer.start(0);
    }
}
