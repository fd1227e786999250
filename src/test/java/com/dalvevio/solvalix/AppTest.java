package com.dalvevio.solvalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalvevio.solvalix.test.manager.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Base of the app's tests: the backend replacement on a free loopback port, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The seeded member's token (stubs/backend/seed.json). */
    protected static final String TOKEN = "tok-1000001";

    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start(0);
        System.setProperty("solvalix.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("solvalix.server");
    }

    /** Stores the seeded member's token where the app keeps it after a login. */
    protected void signIn() {
        PreferenceStore.getTokenStore(RuntimeEnvironment.getApplication()).putString("MyToken", TOKEN);
    }

    /** Runs the main looper (and lets background requests finish) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    /** The next activity the given one started, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
