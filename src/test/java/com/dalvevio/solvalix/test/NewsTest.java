/*
 * Checks the "news" DialogFragment that MainActivity shows at start and its "don't show again"
 * checkbox. The checkbox persists newsSettingCheckboxStatus and newsSettingIds in the token
 * PreferenceStore. start() listens on MessageCenter for UPDATED_NEWS_ON_MISSION_WALL so it returns
 * only after the news has been read, and close() waits for the dialog's view, sets the box and
 * presses the close button. Each test then starts a second home screen to see whether the dialog
 * comes back.
 */
package com.dalvevio.solvalix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.manager.PreferenceStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tw.com.solvalix.messagescenter.MessageCenter;

/** B3 news: the announcement dialog MainActivity shows at start, and its "don't show again". */
public class NewsTest extends AppTest {

    /** Starts the home screen and waits until it has read the news (it tells the mission wall how many). */
    private MainActivity start() {
        // A one-element array lets the lambda set the flag, because captured locals must be
        // effectively final.
        boolean[] read = new boolean[1];
        MessageCenter wall = new MessageCenter(RuntimeEnvironment.getApplication(), result -> read[0] = true);
        wall.register("UPDATED_NEWS_ON_MISSION_WALL");
        MainActivity home = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor(() -> read[0]);
        // Unregistering stops this listener from reacting to the next start's message.
        wall.unregister();
        waitFor(() -> true);
        return home;
    }

    private static DialogFragment news(MainActivity home) {
        // Returns null when no fragment carries the "news" tag, as after the user has opted out.
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("news");
    }

    /** Shows the news, ticks the box as asked and closes the dialog. */
    private static void close(MainActivity home, boolean dontShowAgain) {
        // The view exists only after the dialog has been created, so both the fragment and its
        // view are awaited.
        waitFor(() -> news(home) != null && news(home).getView() != null);
        ((CheckBox) news(home).getView().findViewById(R.id.checkBox)).setChecked(dontShowAgain);
        news(home).getView().findViewById(R.id.xButton).performClick();
    }

    @Test
    public void listsTheNewsAndRemembersDontShowAgain() {
        signIn();
        MainActivity home = start();
        waitFor(() -> news(home) != null && texts(news(home).getView()).contains("Welcome to the new season"));
        close(home, true);
        PreferenceStore store = PreferenceStore.getTokenStore(home);
        // A ticked box stores true and the shown news id "1".
        assertTrue(store.getBoolean("newsSettingCheckboxStatus", false));
        assertEquals("1", store.getString("newsSettingIds", ""));

        // A fresh start with those settings must not show the dialog.
        assertNull(news(start()));
    }

    @Test
    public void untickedBoxKeepsShowingTheNews() {
        signIn();
        PreferenceStore store = PreferenceStore.getTokenStore(RuntimeEnvironment.getApplication());
        // The id is seeded as if the news had been seen before.
        store.putString("newsSettingIds", "1");
        close(start(), false);
        assertFalse(store.getBoolean("newsSettingCheckboxStatus", true));
        // Closing with the box unticked removes the ids key, so the default "none" comes back, and
        // the news shows again.
        assertEquals("none", store.getString("newsSettingIds", "none"));
        assertNotNull(news(start()));
    }
}
