/*
 * Pairs a language code with the raw JSON array of gift rows for that language, as filled in by
 * GiftListDao.parseGiftList.
 */
package tw.com.BelteTia.CustomSDK.DataStructures;

import org.json.JSONArray;

public class GiftInfo {
    private String languageCode;
    private JSONArray giftList;

    public JSONArray getGiftList() {
        return giftList;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setGiftList(JSONArray giftList) {
        this.giftList = giftList;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public String toString() {
        // giftList must be set before this is called, because its toString is invoked directly.
        return "GiftInfo [LanguageCode = " + languageCode + ", GiftList = " + giftList.toString() + "]";
    }


}
