/*
 * Collects static helpers for an Android SDK layer: turning server timestamps into millis and
 * estimating server time from stored values, hashing text to lowercase hex, copying and deleting
 * files, running AsyncTasks on the shared pool, posting a notification that reopens SplashScreen,
 * saving and restoring window brightness, DES/CBC text encryption with Base64, drawing Code 128
 * and QR bitmaps through ZXing, and choosing localized messages from JSON results. sha1 and sha256
 * share bytesToHex, buildSessionUrl signs its query with md5, and getReturnMsg delegates to
 * getLocalizedReturnMsg. setScreenBrightness saves the old value under "screenBrightness" in
 * PreferenceStore so a later restoreScreenBrightness can put it back. The bitmap, message and JSON
 * helpers are instance methods, typically reached through getInstance.
 */
package tw.com.BelteTia.CustomSDK.Utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.dalvevio.solvalix.test.SplashScreen;
import com.dalvevio.solvalix.test.AppConfig;
import com.dalvevio.solvalix.test.manager.PreferenceStore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.dalvevio.solvalix.R;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import utils.AppLogger;

public class SdkUtils {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static SdkUtils instance;

    public SdkUtils() {
    }

    /**
     * SimpleDateFormat uses the device's default time zone here, and the "S" field is read as a
     * plain millisecond count, so ".5" means 5 ms and ".500" means 500 ms.
     */
    public static long parseDateToMillis(String ServerTime)
    {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
        DebugLog.verbose("Special3", "ServerTime: " + ServerTime);
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

        try {
            calendar.setTime(formatter.parse(ServerTime));
            DebugLog.verbose("Special3", "Time: " + calendar.getTimeInMillis());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // falls back to the current time when parsing fails
        return calendar.getTimeInMillis();
    }

    /**
     * Hashes the bytes in the platform default charset, unlike sha1 and sha256, which use UTF-8,
     * and yields 32 lowercase hex characters. If MD5 were unavailable, sb would stay null and the
     * concatenation would return the four-letter text "null".
     */
    public static String md5(String str) {
        StringBuffer sb = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] inbts = str.getBytes();
            md.update(inbts);
            byte[] bs = md.digest();
            sb = new StringBuffer();
            for (int i = 0; i < bs.length; i++) {
                // Masking with 0xFF turns a negative byte into 0-255, so -1 becomes "ff" instead
                // of the sign-extended "ffffffff"; the padding loop then turns a single digit such
                // as "a" into "0a".
                String code = Integer.toHexString(0xFF & bs[i]);
                while (code.length() < 2) {
                    code = "0" + code;
                }
                sb.append(code);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb + "";
    }

    /**
     * Encodes the text as UTF-8 and returns the SHA-1 digest as 40 lowercase hex characters; a
     * missing algorithm reaches the caller instead of being caught, as it is in md5.
     */
    public static String sha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  {

        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(text.getBytes(StandardCharsets.UTF_8));

        return bytesToHex(md.digest());
    }

    /**
     * Same steps as sha1 with SHA-256, giving 64 lowercase hex characters.
     */
    public static String sha256(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  {

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(text.getBytes(StandardCharsets.UTF_8));

        return bytesToHex(md.digest());
    }

    /**
     * Emits exactly two lowercase hex characters per byte, high nibble first; an empty array gives
     * "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte byt : bytes)
        {
            // high nibble first, then low nibble
            int n = (byt >>> 4) & 0x0f;

            // The loop runs twice per byte: first with the high nibble set above, then with the
            // low nibble that the bottom of the loop assigns. For byte 0xB4 (value -76), (-76 >>>
            // 4) & 0x0f is 11, giving 'b', then 0xB4 & 0x0f is 4, giving '4'. The mask matters
            // because the byte is sign-extended when promoted to int.
            for (int i = 0; i< 2 ; i ++){
                char j;

                if ( ( n >= 0 ) && ( n <= 9 ) ) {
                    j = (char) (n + '0');
                }
                else {
                    // Values 10-15 map to 'a'-'f', e.g. 11 - 10 + 'a' = 'b'.
                    j = (char) (n - 10 + 'a');
                }

                result.append(j);
                n = byt & 0x0f;
            }
        }
        return result.toString();
    }

    /**
     * Joins paths by plain concatenation, so InputPath and OutputPath must end with a separator:
     * "/a/" + "x.db" gives "/a/x.db", while "/a" gives "/ax.db". Every failure is logged and
     * swallowed, so the caller gets no signal that the copy did not happen.
     */
    @SuppressWarnings("resource")
    public static void copyFile(String InputPath, String fileName , String OutputPath) {
        try {
            //create output directory if it doesn't exist
            File dir = new File (OutputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            DebugLog.verbose("Utils", "Input Path: " + InputPath);
            DebugLog.verbose("Utils", "Output Path: "+ OutputPath);
            DebugLog.verbose("Utils", "Input File: " + fileName);

            try (InputStream in = new FileInputStream(InputPath + fileName);
                 OutputStream out = new FileOutputStream(OutputPath + fileName)) {

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; writing only read bytes keeps the last, partly
            // filled chunk from carrying stale bytes left over from the previous read.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();
            }

        }  catch (FileNotFoundException fnfe1) {
            DebugLog.verbose("tag", fnfe1.getMessage());
        }  catch (Exception e) {
            DebugLog.verbose("tag", e.getMessage());
        }

    }

    /**
     * A true result means only that the file existed before the call; the result of delete() is
     * not consulted.
     */
    public static boolean deleteFile(File file) {
        if(file.exists()) {
            file.delete();
            return true;
        }else {
            return false;
        }
    }

    /**
     * Same rule as deleteFile, starting from a path string.
     */
    public static boolean deleteFileByPath(String filePath) {
        File file  = new File(filePath);
        if(file.exists()) {
            file.delete();
            return true;
        }else {
            return false;
        }
    }

    /**
     * Logs the query, then returns the shared Cpi.Utils answer unchanged.
     */
    public static Boolean doesPackageExist(String targetPackage, Context context){
        AppLogger.logApp("doesPackageExist >> " + targetPackage);
        return tw.com.BelteTia.CustomSDK.Cpi.Utils.doesPackageExist(targetPackage, context);
    }


    /**
     * Passes "unknown" as the task's single String argument.
     */
    public static void executeTask(AsyncTask<String, Void, Void> task){
        SdkUtils.executeTaskOnPool(task, "unknown");
    }

    /**
     * executeOnExecutor with THREAD_POOL_EXECUTOR lets tasks run in parallel rather than one after
     * another as plain execute() does; showLog becomes the only doInBackground argument.
     */
    public static void executeTaskOnPool(AsyncTask<String, Void, Void> task, String showLog) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, showLog);
    }

    public static SdkUtils getInstance() {
        if (instance == null) {
            instance = new SdkUtils();
        }
        return instance;
    }

    /**
     * Requires an Activity context; any other context throws a ClassCastException, which is
     * swallowed, leaving the returned Point at (0, 0).
     */
    @SuppressLint("NewApi")
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        try{
            ((Activity)context).getWindowManager().getDefaultDisplay().getSize(size);
        }catch (Exception e){

        }
        return size;
    }

