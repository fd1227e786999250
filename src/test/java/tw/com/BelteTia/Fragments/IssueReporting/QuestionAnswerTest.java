/*
 * Opens page 18 of MainActivity as a signed-in member and checks the FAQ fragment's tabs and
 * customer-service entry, reading each tab's posted page back through the PostingWebView shadow
 * set in the class's Config. The second test drives a tab's WebViewClient directly to see which
 * links load in place and which go out as a browser intent.
 */
package tw.com.BelteTia.Fragments.IssueReporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.HomeTest;
import com.dalvevio.solvalix.test.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tw.com.BelteTia.CustomSDK.ViewPager.PagerSlidingTabStrip;
import tw.com.BelteTia.Fragments.MyAccount.BonusWebDialog;
import tw.com.BelteTia.Fragments.PostingWebView;

/** B7 issue reporting / FAQ: page 18's four tabs, each a member page posted through Redirect.aspx. */
@Config(shadows = PostingWebView.class)
public class QuestionAnswerTest extends AppTest {

    /**
     * Set by open() and used by both tests to find fragments and read strings.
     */
    private MainActivity home;

    private QuestionAnswerFragment open() {
        signIn();
        home = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        home.openPage(18);
        return shown(home, QuestionAnswerFragment.class);
    }

    /**
     * Takes the first WebView found under the tab's view, as each tab is checked only through its
     * web content.
     */
    private static WebView web(Fragment tab) {
        return HomeTest.find(tab.getView(), WebView.class);
    }

    /**
     * The mission and points tabs must show their FAQ headings, the first also the member's 1200
     * points; clicking the strip's third tab moves the pager to item 2, and the customer service
     * tab's record button opens a BonusWebDialog whose page has the Collect heading and the same
     * points.
     */
    @Test
    public void tabsShowTheMembersFaqPagesAndCustomerService() throws Exception {
        QuestionAnswerFragment faq = open();
        PagerSlidingTabStrip strip = faq.getView().findViewById(R.id.nm_pagertabs);
        assertTrue(texts(strip).contains(home.getString(R.string.nm_issueReporting_customerService)));
        String mission = PostingWebView.page(web(shown(home, MissionIssuesFragment.class)));
        assertTrue(mission, mission.contains("<h1>FAQ MyAccount</h1>") && mission.contains("Points: 1200"));
        String points = PostingWebView.page(web(shown(home, PointsIssuesFragment.class)));
        assertTrue(points, points.contains("<h1>FAQ MyBonus</h1>"));
        String rules = PostingWebView.page(web(shown(home, IssueReportingFifthFragment.class)));
        assertTrue(rules, rules.contains("<h1>Standard</h1>"));

        ((ViewGroup) strip.getChildAt(0)).getChildAt(2).performClick(); // the strip's row of tabs
        assertEquals(2, ((ViewPager) faq.getView().findViewById(R.id.nm_pager)).getCurrentItem());
        shown(home, CustomerServiceFragment.class).getView().findViewById(R.id.CustomerService_AskRecord).performClick();
        String record = PostingWebView.page(web(shown(home, BonusWebDialog.class)));
        assertTrue(record, record.contains("<h1>Collect</h1>") && record.contains("Points: 1200"));
    }

    /**
     * A FAQ answer link loads in the view without starting an activity; after the FAQ index page
     * is loaded there, an outside link starts an ACTION_VIEW intent with that link while the view
     * keeps the FAQ index as its last loaded URL.
     */
    @Test
    public void faqLinksStayInsideUntilTheFaqIndexThenOpenTheBrowser() {
        open();
        WebView view = web(shown(home, MissionIssuesFragment.class));
        String base = "https://mobile.portal.example/Yak/nMyFAQ/";
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "Answer.aspx?id=1");
        assertEquals(base + "Answer.aspx?id=1", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "FAQ_MyAccount.aspx");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://help.example/contact");
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.example/contact", browser.getDataString());
        assertEquals(base + "FAQ_MyAccount.aspx", shadowOf(view).getLastLoadedUrl());
    }
}
