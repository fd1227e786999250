/*
 * Shows a grid of exchangeable gift items for one category, read from a local gift-list database.
 * The category comes from the "type" argument and, together with the host's topic (PROFIT or not),
 * picks the Title_ID filter for the query. Loading runs dataFetchTask on a new thread, either when
 * the views are set up while the host is active or when a MessageCenter broadcast on
 * "EXCHANGE_LIST_GET_STATUS" reports code 1. Results travel back as a JSON string in a Message to
 * the main-thread handler, which rebuilds the shared items list and notifies the adapter.
 * setDataSource is expected to be called before the view is built so that the startup fetch,
 * pull-to-refresh and the topic checks can reach the host.
 */
package tw.com.BelteTia.Fragments.Exchange;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.Adapters.ExchangeDetailAdapter;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.Databases.GiftListDao;
import tw.com.BelteTia.Fragments.ExchangeFragment;
import tw.com.BelteTia.Interfaces.FragmentHost;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.solvalix.messagescenter.MessageCenter;
import tw.com.solvalix.messagescenter.ResultCallback;
import tw.com.solvalix.messagescenter.Result;
import utils.AppLogger;

public class ExchangeDetailFragment2 extends Fragment {

    /**
     * Message codes for the handler: dataMessage carries query results and refreshMessage only
     * stops the swipe spinner, so the two values must stay distinct for the switch in
     * handleMessage.
     */
    private final int dataMessage = 30322;
    private final int refreshMessage = 34952;
    private GridView gridView = null;
    private View rootView = null;
    private ProgressBar progressBar;
    private TextView emptyView;
    private MainView navigator;
    private ExchangeDetailAdapter adapter = null;
    /**
     * Backing list handed to the adapter; the handler clears and refills this same instance, so
     * the adapter sees every change after notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> items = null;
    private FragmentHost dataSource = null;
    /**
     * Whether the grid is scrolled to its first row; it changes only while a data source is set.
     */
    private boolean atTop = true;
    private SwipeRefreshLayout swipeRefresh; //下拉更新物件
    /**
     * -99 means no category was passed, in which case setupViews is skipped and the grid, adapter
     * and swipe layout stay unset.
     */
    private int type = -99;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.p2g_05_exchange_detail, container, false);
        navigator = (MainView) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", -99);
        }
        DebugLog.info("P2G_05_Exchange_Detail", "nowType = " + type);
        rootView = view;
        if (type != -99) {
            setupViews();
        }
        messageListener = new ResultCallback() {
            @Override
            public void onResult(Result result) {
                // Code 1 starts a fresh query on a background thread, code 2 only stops the
                // pull-to-refresh spinner, and any other code is stored but ignored.
                broadcastStatus = result.getCode();
                if (broadcastStatus == 1) {
                    DebugLog.info("P2G_05_Exchange_Detail", "Receive broadcast ok");
                    new Thread(dataFetchTask).start();
                } else if (broadcastStatus == 2) {
                    DebugLog.info("P2G_05_Exchange_Detail", "Receive broadcast ok: close refreshing");
                    if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }
        };
        messageClient = new MessageCenter(getActivity(), messageListener);
        messageClient.register("EXCHANGE_LIST_GET_STATUS");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, which runs again for each new view.
        messageClient.unregister();
        super.onDestroyView();
    }

    private void setupViews() {
        progressBar = rootView.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        emptyView = (TextView) rootView.findViewById(R.id.empty_data);
        emptyView.setVisibility(View.GONE);
        gridView = (GridView) rootView.findViewById(R.id.exchange_grid);
        items = new ArrayList<>();
        adapter = new ExchangeDetailAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                // The check needs at least one child; the first row counts as at the top only when
                // its view's top edge sits exactly at 0.
                if (absListView != null && absListView.getChildCount() > 0) {
                    if (firstVisibleItem == 0 && absListView.getChildAt(0).getTop() == 0) {
                        //顶部
                        if (!atTop) {
                            if (dataSource != null) {
                                atTop = true;
                            }
                        }
                    }

                    // Scrolling away from row 0 clears the flag again.
                    if (firstVisibleItem != 0 && atTop) {
                        if (dataSource != null) {
                            atTop = false;
                        }
                    }
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The click position indexes items directly because the adapter wraps the same
                // list; with an empty list the bundle goes out without a convertId and code 22 is
                // still sent.
                if (items != null && !items.isEmpty()) {
                    bundle.putString("convertId", items.get(position).get("convertId").toString());
                }
                navigator.onResultReceived(22, "", bundle);
            }
        });

        // The startup fetch runs only when the host is active; otherwise the list waits for a
        // broadcast with code 1.
        if (dataSource != null) {
            if (dataSource.isActive()) {
                new Thread(dataFetchTask).start();
            }
        }

        //下拉更新
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.exchange_swipe);
        swipeRefresh.setColorSchemeResources(R.color.red);
        // 重寫刷新控件刷新事件
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh only asks the host to refresh; the spinner is turned off later,
                // by the refreshMessage at the start of the next fetch or by a broadcast with code
                // 2.
                if (dataSource != null) {
                    dataSource.refresh();
                }
            }
        });
    }


    //子 Thread
    Runnable dataFetchTask = new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread, so it never touches views itself and only posts Messages
            // to the main-thread handler.
            DebugLog.info("P2G_05_Exchange_Detail", "called handler.post2");
            // refreshMessage is sent first, so the spinner closes as soon as a new query starts,
            // before the database is read.
            Message msg = new Message();
            msg.what = refreshMessage;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            HashMap<String, String> catData = new HashMap<String, String>();
            String language = Locale.getDefault().getLanguage();
            if (language.equals("in")) {
            }
            // Any language containing "zh" maps to zh_TW and every other language, "in" included,
            // maps to en_US; for example a device in Japanese queries with LanguageCode "en_US".
            if (language.contains("zh")) {
                language = "zh_TW";
            } else {

                language = "en_US";
            }
            catData.put("LanguageCode", language);
            // Under the PROFIT topic the Title_ID is the category plus ten, so type 2 gives "12"
            // and otherwise "2"; a type outside 1 to 3 leaves Title_ID out of catData. dataSource
            // must be non-null here, since getFragment is called without a check.
            switch (type) {
                case 1:
                    if(dataSource.getFragment() == ExchangeFragment.ExchangeTopic.PROFIT) {
                        catData.put("Title_ID", "11");
                    } else {
                        catData.put("Title_ID", "1");
                    }
                    break;
                case 2:
                    if(dataSource.getFragment() == ExchangeFragment.ExchangeTopic.PROFIT) {
                        catData.put("Title_ID", "12");
                    } else {
                        catData.put("Title_ID", "2");
                    }
                    break;
                case 3:
                    if(dataSource.getFragment() == ExchangeFragment.ExchangeTopic.PROFIT) {
                        catData.put("Title_ID", "13");
                    } else {
                        catData.put("Title_ID", "3");
                    }
                    break;
            }

            DebugLog.info("P2G_05_Exchange_Detail", "now query title_id = " + catData.get("Title_ID") + " LanguageCode: " + catData.get("LanguageCode"));
            GiftListDao giftListDao = new GiftListDao(MyApplication.getInstance().getApplicationContext());
            JSONArray result = giftListDao.queryGiftList(catData, "Priority", false, "Convert_ID", true);
            //交由Handler更新畫面
            Message msg2 = new Message();
            msg2.what = dataMessage;
            Bundle bundle = new Bundle();
            // The JSONArray is sent as a string inside the Bundle; a null result becomes an empty
            // string, which the handler shows as the empty layout.
            bundle.putString("data", result != null ? result.toString() : "");
            msg2.setData(bundle);
            if (handler != null) {
                handler.sendMessage(msg2);
            }
            DebugLog.info("P2G_05_Exchange_Detail", "called handler.post3");
            DebugLog.info("P2G_05_Exchange_Detail", "called handler.post3");
        }
    };

    private MessageCenter messageClient;
    private ResultCallback messageListener;
    private int broadcastStatus;

    //Handler 於主執行緒更新畫面
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Clearing items first makes each fetch replace the list rather than append to it.
                // Only a truly empty string counts as no data: an empty JSON array "[]" has length
                // 2, so it goes through insertData and leaves the empty view hidden.
                case dataMessage:
                    Bundle b = msg.getData();
                    if (b.containsKey("data")) {
                        if (items != null) {
                            items.clear();
                        }
                        String result = b.getString("data", "");
                        DebugLog.info("P2G_05_Exchange_Detail", "now result = " + result);
                        if (result.length() > 0) {
                            emptyView.setVisibility(View.GONE);
                            try {
                                JSONArray keyArray = new JSONArray(result);
                                insertData(keyArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 空的時候顯示的布局
                            emptyView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    break;
                // Sent at the start of each fetch so a visible refresh spinner stops.
                case refreshMessage:
                    //關閉下拉更新畫面
                    if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Maps each JSON row into a HashMap with keys icon, char, title, pay, type and convertId.
     * Label "1" becomes "new", "2" becomes "hot", and any other label leaves char absent. The type
     * key is "b" under the PROFIT topic and "m" otherwise. A row that fails to parse is logged and
     * skipped while the remaining rows are still added.
     */
    private void insertData(JSONArray result) {
        AppLogger.logApp("insertData result >> " + result);
        for (int index = 0; index < result.length(); index++) {
            try {
                JSONObject jObj = result.getJSONObject(index);
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("icon", jObj.optString("Photo"));
                String label = jObj.optString("Label");
                if (label.equals("1")) {
                    item.put("char", "new");
                } else if (label.equals("2")) {
                    item.put("char", "hot");
                }
                item.put("title", jObj.optString("Item_Name"));
                item.put("pay", jObj.optString("Need_Bonus"));
                if (dataSource.getFragment() == ExchangeFragment.ExchangeTopic.PROFIT) {
                    item.put("type", "b");
                } else {
                    item.put("type", "m");
                }

                item.put("convertId", jObj.optString("Convert_ID"));
                items.add(item);
            } catch (JSONException e) {

                DebugLog.error("P2G_05_Exchange_Detail", "insert JSONError: " + e.toString());
                e.printStackTrace();
            }
        }

        // The progress bar is hidden on the grid's next layout pass after the data change, and the
        // listener removes itself so it fires only once per insert.
        gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                DebugLog.info("P2G_05_Exchange_Detail", "GridView updated!");
                progressBar.setVisibility(View.GONE);
                gridView.removeOnLayoutChangeListener(this);
            }
        });

        // Notifying after the layout listener is attached lets that listener catch the layout pass
        // this change triggers.
        adapter.notifyDataSetChanged();

    }

    /**
     * Must be set before any fetch runs, because dataFetchTask and insertData call getFragment on
     * it without a null check.
     */
    public void setDataSource(FragmentHost source) {
        this.dataSource = source;
    }
}