    /**
     * Estimates the current server time from two TimeStore values, treating BootTime as the
     * elapsedRealtime reading taken when ServerTime was received. Example: ServerTime 1,000,000,
     * BootTime 5,000, elapsedRealtime now 8,000 gives 1,003,000. Because elapsedRealtime ignores
     * wall-clock changes, editing the device clock does not move the estimate; with nothing
     * stored, both values are 0 and the result is just the time since boot.
     */
    public static Calendar getServerCalendar(Context context){
        SharedPreferences prefs = context.getSharedPreferences("TimeStore", 0);
        long referenceServerTime = prefs.getLong("ServerTime", 0);
        long referenceBootTime = prefs.getLong("BootTime", 0);
        long referenceTimeStamp = referenceServerTime + SystemClock.elapsedRealtime() - referenceBootTime;

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(referenceTimeStamp);
        return calendar;
    }

    /**
     * apiDomain must end with "/" because the path is appended directly. VerifyCode is the md5 of
     * "VERIFY_PREFIX|myCardAppId|rewardUrl|VERIFY_SUFFIX" using the raw rewardUrl, which is also
     * placed in the query without encoding.
     */
    public static String buildSessionUrl(String rewardUrl, String apiDomain, String myCardAppId){
        String url = apiDomain + "MobileSDK/Index.aspx?MyGameId=" + myCardAppId + "&RewardURL=" + rewardUrl +
                "&VerifyCode=" + SdkUtils.md5(AppConfig.VERIFY_PREFIX + "|" + myCardAppId + "|" + rewardUrl + "|" + AppConfig.VERIFY_SUFFIX);
        DebugLog.verbose("WebConsole", "GetSessionForURL: " + url);
        return url;
    }

