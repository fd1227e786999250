/*
 * Hosts the home screen: a ViewPager of tabs built from MyApplication.getTabIds(), with a page
 * container laid over it that shows whatever page fragment is on the back stack. Other screens
 * reach it through the interfaces it implements, and most of their navigation calls end in
 * openPage. openPage selects a tab for numbers within the adapter's count; for other numbers it
 * builds a fragment with createPage and pushes it on the back stack, or shows it as a dialog. The
 * activity also keeps the mission, web page and session state that pages set and read back.
 * initLayout must run before initViews, and initViews before init, because each one uses views or
 * the adapter created by the step before it.
 */
package com.dalvevio.solvalix.test;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.activity.BaseActivity;
import com.dalvevio.solvalix.test.api.ApiResponse;
import com.dalvevio.solvalix.test.manager.PreferenceStore;
import com.dalvevio.solvalix.test.manager.ServerApi;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.dalvevio.solvalix.test.fragment.NewsDialogFragment;
import com.dalvevio.solvalix.test.service.items.LatestNewsData;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tw.com.BelteTia.Adapters.MainPagerAdapter;
import tw.com.BelteTia.AsyncTasks.NetworkStatusTask;
import tw.com.BelteTia.AsyncTasks.RejectListTask;
import tw.com.BelteTia.CustomSDK.AnalyticsHelper;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.ViewPager.PagerSlidingTabStrip;
import tw.com.BelteTia.Fragments.CoverPageFragment;
import tw.com.BelteTia.Fragments.DailyLoginFragment;
import tw.com.BelteTia.Fragments.GameCenter.GameCenterDetailFragment;
import tw.com.BelteTia.Fragments.GameDetailFragment;
import tw.com.BelteTia.Fragments.GestureDetectFragment;
import tw.com.BelteTia.Fragments.InviteFriendFragment;
import tw.com.BelteTia.Fragments.IssueReporting.QuestionAnswerFragment;
import tw.com.BelteTia.Fragments.LotteryFragment;
import tw.com.BelteTia.Fragments.MissionFragment;
import tw.com.BelteTia.Fragments.MissionFragment2;
import tw.com.BelteTia.Fragments.MissionRestrictListFragment;
import tw.com.BelteTia.Fragments.MyAccount.BonusRecordFragment;
import tw.com.BelteTia.Fragments.MyAccount.PhotoCropperFragment;
import tw.com.BelteTia.Fragments.MyAccount.PointsRecordFragment;
import tw.com.BelteTia.Fragments.MyQRCodeFragment;
import tw.com.BelteTia.Fragments.NewbiePresentFragment;
import tw.com.BelteTia.Fragments.ObtainRewardFragment;
import tw.com.BelteTia.Fragments.OnlineGameFragment;
import tw.com.BelteTia.Fragments.RedirectUrlFragment;
import tw.com.BelteTia.Fragments.ReservationMissionFragment;
import tw.com.BelteTia.Fragments.ScratchCardFragment;
import tw.com.BelteTia.Fragments.SharingLinksMissionFragment;
import tw.com.BelteTia.Fragments.SportsLotteryFragment;
import tw.com.BelteTia.Fragments.WebViewFragment;
import tw.com.BelteTia.Fragments.About.DalveVioAboutFragment;
import tw.com.BelteTia.Fragments.Exchange.ExchangeDetailFragment;
import tw.com.BelteTia.Fragments.UserSettings.ChangeAccountFragment;
import tw.com.BelteTia.Fragments.UserSettings.ChangePasswordFragment;
import tw.com.BelteTia.Fragments.UserSettings.EditProfileFragment;
import tw.com.BelteTia.Fragments.UserSettings.LoginAccountFragment;
import tw.com.BelteTia.Fragments.UserSettings.PasswordRecoveryFragment;
import tw.com.BelteTia.Interfaces.AccountListener;
import tw.com.BelteTia.Interfaces.CommandReceiver;
import tw.com.BelteTia.Interfaces.CommandReceiver.PlayCommand;
import tw.com.BelteTia.Interfaces.HostCallbacks;
import tw.com.BelteTia.Interfaces.InputCallback;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.MissionHost;
import tw.com.BelteTia.Interfaces.P2G_Interface;
import tw.com.solvalix.messagescenter.MessageCenter;
import tw.com.solvalix.messagescenter.MessageCenter2;
import tw.com.solvalix.messagescenter.Result;
import tw.com.solvalix.messagescenter.ResultCallback;

