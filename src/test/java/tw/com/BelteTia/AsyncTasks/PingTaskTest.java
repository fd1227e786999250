/*
 * Runs PingTask against one URL, with the splash screen as both context and listener, and returns
 * the text of the newest dialog's message. The wait ignores the install-app-list request dialog
 * and ends on the first other message.
 */
package tw.com.BelteTia.AsyncTasks;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.SplashScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import tw.com.BelteTia.CustomSDK.DataStructures.AlertItem;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;

/** Job A17: the connection test (PingTask) reports to the screen that asked (an AccountListener). */
public class PingTaskTest extends AppTest {

    private static String ping(String url) {
        SplashScreen screen = launch(SplashScreen.class, new Intent());
        // The single AlertItem carries the URL to ping.
        SdkUtils.executeTaskOnPool(new PingTask(screen, new ArrayList<>(Arrays.asList(new AlertItem(url, 2, "backend"))), screen, "ping"), "Ping");
        // A one-element array lets the polling lambda pass the last seen message out.
        String[] shown = new String[1];
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(android.R.id.message);
            shown[0] = message == null ? null : message.getText().toString();
            return shown[0] != null && !shown[0].equals(screen.getString(R.string.dialog_msg_install_app_list_request));
        });
        return shown[0];
    }

    @Test
    public void quickAnswerIsNotReportedAsUnstable() {
        // A reachable ping page on the local backend ends in the slow-internet text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.your_internet_is_slow_please_try_again_later), ping(server.url() + "web/ping.aspx"));
    }

    @Test
    public void unreachableHostIsReportedAsNetworkIssue() {
        // Loopback port 1 refuses the connection, which the task reports as a network problem.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.your_internet_has_issues_please_check_settings), ping("http://127.0.0.1:1/ping"));
    }
}
