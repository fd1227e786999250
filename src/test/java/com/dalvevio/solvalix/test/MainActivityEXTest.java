/*
 * Launches MainActivityEX signed in and checks the points label, the mission ListView, a
 * pull-to-refresh reload and the exchange tab button. It also checks how the screen reacts to a
 * forced server code, to replies missing their fields and to an unreachable server. The tests lean
 * on AppTest's server fixture (force, port, stop) and on HomeTest.find to reach views that are
 * looked up by type. pull() reaches the SwipeRefreshLayout's private listener by reflection, so
 * the screen's refresh code runs as it would after a real drag.
 */
package com.dalvevio.solvalix.test;

import static com.dalvevio.solvalix.test.HomeTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** B2 alternative home: points, the mission wall of page 0, tab buttons, pull to refresh. */
public class MainActivityEXTest extends AppTest {

    /**
     * Every test here needs the member signed in before the screen is created.
     */
    private MainActivityEX start() {
        signIn();
        return launch(MainActivityEX.class, new Intent(RuntimeEnvironment.getApplication(), MainActivityEX.class));
    }

    /** A pull on the list, as the layout reports it to its listener. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the library has no field of this name,
        // which fails the test before any pull happens.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, so the later wait for !isRefreshing() proves that the screen
        // itself cleared the spinner.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void showsPointsAndMissionWallAndSwitchesTabs() throws Exception {
        MainActivityEX home = start();
        TextView points = home.findViewById(R.id.tvPoint);
        // The signed-in member's points are expected to show 1200 once the member info reply has
        // arrived.
        waitFor(() -> points.getText().toString().contains("1200"));
        ListView list = find(home.getWindow().getDecorView(), ListView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The count is kept to check that a refresh reloads the same missions rather than
        // appending duplicates.
        int missions = list.getAdapter().getCount();
        // getView with a null convertView inflates a detached row for position 0, which is enough
        // to read the first mission's title.
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.tvTitle);
        assertEquals("Star Farm", title.getText().toString());

        SwipeRefreshLayout swipe = find(home.getWindow().getDecorView(), SwipeRefreshLayout.class);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(missions, list.getAdapter().getCount());

        home.findViewById(R.id.btnTabExchange).performClick();
        // The exchange button moves the pager to page 1, takes the bonus-exchange title and marks
        // itself selected.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(home.getString(R.string.problemTypes_bonusExchange), home.getTitle().toString());
        assertTrue(home.findViewById(R.id.btnTabExchange).isSelected());
    }

    @Test
    public void refusedMissionListPromptsAndClosesTheScreen() {
        // The forced 5 is expected to reach the user as "Server answer 5", and confirming that
        // dialog must close the screen.
        server.force("GETMISSIONLISTPRO", 5);
        MainActivityEX home = start();
        waitFor(() -> texts(alert().getWindow().getDecorView()).contains("Server answer 5"));
        ((AlertDialog) alert()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
    }

    @Test
    public void repliesWithoutTheirFieldsShowNoPointsAndStopTheSpinner() {
        // With both calls forced to 1 the replies carry no fields. The points then fall back to
        // 0.0, and the spinner must stop with swiping still enabled.
        server.force("GETMEMBERINFO", 1);
        server.force("GETMISSIONLISTPRO", 1);
        MainActivityEX home = start();
        TextView points = home.findViewById(R.id.tvPoint);
        waitFor(() -> points.getText().toString().endsWith(" 0.0"));
        SwipeRefreshLayout swipe = find(home.getWindow().getDecorView(), SwipeRefreshLayout.class);
        waitFor(() -> !swipe.isRefreshing() && swipe.isEnabled());
    }

    @Test
    public void unreachableServerOffersRetryThatLoadsAgain() {
        // The port is saved so the server can be restarted on the same address the app already
        // uses.
        int port = server.port();
        server.stop();
        MainActivityEX home = start();
        // Two failure dialogs are awaited. After the restart, confirming each of them must reload
        // both the points and the mission list.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        server = backend.BackendServer.start(port);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        TextView points = home.findViewById(R.id.tvPoint);
        waitFor(() -> points.getText().toString().contains("1200"));
        ListView list = find(home.getWindow().getDecorView(), ListView.class);
        waitFor(() -> list.getAdapter().getCount() > 0);
    }
}
