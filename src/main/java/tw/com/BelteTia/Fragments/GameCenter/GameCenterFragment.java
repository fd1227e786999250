/*
 * Builds the game-center screen: an auto-rotating ad banner above a tabbed content pager, with a
 * header that slides up as the visible tab's list scrolls. onCreateViewLazy picks the screen type
 * from the arguments and calls initViews, which wires the pagers, tab strip, dots and arrows. For
 * the game-center type it also requests the ad list. The reply fills ads and calls setupAdSlider,
 * which starts autoScrollTask on the shared handler. The banner timer, the arrows and the page
 * listener all move currentAdIndex and the dot highlight, and onDestroyViewLazy cancels the timer.
 */
package tw.com.BelteTia.Fragments.GameCenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.MyApplication;
import com.dalvevio.solvalix.test.fragment.BaseFragment2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.Adapters.CircularPagerAdapter;
import tw.com.BelteTia.Adapters.GameUIPagerAdapter;
import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DataStructures.PurchaseInfo;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyCardApi.GameCenterApi;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.ParallaxViewPagerHeader.ParallaxScrollListener;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.ViewPager.PagerSlidingTabStrip;
import tw.com.BelteTia.CustomSDK.ViewPager.SwipableViewPager;
import tw.com.BelteTia.Fragments.UserSettings.LoginAccountFragment;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.Marker;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import tw.com.telrorix.download.Downloader;
import tw.com.solvalix.messagescenter.FailureCallback;
import tw.com.solvalix.messagescenter.MessageCenter2;

/**
 * Acts as the ParallaxScrollListener for the tab pages, which report list scrolls through onScroll
 * so the shared header can follow the selected page.
 */
public class GameCenterFragment extends BaseFragment2 implements ParallaxScrollListener, Marker {

    private MainView hostActivity;

    /**
     * GAME_GOODIES switches the header and banner to the goodies dimensions and skips the tab
     * titles and the ad request. GAME_CENTER is the default.
     */
    public enum ScreenType {

        GAME_CENTER,
        GAME_GOODIES,

    }

    private FailureCallback messageCallback;
    private MessageCenter2 messageManager;


    private RelativeLayout progressLayout;
    private SwipableViewPager slidePager;
    private ViewPager contentPager;
    private PagerSlidingTabStrip tabStrip;

    private RelativeLayout dotLayout;
    private ImageView leftArrow;
    private ImageView rightArrow;

    private View header;
    /**
     * Pixel sizes read from resources in initViews. minHeaderHeight also sets minTranslationY, the
     * furthest the header may slide up.
     */
    private int minHeaderHeight;
    private int headerHeight;
    private int minTranslationY;


    private int scrollOffset;

    private ScreenType screenType = ScreenType.GAME_CENTER;

    private CircularPagerAdapter adapter;
    private GameUIPagerAdapter tabPagerAdapter;
    private ArrayList<ImageView> dots = null;
    private List<PurchaseInfo> ads = new ArrayList<>();

    private Handler handler = new Handler();
    /**
     * Starts at -99 until setupAdSlider sets it to 0. Afterwards the timer, both arrows and the
     * banner's page listener all update it.
     */
    private int currentAdIndex = -99;
    private int pendingIndex = 0;

    private ImageView adDot1;
    private ImageView adDot2;
    private ImageView adDot3;
    private ImageView adDot4;
    private ImageView adDot5;

    private boolean loaded = false;

