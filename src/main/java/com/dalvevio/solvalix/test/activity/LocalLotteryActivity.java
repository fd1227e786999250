/*
 * Shows a local lottery list built from JSON passed in the intent's data extra and tracks a ticket
 * allowance stored in PreferenceStore. scheduleTicketRefresh refills the allowance to 30 once the
 * stored update time has passed and sets the next refill on a two-hour boundary; while no tickets
 * remain, countdownTask redraws the time left every second on mainHandler. Each play reported by
 * LotteryAdapter shows a loading dialog, may report the play to the server on a background thread,
 * and then refreshTicketState redraws the header and shows an interstitial when the used-ticket
 * count is in the data's ad list. Interstitials come from AdManager, and a Vpon interstitial is
 * used when none is ready or showing fails.
 */
package com.dalvevio.solvalix.test.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.adapter.LotteryAdapter;
import com.dalvevio.solvalix.test.api.ApiResponse;
import com.dalvevio.solvalix.test.consts.AppKeys;
import tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog;
import com.dalvevio.solvalix.test.manager.AdManager;
import com.dalvevio.solvalix.test.manager.PreferenceStore;
import com.dalvevio.solvalix.test.manager.ServerApi;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.dalvevio.solvalix.test.service.items.LotteryData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.unity3d.mediation.IInterstitialAdLoadListener;
import com.unity3d.mediation.InterstitialAd;
import com.unity3d.mediation.errors.LoadError;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

import utils.AppLogger;

public class LocalLotteryActivity extends BaseActivity implements View.OnClickListener, LotteryAdapter.LotteryListener, IInterstitialAdLoadListener {

    /**
     * Tab-like labels; init marks the event label as selected and the winner label as not.
     */
    private TextView eventText, winnerText;
    private TextView remainText;
    /**
     * Cached copy of remain_ticket from PreferenceStore; countdownTask acts only while it is zero
     * or less.
     */
    private int remainTickets;
    private LotteryAdapter adapter;
    /**
     * Header and footer are inflated in initLayout but added to listView only in init, after the
     * adapter is set.
     */
    private View headerView;
    private View footerView;
    private ListView listView;

    /**
     * Used-ticket counts at which an interstitial is shown, taken from the parsed data's
     * showAdList; may be null.
     */
    private List<Integer> ticketNumbers;

    private void setupToolbar() {
        // setSupportActionBar replaces the current ActionBar with the supplied Toolbar.
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            // do we have an action bar?
            actionBar.setDisplayUseLogoEnabled(false);
            // let the home icon act as an action
            actionBar.setDisplayShowHomeEnabled(true);
            // Add a Home button (Go Back!) to app.
            actionBar.setDisplayHomeAsUpEnabled(true);
            // we will be using our own icon for the Home button
            actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back_selector);

