/*
 * SQLiteOpenHelper for giftlist.db whose gift_list schema comes from a GiftList passed in at
 * construction. onCreate creates fmc_gift_list, gift_info and gift_list. It adds one gift_list
 * column for each distinct key found in the first gift row of each language. Without a list,
 * onCreate creates nothing. onUpgrade from an older version only empties fmc_gift_list when that
 * table exists, and leaves the schema unchanged.
 */
package tw.com.BelteTia.CustomSDK.Databases;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

import tw.com.BelteTia.CustomSDK.DataStructures.GiftInfo;
import tw.com.BelteTia.CustomSDK.DataStructures.GiftList;
import tw.com.BelteTia.CustomSDK.DebugLog;

class GiftListOpenHelper extends SQLiteOpenHelper {

    private static final int VERSION = 3;
    private static final String DB_NAME = "giftlist.db";
    private GiftList pendingGiftList;
    /**
     * Allocated only together with pendingGiftList, and onCreate reads it only when that list is
     * set.
     */
    private List<String> columnNames;

    GiftListOpenHelper(Context context, @Nullable GiftList giftList) {
        super(context, DB_NAME, null, VERSION);
        if(giftList != null){
            this.pendingGiftList = giftList;
            columnNames = new ArrayList<>();
        }
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        if(this.pendingGiftList != null){
            try{
                GiftInfo[] giftInfos = this.pendingGiftList.getGiftInfos();
                // declare column description
                StringBuilder columnDescription = new StringBuilder();
                for(GiftInfo giftInfo : giftInfos){
                    // Only the first row of each language is inspected. Convert_ID is skipped
                    // because gift_list declares it itself, and a key already seen in an earlier
                    // language is not declared twice.
                    Iterator<String> keys = giftInfo.getGiftList().getJSONObject(0).keys();
                    while(keys.hasNext()){
                        String key = keys.next();
                        if(!columnNames.contains(key) && !key.equals("Convert_ID")){
                            columnDescription.append(quoteIdentifier(key));
                            // The column type follows the first row's JSON value: an Integer gives
                            // INTEGER, and anything else, including Long, Double or String, gives
                            // VARCHAR(100). For example, {"Priority":5,"Title":"x"} adds
                            // "Priority" INTEGER,"Title" VARCHAR(100),.
                            if(giftInfo.getGiftList().getJSONObject(0).get(key) instanceof Integer){
                                columnDescription.append(" INTEGER,");
                            }
                            else{
                                columnDescription.append(" VARCHAR(100),");
                            }
                            columnNames.add(key);
                        }
                    }
                }
                // These statements share the try with the column scan, so a JSONException there
                // skips them all and leaves the database without tables.
                db.execSQL("CREATE TABLE fmc_gift_list(VID VARCHAR(50) NOT NULL,PRIMARY KEY (VID))");
                db.execSQL("CREATE TABLE gift_info(" +
                        "VID VARCHAR(50) NOT NULL," +
                        "LanguageCode VARCHAR(10) NOT NULL," +
                        "PRIMARY KEY (LanguageCode)," +
                        "FOREIGN KEY (VID) REFERENCES fmc_gift_list(VID))");
                // Each generated column entry ends in a comma, so the generated list fits just
                // before the closing FOREIGN KEY clause.
                db.execSQL("CREATE TABLE gift_list(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "LanguageCode VARCHAR(10) NOT NULL," +
                        "VID VARCHAR(50) NOT NULL," +
                        "Convert_ID INTEGER NOT NULL," +
                        columnDescription.toString() +
                        "FOREIGN KEY (VID) REFERENCES gift_info(LanguageCode))");
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

    }

    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.error("GiftListOpenHelper", "oldVersion: " + oldVersion + " newVersion: " + newVersion);
        // Runs only when an existing file has a version below 3. The sqlite_master count guards
        // the DELETE on a database whose onCreate made no tables.
        if(DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='fmc_gift_list'", null) > 0){
            db.execSQL("DELETE FROM fmc_gift_list");
        }
    }
}
