/*
 * Drives MainActivity under Robolectric after signIn and checks that its ViewPager follows tab
 * changes. Changes arrive through MessageCenter2 on the "MainPagerChangeTab" key, either as a bare
 * int or as a Bundle of CALL_TAB and SWITCH_TO, or as the same extras on the start intent. The
 * static find helper walks the decor view to reach the pager and is shared with
 * MainActivityEXTest. The second test also follows a CALL_TAB page through two back presses: the
 * first closes the page, and the second finishes the activity.
 */
package com.dalvevio.solvalix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import tw.com.BelteTia.Fragments.MyAccount.PointsRecordFragment;
import tw.com.solvalix.messagescenter.MessageCenter2;

/** B1 home: the tab pager of MainActivity, switched by the message bus and its start extras. */
public class HomeTest extends AppTest {

    /**
     * Depth-first search that returns the first view of the given type, testing the root before
     * its children and children in index order, so an earlier sibling's subtree wins over a later
     * one. It returns null when nothing in the tree matches, and callers then fail on the null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tabsFollowTheBusAndAnnounceThePageChange() {
        signIn();
        MainActivity home = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ViewPager pager = find(home.getWindow().getDecorView(), ViewPager.class);
        // The pager must hold one page per tab id that MyApplication reports.
        assertEquals(MyApplication.getInstance().getTabIds().length, pager.getAdapter().getCount());

        // A bare Integer payload names the page directly. The test polls afterwards rather than
        // asserting at once, because the switch is not expected to happen inside sendMessage.
        new MessageCenter2(home, null).sendMessage("MainPagerChangeTab", 2);
        waitFor(() -> pager.getCurrentItem() == 2);
        // Only the newest broadcast is read as the announcement, so any broadcast sent after the
        // page change would be checked in its place.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.dalvevio.broadcast.tabs.pagechange", last.getAction());
        assertEquals(2, last.getIntExtra("tab", -1));
    }

    @Test
    public void startExtrasAndBusBundlesPickTabThenPageAndBackClosesThePage() {
        signIn();
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("CALL_TAB", 17).putExtra("SWITCH_TO", 3); // a notification's extras: no page 17
        MainActivity home = launch(MainActivity.class, notification);
        ViewPager pager = find(home.getWindow().getDecorView(), ViewPager.class);
        // The unknown CALL_TAB does not stop SWITCH_TO from choosing page 3.
        assertEquals(3, pager.getCurrentItem());

        Bundle bundle = new Bundle();
        bundle.putInt("CALL_TAB", 49);
        bundle.putInt("SWITCH_TO", 1);
        new MessageCenter2(home, null).sendMessage("MainPagerChangeTab", bundle);
        // Sent as a Bundle, CALL_TAB 49 adds a PointsRecordFragment tagged "page49", and SWITCH_TO
        // 1 still moves the pager.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("page49") instanceof PointsRecordFragment);
        assertEquals(1, pager.getCurrentItem());
        // The first back press only removes that page, and the activity stays open.
        home.onBackPressed();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("page49") == null);
        assertFalse(home.isFinishing());

        // With no page left on top, the next back press finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
