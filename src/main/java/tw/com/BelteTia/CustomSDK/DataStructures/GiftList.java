/*
 * Top-level parsed gift list: one VID plus one GiftInfo per language, built by
 * GiftListDao.parseGiftList and read by its insert code and by the schema code in
 * GiftListOpenHelper.
 */
package tw.com.BelteTia.CustomSDK.DataStructures;

public class GiftList {
    private String vid;
    private GiftInfo[] giftInfos;

    public GiftInfo[] getGiftInfos() {
        return giftInfos;
    }

    public String getVid() {
        return vid;
    }

    public void setGiftInfos(GiftInfo[] giftInfos) {
        this.giftInfos = giftInfos;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Requires giftInfos to be set. Each entry is printed followed by a newline, so two
        // languages give two newline-ended GiftInfo strings inside the brackets.
        for(GiftInfo giftInfo : giftInfos){
            stringBuilder.append(giftInfo.toString());
            stringBuilder.append("\n");
        }
        return "MyGiftList [GiftInfo = " + stringBuilder.toString() + ", VID = " + vid + "]";
    }
}