    /**
     * Builds one JSON object per non-system installed app with keys n (label), p (package name),
     * the install and update times, versionCode and versionName. An app whose details cannot be
     * read is logged and left out, so the array may be shorter than the installed list.
     */
    public static JSONArray getUserAppsJson(Context context) {

        AppLogger.logApp("getUserApps");
        JSONArray jsonArray = new JSONArray();
        JSONObject appJson = null;

        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        List<ApplicationInfo> packages = null;
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo1 : packages) {
            // FLAG_SYSTEM is bit 0, so comparing the masked value with 1 is the same as testing it
            // for non-zero.
            if ((packageInfo1.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                // System application
            } else {
                // Installed by user
                try {
                    // Can throw if the package was removed after the list was taken; the catch
                    // below then skips only that app.
                    packageInfo = pm.getPackageInfo(packageInfo1.packageName, 0);

                    appJson = new JSONObject();

                    appJson.put("n", pm.getApplicationLabel(packageInfo1).toString());
                    appJson.put("p", packageInfo1.packageName);
                    appJson.put("firstInstallTime", packageInfo.firstInstallTime);
                    appJson.put("lastUpdateTime", packageInfo.lastUpdateTime);
                    appJson.put("versionCode", packageInfo.versionCode);
                    appJson.put("versionName", packageInfo.versionName);


                    jsonArray.put(appJson);

                } catch (Exception e) {
                    AppLogger.printException(e);
                }
            }
        }
        return jsonArray;
    }


    /**
     * A null active network means no connection; the short-circuit && stops the later calls from
     * running on null.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null &&
        connectivityManager.getActiveNetworkInfo().isAvailable() &&
        connectivityManager.getActiveNetworkInfo().isConnected();
    }


    /**
     * Posts nothing when the "notify" preference in WallPaper_Settings is false (missing counts as
     * true). Uses the fixed id 0, so each call replaces the notification already shown. A negative
     * switch_to adds no extras, so a tap only opens SplashScreen.
     */
    public static void pushNotification (Context context, String title, String message, int switch_to) {


        AppLogger.logApp("pushNotification");
        PendingIntent pi;
        SharedPreferences sp = context.getSharedPreferences("WallPaper_Settings", 0);
        AppLogger.logApp("if (sp.getBoolean(\"notify\", true)) >> "  + sp.getBoolean("notify", true));
        if(sp.getBoolean("notify", true)){  // default true
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(context, SplashScreen.class);
            // CLEAR_TOP with SINGLE_TOP makes an existing SplashScreen at the top receive the
            // intent instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if(switch_to >= 0){
                Bundle MainBundle = new Bundle();
                MainBundle.putInt("CALL_TAB", 17);
                MainBundle.putInt("SWITCH_TO", switch_to);
                intent.putExtra("TO_MAIN", MainBundle);
            }

            // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
            // there. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in
            // the newest extras.
            if (Build.VERSION.SDK_INT >= 31) {
                pi = PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
            }else {
                pi = PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT );
            }
            Notification notification = null;
            AppLogger.logApp("Build.VERSION.SDK_INT >> " + Build.VERSION.SDK_INT);

            // From Android O a notification is only shown on a channel; creating a channel whose
            // id already exists does not make a second one. The channel id here must match the
            // setChannelId value below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String mNotificationChannelId = "DalveVio";
                String mNotificationChannelDescription= "Notification";
                int mNotificationImportance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel androidChannel = new NotificationChannel(mNotificationChannelId,
                        context.getString(R.string.app_name), mNotificationImportance);
                // Sets whether notifications posted to this channel should display notification lights
                androidChannel.enableLights(true);
                // Sets whether notification posted to this channel should vibrate.
                androidChannel.enableVibration(true);
                androidChannel.setDescription(mNotificationChannelDescription);
                try{
                    nm.createNotificationChannel(androidChannel);
                }catch (Exception e){
                    AppLogger.printException(e);
                }


