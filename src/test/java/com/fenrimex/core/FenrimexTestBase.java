/*
 * Shared setup for the Fenrimex tests. One HttpServer per test class serves FenrimexAdHandler
 * under "/app/" on a free loopback port, and serveFrom points ServerSetting.PROPERTY at it. After
 * each test, and whenever a test calls it directly, resetCore destroys and clears the FenrimexCore
 * singleton through reflection, so the next build starts fresh. await drives Robolectric's main
 * looper while network threads do their work. Status, recorder and fetchRecorder turn callbacks
 * into strings in lists that the tests compare.
 */
package com.fenrimex.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrimex.core.listener.InterstitialListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.FenrimexAdHandler;
import utils.ServerSetting;

/** Serves the Fenrimex ad API on loopback and gives each test a fresh FenrimexCore singleton. */
abstract class FenrimexTestBase {
    /**
     * Static so the class-level start and stop hooks and every subclass share one server; a test
     * that redirects serveFrom elsewhere restores it from this server's port.
     */
    static HttpServer server;

    /** Records the core status callbacks as "ok" or the error code. */
    static class Status implements FenrimexCoreStatusListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess() {
            calls.add("ok");
        }

        @Override
        public void onFail(int code, String message) {
            calls.add(String.valueOf(code));
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the OS choose a free port; the chosen port is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/", new FenrimexAdHandler());
        server.start();
        serveFrom(server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server at once instead of waiting for exchanges still in
        // progress.
        server.stop(0);
    }

    static void serveFrom(int port) {
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:" + port + "/");
    }

    @After
    public void resetCore() throws Exception {
        Field instance = FenrimexCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // destroy is called only when an instance exists. The field is cleared either way, so no
        // core from one test reaches the next.
        if (instance.get(null) != null) {
            FenrimexCore.getInstance().destroy();
        }
        instance.set(null, null);
    }

    static FenrimexCore build(String key, Status status) {
        return new FenrimexCore.Builder(RuntimeEnvironment.getApplication(), key).withCoreStatusListener(status).build();
    }

    /** Runs main-looper tasks one at a time, waiting for network threads, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 2000 rounds, with the condition checked before each one. An idle round sleeps 5
        // ms, so pure waiting gives up after about 10 seconds, while rounds that run a task do not
        // sleep.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                // Running a single task, not draining the queue, rechecks done after every
                // callback, so the wait stops as soon as the condition holds.
                looper.runOneTask();
            }
        }
        // Checks once more after the loop, so running out of rounds fails with "timed out" instead
        // of returning silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Records the interstitial callbacks by name, a failure as "fail <code>". */
    static InterstitialListener recorder(List<String> events) {
        return new InterstitialListener() {
            @Override
            public void onFail(int code, String message) {
                // Failures carry a "fail " prefix here, while fetchRecorder records the bare code,
                // so a mixed list shows which listener reported each error.
                events.add("fail " + code);
            }

            @Override
            public void onLoaded() {
                events.add("onLoaded");
            }

            @Override
            public void onLoadFail() {
                events.add("onLoadFail");
            }

            @Override
            public void onShow() {
                events.add("onShow");
            }

            @Override
            public void onClick() {
                events.add("onClick");
            }

            @Override
            public void onClose() {
                events.add("onClose");
            }
        };
    }

    /** Records a fetch as "fetched" or the error code. */
    static FenrimexAdFetchListener fetchRecorder(List<String> events) {
        return new FenrimexAdFetchListener() {
            @Override
            public void onSuccess() {
                events.add("fetched");
            }

            @Override
            public void onFail(int code, String message) {
                events.add(String.valueOf(code));
            }
        };
    }
}
