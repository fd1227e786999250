package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dalvevio.solvalix.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** G12: AppLogger (quiet outside ".test" builds, caller trace always), TimeTracer (off), PackageUtils (installed apps, Facebook link). */
public class LoggingTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void productionBuildLogsOnlyTheCallerTrace() {
        AppLogger.logApp("app message");
        AppLogger.logErrorTagged("Banner", "error message");
        AppLogger.logCaller("flow message");
        TimeTracer.getInstance().logElapsed(); // disabled: no start time is needed
        assertTrue(ShadowLog.getLogsForTag("dalvevio").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Banner").isEmpty());
        // the trace line names a caller frame (index 3 is the caller on Android's stack, one frame further out on the JVM)
        assertEquals(2, ShadowLog.getLogsForTag("AppFlow").size());
        assertTrue(ShadowLog.getLogsForTag("AppFlow").get(1).msg.startsWith("flow message || time > "));
    }

    @Test
    public void installedAppsAndTheFacebookLinkFollowThePackageManager() {
        assertFalse(PackageUtils.isInstalled(app, "com.example.game"));
        assertEquals("https://www.facebook.com/ExamplePage", PackageUtils.getFacebookUrl(app));

        install("com.example.game", 1);
        install("com.facebook.katana", 3002849);
        assertTrue(PackageUtils.isInstalled(app, "com.example.game"));
        assertEquals("fb://page/ExamplePage", PackageUtils.getFacebookUrl(app));
        install("com.facebook.katana", 3002850);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/ExamplePage", PackageUtils.getFacebookUrl(app));
    }

    private void install(String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
