/*
 * Opens page 44 on the signed-in home screen, then waits until the "FA" log tag records the cover
 * page set as the current screen along with its fragment class.
 */
package tw.com.BelteTia.CustomSDK;

import android.content.Intent;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.test.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** G10: a page reports itself to analytics through AnalyticsHelper when it shows. */
public class AnalyticsHelperTest extends AppTest {

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void coverPageIsReportedAsTheCurrentScreenWithItsClass() {
        signIn();
        MainActivity home = launch(MainActivity.class, new Intent());
        home.openPage(44);
        waitFor(() -> logged("Setting current screen to P2G_10_Cover_Page, tw.com.BelteTia.Fragments.CoverPageFragment"));
    }
}
