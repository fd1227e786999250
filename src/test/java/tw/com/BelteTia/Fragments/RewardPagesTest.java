/*
 * Drives three reward pages that MainActivity opens by number under Robolectric: a one-time QR
 * code behind a password prompt (42), an invite-code page (41) and a new-member present (23). Each
 * test opens a page, waits for the fragment tagged "page" plus the number to have its view, and
 * then reads that view's widgets by id. Account results are checked on the test server's account
 * records. Dialogs are read from the latest AlertDialog on screen, and the main looper is advanced
 * by hand to run posted work and timers. Two tests collect background requests through
 * ShadowPausedAsyncTask's executor so that the page can be closed before the reply arrives.
 */
package tw.com.BelteTia.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.manager.PreferenceStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** D3 my QR code, D4 invite friend and D5 newbie present, opened through MainActivity's page switch. */
public class RewardPagesTest extends AppTest {

    /**
     * Returns only once the page's fragment exists and has its view, so callers can use
     * findViewById at once. The page number doubles as the tag suffix that page() looks up.
     */
    private MainActivity open(int page) {
        MainActivity main = launch(MainActivity.class, null);
        main.openPage(page);
        // A fragment can be found by its tag while its view is still null, so both are checked.
        waitFor(() -> page(main, page) != null && page(main, page).getView() != null);
        return main;
    }

    private static Fragment page(MainActivity main, int page) {
        return main.getSupportFragmentManager().findFragmentByTag("page" + page);
    }

    /**
     * Throws NullPointerException if the page or its view is absent, so it is only called after
     * open has waited for both, or behind a null check.
     */
    private static String text(MainActivity main, int page, int id) {
        return ((TextView) page(main, page).getView().findViewById(id)).getText().toString();
    }

    /**
     * Returns null unless the latest dialog is an AlertDialog still showing. This means a
     * dismissed dialog does not satisfy a later wait for a new one.
     */
    private static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Presses the dialog's positive button; the dialog hands the press on through the main looper. */
    private static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the standard message view of the showing AlertDialog, and throws NullPointerException
     * when none is showing.
     */
    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    // ---- D3 my QR code

    private static int seconds(String minutesSeconds) {
        // Parses an "m:ss" countdown; for example "4:58" gives 4 * 60 + 58 = 298 seconds. Text
        // without a colon throws ArrayIndexOutOfBoundsException.
        String[] parts = minutesSeconds.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** The page asks for the password first (ConfirmPasswordFragment, which ignores taps in its first second). */
    private MainActivity openQrCode(String password) {
        // Sign-in comes before the page opens, so the page starts with the signed-in session.
        signIn();
        MainActivity main = open(42);
        // Page 42 first puts up the password fragment tagged Exchange_SuccessPage. The password is
        // typed into that fragment's view, not into the page's view.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Exchange_SuccessPage") != null);
        View confirm = main.getSupportFragmentManager().findFragmentByTag("Exchange_SuccessPage").getView();
        ((EditText) confirm.findViewById(R.id.MyPassWord)).setText(password);
        // Advances the paused main-looper clock by one second, so the prompt's first-second guard
        // has passed before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        confirm.findViewById(R.id.SubmitButton).performClick();
        return main;
    }

    @Test
    public void myQrCodeShowsTheOneTimeCodeAndCountsDown() {
        MainActivity main = openQrCode("abc12345");
        // Both images are set once the code has arrived, so this wait comes before any of the
        // other fields are read.
        waitFor(() -> ((ImageView) page(main, 42).getView().findViewById(R.id.myqrcode_qr)).getDrawable() != null
                && ((ImageView) page(main, 42).getView().findViewById(R.id.myqrcode_barcode)).getDrawable() != null);
        // The code must be exactly six digits. The width check shows the view was also laid out,
        // not just given text.
        assertTrue(text(main, 42, R.id.myqrcode_num).matches("\\d{6}"));
        assertTrue(page(main, 42).getView().findViewById(R.id.myqrcode_num).getWidth() > 0);
        // 1200 is the points balance the server holds for the signed-in account, the same figure
        // inviteFriendRefusesTheOwnCode checks stays unchanged.
        assertEquals("1200", text(main, 42, R.id.myqrcode_remain_point));
        assertEquals(View.GONE, page(main, 42).getView().findViewById(R.id.myqrcode_progress).getVisibility());
        // The password fragment is removed once the code is shown.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Exchange_SuccessPage"));

        // The countdown starts above 290 seconds. Idling 60 seconds must lower it by 60, within 1;
        // for example 298 becomes 238 or 237.
        int left = seconds(text(main, 42, R.id.myqrcode_refresh_time));
        assertTrue(left > 290);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(left - 60, seconds(text(main, 42, R.id.myqrcode_refresh_time)), 1);
        // Idling a further "left" seconds takes the clock 60 seconds past the end of the
        // countdown, and the expired code brings up the timeout message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left));
        assertEquals(main.getString(R.string.timeout), message());
    }

    @Test
    public void myQrCodeRefusesAWrongPassword() {
        // A wrong password brings up the refusal in a dialog, and no code is shown.
        MainActivity main = openQrCode("wrong-pass");
        waitFor(() -> dialog() != null);
        assertEquals("Wrong password", message());
        assertEquals("", text(main, 42, R.id.myqrcode_num));
        // Confirming the refusal closes page 42. The extra idle lets the fragment removal run
        // before the check.
        confirm();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page(main, 42));
    }

