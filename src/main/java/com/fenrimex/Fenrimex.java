/*
 * Reports the SDK's version as an integer code and a display name.
 */
package com.fenrimex;

public class Fenrimex {

    public static int getSDKVersionCode() {
        return 12;
    }

    public static String getSDKVersionName() {
        return "1.6.4";
    }
}
