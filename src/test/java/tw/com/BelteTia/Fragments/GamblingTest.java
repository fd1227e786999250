package tw.com.BelteTia.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;
import com.dalvevio.solvalix.test.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** D6 daily login, D7 sports lottery, D8 lottery and D9 scratch card: gambling missions opened from the mission list. */
public class GamblingTest extends AppTest {

    /** Signs in and, as start-up does, stores the server time and the advertising id; then taps the list's mission of the type, which opens its page. */
    private MainActivity open(String type, int page) {
        signIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("TimeStore", 0).edit()
                .putLong("ServerTime", System.currentTimeMillis()).putLong("BootTime", SystemClock.elapsedRealtime()).commit();
        AppConfig.advertisingId = "ad-id-1";
        MainActivity main = launch(MainActivity.class, null);
        tapMission(main, "CatalogType", type);
        waitFor(() -> page(main, page) != null && page(main, page).getView() != null);
        return main;
    }

    @After
    public void forgetAdvertisingId() {
        AppConfig.advertisingId = "";
    }

    private static Fragment page(MainActivity main, int page) {
        return main.getSupportFragmentManager().findFragmentByTag("page" + page);
    }

    private static <T extends View> T view(MainActivity main, int page, int id) {
        return page(main, page).getView().findViewById(id);
    }

    private static String text(MainActivity main, int page, int id) {
        return ((TextView) view(main, page, id)).getText().toString();
    }

    /** Presses the dialog's positive button; the dialog hands the press on through the main looper. */
    private static void confirm() {
        ((AlertDialog) alert()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    private JSONObject account() {
        return server.account(TOKEN);
    }

    // ---- D6 daily login

    @Test
    public void dailyLoginClaimsTodaysPoints() {
        MainActivity main = open("124", 19);
        waitFor(() -> view(main, 19, R.id.completeScreen).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.Daily_login_has_not_login), text(main, 19, R.id.ConfirmButton));

        view(main, 19, R.id.ConfirmButton).performClick();
        alert();
        assertEquals(main.getString(R.string.Daily_login_login_message), message());
        assertEquals(1210, account().optInt("MyBonus"));
        confirm();
        // the board is fetched again: today is claimed, the button stays off until tomorrow
        waitFor(() -> !view(main, 19, R.id.ConfirmButton).hasOnClickListeners());
        assertEquals(main.getString(R.string.Daily_login_already_login), text(main, 19, R.id.ConfirmButton));
    }

    @Test
    public void dailyLoginSendsAGuestToTheLogin() throws Exception {
        account().put("Guest", true);
        MainActivity main = open("124", 19);
        alert();
        confirm();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_us_login_account") != null);
    }

    // ---- D7 sports lottery

    @Test
    public void sportsLotteryBetOnATeam() {
        MainActivity main = open("123", 20);
        waitFor(() -> text(main, 20, R.id.sports_lottery_ans_a_title).equals("Lions"));
        assertEquals("22", text(main, 20, R.id.sports_lottery_info_participate));

        view(main, 20, R.id.sports_lottery_ans_b_select).performClick();
        view(main, 20, R.id.sports_lottery_btn_confirm).performClick();
        confirm();
        waitFor(() -> text(main, 20, R.id.sports_lottery_ans_b_count).equals("13"));
        assertEquals(2, account().optInt("LotteryTeam"));
        assertEquals(1190, account().optInt("MyBonus"));
        assertEquals("23", text(main, 20, R.id.sports_lottery_info_participate));
        assertEquals(main.getString(R.string.Sports_Lottery_already_bet), text(main, 20, R.id.sports_lottery_btn_txt));
    }

    @Test
    public void sportsLotteryWaitsForTheAdvertisingId() {
        signIn();
        AppConfig.advertisingId = "";
        MainActivity main = launch(MainActivity.class, null);
        main.openMission(900, 20);
        alert();
        assertEquals(main.getString(R.string.please_retry_later), message());
        assertFalse(account().has("LotteryTeam"));
    }

    // ---- D8 lottery

    @Test
    public void lotteryDrawsTodaysNumber() {
        MainActivity main = open("122", 16);
        waitFor(() -> text(main, 16, R.id.button2Text).equals(main.getString(R.string.lottery_today_message)));
        assertEquals(main.getString(R.string.lottery_yesterday_message), text(main, 16, R.id.button1Text));
        assertEquals(5, text(main, 16, R.id.lottery_win_sn).length());

        view(main, 16, R.id.button2Image).performClick();
        waitFor(() -> account().optJSONArray("SendNumList").length() == 1);
        String number = account().optJSONArray("SendNumList").optJSONObject(0).optString("value");
        waitFor(() -> text(main, 16, R.id.button2Text).equals(number));
        assertFalse(view(main, 16, R.id.button2Image).isEnabled());
        // tomorrow's button can't be drawn yet
        assertFalse(view(main, 16, R.id.button3Image).hasOnClickListeners());
    }

    // ---- D9 scratch card

    private static void scratch(ScratchView card) {
        int w = card.getWidth(), h = card.getHeight();
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y <= h; y += 8) {
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w, y, 0));
        }
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w, h, 0));
    }

    @Test
    public void scratchCardRevealsAndClaimsThePrize() {
        MainActivity main = open("121", 7);
        String left = main.getString(R.string.scratch_card_times_left);
        waitFor(() -> text(main, 7, R.id.leftBarText).equals(left + 3));
        assertEquals("You won 10 points", text(main, 7, R.id.middleText));

        view(main, 7, R.id.startButton).performClick();
        confirm(); // use today's free card
        ScratchView card = view(main, 7, R.id.scratch_view);
        assertEquals(View.VISIBLE, card.getVisibility());
        scratch(card);
        alert();
        assertEquals("You won 10 points", message());
        confirm();

        waitFor(() -> text(main, 7, R.id.leftBarText).equals(left + 2));
        assertEquals(1210, account().optInt("MyBonus"));
        assertEquals("No prize this time", text(main, 7, R.id.middleText));
    }

    @Test
    public void scratchCardCountsDownWhenNoCardIsLeft() throws Exception {
        account().put("ScratchDate", new SimpleDateFormat("yyyyMMdd").format(new Date())).put("ScratchTimes", 3);
        MainActivity main = open("121", 7);
        alert();
        assertEquals("No more cards today", message());
        confirm();
        view(main, 7, R.id.startButton).performClick();
        assertTrue(view(main, 7, R.id.scratch_view).getVisibility() != View.VISIBLE);
        assertEquals(1200, account().optInt("MyBonus"));
    }
}
