package com.dalvevio.solvalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.manager.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
        long end = System.currentTimeMillis() + 30000;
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

    /** PreferenceStore keeps its stores for the process; each test has a new application, so the cached ones are dropped. */
    @Before
    public void freshPreferenceStores() throws Exception {
        for (java.lang.reflect.Field f : PreferenceStore.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == PreferenceStore.class) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** The app's shared instances (WebViewFragment2's tab page, AdManager) live for the process: each test starts without them. */
    @Before
    public void freshSharedInstances() throws Exception {
        for (Class<?> type : new Class<?>[]{tw.com.BelteTia.Fragments.WebViewFragment2.class, com.dalvevio.solvalix.test.manager.AdManager.class}) {
            java.lang.reflect.Field f = type.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The fragment of this type (the activity's, or a child of one) that has its view, waiting for it. */
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        return shown(activity, type, f -> true);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type, Predicate<Fragment> match) {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                for (Fragment c : f.isAdded() ? f.getChildFragmentManager().getFragments() : new java.util.ArrayList<Fragment>()) {
                    if (type.isInstance(c) && c.getView() != null && match.test(c)) found[0] = c;
                }
                if (type.isInstance(f) && f.getView() != null && match.test(f)) found[0] = f;
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** The next activity started with an intent that matches, skipping others. */
    protected static Intent started(Activity activity, Predicate<Intent> match) {
        Intent[] hit = new Intent[1];
        waitFor(() -> {
            for (Intent i; hit[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (match.test(i)) hit[0] = i;
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    /** The row of the mission tab's list (as loaded from the server) whose item has the value in the field, scrolled into view. */
    protected static View missionRow(MainActivity main, String field, String value) {
        ListView list = main.findViewById(R.id.catalogList);
        int[] row = {-1};
        waitFor(() -> {
            for (int i = 0; i < main.getMissionList().size(); i++) {
                if (main.getMissionList().get(i).optString(field).equals(value)) row[0] = i;
            }
            return row[0] >= 0 && list.getChildCount() > 0;
        });
        list.setSelection(row[0]);
        waitFor(() -> list.getFirstVisiblePosition() <= row[0] && row[0] <= list.getLastVisiblePosition());
        return list.getChildAt(row[0] - list.getFirstVisiblePosition());
    }

    /** Taps that row. */
    protected static void tapMission(MainActivity main, String field, String value) {
        View row = missionRow(main, field, value);
        ListView list = main.findViewById(R.id.catalogList);
        list.performItemClick(row, list.getPositionForView(row), list.getPositionForView(row));
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last ("" for a request's loading dialog, which has none). */
    protected static String dialogText() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Where the app keeps the member's token. */
    protected static SharedPreferences tokens() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
    }

    /** The login form: the password, the captcha as shown, then Login. */
    protected static void submitLogin(View root, String password) {
        type(root, R.id.LoginMyPassword, password);
        type(root, R.id.CaptchaEntry, text(root, R.id.CaptchaPicture));
        root.findViewById(R.id.LoginButton).performClick();
    }

    /** Password recovery's last step: the new password twice, the captcha as shown, then send. */
    protected static void submitNewPassword(View root, String password) {
        type(root, R.id.MyPassword, password);
        type(root, R.id.ValidatePassword, password);
        type(root, R.id.CaptchaEntry2, text(root, R.id.CaptchaPicture2));
        root.findViewById(R.id.RegisterButton).performClick();
    }

    /** The texts a view shows, each followed by "|". */
    protected static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The alert dialog shown last (the loading dialog of a request is no alert). */
    protected static android.app.Dialog alert() {
        return alert("");
    }

    /** The alert dialog shown last whose texts hold the text, waiting for it. */
    @SuppressWarnings("unchecked")
    protected static <T extends android.app.Dialog> T alert(String text) {
        android.app.Dialog[] found = new android.app.Dialog[1];
        waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && (d instanceof androidx.appcompat.app.AlertDialog || d instanceof android.app.AlertDialog
                        && !(d instanceof tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog)) && texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** The message bus keeps its receivers for the process: each test starts with none of an earlier test's screens listening. */
    @Before
    public void freshMessageReceivers() throws Exception {
        java.lang.reflect.Field f = tw.com.solvalix.messagescenter.MessageCenter.class.getDeclaredField("receivers");
        f.setAccessible(true);
        synchronized (f.get(null)) {
            ((java.util.Map<?, ?>) f.get(null)).clear();
        }
    }
}
