/*
 * Job run by the system that checks a mission named by the extras "seq" and "packageName": once
 * the package is installed and at least "delayTime" seconds have passed since the start time
 * stored under seq, it clears that seq's start time and seq record and stores -3 in the run-time
 * store. Otherwise it asks MissionScheduler for another check, but only while no more than two
 * hours have passed since the stored start time. All work is synchronous, so onStartJob returns
 * false.
 */
package com.dalvevio.solvalix.test.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.PersistableBundle;

import com.dalvevio.solvalix.test.manager.MissionScheduler;
import com.dalvevio.solvalix.test.manager.PreferenceStore;

import tw.com.BelteTia.CustomSDK.DebugLog;
import utils.PackageUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MissionCheckJobService extends JobService {

	private final String tag = "MissionCheckJobService";

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		DebugLog.debug(tag, "onStartJob");

		PersistableBundle extras = jobParameters.getExtras();

		String seq = extras.getString("seq");
		String packageName = extras.getString("packageName");
		int delayTimeDefault = extras.getInt("delayTime", 0);
		DebugLog.debug(tag, "init delayTimeDefault > " + delayTimeDefault);

		// With no stored start time the current time is used, so elapsed time is about 0 and the
		// mission completes on this run only when delayTime is 0.
		long firstCheckTime = PreferenceStore.getAppStartTimeStore(this).getLong(seq, System.currentTimeMillis());
		DebugLog.debug(tag, "init firstCheckTime > " + firstCheckTime);

		long currentTime;
		int timeConsumption;

		DebugLog.debug(tag, "job id > " + jobParameters.getJobId());

		DebugLog.debug(tag, "seq > " + seq);
		DebugLog.debug(tag, "packageName > " + packageName);

		boolean isInstalled = PackageUtils.isInstalled(this, packageName);
		DebugLog.debug(tag, "is installed > " + isInstalled);

		if (isInstalled) {
			currentTime = System.currentTimeMillis();
			DebugLog.debug(tag, "currentTime > " + currentTime);

			// Elapsed whole seconds: a start at 1,000,000 ms and a current time of 1,061,500 ms
			// gives 61, which meets a delayTime of 60.
			timeConsumption = (int) ((currentTime - firstCheckTime) / 1000);

			if (delayTimeDefault <= timeConsumption) {
				DebugLog.debug(tag, "mission complete > " + seq + "|" + packageName);

				PreferenceStore.getAppStartTimeStore(this).remove(seq);
				PreferenceStore.getAppSeqRecordStore(this).remove(seq);

				PreferenceStore.getAppRunTimeStore(this).putInt(seq, -3);
			} else {
				// Keep rescheduling only within two hours of the first check
				if (System.currentTimeMillis() - firstCheckTime <= 2 * 60 * 60 * 1000 ) {
					MissionScheduler.scheduleMissionCheck(this, packageName, delayTimeDefault, seq);
				}
			}
		}
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		DebugLog.debug(tag, "onStopJob");
		// Returning false tells the system not to retry the stopped job.
		return false;
	}
}