    // ---- D4 invite friend

    @Test
    public void inviteFriendTakesAFriendsCode() {
        // Storing a second account's token directly, without signIn, makes the page load that
        // account. Its invite code INV1000002 carries the same number as the token.
        PreferenceStore.getTokenStore(RuntimeEnvironment.getApplication()).putString("MyToken", "tok-1000002");
        MainActivity main = open(41);
        waitFor(() -> text(main, 41, R.id.invite_code_txt).equals("INV1000002"));
        assertEquals(View.VISIBLE, page(main, 41).getView().findViewById(R.id.newplayer_inputcode_layout).getVisibility());

        ((EditText) page(main, 41).getView().findViewById(R.id.newplayer_inputcode)).setText("inv1000001");
        page(main, 41).getView().findViewById(R.id.newplayer_inputcode_confirm).performClick();
        // the page reloads a moment after the code is taken
        waitFor(() -> {
            // Each pass advances the clock 100 ms so the delayed reload can fire. The loop ends
            // once the input row is hidden.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return page(main, 41).getView().findViewById(R.id.newplayer_inputcode_layout).getVisibility() == View.GONE;
        });
        // Both members gain: the account that entered the code ends at 130, and the code's owner
        // ends at 1250, which is 50 above the 1200 it holds elsewhere.
        assertEquals(130, server.account("tok-1000002").optInt("MyBonus"));
        assertEquals(1250, server.account(TOKEN).optInt("MyBonus"));
    }

    @Test
    public void inviteFriendRefusesTheOwnCode() {
        signIn();
        MainActivity main = open(41);
        waitFor(() -> text(main, 41, R.id.invite_code_txt).equals("INV1000001"));
        // Confirming with an empty field is refused with the blank-field message.
        page(main, 41).getView().findViewById(R.id.newplayer_inputcode_confirm).performClick();
        waitFor(() -> dialog() != null);
        assertEquals(main.getString(R.string.BlankError), message());
        confirm();

        ((EditText) page(main, 41).getView().findViewById(R.id.newplayer_inputcode)).setText("INV1000001");
        // The account's own code, typed as shown, is refused, and the balance stays at 1200.
        page(main, 41).getView().findViewById(R.id.newplayer_inputcode_confirm).performClick();
        waitFor(() -> dialog() != null);
        assertEquals("This is your own code", message());
        assertEquals(1200, server.account(TOKEN).optInt("MyBonus"));
    }

