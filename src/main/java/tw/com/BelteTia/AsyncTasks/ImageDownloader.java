/*
 * Downloads one image in the background and saves it as a PNG in a folder under the app's external
 * pictures directory, named by the package's banner label. The constructor fixes the URL, file
 * name, version code and preference key, and doInBackground ignores its arguments and uses those.
 * Only after the bitmap is decoded and written are the version code and a done marker saved in
 * shared preferences, so a failed download leaves earlier entries untouched.
 */
package tw.com.BelteTia.AsyncTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.dalvevio.solvalix.test.AppConfig;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import tw.com.BelteTia.CustomSDK.DataStructures.TextTriplet;
import tw.com.BelteTia.CustomSDK.DebugLog;
import utils.AppLogger;

public class ImageDownloader extends AsyncTask<String, Void, Void>
{

    private Context context;

    private String url;
    private String fileName;
    private String versionCode;
    private String key;

    public ImageDownloader(Context context, String url, String fileName, String versionCode, String key)
    {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.versionCode = versionCode;
        this.key = key;
    }
    /**
     * Returns null when the stream cannot be opened or read, or when BitmapFactory cannot decode
     * the bytes; try-with-resources closes the stream either way.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    @Override
    protected Void doInBackground(String... strings){
        //Change AsyncTask Labels
        Thread.currentThread().setName("AsyncTask_ConnectionTask_Tools_ImageDownloader");

        // The package name must have an entry in bannerInfoMap, otherwise appConfig.label below
        // throws NullPointerException.
        TextTriplet appConfig = AppConfig.bannerInfoMap.get(context.getPackageName());

        Bitmap bitmap = downloadBitmap(url);

        String output;
        // The label is appended straight to the absolute directory path, so the folder name is
        // whatever the label string holds.
        output = context
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + appConfig.label;
        AppLogger.logApp("fileDirectoryPath dir >> " + output);
        // A null bitmap skips the folder, the file and both preference writes, so the task ends
        // with nothing stored.
        if(bitmap !=null) {
            File folder = new File(output);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // A file with the same name in that folder is overwritten by the FileOutputStream.
            File file = new File(folder, fileName);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // PNG is a lossless format, the compression factor (100) is ignored
            DebugLog.verbose("Banner", "Store "+ key+" Version Code: " + versionCode + " into " + fileName);
            // These entries are written only when the file write above succeeded. "Done" under
            // fileName marks the file as stored.
            SharedPreferences sharedPreferences = context.getSharedPreferences("DalveVio", 0);
            sharedPreferences.edit().putString(key, versionCode).apply();
            sharedPreferences.edit().putString(fileName, "Done").apply();
        }
        return null;
    }
}
