/*
 * Shows the gift exchange screen, with a tab strip over a pager of gift lists and two topic tabs,
 * and fetches the user's gift list from a remote service. When the view is lazily created, it
 * builds the message center and gift database, starts loadList, and then wires the views. loadList
 * sends a request through SecureServiceTask. The response is unpacked and decrypted, then saved to
 * the database on a worker thread. Most outcomes are broadcast as an EXCHANGE_LIST_GET_STATUS
 * message. The loading and listLoaded flags are shared by the request callbacks, the save thread
 * and the FragmentHost methods that the pager adapter receives through this instance.
 */
package tw.com.BelteTia.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.fragment.BaseFragment2;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.Adapters.ExchangePagerAdapter;
import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.Databases.GiftListDao;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.GzipUtil;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.ViewPager.PagerSlidingTabStrip;
import tw.com.BelteTia.CustomSDK.MyCardApi.GiftApi;
import tw.com.BelteTia.Interfaces.FragmentHost;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import tw.com.solvalix.messagescenter.FailureCallback;
import tw.com.solvalix.messagescenter.MessageCenter2;

public class ExchangeFragment extends BaseFragment2 implements FragmentHost {
    private final static String TAG = "P2G_05_Exchange";
    /**
     * Topic picked by the two topic tabs; getFragment hands the current value to the pages.
     */
    public enum ExchangeTopic {
        BONUS, PROFIT
    }
    private MainView host;
    private GiftListDao database;
    private MessageCenter2 messageCenter;
    private FailureCallback messageCallback;

    private PagerSlidingTabStrip tabStrip = null;
    private ViewPager viewPager = null;
    private ExchangePagerAdapter pagerAdapter = null;
    private TextView bonusTab;
    private TextView profitTab;
    private LinearLayout topicLayout;

    /**
     * Assigned BONUS in initViews, so it is null until the views are wired.
     */
    private ExchangeTopic topic;
    /**
     * Becomes true once a load attempt ends, on failure paths as well as success, so isActive
     * reports completion rather than success.
     */
    private boolean listLoaded = false;
    /**
     * Keeps loadList from starting a second request while one is in flight; the request callbacks
     * clear it.
     */
    private boolean loading = false;

