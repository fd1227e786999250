/*
 * Checks the tutorial pager: it has five pages, the sixth dot is hidden, the current page's dot
 * uses dot_o and the others use dot_w. Dragging past the last page must start SplashScreen with
 * exactly the single-top and clear-top flags, set the tutorial preference and finish the activity.
 * Pausing midway must finish it without writing that preference.
 */
package com.dalvevio.solvalix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job A4: the tutorial's five pages, then back to SplashScreen. */
public class TutorialActivityTest extends AppTest {

    /**
     * Reads which drawable resource the dot ImageView was created from, through its Robolectric
     * shadow, so the test compares resource ids instead of images.
     */
    private static int dotImage(TutorialActivity tutorial, int id) {
        return shadowOf(((ImageView) tutorial.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void swipingPastTheLastPageReturnsToTheSplash() {
        TutorialActivity tutorial = launch(TutorialActivity.class, new Intent());
        ViewPager pager = tutorial.findViewById(R.id.viewpage);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.GONE, tutorial.findViewById(R.id.advDot6).getVisibility());

        pager.setCurrentItem(4, false);
        // The always-true condition only gives queued main-thread work one pass before the dots
        // are checked.
        waitFor(() -> true);
        assertEquals(R.drawable.dot_o, dotImage(tutorial, R.id.advDot5));
        assertEquals(R.drawable.dot_w, dotImage(tutorial, R.id.advDot1));

        // A fake drag of -200 pixels from index 4, the last page, pulls past the end of the pager.
        pager.beginFakeDrag();
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        Intent splash = nextStarted(tutorial);
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        // This is an exact equality check, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, splash.getFlags());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("tutorial", false));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void leavingMidwayRecordsNothing() {
        ActivityController<TutorialActivity> screen = Robolectric.buildActivity(TutorialActivity.class).setup();
        ((ViewPager) screen.get().findViewById(R.id.viewpage)).setCurrentItem(2, false);
        // Pausing on index 2 of 0 to 4 stands for leaving the tutorial midway.
        screen.pause();
        assertTrue(screen.get().isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("tutorial"));
    }
}
