/*
 * Robolectric tests that sign in, open the points (49) and bonus (50) record pages, click their
 * record buttons and check the BonusWebDialog each click shows, looked up by fragment tag.
 * PostingWebView shadows the WebView so a test can read back the page the dialog loaded. Link
 * clicks are simulated by calling the dialog's WebViewClient directly. Every test calls start()
 * first, because record() reads the activity it stores in home.
 */
package tw.com.BelteTia.Fragments.MyAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.HomeTest;
import com.dalvevio.solvalix.test.MCLWebViewActivity;
import com.dalvevio.solvalix.test.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tw.com.BelteTia.Fragments.NewbiePresentFragment;
import tw.com.BelteTia.Fragments.PostingWebView;

/** B8 records: the points (49) and bonus (50) record pages and the BonusWebDialog they open. */
@Config(shadows = PostingWebView.class)
public class RecordsTest extends AppTest {

    /**
     * Prefix of the record content links; the test expects a dialog opened from one to be tagged
     * with the path from /nMyBonus on, query included.
     */
    private static final String RECORDS = "https://mobile.portal.example/Yak/nMyBonus/Record/";

    /**
     * Set only by start(); record() and the later openPage calls in the tests rely on it.
     */
    private MainActivity home;

    private MainActivity start() {
        signIn();
        return home = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Returns the shown BonusWebDialog whose tag equals tag, so the points and bonus dialogs can
     * be told apart.
     */
    private BonusWebDialog record(String tag) {
        return shown(home, BonusWebDialog.class, f -> tag.equals(f.getTag()));
    }

    /**
     * Finds the WebView inside the dialog's view through HomeTest.find.
     */
    private static WebView web(DialogFragment dialog) {
        return HomeTest.find(dialog.getView(), WebView.class);
    }

    /** A link the record page follows, as the WebView hands it to the dialog. */
    private static void follow(DialogFragment dialog, String url) {
        // Hands the URL straight to the dialog's own WebViewClient without a real page load, so
        // only the dialog's routing of the link is exercised.
        shadowOf(web(dialog)).getWebViewClient().shouldOverrideUrlLoading(web(dialog), url);
    }

    @Test
    public void recordButtonsPostTheMembersRecordPages() throws Exception {
        start().openPage(49);
        shown(home, PointsRecordFragment.class).getView().findViewById(R.id.getrecord).performClick();
        String points = PostingWebView.page(web(record("PointGetRecord")));
        // The page text is the assertion message, so a failure shows what was actually loaded.
        assertTrue(points, points.contains("<h1>Bonus Accumlate</h1>") && points.contains("Points: 1200"));

        home.openPage(50);
        shown(home, BonusRecordFragment.class).getView().findViewById(R.id.exchange_record).performClick();
        String bonus = PostingWebView.page(web(record("PointExchangeRecord")));
        assertTrue(bonus, bonus.contains("<h1>Profit Exchange</h1>") && bonus.contains("Profit: 30"));
    }

    @Test
    public void recordContentOpensOneNestedDialogAndClosePageClosesIt() throws Exception {
        start().openPage(49);
        shown(home, PointsRecordFragment.class).getView().findViewById(R.id.exchange_record).performClick();
        // Following a content link from the first record dialog must open a second, nested dialog
        // rather than load in place.
        follow(record("PointExchangeRecord"), RECORDS + "Bonus-Exchange-Content.aspx?id=7");
        BonusWebDialog content = record("/nMyBonus/Record/Bonus-Exchange-Content.aspx?id=7");
        assertTrue(PostingWebView.page(web(content)).contains("Points: 1200"));

        follow(content, RECORDS + "Bonus-Exchange-Content.aspx?id=8"); // already nested: shown in place
        // The nested dialog's WebView must have loaded the id=8 link itself.
        assertEquals(RECORDS + "Bonus-Exchange-Content.aspx?id=8", shadowOf(web(content)).getLastLoadedUrl());
        follow(content, "https://mobile.portal.example/Yak/closedialog.aspx");
        // The closedialog link must dismiss the dialog, after which getDialog() returns null.
        waitFor(() -> content.getDialog() == null);
    }

    @Test
    public void pageLinksOpenLoginPromotionOrOutsidePages() {
        start().openPage(49);
        shown(home, PointsRecordFragment.class).getView().findViewById(R.id.getrecord).performClick();
        BonusWebDialog dialog = record("PointGetRecord");
        follow(dialog, "https://mobile.portal.example/Yak/channel_promotion_gift.aspx");
        NewbiePresentFragment present = shown(home, NewbiePresentFragment.class);
        // its reply is handled before the page is left
        waitFor(() -> ((android.widget.TextView) present.getView().findViewById(R.id.present_title)).length() > 0);
        // The guest-login link must bring up the login fragment under its tag.
        follow(dialog, "https://mobile.portal.example/Yak/RedirectGuestLogin.aspx");
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("fragment_us_login_account") != null);

        home.openPage(50);
        shown(home, BonusRecordFragment.class).getView().findViewById(R.id.getrecord).performClick();
        BonusWebDialog other = record("PointGetRecord");
        // A link on another host must leave the app's pages: it starts MCLWebViewActivity with the
        // link in its url extra and closes the dialog.
        follow(other, "https://shop.example/item/1");
        Intent outside = started(home, i -> i.getComponent() != null && i.getComponent().getClassName().equals(MCLWebViewActivity.class.getName()));
        assertEquals("https://shop.example/item/1", outside.getStringExtra("url"));
        waitFor(() -> other.getDialog() == null);
        // Closing the second dialog must not remove the login fragment opened earlier.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("fragment_us_login_account"));
    }
}