    /**
     * From API 23 this reads the color through ContextCompat; older releases use
     * Resources.getColor without a theme.
     */
    private int getColorCompat(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, resId);
        }
        return context.getResources().getColor(resId);
    }

    private void loadList() {
        // A call made while a request is running is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        // If no token is stored, an empty token is sent.
        SharedPreferences tokenPref = getActivity().getSharedPreferences("DalveVio_Token", 0);
        //call sdk to load user's list
        String Token = tokenPref.getString("MyToken", "");
        // Milliseconds are divided down to whole seconds, so 1234567 ms becomes 1234.
        long Timestamp = (new Date().getTime()) / 1000;

        String DataVersion = "";
        // If reading the table name throws SQLiteException, DataVersion stays empty and the
        // request still goes out.
        try {
            DataVersion = database.getTableName();
        } catch (SQLiteException ex) {
        }
        String data = GiftApi.buildGiftListRequest(Token, DataVersion, Timestamp);
        // The config also supplies the decrypt key and IV used to unpack the response, so the
        // callback keeps it.
        final SecureServiceConfig config = GiftApi.createGiftService(getActivity(), "List");
        DebugLog.verbose(TAG, "url: " + config.getKey());
        // the request carries the user's token, so its content is not logged
        DebugLog.verbose(TAG, "getList  Sending");

        SecureServiceTask apiTask = new SecureServiceTask(
                getActivity(),
                config,
                data,
                SecureServiceTask.RequestMode.BY_NAME_WITH_DES,
                "Data",
                new SecureCallback() {
                    // This path only marks the attempt finished and sends no status message.
                    @Override
                    public void onResult(String Result, Boolean hasProgressDialog) {
                        DebugLog.error(TAG, "getList result=>" + Result + ", hasException=" + hasProgressDialog);
                        listLoaded = true;
                        loading = false;
                    }

                    // The response arrives here as JSON. ReturnNo picks the branch, and it
                    // defaults to -99 when absent, which falls into the generic failure branch.
                    @Override
                    public void onError(String Result) {
                        DebugLog.verbose(TAG, "getList result= " + Result);
                        try {
                            JSONObject jResult = new JSONObject(Result);
                            int ReturnNo = jResult.optInt("ReturnNo", -99);
                            String ReturnMsg = SdkUtils.getInstance().getLocalizedReturnMsg(jResult);
                            // The Data field is base64 gzip that is decompressed if possible, then
                            // DES-decrypted and parsed. listLoaded is set later by SaveListTask,
                            // not on this branch.
                            if (ReturnNo == 1) {
                                String dResult = jResult.optString("Data");
                                // falls back to the raw data when it is not gzip-compressed
                                String exResult = dResult;
                                try {
                                    exResult = GzipUtil.decompressBase64(dResult);
                                } catch (Exception gze) {
                                    DebugLog.error(TAG, "getList gzip decode error");
                                }
                                String res = SdkUtils.DesCipher.decrypt(exResult, config.getHandler().getDecryptKey(), config.getHandler().getDecryptIv());
                                JSONObject GiftInfo = new JSONObject(res);
                                JSONArray resArray = GiftInfo.getJSONArray("GiftInfo");

                                // The loop only logs each entry. An entry without GiftList throws
                                // JSONException, which reports status 2, and the list is not
                                // saved.
                                for (int i = 0; i < resArray.length(); i++) {
                                    JSONObject object = resArray.getJSONObject(i);
                                    DebugLog.verbose(TAG, "object: " + object);
                                    JSONArray jagift = object.getJSONArray("GiftList");
                                    DebugLog.verbose(TAG, "jagift: " + jagift.length());
                                }

                                DebugLog.verbose(TAG, "getlist decrypted Data: " + res);
                                //save list
                                Thread thread = new Thread(new SaveListTask(res));
                                // The save runs off the callback thread. loading is cleared below
                                // before the save ends, so a refresh can start a new request while
                                // the old list is still being written.
                                thread.start();
                            } else if (ReturnNo == 2) {
                                // ReturnNo 2 reports status 1, the same as a successful save,
                                // without touching the database.
                                listLoaded = true;
                                messageCenter.sendMessage("EXCHANGE_LIST_GET_STATUS", 1);
                            } else {
                                // Any other code reports status 2 and shows the localized
                                // ReturnMsg in a dialog whose button only closes it.
                                listLoaded = true;
                                messageCenter.sendMessage("EXCHANGE_LIST_GET_STATUS", 2);
                                MaterialDialogWrapper dialog = new MaterialDialogWrapper(getActivity());
                                dialog
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle(getResources().getString(R.string.dialog_title_hint))
                                        .setMessage(ReturnMsg)
                                        .setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Nothing
                                            }
                                        });
                                dialog.showDialog();
                            }
                        } catch (Exception ex) {
                            // Catches failures in decryption, JSON parsing and the loop above, so
                            // a bad payload never leaves the flags set to loading.
                            listLoaded = true;
                            DebugLog.error(TAG, "getList" + ex.toString());
                            messageCenter.sendMessage("EXCHANGE_LIST_GET_STATUS", 2);
                        }
                        // Reached on every branch, because the catch above absorbs all exceptions.
                        loading = false;
                    }
                }
        );
        SdkUtils.executeTask(apiTask);
    }

    /**
     * Writes the decrypted list JSON to GiftListDao on a plain thread, then reports the outcome.
     * It sets listLoaded from that thread.
     */
    private class SaveListTask implements Runnable {
        String listJson;

        SaveListTask(String json) {
            listJson = json;
        }

        @Override
        public void run() {
            try {
                // The database is rewritten only when hasGiftList returns false for this JSON, so
                // repeating the same payload skips the write but still reports status 1.
                if (!database.hasGiftList(listJson)) {
                    database.refreshGiftList(listJson);
                }
                listLoaded = true;
                messageCenter.sendMessage("EXCHANGE_LIST_GET_STATUS", 1);
            } catch (JSONException ex) {
                DebugLog.error(TAG, "DBProcess error: " + ex.toString());
                listLoaded = true;
                messageCenter.sendMessage("EXCHANGE_LIST_GET_STATUS", 2);
            }
        }
    }

    /**
     * Binds the pager, tab strip and topic tabs to the layout set in onCreateViewLazy, so it must
     * run after setContentView.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.exchange_pager);
        pagerAdapter = new ExchangePagerAdapter(getChildFragmentManager(), getActivity(), this);
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.exchange_tabs);
        // The strip is bound only after the pager has its adapter.
        tabStrip.setViewPager(viewPager);
        topic = ExchangeTopic.BONUS;
        bonusTab = (TextView) findViewById(R.id.exchange_topic_bouns);
        // The initial colors match the BONUS topic assigned just above.
        bonusTab.setTextColor(getColorCompat(getActivity(), R.color.tab_text_selected));
        bonusTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing.
                if (topic != ExchangeTopic.BONUS) {
                    topic = ExchangeTopic.BONUS;
                    updateTopicTabs();
                }
            }
        });

        profitTab = (TextView) findViewById(R.id.exchange_topic_profit);
        profitTab.setTextColor(getColorCompat(getActivity(), R.color.tab_text));
        profitTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic != ExchangeTopic.PROFIT) {
                    topic = ExchangeTopic.PROFIT;
                    updateTopicTabs();
                }
            }
        });

        topicLayout = (LinearLayout) findViewById(R.id.exchange_topic_layout);
    }

    /**
     * Stores the lazyLoad flag in the arguments under "intent_boolean_lazyLoad" for BaseFragment2
     * to read.
     */
    public static ExchangeFragment newInstance(boolean lazyLoad) {
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        ExchangeFragment fragment = new ExchangeFragment();        // lazy load
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Recolors both tabs for the current topic, then sends status 1, the same message a successful
     * load sends.
     */
    private void updateTopicTabs() {
        switch (topic) {
            case BONUS:
                bonusTab.setTextColor(getResources().getColor(R.color.tab_text_selected));
                profitTab.setTextColor(getResources().getColor(R.color.tab_text));
                break;
            case PROFIT:
                bonusTab.setTextColor(getResources().getColor(R.color.tab_text));
                profitTab.setTextColor(getResources().getColor(R.color.tab_text_selected));
                break;
        }
        messageCenter.sendMessage("EXCHANGE_LIST_GET_STATUS", 1);
    }

    /**
     * Returns the selected topic, which stays null until initViews has run.
     */
    @Override
    public ExchangeFragment.ExchangeTopic getFragment() {
        return topic;
    }

    /**
     * Clears listLoaded before loading again. If a request is already running, loadList returns at
     * once, and listLoaded stays false until that request finishes.
     */
    @Override
    public void refresh() {
        listLoaded = false;
        loadList();
    }

    /**
     * True once any load attempt has finished, including failed ones.
     */
    @Override
    public boolean isActive() {
        return listLoaded;
    }

    /**
     * Only logs. All view setup happens in onCreateViewLazy.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        DebugLog.info(TAG, "onViewCreated");
    }

    /**
     * The activity must implement MainView, or the cast below throws ClassCastException.
     */
    @Override
    public void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.p2g_05_exchange);

        DebugLog.info(TAG, "onCreateView");
        host = (MainView) getActivity();
        host.setScreenName(TAG);
        host.setScreenName(TAG);

        messageCallback = new FailureCallback() {
            @Override
            public void onFailure(int msgNo) {
                // Only codes 100 and 101 are logged; any other code is ignored.
                switch (msgNo) {
                    case 100:
                        DebugLog.error(TAG, "NULL_POINTER");
                        break;
                    case 101:
                        DebugLog.error(TAG, "MULTIPLE_VALUE");
                        break;
                }
            }
        };

        // Created before loadList because the request callbacks and SaveListTask send status
        // through it.
        messageCenter = new MessageCenter2(getActivity(), messageCallback);
        database = new GiftListDao(getActivity());
        listLoaded = false;
        loading = false;
        // The load starts before initViews, so a status message can arrive before topic and the
        // tabs exist.
        loadList();

        initViews();
    }
}
