/*
 * Each start command reads seq, packageName and delayTime from the intent, records the first check
 * time and the seq's package, then settles the check as done, to be repeated, or dropped. A repeat
 * is not run inside this service: it goes back through MissionScheduler a second later, so every
 * check arrives as a new start command that shares the stored first check time. The static helpers
 * work on the same preference stores: cleanExpiredRecords prunes seqs past the window, and
 * clearRunTime drops a seq's stored run-time result.
 */
package tw.com.BelteTia.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dalvevio.solvalix.test.manager.MissionScheduler;
import com.dalvevio.solvalix.test.manager.PreferenceStore;

import java.util.Map;

import tw.com.BelteTia.CustomSDK.DebugLog;
import utils.PackageUtils;

/**
 * The mission run-time check before Android O (MissionScheduler starts it with packageName,
 * delayTime and seq; from O on MissionCheckJobService does the same). Once the app has been
 * installed for delayTime seconds since the first check, the seq's run time becomes -3 (done);
 * otherwise it checks again a second later, for at most two hours.
 */
public class MyAppRunTimeService extends Service {
    /**
     * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000.
     */
    private static final long CHECK_WINDOW = 2 * 60 * 60 * 1000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The seq keys every store, so without it nothing can be recorded and the start is stopped
        // at once.
        if (intent == null || intent.getStringExtra("seq") == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String seq = intent.getStringExtra("seq");
        final String packageName = intent.getStringExtra("packageName");
        final int delayTime = intent.getIntExtra("delayTime", 0);

        PreferenceStore startTimeStore = PreferenceStore.getAppStartTimeStore(this);
        // An already stored time wins over now and is written back unchanged, so repeat starts
        // keep measuring from the first check.
        long firstCheckTime = startTimeStore.getLong(seq, System.currentTimeMillis());
        startTimeStore.putLong(seq, firstCheckTime);
        PreferenceStore.getAppSeqRecordStore(this).putString(seq, packageName);

        if (PackageUtils.isInstalled(this, packageName)) {
            long elapsed = System.currentTimeMillis() - firstCheckTime;
            // Compares whole seconds: with delayTime 30, 29,999 ms elapsed gives 29 and the check
            // goes on, while 30,000 ms gives 30 and the mission completes.
            if (delayTime <= elapsed / 1000) {
                DebugLog.debug("MyAppRunTimeService", "mission complete > " + seq + "|" + packageName);
                removeRecord(this, seq);
                PreferenceStore.getAppRunTimeStore(this).putInt(seq, -3);
            } else if (elapsed <= CHECK_WINDOW) {
                // The next check is handed to MissionScheduler one second later.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MissionScheduler.scheduleMissionCheck(MyAppRunTimeService.this, packageName, delayTime, seq);
                    }
                }, 1000);
                // The service is not stopped here; the delayed reschedule leads to the next check.
                return START_NOT_STICKY;
            }
        }
        // Reached when the package is not installed, when the window has passed, or after
        // completion; in the first two cases no run-time value is written.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void clearRunTime(Context context, String seq) {
        PreferenceStore.getAppRunTimeStore(context).remove(seq);
    }

    /** Drops the checks whose two-hour window has passed. */
    public static void cleanExpiredRecords(Context context) {
        // Iterates over every key of the "AppSeqRecord" preferences file.
        Map<String, ?> records = context.getSharedPreferences("AppSeqRecord", Context.MODE_PRIVATE).getAll();
        for (String seq : records.keySet()) {
            // A seq with no stored start time reads as 0, so its age is far past the window and it
            // is removed.
            long firstCheckTime = PreferenceStore.getAppStartTimeStore(context).getLong(seq, 0);
            if (System.currentTimeMillis() - firstCheckTime > CHECK_WINDOW) {
                removeRecord(context, seq);
            }
        }
    }

    /**
     * Only the start time and the package record are cleared; the run-time store keeps its value,
     * so a completed seq keeps its -3.
     */
    private static void removeRecord(Context context, String seq) {
        PreferenceStore.getAppStartTimeStore(context).remove(seq);
        PreferenceStore.getAppSeqRecordStore(context).remove(seq);
    }
}