    @Test
    public void inviteFriendLeftBeforeTheCodesReply() {
        PreferenceStore.getTokenStore(RuntimeEnvironment.getApplication()).putString("MyToken", "tok-1000002");
        MainActivity main = open(41);
        waitFor(() -> text(main, 41, R.id.invite_code_txt).equals("INV1000002"));
        List<Runnable> requests = new ArrayList<>();
        // From here on, background tasks are collected instead of run, so the invite request can
        // be held until the page has closed.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ((EditText) page(main, 41).getView().findViewById(R.id.newplayer_inputcode)).setText("INV1000001");
        page(main, 41).getView().findViewById(R.id.newplayer_inputcode_confirm).performClick();
        // The page is popped and the pop is completed before the held requests run, so their
        // replies arrive at a page that is already gone.
        main.popBack();
        shadowOf(Looper.getMainLooper()).idle();
        requests.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The page stays closed, yet the claim still counts on the server: the entering account
        // ends at 130, as in inviteFriendTakesAFriendsCode.
        assertNull(page(main, 41));
        assertEquals(130, server.account("tok-1000002").optInt("MyBonus"));
    }

    // ---- D5 newbie present

    @Test
    public void newbiePresentClaimsTheShopsCard() {
        signIn();
        // The values stored under a and s in ReferrerData go with the claim. The server records
        // the a value as Active_ID 77.
        RuntimeEnvironment.getApplication().getSharedPreferences("ReferrerData", 0).edit().putString("a", "77").putString("s", "S12").commit();
        MainActivity main = open(23);
        waitFor(() -> !text(main, 23, R.id.present_title).isEmpty());
        assertEquals("Welcome gift", text(main, 23, R.id.present_title));
        // The card number comes from the server's record of the claim. The page must show it both
        // in one of its text views and as a QR image.
        String card = server.account(TOKEN).optJSONObject("Promotion").optString("Card_Sn");
        assertEquals("77", server.account(TOKEN).optJSONObject("Promotion").optString("Active_ID"));
        assertNotNull(((ImageView) page(main, 23).getView().findViewById(R.id.present_qrcode)).getDrawable());
        assertTrue(texts(page(main, 23).getView()).contains(card));
    }

    @Test
    public void newbiePresentClaimLostOnTheNetworkIsSentAgainOnTheNextVisit() {
        signIn();
        MainActivity main = launch(MainActivity.class, null);
        // Port 1 on the loopback host takes no connection, so the claim fails on the network and a
        // retry-or-close dialog comes up.
        System.setProperty("solvalix.server", "http://127.0.0.1:1/");
        main.openPage(23);
        AlertDialog retry = alert(main.getString(R.string.RetryOrClose));
        // The dialog is closed and the server address is restored before the looper runs, so the
        // next visit's request reaches the test server.
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        System.setProperty("solvalix.server", server.url());
        shadowOf(Looper.getMainLooper()).idle();
        main.openPage(23);
        // The second visit shows the present, so the failed claim was not taken as done.
        waitFor(() -> page(main, 23) != null && !text(main, 23, R.id.present_title).isEmpty());
        assertEquals("Welcome gift", text(main, 23, R.id.present_title));
    }

    @Test
    public void newbiePresentLeftBeforeItsReplyTakesTheReplyQuietly() {
        signIn();
        MainActivity main = launch(MainActivity.class, null);
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        main.openPage(23);
        // The wait ends once the page exists and has queued its request in the held list.
        waitFor(() -> page(main, 23) != null && !requests.isEmpty());
        main.popBack();
        shadowOf(Looper.getMainLooper()).idle();
        // The reply runs after the page is gone. No page comes back and no dialog is shown.
        requests.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page(main, 23));
        assertNull(dialog());
    }

    @Test
    public void newbiePresentLaterVisitWithoutACardShowsNoData() {
        signIn();
        // With exchanged already true and no claim made in this test, the page shows its no-data
        // view instead of its content.
        RuntimeEnvironment.getApplication().getSharedPreferences("ReferrerData", 0).edit().putBoolean("exchanged", true).commit();
        MainActivity main = open(23);
        waitFor(() -> page(main, 23).getView().findViewById(R.id.present_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page(main, 23).getView().findViewById(R.id.present_content).getVisibility());
    }
}
