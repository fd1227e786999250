/*
 * Shows a pull-to-refresh list of games, or of game categories, for one page of the game center,
 * chosen by the type argument. onCreateView reads the arguments and calls setUpList, which builds
 * the list view and adapter and starts the first request. The server's JSON reply is parsed in
 * each callback's onError: every entry goes into allItems, and the first ten also go into items,
 * the list the adapter shows. Scrolling to the bottom moves ten more entries from allItems into
 * items. A pull clears both lists and requests again, limited by counters kept in shared
 * preferences. Tapping a row either hands a category or introduction page to the hosting MainView
 * or launches the game through openGame.
 */
package tw.com.BelteTia.Fragments.GameCenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.FullScreenActivity;
import com.dalvevio.solvalix.test.AppConfig;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.Adapters.OnlineGameDirectoryAdapter;
import tw.com.BelteTia.Adapters.GameCategoryAdapter;
import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.RefreshableListView;
import tw.com.BelteTia.CustomSDK.MyCardApi.GameCenterApi;
import tw.com.BelteTia.CustomSDK.GzipUtil;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.ParallaxViewPagerHeader.ParallaxFragment;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Fragments.UserSettings.LoginAccountFragment;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.ProgressListener;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

/**
 * Acts as the ProgressListener given to the game directory adapter, so onProgress below can open a
 * game by its row index.
 */
public class GameCenterDetailFragment extends ParallaxFragment implements ProgressListener {

    private View rootView;
    /**
     * Type code from the arguments: "4" lists categories, and "5" with a TypeSn lists one
     * category's games. "3" only changes the empty-list text, and any other value is sent as the
     * list type of a general game request.
     */
    private String listType = "";
    private BaseAdapter adapter;
    private RefreshableListView listView;
    /**
     * Rows the adapter shows; the adapter keeps this same list, so after setUpList it is only
     * cleared and appended in place, never replaced.
     */
    private List<HashMap<String, Object>> items;
    /**
     * Every entry of the last reply; items holds its first items.size() entries and grows ten at a
     * time through loadMoreGames.
     */
    private List<HashMap<String, Object>> allItems;
    private TextView emptyView;
    /**
     * True from an accepted pull until its request ends; while it is set, a second pull does not
     * reload and scrolling does not page.
     */
    private boolean refreshing = false;
    /**
     * Set once paging runs past the end of allItems; cleared by setUpList and by each reload.
     */
    private boolean noMoreData = false;
    private HashMap<String, Object> selectedItem;
    private MainView callback;
    private boolean loaded = false;
    /**
     * Holds PastTime, CurrentTotalTime and TriggeredTimes, the pull throttle state, so the limit
     * still applies after the page is left and reopened.
     */
    private SharedPreferences pullTimePrefs;
    private String typeSn = "";
    /**
     * Index of this page, passed with every scroll event to scrollListener.
     */
    private int position = 0;


    List<Float> floatList = new ArrayList<Float>();

    /**
     * Requests the category list and appends the reply to both lists without clearing them, so a
     * caller that reloads must clear them first, as the pull handler does.
     */
    private void loadCategoryList() {
        SharedPreferences refToken = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);

        // Send time as a 14-digit local timestamp, packed into the request together with the
        // stored token, or an empty string if no token is saved.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String send_datetime = df.format(new Date());
        String strEncryptedData = GameCenterApi.buildCategoryListRequest(refToken.getString("MyToken", ""), send_datetime);

        SecureServiceConfig config = GameCenterApi.createGameService(getActivity(), true);
        DebugLog.verbose("Frag_Game_Center_Detail", "getCategoryList" +
                "  Sending: " + strEncryptedData);

