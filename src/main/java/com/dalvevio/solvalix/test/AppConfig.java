/*
 * Holds app-wide constants and static run-time values that other classes read and write directly.
 * The static block below gives each per-package map exactly one entry, keyed by PACKAGE, so a
 * lookup under any other package name returns null. The map references are final, but their
 * contents stay mutable, so later code can still add or replace entries.
 */
package com.dalvevio.solvalix.test;

import java.util.HashMap;
import java.util.Map;

import tw.com.BelteTia.CustomSDK.DataStructures.StringTriple;
import tw.com.BelteTia.CustomSDK.DataStructures.TextTriplet;

/**
 * App-wide settings and run-time values. Per-package settings are keyed by the package name the
 * app runs under; every per-package folder is the same one, under the external Pictures folder.
 */
public class AppConfig {
    public enum SettingType {FMC, IEC, IEC_GREEN}

    private static final String PACKAGE = "com.dalvevio.solvalix";
    private static final String APP_ID = "1";
    private static final String FOLDER = "/DalveVio/";
    private static final String CONVERSION_ID = "000000000";

    public static final String emulatorKeyPrefix = "FMC_DS_EMU";
    public static final String SESSION_PATH = "MobileSDK/Reward.aspx";
    public static final String VERIFY_PREFIX = "DalveVio";
    public static final String VERIFY_SUFFIX = "MobileSDK";
    public static final String BUNDLE_ITEM_TIME = "time";
    public static final String resourceUrl = "https://mobile.portal.example/Resource/";
    public static final String testResourceUrl = "http://devmobile.portal.example/Resource/";
    /**
     * Built from FOLDER, so it works out to "/DalveVio/SharingImages/", a subfolder of the same
     * per-package folder stored in storageFolders.
     */
    public static final String imageDirectory = FOLDER + "SharingImages/";

    // pull-to-refresh limits: pullTriggerLimit pulls within a round, then a cool-down
    public static final int pullRoundSeconds = 60;
    public static final int pullTriggerLimit = 5;
    public static final int pullCooldownSeconds = 30;

    // run-time values
    public static String advertisingId = "";
    public static String adIdStatus = "";
    public static String adTrackingFlag = "";
    public static String versionResponse = "";
    public static boolean branchDeepLinkReceived = false;
    public static boolean advertisementOn = true;
    public static boolean expertEducationOn = true;
    public static boolean newEducationOn = true;
    /**
     * adType and settingType are separate fields that happen to share the FMC default; changing
     * one leaves the other unchanged.
     */
    public static SettingType adType = SettingType.FMC;
    public static SettingType settingType = SettingType.FMC;

    public static final Map<String, String> storageFolders = new HashMap<>();
    public static final Map<String, TextTriplet> bannerInfoMap = new HashMap<>();
    public static final Map<String, StringTriple> appInfoMap = new HashMap<>();
    public static final Map<String, String> kochavaAppGuids = new HashMap<>();
    public static final Map<String, String> appsFlyerDevKeys = new HashMap<>();
    public static final Map<String, Boolean> branchEnabledMap = new HashMap<>();
    public static final Map<String, String> conversionIds = new HashMap<>();

    static {
        // storageFolders and bannerInfoMap are both built from FOLDER, so the storage folder and
        // the banner data point at the same folder; changing FOLDER moves both, as well as
        // imageDirectory.
        storageFolders.put(PACKAGE, FOLDER);
        bannerInfoMap.put(PACKAGE, new TextTriplet(FOLDER));
        // The app info pairs the package name with APP_ID under the same package key that every
        // other map uses.
        appInfoMap.put(PACKAGE, new StringTriple(PACKAGE, APP_ID));
        kochavaAppGuids.put(PACKAGE, "kodalvevio-solvalix");
        appsFlyerDevKeys.put(PACKAGE, "dalvevioSolvalixDevKey");
        branchEnabledMap.put(PACKAGE, true);
        conversionIds.put(PACKAGE, CONVERSION_ID);
    }
}
