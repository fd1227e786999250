/*
 * Loads the apiStrings native library and declares one native method returning a String array.
 */
package tw.com.BelteTia.CustomSDK;

public class FmcKSTR {

    protected static native String[] getArr(String values);

    static {
        System.loadLibrary("apiStrings");
    }
}
