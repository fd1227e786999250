/*
 * Main screen with a toolbar, a navigation drawer, a paging view of tab pages and a row of tab
 * buttons kept in step with it. initLayout looks up every view, initViews wires the click and page
 * listeners, and init attaches the pager adapter, selects the first tab and starts loading the
 * member's bonus points. Page changes set the title and the highlighted tab button, and tab clicks
 * move the pager. The bonus is fetched on a background thread and written to the points text
 * through mainHandler, with a retry dialog on failure.
 */
package com.dalvevio.solvalix.test;

import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.activity.BaseActivity;
import com.dalvevio.solvalix.test.adapter.MainPagerAdapter;
import com.dalvevio.solvalix.test.api.ApiResponse;
import com.dalvevio.solvalix.test.manager.ServerApi;
import com.dalvevio.solvalix.test.manager.SysManager;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.ViewPager.CustomViewPager;
import utils.AppLogger;

/**
 * Serves as the single click listener for the tab buttons and drawer text items, with onClick
 * dispatching by view id.
 */
public class MainActivityEX extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private CustomViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    // Tab
    private ImageButton tabMission;
    private ImageButton tabExchange;
    private ImageButton tabInteractive;
    private ImageButton tabPlayNow;
    private ImageButton tabPreRegister;

    private TextView pointsText;
    private TextView accountText;
    private TextView reportText;
    private TextView giftCodeText;
    private TextView wallpaperText;
    private TextView fansText;
    private TextView aboutText;



    private void initDrawer() {
        //initialize drawerToggle(hamburger)
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // initToolbar must have run first, because the toggle is bound to the toolbar field and
        // would otherwise receive null.
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close);
        //drawerToggle init ( show hamburger)
        drawerToggle.syncState();
        // Registering the toggle as the drawer listener keeps the hamburger icon moving in step
        // with the drawer as it opens and closes.
        drawerLayout.setDrawerListener(drawerToggle);
    }


    private void initToolbar() {
        //set toolbar as actionBar ( +Hamburger button)
        toolbar = findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, so the getSupportActionBar calls below act on it.
        setSupportActionBar(toolbar);
        //show home icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void initLayout() {
        // The layout must be set before any findViewById below. These lookups must also happen
        // before initViews and init, which use the fields without null checks.
        setContentView(R.layout.activity_main_ex);
        initToolbar();
        initDrawer();
        viewPager = findViewById(R.id.viewPager);
        tabMission = findViewById(R.id.btnTabMission);
        tabExchange = findViewById(R.id.btnTabExchange);
        tabInteractive = findViewById(R.id.btnTabInteractive);
        tabPlayNow = findViewById(R.id.btnTabPlayNow);
        tabPreRegister = findViewById(R.id.btnTabPreRegister);

        pointsText = findViewById(R.id.tvPoint);
        accountText = findViewById(R.id.tvMyAccount);
        reportText = findViewById(R.id.tvReport);
        giftCodeText = findViewById(R.id.tvGiftCode);
        wallpaperText = findViewById(R.id.tvWallPaperSetting);
        fansText = findViewById(R.id.tvFans);
        aboutText = findViewById(R.id.tvAbout);

    }

    @Override
    public void initViews() {
        tabMission.setOnClickListener(this);
        tabExchange.setOnClickListener(this);
        tabInteractive.setOnClickListener(this);
        tabPlayNow.setOnClickListener(this);
        tabPreRegister.setOnClickListener(this);

        // Keeps the title and tab highlight in step when the page changes, whether by swipe or by
        // setCurrentItem from onClick.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For pages 0 to 3, exactly one of the first four tab buttons ends up selected,
                // and tabPreRegister is cleared each time.
                switch (position) {
                    case 0:
                        setTitle(R.string.problemTypes_earnPoints);
                        tabMission.setSelected(true);
                        tabExchange.setSelected(false);
                        tabInteractive.setSelected(false);
                        tabPlayNow.setSelected(false);
                        tabPreRegister.setSelected(false);

                        break;
                    case 1:
                        setTitle(R.string.problemTypes_bonusExchange);
                        tabMission.setSelected(false);
                        tabExchange.setSelected(true);
                        tabInteractive.setSelected(false);
                        tabPlayNow.setSelected(false);
                        tabPreRegister.setSelected(false);

                        break;
                    case 2:
                        setTitle(R.string.tab_entertainment_index);
                        tabMission.setSelected(false);
                        tabExchange.setSelected(false);
                        tabInteractive.setSelected(true);
                        tabPlayNow.setSelected(false);
                        tabPreRegister.setSelected(false);

                        break;
                    case 3:
                        setTitle(R.string.game_center_title);
                        tabMission.setSelected(false);
                        tabExchange.setSelected(false);
                        tabInteractive.setSelected(false);
                        tabPlayNow.setSelected(true);
                        tabPreRegister.setSelected(false);

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        accountText.setOnClickListener(this);
        reportText.setOnClickListener(this);
        giftCodeText.setOnClickListener(this);
        wallpaperText.setOnClickListener(this);
        fansText.setOnClickListener(this);
        aboutText.setOnClickListener(this);



    }

    @Override
    public void init() {
        // Keeps up to five pages on each side of the visible one alive, so pages within that range
        // are not destroyed and rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(5);
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Sets the initial title and highlight directly, because onPageSelected is not called for
        // the first page when the adapter is attached.
        setTitle(R.string.problemTypes_earnPoints);
        tabMission.setSelected(true);

        // Started last, after the views exist, because the background fetch ends by writing to
        // pointsText.
        loadMemberBonus();

    }


    /**
     * Also called from the error dialog's accept button; each call starts a new thread, so
     * repeated retries run as separate threads.
     */
    public void loadMemberBonus() {
        // The network call runs off the main thread, where Android forbids network access.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = SysManager.getToken(MainActivityEX.this);
                AppLogger.logApp("current token loaded");
                ApiResponse apiResp = ServerApi.getMemberInfo(token);

                if (apiResp.isSuccessful()) {
                    // success
                    String result = apiResp.getBasicObject().toString();
                    // The response object is turned into text and parsed again as a JSONObject; a
                    // parse failure is only logged and leaves the points text as it was.
                    try {
                        JSONObject json = new JSONObject(result);
                        // A missing MyBonus key shows 0. For example, a
                        // response of {} displays "0.0".
                        final double bonus = json.optDouble("MyBonus", 0);

                        // Views may only be touched on the main thread, so the text update is
                        // posted through mainHandler instead of being set here.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The label is followed by the bonus inside a red font tag. A
                                // bonus of 120 prints as "120.0" because the value is a double.
                                pointsText.setText(Html.fromHtml(getResources().getString(R.string.nm_myBonus) + "  <font color='red'>" + bonus+"</font>"));
                            }
                        });
                    } catch (JSONException e) {
                        AppLogger.printException(e);
                    }
                } else {
                    // error
                    AppLogger.logError("getMemberInfo fail ");
                    // On failure a network error dialog is shown; only its accept callback does
                    // anything, and it reruns loadMemberBonus.
                    showNetworkErrorDialog(getString(R.string.connection_error_main_member_info), new MaterialDialogWrapper.DialogCallback() {
                        @Override
                        public void onResult(Object result) {

                        }

                        @Override
                        public void onAccept(Object arguments) {
                            loadMemberBonus();
                        }

                        @Override
                        public void onCancel(Object arguments) {

                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        // btnTabMission maps to page 0, btnTabExchange to 1, btnTabInteractive to 2 and
        // btnTabPlayNow to 3, matching the cases in onPageSelected.
        switch (v.getId()){
            case R.id.btnTabMission:
                viewPager.setCurrentItem(0);
                break;
            case R.id.btnTabExchange:
                viewPager.setCurrentItem(1);
                break;
            case R.id.btnTabInteractive:
                viewPager.setCurrentItem(2);
                break;
            case R.id.btnTabPlayNow:
                viewPager.setCurrentItem(3);
                break;
        }
    }
}
