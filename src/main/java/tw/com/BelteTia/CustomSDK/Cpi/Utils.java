/*
 * Static helpers for the CPI layer: a SHA-1 digest rendered as lowercase hex, a message reporter
 * that writes to logcat and appends to a file, and an installed-package check. SHA1 hashes the
 * string's ISO-8859-1 bytes and passes the 20-byte digest to convertToHex. displayMessage does
 * nothing unless bToFile is true. When it is, it writes to logcat and appends to cpi_logs.dat
 * under the app's external documents directory. doesPackageExist asks the PackageManager for the
 * package and treats a failed lookup as absence.
 */
package tw.com.BelteTia.CustomSDK.Cpi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import utils.AppLogger;

public class Utils {

    public static String SHA1(String src) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes one byte per char, so src.length() equals the byte count and the
        // whole string is hashed; chars outside that charset are encoded as '?' before hashing.
        mDigest.update(src.getBytes(StandardCharsets.ISO_8859_1),0,src.length());
        byte[] result = mDigest.digest();
        return convertToHex(result);
    }

    /**
     * Emits two lowercase hex digits per byte, high nibble first, so a 20-byte SHA-1 digest gives
     * 40 characters; for example, byte 0xAB gives "ab".
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // The byte widens to an int with sign extension, so the mask is required: -1 becomes
            // 0x0FFFFFFF after >>> 4, and & 0x0F leaves 15, which is 'f'.
            int halfByte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfByte) && (halfByte <= 9) ? (char) ('0' + halfByte) : (char) ('a' + (halfByte - 10)));
                // The second pass reads the low nibble; the do-while runs exactly twice because
                // two_halfs is tested as 0 and then as 1.
                halfByte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static void displayMessage(Context context, int code, @Nullable String message, Boolean bToFile)
    {
        if(message == null)
            message = "";
        // Logcat gets the text looked up for code, while the file gets the numeric code itself
        // prefixed to the message; for example, code 12 with "x" writes "12x".
        String strMessage = CpiMessageBox.GET.get(code);
        String finalMessage = code + message;
        if(bToFile)
        {
            Log.e("DalveVioConnect", "----------------------------------------");
            Log.e("DalveVioConnect", strMessage + message);
            Log.e("DalveVioConnect", "----------------------------------------");

            try {
                //log to file
                File myFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/DalveVio/data/");
                AppLogger.logApp("[StorageEdition] file path > " + myFile.getAbsolutePath());
                if (!myFile.exists()) {
                    myFile.mkdirs();
                }
                File file = new File(myFile, "cpi_logs.dat");
                // Append mode, so each call adds a three-line block to the end of cpi_logs.dat
                // instead of replacing it.
                FileWriter writer = new FileWriter(file, true);
                BufferedWriter buffered = new BufferedWriter(writer);
                buffered.append("----------------------------------------");
                buffered.newLine();
                buffered.append(finalMessage);
                buffered.newLine();
                buffered.append("----------------------------------------");
                buffered.newLine();
                buffered.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false only when the lookup throws NameNotFoundException; any successful lookup
     * counts as installed.
     */
    public static Boolean doesPackageExist(String targetPackage, Context context){
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
