/*
 * Schedules a delayed check tied to an app package and a sequence key, and can also start the CPI
 * service. Before Android O the check runs as a started service that gets the package, delay and
 * key as extras. From O on, the first-check time and the key-to-package mapping are saved in
 * preferences, and a JobScheduler job is queued for MissionCheckJobService. Job ids come from a
 * preference file mapping each key to an int, and that file is wiped whenever the scheduler has no
 * pending jobs.
 */
package com.dalvevio.solvalix.test.manager;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

import com.dalvevio.solvalix.test.service.MissionCheckJobService;

import java.util.List;

import tw.com.BelteTia.CustomSDK.Cpi.CpiService;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.Services.MyAppRunTimeService;

import utils.AppLogger;

public class MissionScheduler {

    /**
     * Reset the stored job ids when no jobs are pending.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void resetIdleJobIds(Context context, JobScheduler jobScheduler) {
        // The file is cleared only when nothing is pending, so restarting the numbering can never
        // hand out an id that a waiting job still uses.
        List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
        if (pendingJobs.size() == 0) {
            PreferenceStore.getStore(context, "MyCardSDKJobIdPreference").clear();
        }
    }

    /**
     * Gives each seq a stable job id: an existing mapping is reused, otherwise the id is the
     * file's entry count plus one. Example: with "a"→1 and "b"→2 stored, a new seq "c" gets 3,
     * while a repeat of "a" gets 1 again, so scheduling the same seq replaces its pending job
     * instead of adding another.
     */
    private static int nextJobId(Context context, String seq) {

        PreferenceStore jobIdPreference = PreferenceStore.getStore(context, "MyCardSDKJobIdPreference");
        int exists = jobIdPreference.getInt(seq, -1);

        if (exists != -1) {
            return exists;
        }

        int jobId = jobIdPreference.size2() + 1;
        jobIdPreference.putInt(seq, jobId);
        return jobId;
    }


    /**
     * 開啟 CPI 相關的 service.
     */
    public static void startCpiService(Context context, String packageName) {
        Intent intent = new Intent(context, CpiService.class);
        intent.putExtra("packageName", packageName);
        context.startService(intent);
    }


    public static void scheduleMissionCheck(Context context, String packageName, int time, String seq) {
        AppLogger.logError("startMissionCheckService should not be called");
        AppLogger.logError("startMissionCheckService should not be called");
        AppLogger.logError("startMissionCheckService should not be called");
        AppLogger.logError("startMissionCheckService should not be called");
        AppLogger.logError("startMissionCheckService should not be called");
        DebugLog.debug("ServiceManager", "startMissionCheckService packageName > " + packageName);
        DebugLog.debug("ServiceManager", "startMissionCheckService time > " + time);
        DebugLog.debug("ServiceManager", "startMissionCheckService seq > " + seq);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, MyAppRunTimeService.class);
            Bundle extras = new Bundle();
            extras.putString("packageName", packageName);
            extras.putInt("delayTime", time);
            extras.putString("seq", seq);
            intent.putExtras(extras);
            context.startService(intent);
        } else {
            // "AppStartTime" and "AppSeqRecord" are the same files that PreferenceStore's
            // getAppStartTimeStore and getAppSeqRecordStore open, so this data is shared with
            // those stores.
            PreferenceStore startTimeStore = PreferenceStore.getStore(context, "AppStartTime");
            // The read uses the current time as its default, and the result is written back. The
            // first call for a seq therefore records the time, and later calls rewrite the stored
            // value unchanged.
            long firstCheckTime = startTimeStore.getLong(seq, System.currentTimeMillis());
            startTimeStore.putLong(seq, firstCheckTime);

            DebugLog.debug("ServiceManager", "firstCheckTime > " + firstCheckTime);

            PreferenceStore recordStore = PreferenceStore.getStore(context, "AppSeqRecord");
            recordStore.putString(seq, packageName);

            DebugLog.debug("ServiceManager", "set app seq record seq > " + seq + " || package >> " + packageName);

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            resetIdleJobIds(context, jobScheduler);
            int jobId = nextJobId(context, seq);
            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context.getPackageName(), MissionCheckJobService.class.getName()));
            PersistableBundle extras = new PersistableBundle();
            extras.putString("packageName", packageName);
            extras.putInt("delayTime", time);
            extras.putString("seq", seq);
            builder.setExtras(extras);
            // Minimum latency and override deadline are both 1000 ms, so the job runs about one
            // second after scheduling whatever its other conditions. The time argument travels
            // only in the extras.
            builder.setMinimumLatency(1000);
            builder.setOverrideDeadline(1000);
            jobScheduler.schedule(builder.build());
        }
    }

}
