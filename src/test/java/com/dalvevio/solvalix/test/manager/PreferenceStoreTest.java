/*
 * Writes one value through each of seven preference stores and checks that the token and
 * "AppStartTime" stores land in the files other code opens by name. It then calls
 * PreferenceStore.clearAll and checks what survives. The token file and the four named stores must
 * be empty afterwards. The emulator-check file and the default preferences must keep the values
 * written before the wipe.
 */
package com.dalvevio.solvalix.test.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dalvevio.solvalix.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** G8: the app's preference stores, the files other parts read by name, and the wipe on account deletion. */
public class PreferenceStoreTest extends AppTest {
    /**
     * Every store accessor and every direct getSharedPreferences call here goes through this one
     * Robolectric application, so the store helpers and the raw reads see the same files.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void storesShareTheirFilesAndClearAllWipesOnlyTheMembersData() {
        PreferenceStore.getTokenStore(app).putString("MyToken", TOKEN);
        PreferenceStore.getMissionStore(app).putBoolean("501_GOTOPLAY_", true);
        PreferenceStore.getAppStartTimeStore(app).putLong("501", 1234L);
        PreferenceStore.getAppSeqRecordStore(app).putString("com.example.game", "501");
        PreferenceStore.getAppRunTimeStore(app).putInt("501", 30);
        PreferenceStore.getEmulatorStore(app).putString("lastSafetyNetCheckDate", "2026/12/16");
        PreferenceStore.getDefaultStore(app).putFloat("screenBrightness", 0.5f);

        // the start-up reads the token file directly; MissionScheduler opens "AppStartTime" by name and counts its entries
        assertEquals(TOKEN, app.getSharedPreferences("DalveVio_Token", 0).getString("MyToken", ""));
        assertEquals(1234L, PreferenceStore.getStore(app, "AppStartTime").getLong("501", 0));
        // size2 counts the entries in the store, so a count of one shows the file holds only the
        // key written above.
        assertEquals(1, PreferenceStore.getStore(app, "AppStartTime").size2());

        // Everything written above is in place before this call, so each assertion below tells
        // wiped data from kept data.
        PreferenceStore.clearAll(app);
        assertFalse(app.getSharedPreferences("DalveVio_Token", 0).contains("MyToken"));
        for (String name : new String[]{"Mission", "AppStartTime", "AppSeqRecord", "AppRunTime"}) {
            // The store name is the assertion message, so a failing check names the store that
            // still holds entries.
            assertEquals(name, 0, PreferenceStore.getStore(app, name).size2());
        }
        // The emulator store and the default preferences lie outside what clearAll removes: their
        // values must read back unchanged.
        assertEquals("2026/12/16", app.getSharedPreferences("FMC_DS_EMU", 0).getString("lastSafetyNetCheckDate", ""));
        assertEquals(0.5f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("screenBrightness", 0), 0);
    }
}