            actionBar.setTitle("");
        }
    }

    /**
     * Registers a LevelPlay listener on the shared AdManager and starts loading the
     * Lottery_Interstitial placement. A close or a load failure starts a fresh load, so an ad can
     * be ready for a later play. A show failure falls back to a Vpon interstitial. Both show
     * outcomes dismiss the inherited permissionDialog that onLotteryPlay opened as a loading
     * dialog.
     */
    private void initInterstitialAd() {
        LevelPlayInterstitialListener listener = new LevelPlayInterstitialListener() {

            @Override
            public void onAdClicked(AdInfo adInfo) {
                AppLogger.logApp("LocalLottery onAdClicked");
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                AppLogger.logApp("LocalLottery onAdClosed");
                AdManager.getInstance(LocalLotteryActivity.this).loadInterstitial("Lottery_Interstitial");
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                AppLogger.logApp("LocalLottery onAdLoadFailed");
                AppLogger.logApp(ironSourceError.getErrorMessage());
                AdManager.getInstance(LocalLotteryActivity.this).loadInterstitial("Lottery_Interstitial");
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                AppLogger.logApp("LocalLottery onAdOpened");
            }

            @Override
            public void onAdReady(AdInfo adInfo) {
                AppLogger.logApp("LocalLottery onAdReady");
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                AppLogger.logApp("LocalLottery onAdShowFailed");
                SysManager.startVponInterstitialAd(LocalLotteryActivity.this, AppKeys.tenthId);
                if (null != permissionDialog && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                AppLogger.logApp("LocalLottery onAdShowSucceeded");
                if (null != permissionDialog && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
            }
        };

        AdManager.getInstance(this).setInterstitialListener(listener);
        AdManager.getInstance(this).loadInterstitial("Lottery_Interstitial");
    }

    /**
     * Called from refreshTicketState when the play count is in the ad list. If AdManager has an ad
     * ready, it is shown and the listener closes the loading dialog; otherwise the Vpon
     * interstitial starts and the dialog is closed here.
     */
    private void showInterstitialAd() {
        AppLogger.logApp("startInterstitialAdActivity");
        if (AdManager.getInstance(this).isInterstitialReady()) {
            AdManager.getInstance(this).showInterstitial(LocalLotteryActivity.this, "Lottery_Interstitial");
        } else {
            SysManager.startVponInterstitialAd(this, AppKeys.tenthId);
            if (null != permissionDialog && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        }
    }

    /**
     * Sets the layout and binds the views. The footer rule text is HTML and uses
     * LinkMovementMethod so that its links respond to taps.
     */
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_local_lottery);
        setupToolbar();

        eventText = (TextView) findViewById(R.id.tvEvent);
        winnerText = (TextView) findViewById(R.id.tvWinner);
        listView = (ListView) findViewById(R.id.listView);

        headerView = LayoutInflater.from(this).inflate(R.layout.layout_lottery_header, null);
        remainText = (TextView) headerView.findViewById(R.id.tvRemain);

        footerView = LayoutInflater.from(this).inflate(R.layout.layout_lottery_footer, null);
        TextView ruleText = footerView.findViewById(R.id.tvRule);
        ruleText.setMovementMethod(LinkMovementMethod.getInstance());
        ruleText.setText(Html.fromHtml(getString(R.string.lottery_list_rule)));
    }

    @Override
    public void initViews() {
        eventText.setOnClickListener(this);
        winnerText.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing countdownTask stops its self-reposting loop, so it does not keep running after
        // the screen is gone.
        mainHandler.removeCallbacks(countdownTask);
    }

    /**
     * Runs once per second and always reposts itself, so once posted it keeps ticking until
     * onDestroy removes it. While tickets are left it does nothing. With none left, it shows the
     * time until update_ticket_time as hh:mm:ss; once that time is reached, it refills through
     * scheduleTicketRefresh, re-reads remain_ticket and redraws the list.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (remainTickets <= 0) {
                long currentTime = System.currentTimeMillis();
                long remainingTime = PreferenceStore.getDefaultStore(LocalLotteryActivity.this).getLong("update_ticket_time", 0);
                // Converts milliseconds to whole seconds. For example, 3,725,400 ms left gives
                // 3725 s, shown below as 01:02:05.
                int timeLeft = (int) ((remainingTime - currentTime) / 1000);
                if (timeLeft <= 0) {
                    scheduleTicketRefresh();
                    remainTickets = PreferenceStore.getDefaultStore(LocalLotteryActivity.this).getInt("remain_ticket", 0);
                    remainText.setText(Html.fromHtml(getString(R.string.lottery_ticket_remain, remainTickets)));
                    adapter.notifyDataSetChanged();
                } else {
                    String ticketTime = String.format("%02d", timeLeft / 60 / 60) + ":" +
                            String.format("%02d", timeLeft / 60 % 60) + ":" +
                            String.format("%02d", timeLeft % 60);
                    remainText.setText(Html.fromHtml(getString(R.string.lottery_time_remain, ticketTime)));
                }
            }
            mainHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Refills the allowance when the current time is past update_ticket_time. A missing time reads
     * as 0, so the first call always refills. A refill sets remain_ticket to 30, clears
     * get_additional_ticket and stores the next refill time, and a call before that time changes
     * nothing.
     */
    public void scheduleTicketRefresh() {
        long currentTime = System.currentTimeMillis();
        long lastUpdateTime = PreferenceStore.getDefaultStore(LocalLotteryActivity.this).getLong("update_ticket_time", 0);
        AppLogger.logApp("currentTime >> " + currentTime);
        AppLogger.logApp("nextCheckTime >> " + lastUpdateTime);

        if (currentTime > lastUpdateTime) {
            //  進入時間確認，若已過更新時間則補給
            PreferenceStore.getDefaultStore(LocalLotteryActivity.this).putInt("remain_ticket", 30);
            PreferenceStore.getDefaultStore(LocalLotteryActivity.this).putBoolean("get_additional_ticket", false);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Rounds the hour down to an even number and then adds two hours. At 13:25 the hour
            // becomes 12 and the time 12:00:00, so the next refill is 14:00:00; at 14:05 the next
            // refill becomes 16:00:00.
            int nearestEvenHour = (hour / 2) * 2;
            calendar.set(Calendar.HOUR_OF_DAY, nearestEvenHour);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long nextTime = calendar.getTimeInMillis() + (120 * 60 * 1000);
            PreferenceStore.getDefaultStore(LocalLotteryActivity.this).putLong("update_ticket_time", nextTime);
        }
    }

    /**
     * Parses the data extra, and finishes the screen without building the list when parsing fails
     * or yields null. Otherwise it attaches the adapter with its header and footer, applies any
     * due refill, and shows either the tickets left or the time until the next refill;
     * countdownTask starts only in the second case. The ad listener is registered last.
     */
    @Override
    public void init() {
        eventText.setSelected(true);
        winnerText.setSelected(false);

        AppLogger.logApp("data >>> " + getIntent().getStringExtra("data"));
        LotteryData data = null;

        try {
            data = LotteryData.parse(getIntent().getStringExtra("data"));
        } catch (JSONException e) {
            AppLogger.printException(e);
        }

        if (null == data) {
            finish();
            return;
        }

        AppLogger.logApp(data.toString());
        ticketNumbers = data.showAdList;

        // The adapter reports each play back through this activity's onLotteryPlay.
        adapter = new LotteryAdapter(this, data.lotteryList, this);
        listView.setAdapter(adapter);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        // 初始化對時、補票時間
        scheduleTicketRefresh();

        // 檢查剩餘票數
        remainTickets = PreferenceStore.getDefaultStore(LocalLotteryActivity.this).getInt("remain_ticket", 0);
        if (remainTickets <= 0) {
            long currentTime = System.currentTimeMillis();
            long remainingTime = PreferenceStore.getDefaultStore(LocalLotteryActivity.this).getLong("update_ticket_time", 0);
            int timeLeft = (int) ((remainingTime - currentTime) / 1000);
            String ticketTime = String.format("%02d", timeLeft / 60 / 60) + ":" +
                    String.format("%02d", timeLeft / 60 % 60) + ":" +
                    String.format("%02d", timeLeft % 60);
            remainText.setText(Html.fromHtml(getString(R.string.lottery_time_remain, ticketTime)));
            mainHandler.postDelayed(countdownTask, 1000);
        } else {
            remainText.setText(Html.fromHtml(getString(R.string.lottery_ticket_remain, remainTickets)));
        }

        initInterstitialAd();
    }

    /**
     * Redraws the header after a play from the stored ticket count. At zero it shows the
     * countdown, restarts countdownTask and dismisses the loading dialog. Otherwise it works out
     * how many of the 30 tickets are used and, when that count is in ticketNumbers, shows an
     * interstitial and leaves the ad path to dismiss the dialog; in all other cases it dismisses
     * the dialog here.
     */
    public void refreshTicketState() {
        // The server reply is posted back from a background thread and can arrive after the
        // activity is destroyed; returning here keeps it from touching views then.
        if (this.isDestroyed()) return;
        remainTickets = PreferenceStore.getDefaultStore(LocalLotteryActivity.this).getInt("remain_ticket", 0);
        if (remainTickets <= 0) {
            long currentTime = System.currentTimeMillis();
            long remainingTime = PreferenceStore.getDefaultStore(LocalLotteryActivity.this).getLong("update_ticket_time", 0);
            int timeLeft = (int) ((remainingTime - currentTime) / 1000);
            String ticketTime = String.format("%02d", timeLeft / 60 / 60) + ":" +
                    String.format("%02d", timeLeft / 60 % 60) + ":" +
                    String.format("%02d", timeLeft % 60);
            remainText.setText(Html.fromHtml(getString(R.string.lottery_time_remain, ticketTime)));
            try {
                // Removing before reposting keeps a single pending countdownTask, so repeated
                // zero-ticket refreshes do not stack several one-second loops.
                mainHandler.removeCallbacks(countdownTask);
            } catch (Exception e) {
                AppLogger.printException(e);
            }
            mainHandler.postDelayed(countdownTask, 1000);

            if (null != permissionDialog && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        } else {
            remainText.setText(Html.fromHtml(getString(R.string.lottery_ticket_remain, remainTickets)));

            if (null != ticketNumbers) {
                // Tickets used in this period. For example, 25 left gives 5, and an ad is shown
                // when 5 is in the list.
                int value = 30 - remainTickets;
                if (ticketNumbers.contains(value)) {
                    SysManager.showToast(this, true, "show AD");
                    showInterstitialAd();
                } else {
                    AppLogger.logApp("show loading only");
                    if (null != permissionDialog && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                }
            } else {
                AppLogger.logApp("show loading only");
                if (null != permissionDialog && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLogger.logApp("onOptionsItemSelected > " + item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles a play reported by LotteryAdapter. Except for additional-ticket plays, it shows a
     * non-cancelable loading dialog unless one is already showing. When any of the four flags is
     * set, the play is sent to ServerApi on a new thread; otherwise no request is made and the
     * same refresh runs after one second on mainHandler.
     */
    @Override
    public void onLotteryPlay(String lotteryId, boolean isFirst, boolean isFirstPerRound, boolean isFinal, boolean isAdditional) {
        AppLogger.logApp("send Data lotteryId > " + lotteryId);
        AppLogger.logApp("send Data isFirst > " + isFirst);
        AppLogger.logApp("send Data isFirstPerRound > " + isFirstPerRound);
        AppLogger.logApp("send Data isFinal > " + isFinal);
        AppLogger.logApp("send Data additionalTicket > " + isAdditional);

        // Nothing is shown or sent once the screen is closing.
        if (this.isFinishing() || this.isDestroyed()) return;

        if (!isAdditional) {
            if (null == permissionDialog || (null != permissionDialog && !permissionDialog.isShowing())) {
                permissionDialog = new LoadingDialog(LocalLotteryActivity.this);
                permissionDialog.setCancelable(false);
                permissionDialog.show();
            }
        }

        if (isFirst || isFirstPerRound || isFinal || isAdditional) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The network call runs off the main thread, and only the UI updates below are
                    // posted back.
                    ApiResponse result =
                            ServerApi.putLocalLotteryTicket(
                                    SysManager.getToken(LocalLotteryActivity.this),
                                    lotteryId,
                                    isFirst,
                                    isFirstPerRound,
                                    isFinal,
                                    isAdditional);
                    // The outcome is only logged; the toast and refresh below run for either
                    // result.
                    if (result.isSuccessful()) {
                        AppLogger.logApp("lottery put ticket success");
                        AppLogger.logApp("result >> " + result.getBasicObject());
                    } else {
                        AppLogger.logApp("lottery put ticket fail ; code = " + result.getResponseCode());
                        AppLogger.logApp(result.getResponseBody());
                    }
                    // UI 更新放到主執行緒中
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SysManager.showToast(LocalLotteryActivity.this, false, getString(R.string.lottery_list_btn_play_success));
                            refreshTicketState();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SysManager.showToast(LocalLotteryActivity.this, false, getString(R.string.lottery_list_btn_play_success));
                    refreshTicketState();
                    adapter.notifyDataSetChanged();
                }
            }, 1000);
        }
    }

    /**
     * These Unity mediation load callbacks only log; the ads on this screen go through the
     * LevelPlay listener on AdManager.
     */
    @Override
    public void onInterstitialLoaded(InterstitialAd interstitialAd) {
        AppLogger.logApp("LocalLottery onInterstitialLoaded");
    }

    @Override
    public void onInterstitialFailedLoad(InterstitialAd interstitialAd, LoadError adLoadError, String s) {
        AppLogger.logApp("LocalLottery onInterstitialFailedLoad >> " + s);
    }
}