        SecureServiceTask securePostTask = new SecureServiceTask(
                getActivity(),
                config,
                strEncryptedData,
                new SecureCallback() {
                    @Override
                    public void onResult(String message, Boolean hasException) {
                        DebugLog.error("Frag_Game_Center_Detail", "getCategoryList result=>" + message + ", hasException=" + hasException);
                        if (refreshing) {
                            listView.onRefreshComplete();
                            refreshing = false;
                        }


                    }

                    @Override
                    public void onError(String reason) {
                        DebugLog.verbose("Frag_Game_Center_Detail", "getCategoryList" +
                                " result= " + reason);
                        try {
                            JSONObject oJSON = new JSONObject(reason);

                            // A missing ReturnNo becomes -99, which, like any value other than 1,
                            // leads to a dialog with the server's localized message.
                            int returnNo = oJSON.optInt("ReturnNo", -99);
                            String returnMsg = SdkUtils.getInstance().getLocalizedReturnMsg(oJSON);

                            if (returnNo == 1) {

                                JSONArray gameListJArr = oJSON.getJSONArray("CategoryList");

                                // Each entry is converted twice, so items and allItems start with
                                // separate map objects; with 23 categories, allItems gets all 23
                                // and items the first 10.
                                for (int i = 0; i < gameListJArr.length(); i++) {
                                    allItems.add(SdkUtils.getInstance().jsonToMap(gameListJArr.getJSONObject(i).toString()));
                                    if (i < 10) {
                                        items.add(SdkUtils.getInstance().jsonToMap(gameListJArr.getJSONObject(i).toString()));
                                    }
                                }

                                // The adapter redraws from items, which now holds at most ten rows
                                // from this reply.
                                adapter.notifyDataSetChanged();

                                if (refreshing) {
                                    listView.onRefreshComplete();
                                    refreshing = false;
                                }

                                // The empty view shows the text chosen in setUpList when the reply
                                // had no rows.
                                if (items.size() <= 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            } else {
                                if (refreshing) {
                                    listView.onRefreshComplete();
                                    refreshing = false;
                                }
                                showErrorDialog(returnMsg);
                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or lacks CategoryList, shows the
                            // generic system error.
                            DebugLog.error("Frag_Game_Center_Detail", e.toString());
                            showErrorDialog(getString(R.string.SystemError));
                        } catch (Exception e) {
                            // Any other exception is only logged and shows no dialog.
                            DebugLog.error("Frag_Game_Center_Detail", e.toString());
                        }
                    }
                });

        SdkUtils.executeTask(securePostTask);
    }

    /**
     * Requests the game list for listType, or for one category, and appends the reply the same way
     * loadCategoryList does. The reply's GameList is either a plain empty array or base64 text of
     * gzip-compressed JSON.
     */
    private void loadGameList() {

        SharedPreferences refToken = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);

        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String send_datetime = df.format(new Date());
        String strEncryptedData = "";

        DebugLog.info("Frag_Game_Center_Detail", "listtype = " + listType + "  cateTypeSn = " + typeSn);
        // A category page needs both type "5" and a TypeSn; type "5" with an empty TypeSn falls
        // through to the general request, with "5" as its list type.
        if (listType.equals("5") && !typeSn.equals("")) {
            strEncryptedData = GameCenterApi.buildCategoryGameListRequest(refToken.getString("MyToken", ""), send_datetime, typeSn);

        } else {
            strEncryptedData = GameCenterApi.buildGameListRequest(refToken.getString("MyToken", ""), send_datetime, listType);
        }

        SecureServiceConfig config = GameCenterApi.createGameService(getActivity(), true);
        DebugLog.verbose("Frag_Game_Center_Detail", "getGameList" +
                "  Sending: " + strEncryptedData);

        SecureServiceTask securePostTask = new SecureServiceTask(
                getActivity(),
                config,
                strEncryptedData,
                new SecureCallback() {
                    @Override
                    public void onResult(String message, Boolean hasException) {
                        // Unlike loadCategoryList, this ends the pull indicator and updates the
                        // empty view every time.
                        DebugLog.error("Frag_Game_Center_Detail", "getGameList result=>" + message + ", hasException=" + hasException);

                        listView.onRefreshComplete();
                        refreshing = false;
                        if (items.size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String reason) {
                        DebugLog.verbose("Frag_Game_Center_Detail", "getGameList" +
                                " result= " + reason);
                        try {
                            JSONObject oJSON = new JSONObject(reason);

                            int returnNo = oJSON.optInt("ReturnNo", -99);
                            String returnMsg = SdkUtils.getInstance().getLocalizedReturnMsg(oJSON);

                            if (returnNo == 1) {

                                // an empty plain array ends here; anything else is decoded as compressed data
                                try {
                                    // getJSONArray throws when GameList is a string, so a
                                    // compressed list skips this block through the catch below.
                                    int gameListLen = oJSON.getJSONArray("GameList").length();
                                    if (gameListLen <= 0) {
                                        DebugLog.info("Frag_Game_Center_Detail", "getGameList GameList is empty");

                                        adapter.notifyDataSetChanged();

                                        if (refreshing) {
                                            listView.onRefreshComplete();
                                            refreshing = false;
                                        }

                                        if (items.size() <= 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyView.setVisibility(View.GONE);
                                        }

                                        // Returning here still runs the finally block of the outer
                                        // try.
                                        return;
                                    }
                                } catch (Exception ex) {
                                    DebugLog.info("Frag_Game_Center_Detail", "getGameList GameList is gziped");
                                }

                                // Decodes base64 and gunzips GameList into JSON array text. For
                                // example, a reply with 35 games leaves 35 entries in allItems and
                                // 10 in items after the loop.
                                String rawData = GzipUtil.decompressBase64(oJSON.optString("GameList"));
                                DebugLog.info("Frag_Game_Center_Detail", "getGameList RowData: " + rawData);
                                JSONArray gameListJArr = new JSONArray(rawData);

                                for (int i = 0; i < gameListJArr.length(); i++) {
                                    allItems.add(SdkUtils.getInstance().jsonToMap(gameListJArr.getJSONObject(i).toString()));

                                    if (i < 10) {
                                        items.add(SdkUtils.getInstance().jsonToMap(gameListJArr.getJSONObject(i).toString()));
                                    }
                                }

                                DebugLog.info("Frag_Game_Center_Detail", "initial items size: " + items.size());

                                adapter.notifyDataSetChanged();

                                if (refreshing) {
                                    listView.onRefreshComplete();
                                    refreshing = false;
                                }

                                if (items.size() <= 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }

                            } else {
                                // The pull indicator for this path is stopped in the finally
                                // block.
                                showErrorDialog(returnMsg);
                            }

                        } catch (JSONException e) {
                            DebugLog.error("Frag_Game_Center_Detail", e.toString());
                            showErrorDialog(getString(R.string.SystemError));
                        } catch (IOException e) {
                            // Decompression failures show the generic system error.
                            DebugLog.error("Frag_Game_Center_Detail", e.toString());
                            showErrorDialog(getString(R.string.SystemError));
                        } catch (Exception e) {
                            DebugLog.error("Frag_Game_Center_Detail", e.toString());
                            showErrorDialog(getString(R.string.SystemError));
                        } finally {
                            // Runs on every path, including the early return and each catch, so a
                            // pull never stays spinning once a reply reaches onError.
                            if (refreshing) {
                                listView.onRefreshComplete();
                                refreshing = false;
                            }
                        }

                    }
                });

        SdkUtils.executeTask(securePostTask);
    }

    /**
     * Copies up to ten more entries from allItems onto the end of items, in order. With 10 shown
     * and 23 loaded, the first call adds indices 10 to 19. The second adds 20 to 22, then reaches
     * index 23, sets noMoreData and stops. With exactly 20 loaded, a later call finds index 20
     * past the end at once and only sets noMoreData.
     */
    private void loadMoreGames() {


        DebugLog.info("Frag_Game_Center_Detail", "getMoreList:  items.size:" + items.size() + "  limit size:" + (items.size() + 10));

        int itemsSizeNow = items.size();

        for (int i = itemsSizeNow; i < itemsSizeNow + 10; i++) {
            if (i < allItems.size()) {
                items.add(allItems.get(i));
            } else {
                noMoreData = true;
                DebugLog.info("Frag_Game_Center_Detail", "no more data");
                break;
            }
        }

        DebugLog.info("Frag_Game_Center_Detail", "load more");

        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the page from scratch: fresh lists, the list view and empty text for listType, a
     * matching adapter, and the click, pull and scroll listeners. It then sends the first request.
     */
    private void setUpList() {

        noMoreData = false;
        items = new ArrayList<HashMap<String, Object>>();
        allItems = new ArrayList<HashMap<String, Object>>();
        // Type "5" pages use the category detail list view and all other pages the general one;
        // the chosen one is made visible.
        if (listType.equals("5")) {
            listView = (RefreshableListView) rootView.findViewById(R.id.game_center_category_detail_listview);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView = (RefreshableListView) rootView.findViewById(R.id.game_center_detail_listview);
            listView.setVisibility(View.VISIBLE);
        }
        emptyView = (TextView) rootView.findViewById(R.id.online_game_empty);
        if (listType.equals("3")) {
            emptyView.setText(getString(R.string.Online_Game_no_record));
        } else {
            emptyView.setText(getString(R.string.Online_Game_no_data));
        }
        // Category rows use their own adapter; game rows use the directory adapter, with this
        // fragment as its ProgressListener.
        if (listType.equals("4")) {
            adapter = new GameCategoryAdapter(getActivity(), items);
        } else {
            adapter = new OnlineGameDirectoryAdapter(getActivity(), items, this);
        }
        // A page under the game center's header starts with a spacer row of the header's height.
        if (scrollListener instanceof GameCenterFragment) {
            View spacer = new View(getActivity());
            spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ((GameCenterFragment) scrollListener).getHeaderHeight()));
            // Added as a non-selectable header, so tapping it fires no item click, but it still
            // shifts every row position by the header count.
            listView.addHeaderView(spacer, null, false);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Click positions include header rows; with the spacer present, the first game
                // arrives as 1 and maps to index 0 of items.
                selectedItem = items.get(i - listView.getHeaderViewsCount());

                String gameSn = "";
                if (selectedItem.containsKey("GameSn"))
                    gameSn = selectedItem.get("GameSn").toString();

                DebugLog.debug("Frag_Game_Center_Detail", "selected " + i);
                // A category tap asks the host, with code 26 and the category name as title, for a
                // type "5" page carrying that TypeSn. That page then loads through the category
                // branch of loadGameList.
                if (listType.equals("4")) {

                    if (selectedItem.containsKey("TypeSn") && selectedItem.containsKey("TypeName")) {

                        Bundle data = new Bundle();
                        data.putString("TypeSn", selectedItem.get("TypeSn").toString());
                        data.putString("type", "5");
                        callback.onResultReceived(26, selectedItem.get("TypeName").toString(), data);
                    } else {
                        showErrorDialog(getString(R.string.json_exception_dialog_err));
                    }
                } else {
                    // Games whose HasIntroduction is "1" go to their introduction page with code
                    // 29 and SourceType "0"; all others launch at once through openGame.
                    if (selectedItem.containsKey("HasIntroduction") && selectedItem.get("HasIntroduction").equals("1")) {
                        Bundle data = new Bundle();
                        data.putString("GAMESN", gameSn);
                        data.putString("SourceType", "0");
                        callback.onResultReceived(29, getString(R.string.game_center_title), data);
                    } else {
                        openGame(selectedItem);
                    }
                }


            }
        });

        // Throttles pulls with stored state. TriggeredTimes counts accepted pulls, PastTime is the
        // time of the last accepted pull, and CurrentTotalTime sums the gaps between accepted
        // pulls.
        listView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshableListView refreshableListView) {

                long pastTime = pullTimePrefs.getLong("PastTime", 0);
                long currentTotalTime = pullTimePrefs.getLong("CurrentTotalTime", 0);
                int triggeredTimes = pullTimePrefs.getInt("TriggeredTimes", 0);

                // && binds tighter than ||. The counters therefore reset when the last accepted
                // pull is older than the round and the limit is not yet reached, or when it is
                // older than the cooldown in any case. A first pull reads PastTime as 0, which is
                // older than either, so it always resets.
                if ((System.currentTimeMillis() - pastTime) > (AppConfig.pullRoundSeconds * 1000) && triggeredTimes < AppConfig.pullTriggerLimit || (System.currentTimeMillis() - pastTime) > (AppConfig.pullCooldownSeconds * 1000)) {

                    DebugLog.verbose("Timer", "Reset Triggers!!");
                    pastTime = System.currentTimeMillis();
                    triggeredTimes = 0;
                    currentTotalTime = 0;

                    // reset
                    pullTimePrefs.edit().putInt("TriggeredTimes", 0).apply();
                    pullTimePrefs.edit().putLong("CurrentTotalTime", currentTotalTime).apply();
                    pullTimePrefs.edit().putLong("PastTime", pastTime).apply();
                }

                // Accepts the pull while the summed gaps stay under one round and the count stays
                // under the limit. If pullTriggerLimit were 3, pullRoundSeconds 10 and
                // pullCooldownSeconds 60, pulls at 0, 2 and 4 seconds are accepted and a pull at 6
                // seconds is refused. The counters next reset once 60 seconds have passed since
                // the pull at 4 seconds.
                if (currentTotalTime < (AppConfig.pullRoundSeconds * 1000) && triggeredTimes < AppConfig.pullTriggerLimit) {
                    triggeredTimes++;

                    DebugLog.verbose("Timer", "Updated Trigger: " + triggeredTimes);

                    currentTotalTime = currentTotalTime + (System.currentTimeMillis() - pastTime);
                    pastTime = System.currentTimeMillis();

                    // store change
                    pullTimePrefs.edit().putInt("TriggeredTimes", triggeredTimes).apply();
                    pullTimePrefs.edit().putLong("CurrentTotalTime", currentTotalTime).apply();
                    pullTimePrefs.edit().putLong("PastTime", pastTime).apply();

                    // A pull that comes during a running request is still counted but starts no
                    // second load. Otherwise both lists are cleared first, because the loaders
                    // only append.
                    if (!refreshing) {
                        items.clear();
                        allItems.clear();
                        refreshing = true;
                        noMoreData = false;
                        if (listType.equals("4")) {
                            loadCategoryList();
                        } else {
                            loadGameList();
                        }
                    }

                } else {
                    // Time left until the cooldown reset, measured from the last accepted pull; it
                    // is used only in the log.
                    double timeleft = ((AppConfig.pullCooldownSeconds * 1000) - (System.currentTimeMillis() - pastTime));
                    float f = (float) (timeleft / 1000);
                    DebugLog.verbose("Timer", "Time Left: ~" + f);

                    Resources res = getResources();
                    Toast toast = Toast.makeText(getActivity(), res.getString(R.string.Pull_swipe_limit_exceeded_try_again_later), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The refused pull's indicator is dismissed 500 ms later, on the looper of the
                    // current thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Stuff that updates the UI
                            listView.onRefreshComplete();
                        }
                    }, 500);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }


            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Every scroll is passed on, tagged with this page's position, before the paging
                // check.
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position);
                }
                // True once the last visible row is the last row; totalItemCount includes the
                // spacer header.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
                if (!refreshing && loadMore) {
                    // Pages only when the shown count is a non-zero multiple of ten. For example,
                    // 20 shown may page again, while 23 means the last page was short, so paging
                    // stops; an empty list never pages.
                    if (items.size() % 10 == 0 && !noMoreData && items.size() != 0) {
                        loadMoreGames();
                        DebugLog.info("Frag_Game_Center_Detail", "reach bottom");
                    }
                }

            }
        });

        // First load of the page; the pull handler makes the same choice of loader.
        if (listType.equals("4")) {
            loadCategoryList();
        } else {
            loadGameList();
        }
    }

    /**
     * Shows the login dialog as a DialogFragment added to the activity's back stack, so Back
     * dismisses it.
     */
    private void showLoginPrompt() {
        DialogFragment loginAccountFragment = new LoginAccountFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        loginAccountFragment.show(ft, "US_Login_Account");
    }

    /**
     * Plain alert with the given message; its single button only closes it.
     */
    private void showErrorDialog(String error) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage(error);
        builder.setNeutralButton(getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Reports a game action to the server without touching the list. An empty gameSn sends
     * nothing, and the reply is only logged.
     */
    private void sendGameLog(String gameSn, String action) {

        if (gameSn.equals(""))
            return;

        SharedPreferences refToken = getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);

        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String send_datetime = df.format(new Date());
        String strEncryptedData = GameCenterApi.buildGamePlayLogRequest(gameSn, action, refToken.getString("MyToken", ""), send_datetime);

        SecureServiceConfig config = GameCenterApi.createGameService(getActivity(), false);
        DebugLog.verbose("Frag_Game_Center_Detail", "startGameLog" +
                "  Sending: " + strEncryptedData);

        SecureServiceTask securePostTask = new SecureServiceTask(
                getActivity(),
                config,
                strEncryptedData,
                new SecureCallback() {
                    @Override
                    public void onResult(String message, Boolean hasException) {
                        DebugLog.error("Frag_Game_Center_Detail", "startGameLog result=>" + message + ", hasException=" + hasException);

                    }

                    @Override
                    public void onError(String message) {
                        DebugLog.verbose("Frag_Game_Center_Detail", "startGameLog" +
                                " result= " + message);
                    }
                });

        SdkUtils.executeTask(securePostTask);
    }

    /**
     * Launches one game row. Every key read with get(...).toString() must be present, since a
     * missing one throws NullPointerException; only Direction is optional, and it defaults to "1".
     */
    public void openGame(HashMap<String, Object> item) {

        String gameSn = item.get("GameSn").toString();
        String pageUrl = item.get("PageURL").toString();
        String dipsplayType = item.get("DisplayType").toString();
        String isDalveVio = item.get("IsDalveVio").toString();
        String accountStageRestrictions = item.get("Account_Stage_Restrictions").toString();
        String factoryID = item.get("FactoryID").toString();
        String appid = "";
        String appkey = "";
        String gameVariables = item.get("GameVariables").toString();
        String orientation = "1";
        if (item.containsKey("Direction")) {
            orientation = item.get("Direction").toString();
        }

        // GameVariables is JSON text supplying appid and appkey. optString yields empty strings
        // for absent keys, and text that does not parse is only logged, which leaves both values
        // empty.
        if (!gameVariables.equals("")) {

            try {
                JSONObject oJSON = new JSONObject(gameVariables);
                appid = oJSON.optString("appid");
                appkey = oJSON.optString("appkey");
            } catch (JSONException e) {
                DebugLog.info("Frag_Game_Center_Detail", e.toString());
            }
        }

        // Games with restriction "1" are blocked for guests. The dialog's confirm button opens the
        // login prompt, and the game is not launched.
        if (accountStageRestrictions.equals("1") && callback.isGuest()) {
            MaterialDialogWrapper alertDialog = new MaterialDialogWrapper((Context) callback);
            alertDialog.setTitle(getResources().getString(R.string.login_button)).setMessage(String.format(getResources().getString(R.string.nm_pleaseLogin2play))).setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLoginPrompt();
                }
            });
            alertDialog.showDialog();
            return;
        }


        // DisplayType "1" opens PageURL in whatever app handles it and logs play action "1".
        // DisplayType "2" opens it in FullScreenActivity, with the game's settings as extras. Any
        // other value does nothing.
        if (dipsplayType.equals("1")) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)));
            sendGameLog(gameSn, "1");
        } else if (dipsplayType.equals("2")) {
            Intent intent = new Intent();
            intent.putExtra("url", pageUrl);
            intent.putExtra("nowSn", gameSn);
            intent.putExtra("autoLogin", isDalveVio);
            intent.putExtra("factoryID", factoryID);
            intent.putExtra("appid", appid);
            intent.putExtra("appkey", appkey);
            intent.putExtra("sourceType", "1");
            intent.putExtra("orientation", orientation);
            intent.setClass(getActivity(), FullScreenActivity.class);
            getActivity().startActivity(intent);
        }

    }

    /**
     * Left empty: this page sends its own scroll events to scrollListener and ignores scroll
     * events passed to it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    /**
     * Opens the game at index messageID of items; the index is used as given, with no header
     * offset.
     */
    @Override
    public void onProgress(int messageID) {

        openGame(items.get(messageID));
    }


    /**
     * Aligns this page with the shared header. When scrollY is 0 and the list is already past its
     * first row, the list is left where it is. Otherwise row 1, the first game when the spacer
     * header is present, is placed scrollY pixels from the top; for example, scrollY 120 puts it
     * 120 px down.
     */
    @Override
    public void adjustScroll(int scrollY) {

        if (scrollY == 0 && listView.getFirstVisiblePosition() >= 1) {
            return;
        }
        listView.setSelectionFromTop(1, scrollY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.game_center_detail, container, false);
        DebugLog.error("Frag_Game_Center_Detail", "onCreateView");

        // The host activity must implement MainView, or this cast throws ClassCastException.
        this.callback = (MainView) getActivity();
        this.rootView = v;

        pullTimePrefs = getActivity().getSharedPreferences("storePullTime_GameCenter", Context.MODE_PRIVATE);
        // Without an arguments bundle each getter throws, so the catch blocks fall back to type
        // "1", an empty TypeSn and position 0.
        try {
            listType = getArguments().getString("type");
        } catch (Exception e) {
            listType = "1";
        }
        try {
            typeSn = getArguments().getString("TypeSn");
        } catch (Exception e) {
            typeSn = "";
        }
        try {
            position = getArguments().getInt("position");
        } catch (Exception e) {
            DebugLog.error("Frag_Game_Center_Detail", e.toString());
        }

        // Must come after the assignments above, because setUpList reads rootView, listType,
        // typeSn and pullTimePrefs and sends the first request.
        setUpList();

        return v;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
