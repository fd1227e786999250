/*
 * Tests the timed-run check that follows a delayed mission. MissionScheduler.scheduleMissionCheck
 * records the game package under the run's seq and schedules a job carrying packageName, delayTime
 * and seq. When the job runs, or MyAppRunTimeService is started, the run is checked against the
 * start time stored under that seq. A run older than its delay (61 s against 60 s) is marked -3 in
 * the run-time store and its seq record is cleared. A shorter run (30 s) leaves the run-time store
 * untouched and schedules another check with the same extras.
 */
package com.dalvevio.solvalix.test.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.test.service.MissionCheckJobService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

import tw.com.BelteTia.Services.MyAppRunTimeService;

/** The timed-run check of a delayed mission: MissionScheduler, its job (Android O on) and MyAppRunTimeService (before O). */
public class MissionSchedulerTest extends AppTest {

    private static final String GAME = "com.example.dailyquiz";
    /**
     * Set before each test by installGame.
     */
    private Application app;

    @Before
    public void installGame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Adds an activity with MAIN and LAUNCHER to the shadow package manager, so the game
        // package resolves as an installed, launchable app.
        ComponentName game = new ComponentName(GAME, GAME + ".Start");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
    }

    private JobInfo pendingJob() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(JobScheduler.class);
        // Exactly one job must be pending, so both a missing job and a duplicate job fail here.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        return scheduler.getAllPendingJobs().get(0);
    }

    /** Runs the scheduled job as the system would: JobParameters carry the job's id and extras. */
    private void runJob(JobInfo job) throws Exception {
        // JobParameters is built through reflection: the declared constructor with the most
        // parameters is chosen, and each argument is filled in by its type.
        Constructor<?> ctor = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (c.getParameterTypes().length > ctor.getParameterTypes().length) ctor = c;
        }
        Object[] args = new Object[ctor.getParameterTypes().length];
        boolean idSet = false;
        for (int i = 0; i < args.length; i++) {
            Class<?> t = ctor.getParameterTypes()[i];
            // Only the first int gets the job id and any later ints get 0. Booleans are false, and
            // any other parameter type stays null.
            if (t == int.class) { args[i] = idSet ? 0 : job.getId(); idSet = true; }
            else if (t == boolean.class) args[i] = false;
            else if (t == PersistableBundle.class) args[i] = job.getExtras();
            else if (t == Bundle.class) args[i] = new Bundle();
        }
        ctor.setAccessible(true);
        JobParameters params = (JobParameters) ctor.newInstance(args);
        // false from onStartJob means the service did its work synchronously and has nothing still
        // running.
        assertFalse(Robolectric.setupService(MissionCheckJobService.class).onStartJob(params));
    }

    @Test
    public void aCheckedRunThatLastedItsTimeIsMarkedDone() throws Exception {
        MissionScheduler.scheduleMissionCheck(app, GAME, 60, "R7");
        JobInfo job = pendingJob();
        assertEquals(GAME, job.getExtras().getString("packageName"));
        assertEquals(GAME, PreferenceStore.getAppSeqRecordStore(app).getString("R7", ""));
        // A start time 61 s ago against a 60 s delay, so the run counts as long enough.
        PreferenceStore.getAppStartTimeStore(app).putLong("R7", System.currentTimeMillis() - 61000);
        runJob(job);
        assertEquals(-3, PreferenceStore.getAppRunTimeStore(app).getInt("R7", 0));
        assertEquals("", PreferenceStore.getAppSeqRecordStore(app).getString("R7", ""));
    }

    @Test
    public void aRunStillShortOfItsTimeIsCheckedAgain() throws Exception {
        MissionScheduler.scheduleMissionCheck(app, GAME, 60, "R7");
        ((JobScheduler) app.getSystemService(JobScheduler.class)).cancelAll();
        // 30 s of a 60 s delay, so the run is still too short.
        PreferenceStore.getAppStartTimeStore(app).putLong("R7", System.currentTimeMillis() - 30000);
        // Id 1 and the 1000 ms deadline only satisfy the builder, since the service reads the
        // extras.
        JobInfo first = new JobInfo.Builder(1, new ComponentName(app, MissionCheckJobService.class)).setExtras(extras()).setOverrideDeadline(1000).build();
        runJob(first);
        assertEquals(60, pendingJob().getExtras().getInt("delayTime"));
        // The default 999 comes back because nothing was written for R7.
        assertEquals(999, PreferenceStore.getAppRunTimeStore(app).getInt("R7", 999));
    }

    private static PersistableBundle extras() {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("packageName", GAME);
        extras.putInt("delayTime", 60);
        extras.putString("seq", "R7");
        return extras;
    }

    /** Below Android O MissionScheduler starts MyAppRunTimeService with the same extras (the tests run on O and later). */
    @Test
    public void theServiceBeforeOreoMarksTheRunDoneOrChecksAgain() {
        PreferenceStore.getAppStartTimeStore(app).putLong("R7", System.currentTimeMillis() - 30000);
        // Copies the same extras the job would carry into a Bundle, as the service expects.
        Intent check = new Intent(app, MyAppRunTimeService.class).putExtras(new Bundle(extras()));
        Robolectric.buildService(MyAppRunTimeService.class, check).create().startCommand(0, 1);
        assertEquals(999, PreferenceStore.getAppRunTimeStore(app).getInt("R7", 999));
        // Idling the main looper one second lets the delayed recheck run, and that recheck
        // schedules a job with the same seq.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // checked again a second later
        assertEquals("R7", pendingJob().getExtras().getString("seq"));
        PreferenceStore.getAppStartTimeStore(app).putLong("R7", System.currentTimeMillis() - 61000);
        // A second start command with start id 2, after the start time has been moved past the
        // delay, must mark the run -3.
        Robolectric.buildService(MyAppRunTimeService.class, check).create().startCommand(0, 2);
        assertEquals(-3, PreferenceStore.getAppRunTimeStore(app).getInt("R7", 0));
    }
}