/**
 * The home screen: the tabs of MyApplication.getTabIds() and, over them, the page the other
 * screens ask for by number (openPage / setTabIndex / onResultReceived). Numbers below the tab
 * count select a tab; the others open a page, and back closes it again.
 */
public class MainActivity extends BaseActivity implements MainView, HostCallbacks, MissionHost, P2G_Interface, AccountListener {

    /**
     * setClickCallback acts only on this value, opening the login dialog.
     */
    public enum LoginTarget {US_Login_Account}

    // tab indexes (positions in MyApplication.getTabIds())
    public static int missionTabIndex = 1;
    public static int secondTabIndex = 2;
    public static int thirdTabIndex = 3;
    public static int FifthTabIndex = 4;

    /** Offer-wall settings: status and loginStatus "1" = a member (the walls show their disclaimer), else a login prompt. */
    public static class TaskSettings {
        /**
         * Both fields start at "0" until init overwrites them from the login state.
         */
        public String status = "0";
        public String loginStatus = "0";
    }

    /**
     * These are static, so every MainActivity instance shares them, and the most recent init
     * decides their values.
     */
    public static TaskSettings firstTaskSettings = new TaskSettings();
    public static TaskSettings secondTaskSettings = new TaskSettings();

    /**
     * Set by onCredentials and cleared by the dialog's reconnect button; while it is true,
     * scanNetworkAbnormalities starts no new test, so at most one network dialog is shown at a
     * time.
     */
    boolean networkErrorShown = false;

    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private FrameLayout pageContainer;
    private MainPagerAdapter pagerAdapter;
    private MessageCenter tabChangeCenter;
    private MessageCenter2 messageSender;
    private LoadingDialog loadingDialog;
    /**
     * The back handler of the page on top. Only one is held at a time, and it is cleared once the
     * back stack empties or when removeListener is called with the same instance.
     */
    private InputCallback pageListener;

    // session and page state the pages read back
    private String myGameId = "";
    private boolean guest = false;
    /**
     * Refilled by loadMissions; getMissionList hands out this same list, so changes made by
     * callers show up here too.
     */
    private List<JSONObject> missionList = new ArrayList<>();
    private boolean extraMissionsShown = false;
    private String pageUrl = "";
    /**
     * null means there is no body: setMissionUrl clears it and postUrl sets it, and hasPostData
     * tests for it.
     */
    private byte[] postData = null;
    private String fileUrl = "";
    private String catalogType = "";
    private String sequence = "";
    private int selectedPosition = 0;
    private int pointRate = 1;
    private double charge = 0;
    private int serialNo = 0;
    private int eventStatus = 0;
    private int currentPage = 0;
    /**
     * -999 is the "no report" value that the setCurrentPage doc refers to; only setPageState
     * changes it.
     */
    private int pageState = -999;
    private boolean missionActive = false;
    private boolean bonusMission = false;
    private boolean returning = false;
    private boolean backToListener = false;

