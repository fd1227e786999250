package tw.com.BelteTia.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.robolectric.shadows.ShadowDialog;

import tw.com.BelteTia.Fragments.Exchange.ExchangeDetailFragment;
import tw.com.solvalix.messagescenter.MessageCenter;

/** D1 exchange tab and D2 exchanging an item, against the backend replacement. */
public class ExchangeTest extends AppTest {

    private MainActivity openExchangeTab() {
        signIn();
        MainActivity main = launch(MainActivity.class, null);
        main.setTabIndex(MainActivity.missionTabIndex);
        waitFor(() -> grid(main) != null && grid(main).getAdapter().getCount() == 2);
        return main;
    }

    private static GridView grid(MainActivity main) {
        return main.findViewById(R.id.exchange_grid);
    }

    private static ExchangeDetailFragment detail(MainActivity main, String tag) {
        return (ExchangeDetailFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void exchangeTabListsTheGiftsFromTheServer() throws Exception {
        MainActivity main = openExchangeTab();
        GridView grid = grid(main);
        // Label 1 adds 2000 to Priority, so the "new" coffee coupon sorts first
        View first = grid.getAdapter().getView(0, null, grid);
        assertTrue(texts(first).contains("Coffee coupon"));
        assertTrue(texts(grid.getAdapter().getView(1, null, grid)).contains("Game card 100"));

        // a gift the server offers later shows once the grid is pulled to refresh
        server.gifts().put(new JSONObject(server.gifts().getJSONObject(0).toString()).put("Convert_ID", "703").put("Item_Name", "Tea coupon"));
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener"); // a pull calls it once its spinner animation ends, which Robolectric never runs
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(main.findViewById(R.id.exchange_swipe))).onRefresh();
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertTrue(texts(grid).contains("Tea coupon"));
    }

    /** Opens the grid's item at the position, presses Exchange, confirms and types the password (page22 stays under it). */
    private static Fragment exchange(MainActivity main, int position, String password) {
        GridView grid = grid(main);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        waitFor(() -> detail(main, "page22") != null && detail(main, "page22").getView() != null
                && detail(main, "page22").getView().findViewById(R.id.exchange_detail_confirm).isEnabled());
        detail(main, "page22").getView().findViewById(R.id.exchange_detail_confirm).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("US_Confirm_Password") != null);
        Fragment confirm = main.getSupportFragmentManager().findFragmentByTag("US_Confirm_Password");
        ((EditText) confirm.getView().findViewById(R.id.MyPassWord)).setText(password);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button ignores taps in its first second
        confirm.getView().findViewById(R.id.SubmitButton).performClick();
        return confirm;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aGiftGridShownAgainListensOnce() throws Exception {
        MainActivity main = openExchangeTab();
        ViewPager tabs = main.findViewById(R.id.exchange_pager);
        tabs.setCurrentItem(2, false); // the first tab's grid goes
        shadowOf(Looper.getMainLooper()).idle();
        tabs.setCurrentItem(0, false); // and comes back; the third goes
        shadowOf(Looper.getMainLooper()).idle();
        Field receivers = MessageCenter.class.getDeclaredField("receivers");
        receivers.setAccessible(true);
        assertEquals(2, ((Map<String, List<?>>) receivers.get(null)).get("EXCHANGE_LIST_GET_STATUS").size());
    }

    @Test
    public void exchangingAnItemSpendsPointsAndShowsTheCoupon() {
        MainActivity main = openExchangeTab();
        exchange(main, 0, "abc12345");
        waitFor(() -> detail(main, "Exchange_SuccessPage") != null && detail(main, "Exchange_SuccessPage").getView() != null);
        assertEquals(900, server.account(TOKEN).optInt("MyBonus"));
        assertEquals(1, server.account(TOKEN).optJSONArray("Exchanges").length());
        View success = detail(main, "Exchange_SuccessPage").getView();
        String sn = server.account(TOKEN).optJSONArray("Exchanges").optJSONObject(0).optString("ConvertSn");
        assertTrue(((TextView) success.findViewById(R.id.exchange_detail_after_convertsn)).getText().toString().endsWith(sn));
        assertEquals(View.VISIBLE, success.findViewById(R.id.exchange_detail_after_711layout).getVisibility());
    }

    @Test
    public void aWrongPasswordMayBeTypedAgain() {
        MainActivity main = openExchangeTab();
        Fragment confirm = exchange(main, 0, "abc99999");
        TextView error = confirm.getView().findViewById(R.id.p2gErr);
        waitFor(error::isShown);
        assertEquals("Wrong password", error.getText().toString());
        assertTrue(confirm.getView().findViewById(R.id.SubmitButton).isEnabled());
        assertEquals(1200, server.account(TOKEN).optInt("MyBonus"));
        assertFalse(server.account(TOKEN).has("Exchanges"));
    }

    @Test
    public void anItemDearerThanThePointsIsRefused() {
        MainActivity main = openExchangeTab();
        Fragment confirm = exchange(main, 1, "abc12345");
        waitFor(() -> confirm.isRemoving() || !confirm.isAdded());
        assertEquals("Not enough points", message());
        assertEquals(1200, server.account(TOKEN).optInt("MyBonus"));
        assertNull(detail(main, "Exchange_SuccessPage"));
    }

    @Test
    public void aGuestIsAskedToLogInFirst() {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isGuest", true);
        MainActivity main = launch(MainActivity.class, intent);
        main.setTabIndex(MainActivity.missionTabIndex);
        waitFor(() -> grid(main) != null && grid(main).getAdapter().getCount() == 2);
        GridView grid = grid(main);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitFor(() -> detail(main, "page22") != null && detail(main, "page22").getView() != null
                && detail(main, "page22").getView().findViewById(R.id.exchange_detail_confirm).isEnabled());
        detail(main, "page22").getView().findViewById(R.id.exchange_detail_confirm).performClick();
        assertEquals(main.getString(R.string.exchange_guess_login_error), message());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("US_Login_Account"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("US_Confirm_Password"));
    }

    @Test
    public void theProfitTopicListsOnlyProfitGifts() {
        MainActivity main = openExchangeTab();
        main.findViewById(R.id.exchange_topic_profit).performClick();
        waitFor(() -> grid(main).getAdapter().getCount() == 0);
        main.findViewById(R.id.exchange_topic_bouns).performClick();
        waitFor(() -> grid(main).getAdapter().getCount() == 2);
    }
}
