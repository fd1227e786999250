/*
 * Opens the local lottery screen from the mission list and checks its rows against the test server
 * and the PreferenceStore counters. Playing the open lottery must send a ticket, lower the
 * remaining count in the header and record a play count for that lottery. The closed lottery must
 * open its winner list instead. Using the last ticket must mark the sent ticket as final, turn the
 * header into a countdown to the stored refill time, and change the row button to an offer of
 * extra tickets.
 */
package com.dalvevio.solvalix.test.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.manager.PreferenceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** D10: the local lottery list (tickets, PutTicket) and its winner list, opened from the mission list. */
public class LocalLotteryActivityTest extends AppTest {

    /**
     * One hour in milliseconds, used to set the refill time an hour ahead.
     */
    private static final long HOUR = 3600000L;

    /** Opens the seed's lottery item (L1 open now, L2 closed with its winners) from the mission list. */
    private LocalLotteryActivity start() {
        signIn();
        // tapMission picks the mission whose CatalogType is lottery, and the activity it starts is
        // then launched by hand.
        MainActivity main = launch(MainActivity.class, null);
        tapMission(main, "CatalogType", "lottery");
        return launch(LocalLotteryActivity.class, nextStarted(main));
    }

    /** Row i of the list (the header is row 0). */
    private static View row(LocalLotteryActivity activity, int i) {
        ListView list = activity.findViewById(R.id.listView);
        // Position i + 1 skips the header at position 0, so row 0 is the first lottery. Each call
        // builds a fresh view from the adapter's current data.
        return list.getAdapter().getView(i + 1, null, list);
    }

    @Test
    public void playingSpendsATicketAndSendsIt() throws Exception {
        LocalLotteryActivity activity = start();
        // The header at position 0 holds the remaining ticket count, which is 30 at the start.
        TextView remain = ((ListView) activity.findViewById(R.id.listView)).getAdapter().getView(0, null, null).findViewById(R.id.tvRemain);
        assertTrue(remain.getText().toString().contains("30"));

        row(activity, 0).findViewById(R.id.btn).performClick();
        waitFor(() -> server.account(TOKEN).optJSONArray("Tickets") != null);
        JSONObject ticket = server.account(TOKEN).optJSONArray("Tickets").getJSONObject(0);
        assertEquals("L1", ticket.optString("LotteryID"));
        waitFor(() -> remain.getText().toString().contains("29"));
        // The play count is stored under lottery_id followed by the lottery id, here lottery_idL1,
        // and one play gives 1.
        assertEquals(1, PreferenceStore.getDefaultStore(activity).getInt("lottery_idL1", 0));
        assertTrue(((TextView) row(activity, 0).findViewById(R.id.tvTotal)).getText().toString().contains("1"));

        // the closed lottery opens its winners
        row(activity, 1).findViewById(R.id.btn).performClick();
        Intent winners = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalLotteryWinnerActivity.class.getName(), winners.getComponent().getClassName());
        LocalLotteryWinnerActivity list = launch(LocalLotteryWinnerActivity.class, winners);
        assertEquals("Game card", ((TextView) list.findViewById(R.id.tvItemName)).getText().toString());
        GridView grid = list.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Amy", grid.getAdapter().getItem(0));
    }

    @Test
    public void lastTicketStartsTheCountdownToTheRefill() throws Exception {
        PreferenceStore store = PreferenceStore.getDefaultStore(RuntimeEnvironment.getApplication());
        // One ticket left, and the refill time set an hour ahead.
        store.putInt("remain_ticket", 1);
        store.putLong("update_ticket_time", System.currentTimeMillis() + HOUR);
        LocalLotteryActivity activity = start();
        row(activity, 0).findViewById(R.id.btn).performClick();
        waitFor(() -> server.account(TOKEN).optJSONArray("Tickets") != null);
        assertTrue(server.account(TOKEN).optJSONArray("Tickets").getJSONObject(0).optBoolean("IsFinal"));
        // Advancing the main looper two seconds lets the countdown tick. With about 3600000 ms
        // minus a few seconds left, the header reads something like 00:59:5x, which matches
        // 00:5\d:\d\d.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ((TextView) ((ListView) activity.findViewById(R.id.listView)).getAdapter().getView(0, null, null)
                .findViewById(R.id.tvRemain)).getText().toString().matches(".*00:5\\d:\\d\\d.*"));
        // no ticket left: the row offers extra tickets instead of a play
        Button play = row(activity, 0).findViewById(R.id.btn);
        assertEquals(activity.getString(R.string.lottery_list_btn_get_additional_ticket), play.getText().toString());
        // Showing the extra-ticket offer must leave get_additional_ticket false.
        assertFalse(store.getBoolean("get_additional_ticket", false));
    }
}
