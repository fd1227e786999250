/*
 * Plain mission record whose getMissionType maps the typeCode string to a MissionType and falls
 * back to subType only when no code matches.
 */
package com.dalvevio.solvalix.test.service.items;

public class Mission {
    public String description, iconUrl, title, typeCode, status, startDate, endDate, link, rewardText;
    public int count, subType;

    public MissionType getMissionType() {
        // typeCode must not be null, since isEmpty is called on it. Codes take priority over
        // subType: typeCode "3" with subType 21 gives Daily, while typeCode "" or "7" gives
        // Appointment with subType 21, Web with 100 and Normal otherwise. Codes "1", "10" and
        // "110" all give Normal.
        if (!typeCode.isEmpty() && (typeCode.equals("1") || typeCode.equals("10"))) {
            return MissionType.Normal;
        } else if (!typeCode.isEmpty() && (typeCode.equals("3") || typeCode.equals("11"))) {
            return MissionType.Daily;
        } else if (!typeCode.isEmpty() && typeCode.equals("51")) {
            return MissionType.Share;
        } else if (!typeCode.isEmpty() && typeCode.equals("9")) {
            return MissionType.Assign;
        } else if (!typeCode.isEmpty() && typeCode.equals("110")) {
            return MissionType.Normal;
        } else if (!typeCode.isEmpty() && typeCode.equals("121")) {
            return MissionType.Scratch;
        } else if (!typeCode.isEmpty() && typeCode.equals("122")) {
            return MissionType.Lottery;
        } else if (!typeCode.isEmpty() && typeCode.equals("123")) {
            return MissionType.SportLottery;
        } else if (!typeCode.isEmpty() && typeCode.equals("124")) {
            return MissionType.SignIn;
        } else if (!typeCode.isEmpty() && typeCode.equals("113_mission")) {
            return MissionType._113;
        } else if (subType == 21) {
            return MissionType.Appointment;
        } else if (subType == 100) {
            return MissionType.Web;
        } else {
            return MissionType.Normal;
        }
    }

    public enum MissionType {
        Normal, Daily, Share, Assign, Scratch, Lottery, SportLottery, SignIn, _113, Appointment, Web
    }
}