    /**
     * Walks the view tree depth first and clears the callbacks of every background and ImageView
     * drawable found. List views hand back their recycled children through reclaimViews, so those
     * are released as well. A null view ends that branch.
     */
    private void releaseViews(View view) {
        if (view == null)
            return;

        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (imageView.getDrawable() != null)
                imageView.getDrawable().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            if (view instanceof AbsListView) {
                List<View> recyclerBin = new LinkedList<View>();
                AbsListView listView = (AbsListView) view;
                listView.reclaimViews(recyclerBin);
                for (View recycledView : recyclerBin) {
                    releaseViews(recycledView);
                }
            } else {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    releaseViews(((ViewGroup) view).getChildAt(i));
                }
                Runtime.getRuntime().gc();
            }
        }
    }

    /**
     * Resets the first ads.size() dots to white and then marks the one at index red. With three
     * ads and index 1, dots 0 to 2 turn white and dot 1 turns red.
     */
    private void highlightDot(int index) {
        for (int i = 0; i < ads.size(); i++) {
            dots.get(i).setImageResource(R.drawable.dot_white);
        }
        dots.get(index).setImageResource(R.drawable.dot_red);
    }

    /**
     * Advances the banner one page and re-posts itself every 4000 ms, so it runs until
     * onDestroyViewLazy removes it from the handler. Passing the last ad wraps to 0 without
     * animation, so the pager jumps back instead of scrolling through every page.
     */
    Runnable autoScrollTask = new Runnable() {

        public void run() {
            currentAdIndex++;
            if (currentAdIndex >= ads.size()) {
                currentAdIndex = 0;
                slidePager.setCurrentItem(currentAdIndex, false);
            } else {
                slidePager.setCurrentItem(currentAdIndex);
            }
            highlightDot(currentAdIndex);
            handler.postDelayed(autoScrollTask, 4000);
        }
    };

    /**
     * Sends a signed ad-list request built from the cached token and the current time, then fills
     * ads from the reply. Both the parsed-reply path and the JSON-error path end in setupAdSlider
     * with at least one entry in ads. A failed return code only shows a dialog.
     */
    private void loadAdList() {
        ads.clear();
        SharedPreferences tokenCache = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
        // With no cached token an empty string is sent.
        String myToken = tokenCache.getString("MyToken", "");
        // Gives a 14-digit local timestamp, year first down to seconds, as the request time.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String now = df.format(new Date());
        String requestString = GameCenterApi.buildAdListRequest(myToken, now, "5");

        SecureServiceConfig myServiceConfig;
        boolean showLoading = true;
        myServiceConfig = GameCenterApi.createGameService(getActivity(), showLoading);
        DebugLog.verbose("Frag_GameUI_Main", "getAdList  Sending: " + requestString);
        SecureServiceTask task = new SecureServiceTask(getActivity(), myServiceConfig, requestString, new SecureCallback() {

            @Override
            public void onResult(String result, Boolean hasException) {
                DebugLog.error("Frag_GameUI_Main",
                        "getAdList result=>" + result + ", hasException=" + hasException);
            }

            @Override
            public void onError(String resultString) {
                // The response body is parsed here; onResult above only logs. On success, the
                // RegisterDisplay count is stored before the return code is checked, so
                // onResumeLazy sees it even when the list fails. A reply that comes after the view
                // is gone stops there.
                DebugLog.verbose("Frag_GameUI_Main", "getAdList result= " + resultString);
                try {
                    JSONObject body = new JSONObject(resultString);
                    // The number is turned into a string for the comparison below. A missing
                    // ReturnNo becomes "-99", which takes the error-dialog branch.
                    String retCode = "" + body.optInt("ReturnNo", -99);
                    String retMessage = SdkUtils.getInstance().getLocalizedReturnMsg(body);
                    // Defaults to 0 when absent. onResumeLazy only prompts a guest to log in when
                    // this stored count is 1.
                    int registercount = body.optInt("RegisterDisplay", 0);

                    MyApplication.getInstance().setCount(registercount);
                    if (getView() == null) return;
                    if (retCode.equals("1")) {
                        // getJSONArray throws if AdRotationList is missing, which sends control to
                        // the catch block below.
                        JSONArray adjsonArray = body.getJSONArray("AdRotationList");
                        for (int i = 0; i < adjsonArray.length(); ++i) {
                            JSONObject adObject = adjsonArray.getJSONObject(i);
                            DebugLog.error("11234", adObject.toString());
                            PurchaseInfo adInfo = new PurchaseInfo();
                            adInfo.setStatus(adObject.optInt("BannerSn"));
                            adInfo.setRemark(adObject.optString("BannerName"));
                            adInfo.setTitle(adObject.optString("BannerIcon"));
                            adInfo.setSubtitle(adObject.optString("BannerUrl"));
                            adInfo.setImageUrl(adObject.optString("DisplayType"));
                            adInfo.setActionUrl(adObject.optString("IsDalveVio"));
                            adInfo.setCategory(adObject.optString("FactoryID"));
                            adInfo.setLink(adObject.optString("Direction"));
                            // GameVariables holds a nested JSON string. Its appid and appkey are
                            // read only when that string is non-empty, and malformed content
                            // throws JSONException.
                            String gameVariables = adObject.optString("GameVariables");
                            if (!gameVariables.equals("")) {
                                JSONObject gameobject = new JSONObject(gameVariables);
                                adInfo.setCode(gameobject.optString("appid"));
                                adInfo.setMessage(gameobject.optString("appkey"));
                            }
                            // Only the exact string "1" marks the entry ready. Any other value,
                            // including a missing field, marks it not ready.
                            String check = adObject.optString("Account_Stage_Restrictions");
                            if (check.equals("1")) {
                                adInfo.setReady(true);
                            } else {
                                adInfo.setReady(false);
                            }
                            ads.add(adInfo);
                        }
                        // An empty list from the server is replaced by one entry flagged visible,
                        // so the slider still gets a page.
                        if (ads.size() <= 0) {
                            PurchaseInfo adInfo = new PurchaseInfo();
                            adInfo.setVisible(true);
                            ads.add(adInfo);
                        }
                        setupAdSlider();
                    } else {
                        showErrorDialog(retMessage);
                    }
                } catch (JSONException e) {
                    DebugLog.error("Frag_GameUI_Main", e.toString());

                    // The parse error shows the generic system-error text. One visible-flagged
                    // entry is then added so the banner is still built.
                    showErrorDialog(getString(R.string.SystemError));
                    PurchaseInfo adInfo = new PurchaseInfo();
                    adInfo.setVisible(true);
                    ads.add(adInfo);
                    setupAdSlider();
                }
            }

        });
        SdkUtils.executeTask(task);
    }


    /**
     * Shows one dot per ad for the first five dots and hides the rest. With two ads, dots 0 and 1
     * are visible and dots 2 to 4 are gone. It then binds a new CircularPagerAdapter, selects page
     * 0 and schedules the first auto-scroll after 4000 ms.
     */
    private void setupAdSlider() {
        for (int i = 0; i < 5; i++) {
            if (i < ads.size()) {
                dots.get(i).setVisibility(View.VISIBLE);
            } else {
                dots.get(i).setVisibility(View.GONE);
            }
        }

        // With no ads the banner is hidden and the adapter, listener and timer are never set up.
        if (ads.size() <= 0) {
            slidePager.setVisibility(View.GONE);
            return;
        }

        adapter = new CircularPagerAdapter(getActivity(), slidePager, ads, hostActivity, screenType);
        slidePager.setAdapter(adapter);

        slidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes by the user update the shared index, so the next timer tick or arrow
                // press continues from the page being shown.
                currentAdIndex = position;

                highlightDot(currentAdIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        slidePager.setCurrentItem(0);
        highlightDot(0);
        currentAdIndex = 0;
        handler.postDelayed(autoScrollTask, 4000);
    }

    /**
     * Must run after setContentView, because every view is looked up from the inflated layout. For
     * the goodies type the header is given the goodies height and the banner is limited to the
     * smaller minimum header height.
     */
    private void initViews() {
        header = findViewById(R.id.game_center_header);
        minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);

        if (screenType == ScreenType.GAME_GOODIES) {
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.header_height_goodies));
            header.setLayoutParams(layoutParams);
            minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height_goodies);
            headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height_goodies);
        }
        minTranslationY = -minHeaderHeight;


        scrollOffset = 0;
        slidePager = (SwipableViewPager) findViewById(R.id.game_center_slidepager);
        slidePager.setSwipeable(true);
        if (screenType == ScreenType.GAME_GOODIES) {
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    minHeaderHeight);
            slidePager.setLayoutParams(layoutParams);
        }

        progressLayout = (RelativeLayout) findViewById(R.id.progresslayout);
        progressLayout.setVisibility(View.GONE);

        contentPager = (ViewPager) findViewById(R.id.game_center_contentPager);
        // Keeps three pages on each side of the current tab alive, so all four tab pages stay
        // registered for the scroll-sync callbacks below.
        contentPager.setOffscreenPageLimit(3);
        tabPagerAdapter = new GameUIPagerAdapter(getChildFragmentManager(), this, this, screenType);
        if (screenType == ScreenType.GAME_CENTER) {
            tabPagerAdapter.addTitle(getString(R.string.game_center_hotpage));
            tabPagerAdapter.addTitle(getString(R.string.game_center_allpage));
            tabPagerAdapter.addTitle(getString(R.string.game_center_recordpage));
            tabPagerAdapter.addTitle(getString(R.string.game_center_category));

            loadAdList();
        }
        contentPager.setAdapter(tabPagerAdapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.game_center_pagertabs);
        tabStrip.setViewPager(contentPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a swipe the pager reports the left page of the pair as position. The page
                // coming into view is that one when it lies left of the current item, otherwise
                // the next one. With currentItem 1, dragging toward tab 0 gives position 0 and the
                // entry at index 0. Dragging toward tab 2 gives position 1 and the entry at index
                // 2.
                if (positionOffsetPixels > 0) {
                    final int currentItem = contentPager.getCurrentItem();

                    SparseArrayCompat<ParallaxScrollListener> pageListeners
                            = tabPagerAdapter.getPageRegistry();
                    ParallaxScrollListener scrollPosition;
                    if (position < currentItem) {
                        scrollPosition = pageListeners.valueAt(position);
                    } else {
                        scrollPosition = pageListeners.valueAt(position + 1);
                    }

                    // Passes the visible part of the header minus one pixel. A 300 px header
                    // translated by -100 gives 199, so the incoming list lines up with the current
                    // header offset.
                    scrollPosition.adjustScroll((int) (header.getHeight() + header.getTranslationY() - 1.f));
                }
            }

            @Override
            public void onPageSelected(int position) {
                DebugLog.info("Frag_GameUI_Main", "pageSelected:" + position);
                // Re-aligns the newly selected page to the header after a tap or a finished swipe.
                ParallaxScrollListener scrollPosition = tabPagerAdapter.getPageRegistry().valueAt(position);
                scrollPosition.adjustScroll((int) (header.getHeight() + header.getTranslationY() - 1.f));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Collects the five banner dots in order, so dot indices match ad indices in highlightDot
        // and setupAdSlider.
        dots = new ArrayList<ImageView>();
        adDot1 = (ImageView) findViewById(R.id.advDot1);
        dots.add(adDot1);
        adDot2 = (ImageView) findViewById(R.id.advDot2);
        dots.add(adDot2);
        adDot3 = (ImageView) findViewById(R.id.advDot3);
        dots.add(adDot3);
        adDot4 = (ImageView) findViewById(R.id.advDot4);
        dots.add(adDot4);
        adDot5 = (ImageView) findViewById(R.id.advDot5);
        dots.add(adDot5);

        dotLayout = (RelativeLayout) findViewById(R.id.game_center_slidepager_dot_layout);
        dotLayout.setVisibility(View.VISIBLE);
        leftArrow = (ImageView) findViewById(R.id.game_center_slidepager_left);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when ads is empty, so the index never wraps against a size of
                // zero. Stepping back from 0 wraps to the last ad without animation: with three
                // ads, index 0 becomes 2.
                if (ads.isEmpty()) return;
                currentAdIndex--;
                if (currentAdIndex < 0) {
                    currentAdIndex = ads.size() - 1;
                    slidePager.setCurrentItem(currentAdIndex, false);
                } else {
                    slidePager.setCurrentItem(currentAdIndex);
                }
                highlightDot(currentAdIndex);
            }
        });
        rightArrow = (ImageView) findViewById(R.id.game_center_slidepager_right);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same wrap as the auto-scroll task: with three ads, index 2 becomes 0 and the
                // pager jumps without animation.
                if (ads.isEmpty()) return;
                currentAdIndex++;
                if (currentAdIndex >= ads.size()) {
                    currentAdIndex = 0;
                    slidePager.setCurrentItem(currentAdIndex, false);
                } else {
                    slidePager.setCurrentItem(currentAdIndex);
                }
                highlightDot(currentAdIndex);
            }
        });
    }

    /**
     * Clears the host's icon, then shows the login dialog in a transaction added to the back
     * stack, so Back pops it.
     */
    private void showLoginDialog() {
        hostActivity.setIconRes(0);
        DialogFragment dialog = new LoginAccountFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        dialog.show(fragmentTransaction, "US_Login_Account");
    }

    /**
     * Stores only the lazy-load flag. No ui_type is set here, so onCreateViewLazy falls back to
     * the game-center type.
     */
    public static GameCenterFragment newInstance(boolean lazyLoad) {
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", lazyLoad);

        GameCenterFragment fragment = new GameCenterFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void showErrorDialog(String resultString) {
        MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
        dialog.setTitle(getString(R.string.dialog_title));
        dialog.setMessage(resultString);
        dialog.setNeutralButton(getString(R.string.confirm_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        dialog.show();
    }


    /**
     * Prompts for login only when all three checks hold: the host is on its third tab, the count
     * stored from the ad reply is 1, and the user is a guest. Confirming opens the login dialog
     * through showLoginDialog.
     */
    @Override
    public void onResumeLazy() {
        super.onResumeLazy();

        if (hostActivity.getCurrentTab() == MainActivity.thirdTabIndex
                && MyApplication.getInstance().getCount() == 1 && hostActivity.isGuest()) {
            DebugLog.info("Frag_GameUI_Main", "GameCenter check isGuest");
            MaterialDialogWrapper actionDialog = new MaterialDialogWrapper((Context) hostActivity);
            actionDialog.setTitle(getResources().getString(R.string.login_button))
                    .setMessage(String.format(getResources().getString(R.string.nm_pleaseLogin2play)))
                    .setPositiveButton(getResources().getString(R.string.confirm_button
                    ), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            showLoginDialog();
                        }
                    });
            actionDialog.showDialog();
        }
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * Estimates how far a list has scrolled, assuming every row has the height of the first
     * visible child. With the first row at top -40 the result is 40. With first position 2, row
     * height 100 and top -30 it is 30 + 200 + headerHeight. An empty list returns 0.
     */
    public int computeScrollY(AbsListView listView) {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        int extraOffset = firstVisiblePosition >= 1 ? headerHeight : 0;
        return -top + firstVisiblePosition * c.getHeight() + extraOffset;
    }

    /**
     * Only the page shown in the content pager moves the header, so off-screen pages scrolling do
     * not move it. The translation is clamped at minTranslationY: with minHeaderHeight 150 and
     * scrollY 400 the header stops at -150.
     */
    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pageIndex) {

        if (contentPager.getCurrentItem() == pageIndex) {
            int scrollY = computeScrollY(listView);
            header.setTranslationY(Math.max(-scrollY, minTranslationY));
        }
    }

    /**
     * Left empty. This fragment drives the pages' offsets itself through the tab-strip listener
     * rather than receiving them.
     */
    @Override
    public void adjustScroll(int scrollHeight) {

    }


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.game_center_main);

        DebugLog.error("Frag_GameUI_Main", "onCreateView");
        // Clears any ads left from an earlier view before initViews may request a new list.
        ads.clear();

        hostActivity = (MainView) getActivity();

        screenType = ScreenType.GAME_CENTER;
        Bundle args = getArguments();
        if (args != null) {
            // Only the value "MyGame" selects the goodies type and gives the Downloader singleton
            // the activity as its context. A missing key or any other value keeps the game-center
            // type.
            String UIType = args.getString("ui_type", "GameCenter");
            if (UIType.equals("MyGame")) {
                screenType = ScreenType.GAME_GOODIES;
                Downloader.getInstance().setContext(getActivity());
            }
        }

        if (screenType == ScreenType.GAME_CENTER) {
            hostActivity.setScreenName("Frag_GameUI_Main:GAME_CENTER");
        } else if (screenType == ScreenType.GAME_GOODIES) {
            hostActivity.setScreenName("Frag_GameUI_Main:GAME_GOODIES");
        }

        // init messaging objects
        messageCallback = new FailureCallback() {
            @Override
            public void onFailure(int failureCode) {
                switch (failureCode) {
                    case 100:
                        DebugLog.error("Frag_GameUI_Main", "NULL_POINTER");
                        break;
                    case 101:
                        DebugLog.error("Frag_GameUI_Main", "MULTIPLE_VALUE");
                        break;
                    default:
                        break;
                }
            }
        };
        messageManager = new MessageCenter2(getActivity(), messageCallback);

        initViews();


    }


    /**
     * Destroys the tab pages and the content pager's views, releases their drawables, and stops
     * the banner timer before calling super. The timer must be removed, or it keeps re-posting
     * against a view that no longer exists. Any exception along the way is printed rather than
     * thrown.
     */
    @Override
    public void onDestroyViewLazy() {
        try {
            tabPagerAdapter.destroyPages();

            contentPager.removeAllViews();
            releaseViews(contentPager);
            handler.removeCallbacks(autoScrollTask);
            super.onDestroyViewLazy();
            DebugLog.error("Frag_GameUI_Main", "onDestroyView");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPauseLazy() {
        super.onPauseLazy();
    }
}
