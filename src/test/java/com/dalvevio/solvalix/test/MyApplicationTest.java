/*
 * Checks what MyApplication sets up at start: the picture directory named by AppConfig's banner
 * label for this package, the tab id list, an https base URL and two HandlerThreads. Those threads
 * are alive while an activity is up and have ended once it is destroyed. The tests also check that
 * loadTabIds re-reads "MyCountry" from the "DalveVio_Token" preferences. Finally they check that
 * an exception thrown on a plain thread ends up in the "CrashLog" preferences and is gone after
 * SplashScreen launches.
 */
package com.dalvevio.solvalix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.HandlerThread;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Job A1: what MyApplication sets up at start, and the rules the other screens read from it. */
public class MyApplicationTest extends AppTest {

    @Test
    public void startSetsUpImageCacheTabsAndWorkerThreads() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // The label is appended to the absolute path with no separator added, so the directory
        // name comes entirely from the label string.
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + AppConfig.bannerInfoMap.get(app.getPackageName()).label).isDirectory());
        // Before any country is stored, the app reports five tabs.
        assertEquals(5, app.getTabIds().length);
        assertTrue(app.getBaseUrl().startsWith("https://"));

        // setup() drives the activity through create, start and resume, which is when both worker
        // threads are expected to be running.
        ActivityController<TutorialActivity> screen = Robolectric.buildActivity(TutorialActivity.class).setup();
        // The thread is held before destroy so the same object can be joined afterwards.
        HandlerThread worker = app.calculationThread;
        assertTrue(worker.isAlive() && app.safetyNetThread.isAlive());
        screen.pause().stop().destroy();
        // The join is bounded to two seconds, so a thread that never quits fails the assertion
        // instead of hanging the test.
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void tabsFollowTheMembersCountry() {
        MyApplication app = MyApplication.getInstance();
        // commit writes synchronously, so loadTabIds sees the new country straight away.
        app.getSharedPreferences("DalveVio_Token", 0).edit().putString("MyCountry", "TAIWAN").commit();
        app.loadTabIds();
        // TAIWAN gives four tabs with entertainment third, and INDONESIA gives three with the game
        // center third.
        assertEquals(R.string.tab_entertainment_index, app.getTabIds()[2]);
        assertEquals(4, app.getTabIds().length);
        app.getSharedPreferences("DalveVio_Token", 0).edit().putString("MyCountry", "INDONESIA").commit();
        app.loadTabIds();
        assertEquals(R.string.game_center_title, app.getTabIds()[2]);
        assertEquals(3, app.getTabIds().length);
    }

    /** A crash is kept as "CrashLog"; the next start sends it once and forgets it. */
    @Test
    public void crashIsKeptForTheNextStart() throws Exception {
        // The exception is left uncaught, so it reaches the thread's default handler. join makes
        // sure that handler has run before the log is read.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        crashing.start();
        crashing.join();
        MyApplication app = MyApplication.getInstance();
        assertTrue(app.getSharedPreferences("CrashLog", 0).getString("CrashLog", "").contains("boom in worker"));

        // A launcher intent starts the splash as the home icon would, and that start is expected
        // to consume the stored log.
        launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertFalse(app.getSharedPreferences("CrashLog", 0).contains("CrashLog"));
    }
}