                notification = new Notification.Builder(context)
                        .setSmallIcon(com.dalvevio.solvalix.R.drawable.ic_noti)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setWhen(System.currentTimeMillis())
                        .setLights(16776960, 300, 100)
                        .setContentIntent(pi)
                        .setChannelId("DalveVio")
                        .build();
            }else {
                // Below O there are no channels, so the compat builder is used without one.
                notification = new NotificationCompat.Builder(context)
                        .setSmallIcon(com.dalvevio.solvalix.R.drawable.ic_noti)
                        .setColor(15425103)
                        .setContentText(message)
                        .setContentTitle(title)
                        .setWhen(System.currentTimeMillis())
                        .setLights(16776960, 300, 100)
                        .setContentIntent(pi)
                        .build();
            }

            // Timings in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300, pause 400.
            long vibrate[] = {0,100,200,300,400};
            if(sp.getBoolean("sound", true)){ // If want to silent , set it false
                // This plain assignment must stay above the |= lines below; moved after them, it
                // would wipe the vibrate and lights bits.
                notification.defaults = Notification.DEFAULT_SOUND;
            }
            // Likewise assigned before FLAG_SHOW_LIGHTS is ORed in; AUTO_CANCEL removes the
            // notification when it is tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            if (sp.getBoolean("vibrate", true)) // If want to silent , set it false
                notification.vibrate = vibrate;

            if (sp.getBoolean("vibrate", true)) // If want to silent , set it false
                notification.defaults |= Notification.DEFAULT_VIBRATE;

            // Default lights are added regardless of the sound and vibrate preferences.
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            // getSystemService can return null, in which case the built notification is dropped.
            if (nm != null) {
                nm.notify(0, notification);
            }
        }
    }


    /**
     * Reads until end of stream in 1 KB chunks and decodes the bytes with the platform default
     * charset. On an IOException it logs and returns whatever was read before the error; the
     * finally block closes the stream on every path.
     */
    public static String readStreamToString(InputStream stream) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = stream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            result.close();
            stream.close();
        } catch (IOException e) {
            AppLogger.printException(e);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }

        return result.toString();
    }

    /**
     * -99 is a sentinel for "nothing saved", since stored brightness values are -1 (follow the
     * system setting) or 0 to 1. The key is removed after restoring, so a second call does nothing
     * until setScreenBrightness runs again.
     */
    public static void restoreScreenBrightness(Window window, Context context){
        //restore previous screen brightness
        float defaultBright = -99;
        float myBrightness = PreferenceStore.getDefaultStore(context).getFloat("screenBrightness", defaultBright);
        if(myBrightness != defaultBright){
            WindowManager.LayoutParams layout = window.getAttributes();
            layout.screenBrightness = myBrightness;
            window.setAttributes(layout);
            PreferenceStore.getDefaultStore(context).remove("screenBrightness");
        }
    }

    /**
     * Saves the current value before overriding it, so two calls in a row overwrite the saved
     * original. Example: original -1, set 1.0 saves -1, set 0.5 saves 1.0, restore returns to 1.0.
     */
    public static void setScreenBrightness(Window window, Context context, float tempBright){
        WindowManager.LayoutParams layout = window.getAttributes();
        float myBrightness = layout.screenBrightness;
        AppLogger.logApp("oldBrightness > " + myBrightness);
        PreferenceStore.getDefaultStore(context).putFloat("screenBrightness", myBrightness);
        layout.screenBrightness = tempBright;
        window.setAttributes(layout);
    }

    /**
     * Both methods use DES/CBC/PKCS5Padding with the key and IV taken as UTF-8 bytes. DESKeySpec
     * uses the first 8 key bytes and rejects fewer than 8, and the IV must be exactly 8 bytes, so
     * both sides must pass the same strings.
     */
    public static class DesCipher {
        /**
         * Encrypt
         */
        @SuppressLint("TrulyRandom")
        public static String encrypt(String message, String PARA_DES_KEY, String PARA_DES_IV) {
            DebugLog.verbose("encrypt", "Message: " + message);


            // Stays null if any step throws, so a short key or a bad IV gives a null result rather
            // than an exception.
            String result = null;
            try {
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");


                byte[] desKeyData = PARA_DES_KEY.getBytes(StandardCharsets.UTF_8);
                DESKeySpec desKeySpec = new DESKeySpec(desKeyData);
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
                AlgorithmParameterSpec iv = new IvParameterSpec(PARA_DES_IV.getBytes(StandardCharsets.UTF_8));
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
                // PKCS5 padding rounds up to the next multiple of 8: a 5-byte message gives 8
                // cipher bytes, and an 8-byte message gives 16.
                byte[] encryptedData = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));

                byte[] Base64encryptData = BASE64EncoderStream.encode(encryptedData);
                result = new String(Base64encryptData);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }


        /**
         * Decrypt
         */
        public static String decrypt( String cryptData,String PARA_DES_KEY, String PARA_DES_IV) throws Exception {

            // Unlike encrypt, every failure here reaches the caller, including bad Base64, a short
            // key or IV, and a padding error from a wrong key.
            DebugLog.verbose("Decrypt", "Message: " + cryptData);

            byte[] enData = BASE64DecoderStream.decode(cryptData.getBytes());

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            DESKeySpec desKeySpec = new DESKeySpec(PARA_DES_KEY.getBytes(StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            AlgorithmParameterSpec iv = new IvParameterSpec(PARA_DES_IV.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] deData = cipher.doFinal(enData);
            // Decoded with the platform default charset, which on Android is UTF-8, matching the
            // UTF-8 encoding in encrypt.
            String text = new String(deData);

            return text;
        }


    }

    /**
     * Draws each matrix cell as one black or white ARGB_8888 pixel, then rotates the result by
     * degree. Returns null if ZXing cannot encode the data as Code 128.
     */
    public Bitmap createBarcodeBitmap(String data, int width, int height, int degree)
    {
        Bitmap cBitmap = null;
        Writer writer = new Code128Writer();
        try
        {
            BarcodeFormat rsl = BarcodeFormat.CODE_128;
            BitMatrix matrix1 = writer.encode(data, rsl, width, height);
            cBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            for (int i = 0; i < width; i++)
            {
                for (int j = 0; j < height; j++)
                {
                    cBitmap.setPixel(i, j, matrix1.get(i, j)
                            ? Color.BLACK : Color.WHITE);
                }
            }
            Matrix matrix2 = new Matrix();
            matrix2.postRotate(degree);
            // Rotation produces a new bitmap sized to the rotated bounds, so 300x100 turned by 90
            // degrees becomes 100x300; the filter flag smooths edges for angles that are not
            // multiples of 90.
            cBitmap = Bitmap.createBitmap(cBitmap, 0, 0, cBitmap.getWidth(), cBitmap.getHeight(), matrix2, true);
        }
        catch (WriterException e)
        {
            cBitmap = null;
        }
        return cBitmap;
    }

    /**
     * Uses error correction level M and a zero margin, so the image has no quiet zone and the code
     * touches the edges. Returns null on a WriterException.
     */
    public Bitmap createQrBitmap(String data, int width, int height)
    {
        Bitmap bmp = null;

        QRCodeWriter writer = new QRCodeWriter();

        try {

            Map<EncodeHintType,Object> hintMap = new HashMap<EncodeHintType,Object>();
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            hintMap.put(EncodeHintType.MARGIN, 0);

            BitMatrix matrix1 = writer.encode(data, BarcodeFormat.QR_CODE, width, height, hintMap);
            // The bitmap takes the matrix size rather than the requested size, because ZXing can
            // return a larger matrix when the code does not fit the request.
            width = matrix1.getWidth();
            height = matrix1.getHeight();
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int i = 0; i < width; i++)
            {
                for (int j = 0; j < height; j++)
                {
                    bmp.setPixel(i, j, matrix1.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Picks the message in this order: ReturnMsg when there is no ReturnMsgs object, then a key
     * equal to the device language code, then zh_TW for any language containing "zh", then en_US,
     * and finally ReturnMsg. optString returns "" for a missing key, which is why each step tests
     * for "". Example: language "ja" with ReturnMsgs {"en_US":"OK"} returns "OK".
     */
    public String getLocalizedReturnMsg(JSONObject mResult){
        String mDefault = mResult.optString("ReturnMsg");
        JSONObject mReturnMsgs = mResult.optJSONObject("ReturnMsgs");
        String Lang =  Locale.getDefault().getLanguage();
        if (mReturnMsgs == null)
            return mDefault;

        if(!mReturnMsgs.optString(Lang).equals(""))
            return mReturnMsgs.optString(Lang);

        if(Lang.contains("zh") && !mReturnMsgs.optString("zh_TW").equals(""))
            return mReturnMsgs.optString("zh_TW");

        if(Lang.equals("in"));

        if(!mReturnMsgs.optString("en_US").equals(""))
            return mReturnMsgs.optString("en_US");

        return mDefault;
    }

    public String getReturnMsg(JSONObject result, String defaultValue) {
        String returnMsg = result.optString("ReturnMsg", defaultValue);

        // A result with no ReturnMsg, or one equal to defaultValue, returns defaultValue;
        // otherwise the localized choice is returned. Example: {} with default "Error" gives
        // "Error".
        return returnMsg.equals(defaultValue) ? returnMsg : getLocalizedReturnMsg(result);

    }

    /**
     * Copies top-level keys only: nested objects and arrays stay as JSONObject and JSONArray
     * values, and text that is not valid JSON throws JSONException to the caller.
     */
    public HashMap<String, Object> jsonToMap(String resultJSON) throws JSONException{
        HashMap<String, Object> map = new HashMap<String, Object>();

        JSONObject result = new JSONObject(resultJSON);

        JSONArray names = result.names();
        // names() is null for an empty object
        if (names != null) {
            for(int i = 0; i < names.length(); i++) {
                map.put(names.getString(i), result.get(names.getString(i)));
            }
        }

        return map;
    }

}
