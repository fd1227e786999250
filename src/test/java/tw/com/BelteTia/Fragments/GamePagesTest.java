/*
 * Drives MainActivity under Robolectric against the shared test server to check the game pages:
 * the entertainment web tab, the game center's banner slider and lists, the game detail page with
 * its image wall, and the online-games, pre-register and cover pages. Each test signs in through
 * home(), reaches a page by tab index, page number or the activity's result callback, and gets the
 * displayed fragment from shown(). List checks go through rows() and games(), which leave header
 * rows out, and logged plays are read back from the server account through plays(). Two tests hold
 * the server's monitor so the banner answer is delayed while the tab is used or left.
 */
package tw.com.BelteTia.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.ImagesWallActivity;
import com.dalvevio.solvalix.test.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import tw.com.BelteTia.CustomSDK.MissionItem;
import tw.com.BelteTia.Fragments.EntertainmentCapital.EntertainmentCapitalFragment;
import tw.com.BelteTia.Fragments.GameCenter.GameCenterDetailFragment;
import tw.com.BelteTia.Fragments.GameCenter.GameCenterFragment;
import tw.com.BelteTia.Fragments.GameCenter.ImageWallItemFragment;

/** Jobs E1-E5, E9, E10: the game tabs and pages, opened through MainActivity's tabs and page switch. */
public class GamePagesTest extends AppTest {

    /**
     * signIn() runs before launch so the activity starts as a signed-in member; e1 then expects
     * TOKEN inside the loaded page URL.
     */
    private MainActivity home() {
        signIn();
        return launch(MainActivity.class, new Intent());
    }

    /** The game center tab's first list, the hot games (type "1"). */
    private static GameCenterDetailFragment hotList(MainActivity home) {
        // Tab 3 is the game center, which holds several GameCenterDetailFragment pages told apart
        // by their "type" argument ("1", "2" and "4" appear in these tests), so the predicate
        // picks the one typed "1".
        home.setTabIndex(3);
        return shown(home, GameCenterDetailFragment.class, f -> "1".equals(f.getArguments().getString("type")));
    }

    /** The page's list once its rows are drawn; a page under the game center's header counts a spacer row first. */
    private static ListView rows(Fragment page, int id) {
        ListView list = page.getView().findViewById(id);
        // Both conditions are needed: the adapter must hold at least one game, and a row past the
        // headers must be drawn, so that callers' getChildAt(getHeaderViewsCount()) is not null;
        // with one header and one game the adapter counts 2 and the list needs 2 children.
        waitFor(() -> games(list) > 0 && list.getChildCount() > list.getHeaderViewsCount());
        return list;
    }

    private static int games(ListView list) {
        // The adapter's count includes header views, so one spacer header plus one game gives 2 -
        // 1 = 1.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static int windowTop(View view) {
        // getLocationInWindow fills the array as {x, y}; only y is returned, so windowTop compares
        // vertical positions of views in the same window.
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return xy[1];
    }

    private JSONArray plays() {
        // The server keeps "Plays" on the signed-in account and it is null until the app logs a
        // first play, which is why tests wait for plays() != null before reading index 0.
        return server.account(TOKEN).optJSONArray("Plays");
    }

    private static EntertainmentCapitalFragment entertainmentTab(MainActivity home) {
        // Tab 2 is the entertainment tab; callers read its webPlayer web view and account fields.
        home.setTabIndex(2);
        return shown(home, EntertainmentCapitalFragment.class);
    }

