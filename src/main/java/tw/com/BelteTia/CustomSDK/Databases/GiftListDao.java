/*
 * Stores a gift list given as JSON in the SQLite database giftlist.db and reads it back as JSON
 * rows. refreshGiftList deletes any existing database file, parses the JSON into a GiftList and
 * creates a GiftListOpenHelper that carries that list. The first getWritableDatabase call
 * therefore runs onCreate, which builds the gift_list columns from the list's own keys.
 * insertGiftList then fills fmc_gift_list, gift_info and gift_list in one transaction. hasGiftList
 * checks whether the list's VID is already stored, and queryGiftList returns filtered, ordered
 * gift_list rows; each call opens the database through the current helper and closes it
 * afterwards.
 */
package tw.com.BelteTia.CustomSDK.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DataStructures.GiftInfo;
import tw.com.BelteTia.CustomSDK.DataStructures.GiftList;
import tw.com.BelteTia.CustomSDK.DebugLog;
import utils.AppLogger;

public class GiftListDao {

    private Context context;
    /**
     * saveGiftList replaces this with a helper that holds the list to build the schema from; the
     * constructor's helper holds no list, so its onCreate creates no tables.
     */
    private GiftListOpenHelper dbHelper;
    /**
     * Gift-row keys gathered during one insert. The list is cleared at the start and grows with
     * each GiftInfo, so later languages also write the keys of earlier languages.
     */
    private List<String> columnNames = new ArrayList<>();

    public GiftListDao(Context context){
        this.context = context;
        dbHelper = new GiftListOpenHelper(this.context, null);
    }

    /**
     * Must run after the old database file is deleted; otherwise onCreate does not run and the new
     * helper never builds the schema from this list.
     */
    private void saveGiftList(String giftList) throws JSONException, SQLiteException {
        GiftList myGiftList = this.parseGiftList(giftList);
        dbHelper = new GiftListOpenHelper(context, myGiftList);
        try {
            this.insertGiftList(myGiftList);
        } catch (JSONException e) {
            // A list onCreate could not read leaves a database without tables; it is not kept.
            this.deleteDatabase();
            throw e;
        }
    }

    private void deleteDatabase(){
        context.deleteDatabase("giftlist.db");
    }

