/*
 * Checks the launch mode and mode number kept by ConfigStore, and that BannerTask reads them to
 * choose its image slots and set AppConfig.settingType. Teardown returns to ORDINARY, because the
 * stored mode persists from one test to the next.
 */
package tw.com.BelteTia.CustomSDK;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.test.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tw.com.BelteTia.AsyncTasks.BannerTask;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;

/** G7: the launch mode as SplashScreen stores it on an install link and BannerTask reads it to pick the images. */
public class ConfigStoreTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void ordinaryLaunch() {
        new ConfigStore(app).setCurrentMode(ConfigStore.ConfigMode.ORDINARY);
    }

    /** Runs the banner sync as SplashScreen does and waits until the given slot's image is stored. */
    private void syncBanners(String versionKey) {
        // Clearing first means the version key appears only when this run stores it.
        SharedPreferences pictures = app.getSharedPreferences("DalveVio", 0);
        pictures.edit().clear().commit();
        SdkUtils.executeTaskOnPool(new BannerTask(app), "checkBanner");
        waitFor(() -> pictures.contains(versionKey));
    }

    @Test
    public void firstStoredModeStaysUntilClearedAndChoosesTheImages() {
        ConfigStore install = new ConfigStore(app);
        install.setCurrentMode(ConfigStore.ConfigMode.INSTALL);
        install.writeMode(1);
        // Writing 0 after 1 leaves 1: the first number written stays until clearConfig.
        new ConfigStore(app).writeMode(0);
        assertEquals(ConfigStore.ConfigMode.INSTALL, new ConfigStore(app).getCurrentMode());
        assertEquals(1, new ConfigStore(app).readMode());
        // INSTALL mode with number 1 makes the task use the IEC advertisement slot 0 and set
        // IEC_GREEN.
        syncBanners("IECAdvertisement0Version");
        assertEquals(AppConfig.SettingType.IEC_GREEN, AppConfig.settingType);

        // After clearing, the number reads 0 and the ordinary slots with FMC return; writing 0
        // first then blocks the later 1.
        new ConfigStore(app).clearConfig();
        assertEquals(0, new ConfigStore(app).readMode());
        syncBanners("AdvertisementVersion");
        assertEquals(AppConfig.SettingType.FMC, AppConfig.settingType);
        new ConfigStore(app).writeMode(0);
        new ConfigStore(app).writeMode(1);
        assertEquals(0, new ConfigStore(app).readMode());
    }
}
