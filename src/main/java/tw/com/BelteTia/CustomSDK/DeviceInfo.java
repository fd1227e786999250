/*
 * Snapshots device and app details once in the constructor: Build fields, Android ID, locale
 * language, app versionCode, default display size, active network type and a Unix-seconds
 * timestamp. Getters map an empty field to the literal string "null", except getModelName, which
 * returns the empty string. If the package lookup fails, the constructor returns early, leaving
 * the fields set after that point at their empty defaults.
 */
package tw.com.BelteTia.CustomSDK;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.dalvevio.solvalix.test.AppConfig;
import com.dalvevio.solvalix.test.MyApplication;

import java.util.Locale;

public class DeviceInfo {
    private Boolean enabled = false;
    private String androidId = "";
    private String sdkToken = "";
    private String product = "";
    private String manufacturerName = "";
    private String modelName = "";
    private String sdkVersion = "";
    private String language = "";
    private String versionCode = "";
    private String payload = "";
    private String serial = "";
    private String buildId = "";
    private String simOperator = "";
    private String screenResolution = "";
    private String networkType = "";
    private String timestamp = "";
    private boolean secure = true;
    private boolean rooted = false;

    private String manufacturer;
    private String brand;
    private String model;
    int sdkInt;

    /**
     * Reads the advertising id (AppConfig.advertisingId, set by AdIdTask) on each call rather than the sdkToken field.
     */
    public String getSdkToken() {
        return AppConfig.advertisingId;
    }

    /**
     * Base64 encode
     */
    public String getEncodedPayload() {
        // Base64.DEFAULT wraps output into lines, so CR and LF are stripped to give a single-line
        // value.
        return android.util.Base64.encodeToString(this.payload.getBytes(), android.util.Base64.DEFAULT).replace("\n", "").replace("\r", "");
    }

    public String getSerial() {
        return serial.equals("") ? "null" : serial;
    }

    public String getManufacturerName() {
        return manufacturerName.equals("") ? "null" : manufacturerName;
    }

    public String getModelName() {
        // Returns the model name, or "" when it is empty, never the string "null".
        return !modelName.equals("") ? modelName : "";
    }

    public String getBuildId() {
        return buildId.equals("") ? "null" : buildId;
    }

    public String getSdkVersion() {
        return sdkVersion.equals("") ? "null" : sdkVersion;
    }

    public String getScreenResolution() {
        return screenResolution.equals("") ? "null" : screenResolution;
    }

    public DeviceInfo(Context context) {
        // The context argument is not used; system services come from the application context.
        Context ctx = MyApplication.getInstance().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pInfo;

        sdkInt = android.os.Build.VERSION.SDK_INT;
        manufacturer = android.os.Build.MANUFACTURER;
        brand = android.os.Build.BRAND;
        model = android.os.Build.MODEL;

        try {
            pInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Copies AppConfig.advertisingId as it stands at construction; a later change is seen
            // only through getSdkToken.
            sdkToken = DeviceInfo.this.getSdkToken();
            product = android.os.Build.PRODUCT;
            manufacturerName = android.os.Build.MANUFACTURER;
            modelName = android.os.Build.MODEL;
            sdkVersion = "" + sdkInt;
            language = Locale.getDefault().getLanguage();
            // Locale reports Indonesian as the legacy code "in", which is replaced with "id_ID";
            // other language codes pass through unchanged.
            if (language.equals("in")) {
                language = "id_ID";
            }
            versionCode = "" + pInfo.versionCode;

            simOperator = "null";

            // Width comes first, e.g. 1080 wide and 1920 tall gives "1080x1920".
            screenResolution = display.getWidth() + "x" + display.getHeight();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            // With no active network, getActiveNetworkInfo returns null and the resulting
            // exception is caught, so networkType becomes "null".
            networkType = cm.getActiveNetworkInfo().getTypeName();
        } catch (Exception e) {
            networkType = "null";
        }

        // Whole seconds by integer division, e.g. 12345678 ms becomes "12345".
        timestamp = "" + System.currentTimeMillis() / 1000;
    }
}
