/*
 * Persists one mode digit in "config.dat" under an app-specific documents folder, and holds a
 * process-wide ConfigMode in memory. The folder is looked up in AppConfig.storageFolders by
 * package name; when there is no entry, the file methods do nothing and reads fall back to 0 or
 * false. The file holds text like "MODE:1"; writeMode only creates it when no valid value is
 * stored yet, so the first written mode stays until clearConfig deletes the file.
 */
package tw.com.BelteTia.CustomSDK;

import android.content.Context;
import android.os.Environment;

import com.dalvevio.solvalix.test.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 紀錄模式狀態
 */
public class ConfigStore {
    private final String fileName = "config.dat";
    private Context context;
    /**
     * Static, so every ConfigStore instance reads and writes the same mode; it is separate from
     * the mode stored in the file.
     */
    private static ConfigMode currentMode = ConfigMode.ORDINARY;


    public ConfigStore(Context context) {
        this.context = context;
    }


    /**
     * 確認是否儲存過 Mode 資料
     * */
    private boolean hasStoredMode(){
        // Returns true only when the file exists and its text after the first colon parses to 0 or
        // 1; a missing file is swallowed silently as an expected case.
        try {
            String packageName = context.getPackageName();
            String storageFolder = AppConfig.storageFolders.get(packageName);

            if (storageFolder != null) {
                // The folder name is appended to the documents path by plain string concatenation
                // rather than as a child File.
                String path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + storageFolder;
                File mFile = new File(path, fileName);
                FileInputStream fis = new FileInputStream(mFile);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                byte[] buf = new byte[1024];
                try {
                    for (int readNum; (readNum = fis.read(buf)) != -1;) {
                        bos.write(buf, 0, readNum);
                    }
                } finally {
                    fis.close();
                }
                byte[] bytes = bos.toByteArray();
                String content = new String(bytes);
                // Example: "MODE:1" splits into ["MODE", "1"], giving 1; "MODE" alone yields one
                // element and is treated as no stored mode.
                String data[] = content.split(":");

                if(data.length > 1) {
                    int mode = Integer.parseInt(data[1]);
                    if(mode >= 0 && mode < 2)
                        return true;
                }
            }
        } catch (FileNotFoundException e) {
            //No need to print
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    public ConfigMode getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(ConfigMode currentMode) {
        ConfigStore.currentMode = currentMode;
    }

    /**
     * Same read and parse as hasStoredMode, but returns the stored value; a missing folder entry,
     * missing file, I/O error or value outside 0..1 yields 0, so 0 also means nothing stored.
     */
    public int readMode() {
        try {
            String packageName = context.getPackageName();
            String storageFolder = AppConfig.storageFolders.get(packageName);

            if (storageFolder != null) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + storageFolder;
                File mFile = new File(path, fileName);
                FileInputStream fis = new FileInputStream(mFile);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                byte[] buf = new byte[1024];
                try {
                    for (int readNum; (readNum = fis.read(buf)) != -1;) {
                        bos.write(buf, 0, readNum);
                    }
                } finally {
                    fis.close();
                }
                byte[] bytes = bos.toByteArray();
                String content = new String(bytes);
                String data[] = content.split(":");

                if(data.length > 1) {
                    int mode = Integer.parseInt(data[1]);
                    if(mode >= 0 && mode < 2)
                        return mode;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 將 Mode 資料寫入檔案
     * @param config 模式值
     * */
    public synchronized void writeMode(int config){
        // 先檢查是否有暫存資料，有的話就不覆蓋
        if(!hasStoredMode()) {
            // Writes "MODE:" plus the given int, creating the folder first; the value is not
            // range-checked here, so a value other than 0 or 1 is written but later read as absent
            // and can be overwritten.
            try {
                String packageName = context.getPackageName();
                String storageFolder = AppConfig.storageFolders.get(packageName);

                if (storageFolder != null) {
                    String path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + storageFolder;
                    File mFile = new File(path);

                    if (!mFile.exists()) {
                        mFile.mkdirs();
                    }

                    mFile = new File(path, fileName);
                    FileOutputStream fos = new FileOutputStream(mFile);
                    String data = "MODE:" + config;
                    try {
                        fos.write(data.getBytes());
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } else
                    DebugLog.error("Step01_CheckAppVersion", "Config file not found!");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes config.dat and cpi_logs.dat from the same folder, so the next writeMode call writes
     * again; delete results are not checked and any exception is only printed.
     */
    public synchronized void clearConfig() {
        try {
            String packageName = context.getPackageName();
            String storageFolder = AppConfig.storageFolders.get(packageName);

            if (storageFolder != null) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + storageFolder;
                File mFile = new File(path);

                if (mFile.exists()) {
                    //删除配置文件
                    new File(mFile, fileName).delete();
                    //删除cpi日志文件
                    new File(mFile, "cpi_logs.dat").delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In-memory mode held by currentMode; the file methods work with plain ints and never convert
     * to or from this enum.
     */
    public enum ConfigMode {
        ORDINARY,
        INSTALL,
        IEC_QR_CODE
    }
}
