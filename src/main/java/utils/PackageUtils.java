/*
 * Queries the PackageManager about installed packages. One method picks a link to a fixed page
 * depending on whether com.facebook.katana is installed and on its versionCode. The other reports
 * whether any named package is installed.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageManager;

import tw.com.BelteTia.CustomSDK.DebugLog;

public class PackageUtils {
    // Newer Facebook app versions open pages through the facewebmodal scheme
    public static String getFacebookUrl(Context context) {
        String bonusUrl;

        final String myCardBonusFbUrl;
        final String myCardBonusWebUrl = "https://www.facebook.com/ExamplePage";

        PackageManager packageManager = context.getPackageManager();
        try {
            if (packageManager.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) {
                myCardBonusFbUrl = "fb://facewebmodal/f?href=" + myCardBonusWebUrl;
                bonusUrl = myCardBonusFbUrl;
            } else {
                myCardBonusFbUrl = "fb://page/ExamplePage";
                bonusUrl = myCardBonusFbUrl;
            }
        } catch (PackageManager.NameNotFoundException e) {
            bonusUrl = myCardBonusWebUrl;
        }

        return bonusUrl;
    }

    /**
     * 檢查app是否已安裝
     */
    public static boolean isInstalled(Context context, String packageName) {
        DebugLog.debug("PackageUtil", "check is install > " + packageName);
        boolean isInstalled = true;
        try {
            // Only the thrown NameNotFoundException matters here; the returned info is discarded,
            // and flag 0 requests no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }
}