    /**
     * The loaded URL must begin with the server's Slot_Prototype_Prize address carrying an MG
     * parameter and must hold "&MT=" plus the token followed by another parameter; the account
     * field shows the masked number once the account answer arrives, and the point field reads "
     * bonus, 1200" for the account's 1200 points.
     */
    @Test
    public void e1_entertainmentTabLoadsSignedPageAndShowsAccount() {
        EntertainmentCapitalFragment tab = entertainmentTab(home());
        WebView web = tab.getView().findViewById(R.id.webPlayer);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "Slot_Prototype_Prize?MG="));
        assertTrue(url, url.contains("&MT=" + TOKEN + "&"));
        TextView account = tab.getView().findViewById(R.id.my_account);
        waitFor(() -> "0912****78".contentEquals(account.getText()));
        assertEquals(" bonus, 1200", ((TextView) tab.getView().findViewById(R.id.my_point)).getText().toString());
    }

    /**
     * shouldOverrideUrlLoading returns true for each link here, so the client handles every one
     * itself: a news page is loaded into the same web view, an openexchange action switches to tab
     * 1 and an openmissionwall action to tab 0. An error callback with code -2 replaces the page
     * with data containing "-2 : host not found".
     */
    @Test
    public void e1_pageLinksSwitchTabsOrLoadInPlaceAndErrorsShowInPage() {
        MainActivity home = home();
        WebView web = entertainmentTab(home).getView().findViewById(R.id.webPlayer);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, server.url() + "web/news.aspx"));
        assertEquals(server.url() + "web/news.aspx", shadowOf(web).getLastLoadedUrl());
        client.onReceivedError(web, -2, "host not found", server.url());
        assertTrue(shadowOf(web).getLastLoadData().data.contains("-2 : host not found"));
        assertTrue(client.shouldOverrideUrlLoading(web, server.url() + "iec.aspx?action=openexchange"));
        assertEquals(1, home.getCurrentTab());
        assertTrue(client.shouldOverrideUrlLoading(web, server.url() + "iec.aspx?action=openmissionwall"));
        assertEquals(0, home.getCurrentTab());
    }

    /**
     * The slider gets one banner, so only the first position dot is visible and the second is
     * gone; clicking that banner starts an ACTION_VIEW intent for game 301's page, and the first
     * play then logged on the server must carry GameSn "401" and SourceType "3".
     */
    @Test
    public void e2_gameCenterTabShowsBannerThatOpensGameAndLogsPlay() {
        MainActivity home = home();
        home.setTabIndex(3);
        GameCenterFragment tab = shown(home, GameCenterFragment.class);
        ViewPager slider = tab.getView().findViewById(R.id.game_center_slidepager);
        // An adapter alone is not enough: the banner view must also be attached as the pager's
        // single child before it can be clicked.
        waitFor(() -> slider.getAdapter() != null && slider.getChildCount() == 1);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.advDot1).getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.advDot2).getVisibility());
        slider.getChildAt(0).performClick();
        Intent open = started(home, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(server.url() + "web/game/301.aspx", open.getDataString());
        waitFor(() -> plays() != null);
        assertEquals("401", plays().optJSONObject(0).optString("GameSn"));
        assertEquals("3", plays().optJSONObject(0).optString("SourceType"));
    }

    /**
     * Forcing return code 5 on GETADLIST makes the banner request fail, and the alert's text must
     * contain the server's "Server answer 5" message.
     */
    @Test
    public void e2_failedBannerListShowsServerMessage() {
        server.force("GETADLIST", 5);
        MainActivity home = home();
        home.setTabIndex(3);
        shown(home, GameCenterFragment.class);
        assertTrue(texts(alert().getWindow().getDecorView()).contains("Server answer 5"));
    }

    /**
     * Neither arrow has a banner to move to while the answer is held back; the test passes as long
     * as both clicks throw nothing.
     */
    @Test
    public void e2_sliderArrowsBeforeTheBannersComeDoNothing() {
        MainActivity home = home();
        synchronized (server) { // the banner list waits
            home.setTabIndex(3);
            GameCenterFragment tab = shown(home, GameCenterFragment.class);
            // The arrows are looked up only after the tab's view exists, which can come before the
            // banner answer.
            waitFor(() -> tab.getView().findViewById(R.id.game_center_slidepager_left) != null);
            tab.getView().findViewById(R.id.game_center_slidepager_left).performClick();
            tab.getView().findViewById(R.id.game_center_slidepager_right).performClick();
        }
    }

    /**
     * The tab is left for tab 0 while the banner answer is held, so the view is destroyed before
     * the answer arrives, and the slider must then get no adapter.
     */
    @Test
    public void e2_bannerListAnsweredAfterTheTabIsGoneIsDropped() {
        MainActivity home = home();
        ViewPager[] slider = new ViewPager[1];
        synchronized (server) { // the banner list waits
            home.setTabIndex(3);
            GameCenterFragment tab = shown(home, GameCenterFragment.class);
            // The slider goes into an array because a lambda can assign an array element but not a
            // local; it is kept past the view's destruction for the final check.
            waitFor(() -> (slider[0] = tab.getView().findViewById(R.id.game_center_slidepager)) != null);
            home.setTabIndex(0);
            waitFor(() -> tab.getView() == null);
        }
        // Once the monitor is released the request finishes on the AsyncTask pool; waiting for
        // zero active threads and then idling the main looper lets any result callback run before
        // the adapter is checked.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(slider[0].getAdapter()); // no slider, and no auto-scroll, on the gone view
    }

    /**
     * The hot list holds one game, "Block Drop", and its first game row must start no higher than
     * the header's bottom edge: with the header at y 100 and 200 high, the row's top must be 300
     * or more. The All list (type "2") holds two games, and clicking its second game row opens
     * GameDetailFragment with GAMESN "302" and SourceType "0".
     */
    @Test
    public void e3_gameListRowsShowBelowTheHeaderAndOpenTheirGame() {
        MainActivity home = home();
        GameCenterDetailFragment hot = hotList(home);
        ListView list = rows(hot, R.id.game_center_detail_listview);
        assertEquals(1, games(list));
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertTrue(texts(row).contains("Block Drop"));
        View header = hot.getParentFragment().getView().findViewById(R.id.game_center_header);
        assertTrue(windowTop(row) >= windowTop(header) + header.getHeight());
        // the All tab lists both games: a tap on its second row opens that game
        ListView all = rows(shown(home, GameCenterDetailFragment.class, f -> "2".equals(f.getArguments().getString("type"))), R.id.game_center_detail_listview);
        assertEquals(2, games(all));
        // The position adds the header count so that +1 picks the second game rather than the
        // second adapter row.
        all.performItemClick(null, all.getHeaderViewsCount() + 1, 0);
        GameDetailFragment detail = shown(home, GameDetailFragment.class);
        assertEquals("302", detail.getArguments().getString("GAMESN"));
        assertEquals("0", detail.getArguments().getString("SourceType"));
    }

    /**
     * The categories list (type "4") shows "Action (1)" on its second row; clicking that row adds
     * one back-stack entry whose fragment, tagged "page26", lists the single game "Sky Run".
     */
    @Test
    public void e3_categoryOpensItsGamesAndPlayButtonOpensGame() {
        MainActivity home = home();
        home.setTabIndex(3);
        GameCenterDetailFragment categories = shown(home, GameCenterDetailFragment.class, f -> "4".equals(f.getArguments().getString("type")));
        ListView list = rows(categories, R.id.game_center_detail_listview);
        assertEquals("Action (1)", ((TextView) list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.CateDesc)).getText().toString());
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        waitFor(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 1);
        GameCenterDetailFragment games = (GameCenterDetailFragment) home.getSupportFragmentManager().findFragmentByTag("page26");
        waitFor(() -> games.getView() != null);
        ListView gameRows = rows(games, R.id.game_center_category_detail_listview);
        assertEquals(1, games(gameRows));
        assertTrue(texts(gameRows.getChildAt(0)).contains("Sky Run"));
        // the row's drawn play button opens the game at once, without its introduction
        View play = ((MissionItem) gameRows.getChildAt(0).findViewById(R.id.mi_item)).getButton();
        assertTrue(play.isShown());
        play.performClick();
        assertEquals(server.url() + "web/game/302.aspx", started(home, i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        waitFor(() -> plays() != null);
        assertEquals("302", plays().optJSONObject(0).optString("GameSn"));
    }

    /**
     * Each pull is a DOWN at y 10, a MOVE to y 300 and an UP at y 600. Pulls one to five each
     * empty the list at once (0 games) and reload it to its one game with no toast; the sixth
     * leaves the single game in place and shows the limit toast instead.
     */
    @Test
    public void e3_pullToRefreshReloadsUntilTheLimitThenRefuses() {
        MainActivity home = home();
        ListView list = rows(hotList(home), R.id.game_center_detail_listview);
        for (int pull = 1; pull <= 6; pull++) {
            list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
            list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
            if (pull <= 5) {
                assertEquals(0, games(list));
                waitFor(() -> games(list) == 1);
                assertNull(ShadowToast.getLatestToast());
            }
        }
        assertEquals(1, games(list));
        assertEquals(home.getString(R.string.Pull_swipe_limit_exceeded_try_again_later), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Return code 5 is forced on GETGAMELIST before the first pull, which must raise the "Server
     * answer 5" alert; clearing the forced code with null lets the second pull reload the list to
     * its one game.
     */
    @Test
    public void e3_failedPullShowsTheErrorAndTheNextPullReloads() {
        MainActivity home = home();
        ListView list = rows(hotList(home), R.id.game_center_detail_listview);
        server.force("GETGAMELIST", 5);
        for (int pull = 1; pull <= 2; pull++) {
            list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
            list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
            if (pull == 1) {
                alert("Server answer 5");
                server.force("GETGAMELIST", null);
            }
        }
        waitFor(() -> games(list) == 1);
    }

    /**
     * Opens a game's detail page through MainActivity's result callback with the given GAMESN and
     * SourceType "0", the same two arguments the All list's click passes in e3.
     */
    private GameDetailFragment detail(MainActivity home, String gameSn) {
        Bundle args = new Bundle();
        args.putString("GAMESN", gameSn);
        args.putString("SourceType", "0");
        home.onResultReceived(29, "Game", args);
        return shown(home, GameDetailFragment.class);
    }

    /**
     * The detail page for game 301 shows its name, a type ending in "Puzzle" and its description;
     * its play button opens the game page and logs SourceType "2", and the first thumbnail opens
     * ImagesWallActivity on the game's first image URL.
     */
    @Test
    public void e4_gameDetailShowsIntroductionPlaysAndOpensImagesWall() {
        MainActivity home = home();
        View page = detail(home, "301").getView();
        TextView name = page.findViewById(R.id.tv_name);
        waitFor(() -> "Block Drop".contentEquals(name.getText()));
        assertTrue(((TextView) page.findViewById(R.id.tv_type)).getText().toString().endsWith("Puzzle"));
        assertEquals("Stack the blocks", ((TextView) page.findViewById(R.id.tv_describe)).getText().toString());

        page.findViewById(R.id.bt_play).performClick();
        assertEquals(server.url() + "web/game/301.aspx", started(home, i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        waitFor(() -> plays() != null);
        assertEquals("2", plays().optJSONObject(0).optString("SourceType"));

        RecyclerView thumbs = page.findViewById(R.id.rv_thumbnail_list);
        // RecyclerView creates its item views only in a layout pass, so without measure and layout
        // getChildAt(0) would be null; spec 0 is UNSPECIFIED and the layout box is 1000 by 300
        // pixels.
        thumbs.measure(0, 0);
        thumbs.layout(0, 0, 1000, 300);
        thumbs.getChildAt(0).performClick();
        // The predicate picks the intent with an explicit component, since the play click earlier
        // started an ACTION_VIEW intent with none.
        Intent wall = started(home, i -> i.getComponent() != null);
        assertEquals(ImagesWallActivity.class.getName(), wall.getComponent().getClassName());
        ImagesWallActivity images = launch(ImagesWallActivity.class, wall);
        ImageWallItemFragment item = shown(images, ImageWallItemFragment.class);
        assertEquals(server.url() + "img/block_drop_1.png", item.getArguments().getString("url"));
        // a downward swipe closes the wall
        item.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        item.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 300, 0));
        assertTrue(images.isFinishing());
    }

    /**
     * Game "999" is unknown to the server: the page's rl_all container stays gone and an alert
     * says the game is not available; its neutral button closes the page, so the back stack
     * returns to empty.
     */
    @Test
    public void e4_unknownGameHidesDetailBehindDialogThatClosesPage() {
        MainActivity home = home();
        View page = detail(home, "999").getView();
        AlertDialog dialog = (AlertDialog) alert();
        assertEquals(View.GONE, page.findViewById(R.id.rl_all).getVisibility());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("This game is not available"));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    /**
     * Page 43 is the online games page; with no games its empty text is visible, and back pops it
     * so the back stack is empty and getCurrentPage reads -999.
     */
    @Test
    public void e5_onlineGamesPageShowsEmptyListAndBackClosesIt() {
        MainActivity home = home();
        home.openPage(43);
        OnlineGameFragment page = shown(home, OnlineGameFragment.class);
        TextView empty = page.getView().findViewById(R.id.online_game_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        home.onBackPressed();
        waitFor(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(-999, home.getCurrentPage());
    }

    /**
     * Tab 4 holds a WebViewFragment2 whose loaded URL is the server's root with the page_id query.
     */
    @Test
    public void e9_preRegisterTabLoadsItsPageFromTheServer() {
        MainActivity home = home();
        home.setTabIndex(4);
        WebViewFragment2 tab = shown(home, WebViewFragment2.class);
        assertEquals(server.url() + "?page_id=4712", shadowOf((WebView) tab.getView().findViewById(R.id.webPlayer)).getLastLoadedUrl());
    }

    /**
     * Page 44 is added as exactly one back-stack entry above the tabs, and back removes it again.
     */
    @Test
    public void e10_coverPageOpensOverTabsAndBackCloses() {
        MainActivity home = home();
        home.openPage(44);
        shown(home, CoverPageFragment.class);
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        home.onBackPressed();
        waitFor(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }
}