    @Override
    public void initLayout() {
        // The view tree is built in code: the tab strip on top, and below it a frame where
        // pageContainer is stacked over the pager. pageContainer is clickable and white, so while
        // it is visible it hides the tabs and takes the touches meant for them.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tabStrip = new PagerSlidingTabStrip(this);
        root.addView(tabStrip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout frame = new FrameLayout(this);
        pager = new ViewPager(this);
        // Generated ids are required, because the pager's fragments attach to the pager by its id
        // and openPage replaces fragments into pageContainer by its id.
        pager.setId(View.generateViewId());
        frame.addView(pager);
        pageContainer = new FrameLayout(this);
        pageContainer.setId(View.generateViewId());
        pageContainer.setBackgroundColor(Color.WHITE);
        pageContainer.setClickable(true);
        pageContainer.setVisibility(View.GONE);
        frame.addView(pageContainer);
        // A height of 0 with weight 1 makes the frame fill all the space left below the tab strip.
        root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @Override
    public void initViews() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // Tab ids are added in list order, so tab position i shows the i-th id; that is why the
        // tab index fields match positions in getTabIds().
        for (int tabId : MyApplication.getInstance().getTabIds()) {
            pagerAdapter.addTabId(tabId);
        }
        pager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // setPackage limits the broadcast to this app's own receivers. The flag sent next
                // is true for every tab except the first.
                Intent intent = new Intent("com.dalvevio.broadcast.tabs.pagechange");
                intent.setPackage(getPackageName());
                intent.putExtra("tab", position);
                sendBroadcast(intent);
                messageSender.sendFlag("UPDATE_MISSION_WALL", position != 0);
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The page container's visibility follows the back stack: any entry shows it, and
                // popping down to zero hides it and clears pageListener, so back goes to the tabs
                // again.
                boolean pageShown = getSupportFragmentManager().getBackStackEntryCount() > 0;
                pageContainer.setVisibility(pageShown ? View.VISIBLE : View.GONE);
                if (!pageShown) {
                    pageListener = null;
                }
            }
        });
    }

    @Override
    public void init() {
        SysManager.setActivity(this);
        loadingDialog = new LoadingDialog(this);
        messageSender = new MessageCenter2(this, null);
        // Missing extras are replaced by an empty Bundle, so each read below falls back to its
        // default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        myGameId = extras.getString("MyGameID", "");
        guest = extras.getBoolean("isGuest", false);
        // A chained assignment that gives both fields of both settings objects "0" for a guest or
        // an empty token, and "1" otherwise.
        firstTaskSettings.status = firstTaskSettings.loginStatus = isNotLoggedIn() ? "0" : "1";
        secondTaskSettings.status = secondTaskSettings.loginStatus = firstTaskSettings.status;

        // "MainPagerChangeTab": an int is a tab index, a bundle carries CALL_TAB / SWITCH_TO
        tabChangeCenter = new MessageCenter(this, new ResultCallback() {
            @Override
            public void onResult(Result result) {
                // A message with extras is handled like a start intent through callTab; a message
                // without extras carries the tab or page number as its code.
                if (result.getExtras() != null) {
                    callTab(result.getExtras());
                } else {
                    setTabIndex(result.getCode());
                }
            }
        });
        tabChangeCenter.register("MainPagerChangeTab");

        // CALL_TAB wins over startOnPage. startOnPage is used only when it consists of digits
        // only, so "12" opens page 12, while "" or "-1" are ignored.
        if (extras.containsKey("CALL_TAB")) {
            callTab(extras);
        } else if (extras.getString("startOnPage") != null && extras.getString("startOnPage").matches("\\d+")) {
            setTabIndex(Integer.parseInt(extras.getString("startOnPage")));
        }
        loadNews();
        // The announcements load and the reject list task both run off the main thread, so init
        // returns without waiting for either.
        SdkUtils.executeTaskOnPool(new RejectListTask(this), "RejectList");
    }

    /** SWITCH_TO selects a tab, then CALL_TAB opens the tab or page it names. */
    private void callTab(Bundle bundle) {
        // Example: SWITCH_TO=2 with CALL_TAB=40 selects tab 2 and then opens page 40 over it. With
        // no CALL_TAB, the SWITCH_TO value is reused and openPage selects the tab again; with
        // neither key, tab 0 is used.
        pager.setCurrentItem(bundle.getInt("SWITCH_TO", 0));
        setTabIndex(bundle.getInt("CALL_TAB", bundle.getInt("SWITCH_TO", 0)));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in init; without it, the receiver would outlive the
        // activity.
        tabChangeCenter.unregister();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Back order: first the open page (its listener, or else a pop), then the current tab's
        // InputCallback when refreshList has armed it, and only then the default behaviour, which
        // closes the activity.
        if (fm.getBackStackEntryCount() > 0) {
            if (pageListener != null) {
                pageListener.onBackPressed();
            } else {
                fm.popBackStack();
            }
            return;
        }
        Fragment tab = pagerAdapter.getFragmentByPosition(pager.getCurrentItem());
        // Boolean.TRUE.equals treats a null from isEnabled as false instead of throwing on
        // unboxing.
        if (backToListener && tab instanceof InputCallback && Boolean.TRUE.equals(((InputCallback) tab).isEnabled())) {
            ((InputCallback) tab).onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    // ---- the page switch

    @Override
    public void openPage(int page) {
        openPage(page, null, new Bundle());
    }

    private void openPage(int page, String title, Bundle args) {
        // Example with five tabs: 0 to 4 pop every page (null name with INCLUSIVE clears the whole
        // stack) and select that tab, while 7 goes on to createPage. Negative numbers also go to
        // createPage, get null back and are only logged.
        if (page >= 0 && page < pagerAdapter.getCount()) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            pager.setCurrentItem(page);
            return;
        }
        Fragment fragment = createPage(page, args == null ? new Bundle() : args);
        if (fragment == null) {
            DebugLog.error("MainActivity", "no page " + page);
            return;
        }
        if (title != null) {
            setTitle(title);
        }
        // Recorded only once a fragment exists, so an unknown number leaves the current page
        // unchanged.
        currentPage = page;
        // Dialog pages are not added to the back stack, so pageContainer stays hidden behind them
        // and back dismisses the dialog.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), "page" + page);
        } else {
            // The tag and the back stack name are both "page" plus the number, which
            // isFragmentShown can look up. commitAllowingStateLoss lets this run after the state
            // is saved, at the risk of losing the transaction on restore.
            getSupportFragmentManager().beginTransaction()
                    .replace(pageContainer.getId(), fragment, "page" + page)
                    .addToBackStack("page" + page)
                    .commitAllowingStateLoss();
        }
    }

    /** The page each number names; 41 and up are the pages no other screen opens by number. */
    private Fragment createPage(int page, Bundle args) {
        // Maps a page number to a new fragment and returns null for any number without a case.
        // Only pages 7 and 40 add activity state to the caller's args.
        Fragment fragment;
        switch (page) {
            case 7:
                // charge comes from the last setCharge call, so it has to be set before page 7 is
                // opened.
                args.putDouble("charge", charge);
                fragment = new ScratchCardFragment();
                break;
            case 8:
                fragment = new ObtainRewardFragment();
                break;
            case 11:
                fragment = new RedirectUrlFragment();
                break;
            case 13:
                fragment = new MissionRestrictListFragment();
                break;
            case 14:
                fragment = new MissionFragment2();
                break;
            case 16:
                fragment = new LotteryFragment();
                break;
            case 18:
                fragment = new QuestionAnswerFragment();
                break;
            case 19:
                fragment = new DailyLoginFragment();
                break;
            case 20:
                fragment = new SportsLotteryFragment();
                break;
            case 22:
                fragment = new ExchangeDetailFragment();
                break;
            case 23:
                fragment = new NewbiePresentFragment();
                break;
            case 26:
                fragment = new GameCenterDetailFragment();
                break;
            case 27:
                fragment = new EditProfileFragment();
                break;
            case 29:
                fragment = new GameDetailFragment();
                break;
            case 33:
                fragment = new ReservationMissionFragment();
                break;
            case 36:
                fragment = new WebViewFragment();
                break;
            case 37:
                fragment = new MissionFragment();
                break;
            case 40:
                // eventStatus is the value stored by openEventMission just before it calls
                // openPage.
                args.putInt("eventStatus", eventStatus);
                fragment = new SharingLinksMissionFragment();
                break;
            case 41:
                fragment = new InviteFriendFragment();
                break;
            case 42:
                fragment = new MyQRCodeFragment();
                break;
            case 43:
                fragment = new OnlineGameFragment();
                break;
            case 44:
                fragment = new CoverPageFragment();
                break;
            case 45:
                fragment = new DalveVioAboutFragment();
                break;
            case 46:
                fragment = new PhotoCropperFragment();
                break;
            case 47:
                fragment = new ChangePasswordFragment();
                break;
            case 48:
                fragment = new ChangeAccountFragment();
                break;
            case 49:
                fragment = new PointsRecordFragment();
                break;
            case 50:
                fragment = new BonusRecordFragment();
                break;
            default:
                return null;
        }
        // Pages receive the caller's own Bundle, together with any values added above.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setTabIndex(int page) {
        // setTabIndex and switchPage both accept any number: tab numbers select a tab and larger
        // numbers open a page.
        openPage(page);
    }

    @Override
    public void switchPage(int page) {
        openPage(page);
    }

    @Override
    public void onResultReceived(int page, String title, Bundle args) {
        // The activity title changes only when a title is given; the args reach the page
        // unchanged.
        openPage(page, title, args);
    }

    @Override
    public void openCategory(int page, String title, Bundle args) {
        openPage(page, title, args);
    }

    @Override
    public void openProblemReport(int page, String title) {
        openPage(page, title, new Bundle());
    }

    @Override
    public void openMission(int sn, int page) {
        // serialNo backs both getGamblingSn and getActivityId, so opening any mission sets what
        // both of them return.
        serialNo = sn;
        openPage(page);
    }

    @Override
    public void openEventMission(int sn, int eventStatus, int page) {
        // Both values are stored before openPage runs, because createPage reads eventStatus for
        // page 40.
        serialNo = sn;
        this.eventStatus = eventStatus;
        openPage(page);
    }

    @Override
    public void setClickCallback(LoginTarget target) {
        if (target == LoginTarget.US_Login_Account) {
            // A fixed tag lets isFragmentShown("fragment_us_login_account") find this dialog.
            new LoginAccountFragment().show(getSupportFragmentManager(), "fragment_us_login_account");
        }
    }

    @Override
    public void showForgotPassword() {
        new PasswordRecoveryFragment().show(getSupportFragmentManager(), "fragment_nm_password_recovery");
    }

    /** Closes the page on top, back to the tabs or the page below. */
    @Override
    public void popBack() {
        // With an empty back stack this does nothing; the pop itself runs later, and the back
        // stack listener then updates the container.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void goToMissionList() {
        // Page 0 is a tab number, so this closes every page and selects the first tab.
        openPage(0);
    }

    /** Back to the start: SplashScreen checks the session again. */
    @Override
    public void onRetry() {
        Intent intent = new Intent(this, SplashScreen.class);
        // CLEAR_TOP together with finish closes this screen and brings the splash screen to the
        // top of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onChangeAccountSuccess() {
        onRetry();
    }

    @Override
    public void onBack() {
        finish();
    }

    public void openFeature(String channel) {
        // Opens the login URL for the given channel in a separate web view activity; the two false
        // arguments are passed through unchanged.
        SysManager.startMCLWebViewActivity(this, ServerApi.buildLoginUrl(this, channel), false, false);
    }

    public boolean isNotLoggedIn() {
        // Guest mode counts as logged out even when a token exists.
        return guest || SysManager.getToken(this).isEmpty();
    }

    public void showLoginPage() {
        setClickCallback(LoginTarget.US_Login_Account);
    }

    // ---- back handling of the pages

    @Override
    public void setListener(InputCallback listener) {
        // setListener and addListener both replace the single held listener rather than stacking a
        // second one.
        pageListener = listener;
    }

    @Override
    public void addListener(InputCallback listener) {
        pageListener = listener;
    }

    @Override
    public void removeListener(InputCallback listener) {
        // Only the listener currently held can clear itself, so a page that closes late cannot
        // remove the listener of a newer page.
        if (pageListener == listener) {
            pageListener = null;
        }
    }

    /** The tab's web page has history: back goes through the tab's InputCallback. */
    @Override
    public void refreshList() {
        // refreshList arms back handling through the tab's InputCallback and onRefresh disarms it;
        // onBackPressed reads the flag.
        backToListener = true;
    }

    @Override
    public void onRefresh() {
        backToListener = false;
    }

    // ---- web base and session

    @Override
    public String getBaseUrl() {
        return MyApplication.getInstance().getBaseUrl();
    }

    @Override
    public String getToken() {
        return SysManager.getToken(this);
    }

    @Override
    public String getMyGameId() {
        return myGameId;
    }

    @Override
    public boolean isGuest() {
        return guest;
    }

    @Override
    public boolean isRegistrationRequested() {
        // The login dialog reads true as "show the registration dialog instead"; nothing asks for that
        return false;
    }

    @Override
    public boolean isFragmentShown(String fragmentTag) {
        // This covers both the "page" tags set by openPage and the fixed dialog tags.
        return getSupportFragmentManager().findFragmentByTag(fragmentTag) != null;
    }

    // ---- the open mission and page

    @Override
    public void loadMissions(String advertisersShowPage, String packageNameList) {
        // The list is cleared first. With no "missions" key it stays empty, and a parse error
        // partway through keeps only the entries read before it.
        missionList.clear();
        try {
            JSONArray missions = new JSONObject(advertisersShowPage).optJSONArray("missions");
            for (int i = 0; missions != null && i < missions.length(); i++) {
                missionList.add(missions.getJSONObject(i));
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public List<JSONObject> getMissionList() {
        return missionList;
    }

    @Override
    public boolean hasMissions() {
        return !missionList.isEmpty();
    }

    @Override
    public boolean hasExtraMissions() {
        return extraMissionsShown;
    }

    @Override
    public void setExtraMissionsShown(boolean shown) {
        extraMissionsShown = shown;
    }

    @Override
    public void setSelectedPosition(int position) {
        // Written by setSelectedPosition and read by getSelectedMissionIndex.
        selectedPosition = position;
    }

    @Override
    public int getSelectedMissionIndex() {
        return selectedPosition;
    }

    @Override
    public void setPointRate(int value) {
        pointRate = value;
    }

    @Override
    public int getPointRate() {
        return pointRate;
    }

    @Override
    public void setCharge(double charge) {
        this.charge = charge;
    }

    @Override
    public int getGamblingSn() {
        return serialNo;
    }

    @Override
    public int getActivityId() {
        return serialNo;
    }

    @Override
    public int getEventStatus() {
        return eventStatus;
    }

    @Override
    public void setCatalogType(String catalogType) {
        this.catalogType = catalogType;
    }

    @Override
    public String getCatalogType() {
        return catalogType;
    }

    @Override
    public void setReceiveSequence(String sequence) {
        this.sequence = sequence;
    }

    @Override
    public String getReceiveSequence() {
        return sequence;
    }

    @Override
    public void setMissionActive(Boolean active) {
        // A null argument counts as false.
        missionActive = Boolean.TRUE.equals(active);
    }

    @Override
    public boolean isMissionActive() {
        return missionActive;
    }

    @Override
    public void setBonusMission(Boolean bonusMission) {
        this.bonusMission = Boolean.TRUE.equals(bonusMission);
    }

    @Override
    public boolean isBonusMission() {
        return bonusMission;
    }

    @Override
    public void setRefreshNeeded(boolean refresh) {
        // Stored in returning, which isReturning reports back.
        returning = refresh;
    }

    @Override
    public boolean isReturning() {
        return returning;
    }

    @Override
    public void resetMissionState() {
        // Clears the three mission flags only; the URL, the serial number and the rates keep their
        // values.
        missionActive = false;
        bonusMission = false;
        returning = false;
    }

    @Override
    public void setPageState(int state, int value) {
        // Only state is stored; updatePageState routes through here as well.
        pageState = state;
    }

    @Override
    public void updatePageState(int state, int value) {
        setPageState(state, value);
    }

    @Override
    public int getPageState() {
        return pageState;
    }

    /** The page shown now, as the pages report it; -999 once a page turns the reports off. */
    @Override
    public void setCurrentPage(int page, String title) {
        // The title is not used. openPage also writes currentPage, so whichever of the two ran
        // last decides what getCurrentPage returns.
        currentPage = page;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getCurrentTab() {
        // Comes from the pager itself, so an open page on top does not change it.
        return pager.getCurrentItem();
    }

    // ---- the web page (page 36)

    @Override
    public void setMissionUrl(String url) {
        pageUrl = url;
        // Clearing the body here means a plain URL load never carries the body of an earlier post.
        postData = null;
    }

    @Override
    public void setRedirectUrl(String url) {
        setMissionUrl(url);
    }

    // A saved or posted URL is one the web page shows (isMissionActive).
    @Override
    public void saveUrl(String url) {
        setMissionUrl(url);
        // Saving a URL also marks the mission active, which clearCache later resets.
        missionActive = true;
    }

    @Override
    public void postUrl(String url, byte[] data) {
        pageUrl = url;
        postData = data;
        // The post body is kept as the same array the caller passed in.
        missionActive = true;
    }

    @Override
    public String getPageUrl() {
        return pageUrl;
    }

    @Override
    public byte[] getPostData() {
        return postData;
    }

    @Override
    public boolean hasPostData() {
        return postData != null;
    }

    @Override
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    public String getFileUrl() {
        return fileUrl;
    }

    // ---- small services

    @Override
    public void setScreenName(String screenName) {
        // Reports the screen under this activity's class, using the analytics instance for this
        // context.
        AnalyticsHelper.trackScreen(FirebaseAnalytics.getInstance(this), this, screenName, MainActivity.class);
    }

    @Override
    public void setSubtitle(String name) {
        // The action bar can be null, so both setters do nothing without one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(name);
        }
    }

    @Override
    public void setIconRes(int resId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(resId);
        }
    }

    @Override
    public void showGestureDetect(String pushCode, int validTime, int shakeTime, int numTimes) {
        GestureDetectFragment fragment = new GestureDetectFragment();
        fragment.setConfig(validTime, shakeTime, numTimes);
        // The listener is given the activity, the dialog and the push code, so it can act on the
        // result and close the dialog.
        fragment.setCallback(new DetectionListener(this, fragment, pushCode));
        fragment.show(getSupportFragmentManager(), "gesture_detect");
    }

    @Override
    public void setCommandHandler(final CommandReceiver receiver) {
        // START, then STOP after 5000 ms, with the loading dialog covering that interval; the
        // delayed step is posted on the main looper.
        receiver.setCommand(PlayCommand.START);
        showLoading();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                receiver.setCommand(PlayCommand.STOP);
            }
        }, 5000);
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void dismissLoading() {
        // Dismissing only when the dialog is showing makes repeated calls harmless.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's window token identifies the window, so the pager's token is enough to close
        // the keyboard.
        imm.hideSoftInputFromWindow(pager.getWindowToken(), 0);
    }

    @Override
    public void showSnack(String message) {
        // The snackbar is anchored to the pager, so it appears in this window even while a page is
        // open.
        Snackbar.make(pager, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void syncServerTime() {
        // Stores the device clock together with elapsedRealtime, which counts from boot and does
        // not change when the clock is set, so a reader can measure the time passed since this
        // call.
        getSharedPreferences("TimeStore", MODE_PRIVATE).edit()
                .putLong("ServerTime", System.currentTimeMillis())
                .putLong("BootTime", SystemClock.elapsedRealtime()).apply();
    }

    /** A failed request: the network test decides which dialog follows (onRegister). */
    // The tabs are built in initViews and the page container follows the back stack; the pages
    // keep their own layouts, lists and web caches.
    @Override
    public void initTabs() {
    }

    @Override
    public void onResume2() {
    }

    @Override
    public void prepareMissionPage() {
    }

    @Override
    public void setListReady(boolean ready) {
    }

    @Override
    public void setPackageNameList(String packageNameList) {
    }

    // WebViewFragment calls this when it reloads the shown page on its first redirect, so later links load.
    @Override
    public void clearCache() {
        // Ends the active state set by saveUrl and postUrl.
        missionActive = false;
    }

    @Override
    public void setFlag(String key, boolean value) {
    }

    @Override
    public void initToolbar() {
    }

    @Override
    public void hideLayouts() {
    }

    @Override
    public void hideTemporaryLayout() {
    }

    @Override
    public void onEmptyState() {
    }

    @Override
    public void onErrorConfirmed() {
    }

    // ---- network test (AccountListener)

    @Override
    public void scanNetworkAbnormalities() {
        if (!networkErrorShown) {
            // The test reports back through onRegister.
            SdkUtils.executeTaskOnPool(new NetworkStatusTask(this), "ScanForNetworkAbnormalities");
        }
    }

    @Override
    public void onRegister(String networkType, String connectionStatus, String networkQuality, String networkCarrier) {
        // Both strings are compared exactly: a "NA" network type or that exact status text gives
        // the "has issues" message, and every other result gives the "unstable" one.
        if (networkType.equals("NA") || connectionStatus.equals("Not Connected to the Internet!")) {
            onCredentials(getString(R.string.your_internet_has_issues_please_check_settings), "", "");
        } else {
            onCredentials(getString(R.string.your_internet_is_unstable_try_again_later), "", "");
        }
    }

    @Override
    public void onCredentials(String message, String custId, String log) {
        // Set before the dialog appears; the reconnect button clears it again. The dialog cannot
        // be cancelled, so one of its two buttons has to be pressed.
        networkErrorShown = true;
        MaterialDialogWrapper builder = new MaterialDialogWrapper(this);
        builder.setTitle(getString(R.string.dialog_title_hint))
                .setMessage(message)
                .setPositiveButton(getString(R.string.dialog_title_reconnect_internet), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        networkErrorShown = false;
                    }
                })
                .setNegativeButton(getString(R.string.leave_button), new ExitDialogListener(this, message))
                .setCancelable(false);
        builder.showDialog();
    }

    // ---- announcements

    /** Shows the latest news once, unless the user chose not to see this same list again. */
    private void loadNews() {
        // The token is read on the main thread before the task starts, and the background code
        // uses only this copy.
        final String token = getToken();
        new AsyncTask<Void, Void, LatestNewsData[]>() {
            @Override
            protected LatestNewsData[] doInBackground(Void... voids) {
                try {
                    // Fetch, parse the body, decrypt its "Data" field and read "NewsList"; any
                    // exception along the way logs and returns null, which onPostExecute treats as
                    // nothing to show.
                    ApiResponse response = ServerApi.getAnnouncement(token);
                    JSONObject body = new JSONObject((String) response.getBasicObject());
                    JSONArray list = new JSONObject(MyCardApi.AnnouncementApi.decryptAnnouncement(body.getString("Data"))).getJSONArray("NewsList");
                    LatestNewsData[] news = new LatestNewsData[list.length()];
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        news[i] = new LatestNewsData();
                        // optString returns "" for a missing key, so an incomplete item still
                        // produces an entry.
                        news[i].setNewsId(item.optString("newsID"));
                        news[i].setContent(item.optString("content"));
                        news[i].setPin(item.optString("pin"));
                        news[i].setBanner(item.optString("banner"));
                    }
                    return news;
                } catch (Exception e) {
                    DebugLog.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(LatestNewsData[] news) {
                // Stops when the load failed or the activity is closing, since a dialog cannot be
                // shown then.
                if (news == null || isFinishing()) {
                    return;
                }
                // The count is sent before the checks below, so the mission wall gets it even when
                // no dialog follows, including a count of 0.
                messageSender.sendMessage("UPDATED_NEWS_ON_MISSION_WALL", news.length);
                StringBuilder ids = new StringBuilder();
                for (LatestNewsData item : news) {
                    // Ids are joined with commas, so news with ids "3" and "5" gives "3,5".
                    ids.append(ids.length() > 0 ? "," : "").append(item.getNewsId());
                }
                PreferenceStore store = PreferenceStore.getTokenStore(MainActivity.this);
                // Example: with the checkbox saved as true and "3,5" stored, a list of "3,5" is
                // skipped, while "3,5,8" or "5,3" shows the dialog again, because the comparison
                // covers the whole string in order.
                if (news.length == 0 || (store.getBoolean("newsSettingCheckboxStatus", false)
                        && ids.toString().equals(store.getString("newsSettingIds", "")))) {
                    return;
                }
                Bundle args = new Bundle();
                args.putParcelableArray("list", news);
                // showCheck asks the dialog to offer its don't-show-again checkbox.
                args.putBoolean("showCheck", true);
                NewsDialogFragment dialog = new NewsDialogFragment();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "news");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