    private void insertGiftList(GiftList giftList) throws JSONException, SQLiteException{
        AppLogger.logApp("GiftListDao insert !!!");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            columnNames.clear();
            // All rows go in one transaction. If a gift row throws JSONException,
            // setTransactionSuccessful is skipped and none of this list's rows are committed.
            db.beginTransaction();
            try {
            ContentValues values = new ContentValues();
            values.put("VID", giftList.getVid());
            db.insert("fmc_gift_list",null, values);
            for(int i = 0; i <giftList.getGiftInfos().length; i++){
                GiftInfo giftInfo = giftList.getGiftInfos()[i];
                ContentValues cv1 = new ContentValues();
                cv1.put("VID", giftList.getVid());
                cv1.put("LanguageCode", giftInfo.getLanguageCode());
                // insert returns -1 instead of throwing on a constraint conflict; for example, a
                // second GiftInfo with the same LanguageCode hits gift_info's primary key, and its
                // row is skipped.
                db.insert("gift_info", null, cv1);

                // Insert into gift_list
                ContentValues cv2 = new ContentValues();
                cv2.put("VID", giftList.getVid());
                cv2.put("LanguageCode", giftInfo.getLanguageCode());

                // Get the column name(include custom defined)
                Iterator<String> keys = giftInfo.getGiftList().getJSONObject(0).keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    if(!columnNames.contains(key)){
                        columnNames.add(key);
                    }
                }

                for(int j = 0; j < giftInfo.getGiftList().length(); j++){
                    // put describedColumns' s value
                    for(String name : columnNames){
                        // cv2 is reused across the rows of one language, so each row overwrites
                        // the same keys. getString turns numbers into text, and a key missing from
                        // a row throws JSONException.
                        cv2.put(name, giftInfo.getGiftList().getJSONObject(j).getString(name));
                    }

                    // Label 1 raises Priority by 2000 and Label 2 by 1000; for example, Priority 5
                    // with Label 1 is stored as "2005". Any other label leaves Priority unchanged.
                    if(cv2.get("Label").toString().equals("1")){
                        cv2.put("Priority", "" + (Integer.parseInt(cv2.get("Priority").toString()) + 2000));
                    }
                    else if(cv2.get("Label").toString().equals("2")){
                        cv2.put("Priority", "" + (Integer.parseInt(cv2.get("Priority").toString()) + 1000));
                    }

                    ContentValues row = new ContentValues();
                    for(String columnKey : cv2.keySet()){
                        // Keys are put again in quoted form, so names with spaces or quotes reach
                        // SQLite as identifiers.
                        row.put(quoteIdentifier(columnKey), cv2.getAsString(columnKey));
                    }
                    db.insert("gift_list", null, row);
                }
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                // The database is closed after every insert, so each DAO call reopens it through
                // the helper.
                db.close();
            }
        }
    }


    /**
     * Wraps a name in double quotes and doubles any inner quote; for example, a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * VID and each LanguageCode default to an empty string when absent, while a missing GiftInfo
     * or GiftList array throws JSONException.
     */
    private GiftList parseGiftList(String giftlist) throws JSONException {

        JSONObject json = new JSONObject(giftlist);
        GiftList giftList = new GiftList();
        giftList.setVid(json.optString("VID"));
        JSONArray giftInfoJSONArray = json.getJSONArray("GiftInfo");
        GiftInfo[] giftInfoArray = new GiftInfo[giftInfoJSONArray.length()];
        for(int i = 0; i < giftInfoJSONArray.length(); i++){
            JSONObject jsonObject = giftInfoJSONArray.getJSONObject(i);
            GiftInfo giftInfo = new GiftInfo();
            giftInfo.setLanguageCode(jsonObject.optString("LanguageCode"));
            giftInfo.setGiftList(jsonObject.getJSONArray("GiftList"));
            giftInfoArray[i] = giftInfo;
        }
        giftList.setGiftInfos(giftInfoArray);
        return giftList;
    }

    /**
     * Builds "select * from gift_list", adds a quoted "key=?" test for each condition, joined by
     * and, and binds the values in the same map order. An ORDER BY is added only when item1 is
     * non-empty.
     */
    public JSONArray queryGiftList(Map<String, String> condition, String item1, boolean ascending, @Nullable String item2, boolean asc) throws SQLiteException {
        JSONArray giftListJSONArray = new JSONArray();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            StringBuilder builder = new StringBuilder();
            String[] params = new String[condition.size()];
            int index = 0;
            builder.append("select * from gift_list");
            if(!condition.isEmpty()){
                builder.append(" where ");
            }
            for(Iterator<String> it = condition.keySet().iterator(); it.hasNext(); ){
                String key = it.next();
                String value = condition.get(key);
                builder.append(quoteIdentifier(key)).append("=?");
                if(it.hasNext()){
                    builder.append(" and ");
                }
                params[index++] = value;
            }
            // 排序 order by
            if(!item1.equals("")){
                // item1 and item2 are appended as given, without quoting, and item2 is used only
                // after item1. For example, item1 Priority with ascending false, and item2 Title
                // with asc true, gives "ORDER BY Priority DESC,Title ASC".
                builder.append(" ORDER BY ").append(item1).append( (ascending ? " ASC" : " DESC"));
                if(item2 != null && !item2.equals("")){
                    builder.append(",").append(item2).append(asc ? " ASC" : " DESC");
                }
            }
            Cursor cursor = null;

            DebugLog.debug("GiftListDao", "SQL = " + builder.toString());

            try{
                // Every column is read back as a string. Any exception here is only logged, so the
                // caller gets the rows read so far or an empty array.
                cursor = db.rawQuery(builder.toString(), params);
                while(cursor.moveToNext()){
                    JSONObject object = new JSONObject();
                    for(String columnName : cursor.getColumnNames()){
                        object.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                    }
                    giftListJSONArray.put(object);
                }

            } catch (Exception e) {
                DebugLog.error("GiftListDao", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }

        // Also empty when the database could not be opened.
        return giftListJSONArray;
    }

    public String getTableName() throws SQLiteException{
        String result = "";
        return result;
    }

    public boolean hasGiftList(String latestGiftList) throws JSONException, SQLiteException {
        // The file check comes before any open because getReadableDatabase would otherwise create
        // an empty database through the helper.
        File giftListDb = context.getDatabasePath("giftlist.db");;
        boolean hasGiftList = false;

        // 若還未有資料庫，回傳false代表之前未存有資料
        if(giftListDb.exists()){
            // The latest list is parsed only for its VID; malformed JSON throws before the
            // database is opened.
            GiftList giftList = this.parseGiftList(latestGiftList);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if(db.isOpen()){
                Cursor queryResult = null;
                // The result is true when at least one fmc_gift_list row has that VID.
                queryResult = db.rawQuery("select * from fmc_gift_list where VID=?", new String[] {giftList.getVid()});

                if(queryResult.moveToNext()){
                    hasGiftList = true;
                }
                queryResult.close();
                db.close();
                return hasGiftList;
            }
        }
        return false;
    }

    public void refreshGiftList(String latestGiftList) throws JSONException, SQLiteException {
        // 刪除資料庫並重建
        if(context.getDatabasePath("giftlist.db").exists()){
            // Deleting first makes onCreate run inside saveGiftList, so the gift_list columns
            // follow the latest list.
            this.deleteDatabase();
        }
        this.saveGiftList(latestGiftList);

    }








}
