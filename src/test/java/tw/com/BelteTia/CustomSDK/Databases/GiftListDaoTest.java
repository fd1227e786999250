package tw.com.BelteTia.CustomSDK.Databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvevio.solvalix.AppTest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** G6: the gift list cache as ExchangeFragment fills it and ExchangeDetailFragment2 reads a tab's grid from it. */
public class GiftListDaoTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static JSONObject gift(int id, String title, int label, int priority) throws Exception {
        return new JSONObject().put("Convert_ID", id).put("Title_ID", title).put("Item_Name", "Gift " + id)
                .put("Label", label).put("Priority", priority);
    }

    private static String list(String vid, JSONArray gifts) throws Exception {
        return new JSONObject().put("VID", vid).put("GiftInfo", new JSONArray()
                .put(new JSONObject().put("LanguageCode", "zh_TW").put("GiftList", gifts))
                .put(new JSONObject().put("LanguageCode", "en_US").put("GiftList", gifts))).toString();
    }

    /** The query ExchangeDetailFragment2 makes for the first bonus tab. */
    private JSONArray firstTab() {
        Map<String, String> tab = new HashMap<>();
        tab.put("LanguageCode", "zh_TW");
        tab.put("Title_ID", "1");
        return new GiftListDao(app).queryGiftList(tab, "Priority", false, "Convert_ID", true);
    }

    @Test
    public void latestListIsStoredOnceAndReadPerTabInPriorityOrder() throws Exception {
        String v1 = list("v1", new JSONArray().put(gift(1, "1", 0, 5)).put(gift(2, "1", 2, 1)).put(gift(3, "2", 0, 9)).put(gift(4, "1", 0, 5)));
        GiftListDao dao = new GiftListDao(app);
        assertFalse(dao.hasGiftList(v1));
        dao.refreshGiftList(v1);
        assertTrue(new GiftListDao(app).hasGiftList(v1));

        JSONArray rows = firstTab();
        // Label 2 adds 1000 to the priority; equal priorities keep Convert_ID order; other tabs and the en_US copy stay out
        assertEquals(3, rows.length());
        assertEquals("2", rows.getJSONObject(0).getString("Convert_ID"));
        assertEquals("1001", rows.getJSONObject(0).getString("Priority"));
        assertEquals("1", rows.getJSONObject(1).getString("Convert_ID"));
        assertEquals("4", rows.getJSONObject(2).getString("Convert_ID"));

        // a new list version replaces the old rows, with the columns it brings
        String v2 = list("v2", new JSONArray().put(gift(7, "1", 0, 3).put("Stock", "12")));
        assertFalse(new GiftListDao(app).hasGiftList(v2));
        new GiftListDao(app).refreshGiftList(v2);
        rows = firstTab();
        assertEquals(1, rows.length());
        assertEquals("12", rows.getJSONObject(0).getString("Stock"));
        assertFalse(new GiftListDao(app).hasGiftList(v1));
    }

    @Test
    public void cacheFromAnOlderSchemaVersionCountsAsMissing() throws Exception {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("giftlist.db"), null);
        old.execSQL("CREATE TABLE fmc_gift_list(VID VARCHAR(50) NOT NULL,PRIMARY KEY (VID))");
        old.execSQL("INSERT INTO fmc_gift_list VALUES ('v1')");
        old.setVersion(2);
        old.close();
        assertFalse(new GiftListDao(app).hasGiftList(list("v1", new JSONArray().put(gift(1, "1", 0, 1)))));
    }

    @Test
    public void aListWithAnEmptyLanguageIsNotKeptAndTheNextListIsStored() throws Exception {
        assertThrows(JSONException.class, () -> new GiftListDao(app).refreshGiftList(list("v0", new JSONArray())));
        String v1 = list("v1", new JSONArray().put(gift(1, "1", 0, 5)));
        assertFalse(new GiftListDao(app).hasGiftList(v1));
        new GiftListDao(app).refreshGiftList(v1);
        assertEquals(1, firstTab().length());
    }
}
