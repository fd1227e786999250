/*
 * Loads the mission list from the server on a worker thread and shows it in a pull-to-refresh
 * list. onCreateViewLazy sets the layout, wires up the views and the refresh listener, then starts
 * the first load. loadContent checks connectivity, calls the server, and checks ReturnNo. It then
 * decompresses two base64 gzip fields and parses the advertiser JSON into a MissionList.
 * updateList or restoreRefresh posts the UI changes through the inherited handler. On error paths,
 * dialogs either retry by calling loadContent again or finish the activity.
 */
package com.dalvevio.solvalix.test.fragment;

import android.os.Bundle;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MyApplication;
import com.dalvevio.solvalix.test.activity.BaseActivity;
import com.dalvevio.solvalix.test.adapter.MissionWallAdapter;
import com.dalvevio.solvalix.test.api.ApiResponse;
import com.dalvevio.solvalix.test.manager.ServerApi;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.dalvevio.solvalix.test.service.items.Mission;
import com.dalvevio.solvalix.test.service.items.MissionList;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.GzipUtil;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import utils.AppLogger;

public class MissionWallFragment
        extends BaseFragment2 {
    /**
     * Replaced by the parsed server list on each successful load; updateList then appends
     * pendingMissions to it.
     */
    private List<Mission> missionList;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private MissionWallAdapter missionAdapter;
    private boolean needsRefresh = false;
    /**
     * Starts empty; its entries are appended after the server missions on every load.
     */
    private List<Mission> pendingMissions = new ArrayList();

    public MissionWallFragment() {
    }

    private void initData() {
        loadContent();
    }

    private void initViews() {
        this.swipeRefresh = ((SwipeRefreshLayout) findChildView(R.id.swipeLayout));
        // The spinner cycles through these three colours while refreshing.
        this.swipeRefresh.setColorSchemeResources(new int[]{R.color.colorPrimary, R.color.colorPrimaryDark, R.color.daily_login_red});

        this.listView = ((ListView) findChildView(R.id.listView));
        // The adapter starts empty; items arrive only through updateList.
        this.missionAdapter = new MissionWallAdapter(getActivity());
        this.listView.setAdapter(this.missionAdapter);
    }

    /**
     * The spinner is shown and pull-to-refresh is disabled so a second pull cannot start a
     * parallel load. Both are restored in updateList, on the HTTP error path and when the
     * response cannot be read.
     */
    private void loadContent() {
        AppLogger.logApp("loadContent");
        this.swipeRefresh.setRefreshing(true);
        this.swipeRefresh.setEnabled(false);

        if (((BaseActivity) getActivity()).isInternetConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The token lookup and the server call block, which is why this work runs off
                    // the main thread.
                    final String token = SysManager.getToken(getActivity());
                    // The isRealDevice result is passed through to the request as it is.
                    final boolean isEmulator = MyApplication.getInstance().isRealDevice();

                    AppLogger.logApp("isEmulator >> " + isEmulator);

                    // The format gives fourteen digits from year to second in the device's default
                    // time zone; a new formatter per call avoids sharing one across threads.
                    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    final String dateString = dataFormat.format(new Date());
                    AppLogger.logApp("date >> " + dateString);

                    final ApiResponse response = ServerApi.getMissionWallList(token, isEmulator, dateString);
                    if (response.isSuccessful()) {
                        try {
                            String jsonResultBody = (String) response.getBasicObject();
                            JSONObject jsonResult = new JSONObject(jsonResultBody);

                            // optString returns an empty string when ReturnNo is absent, so a
                            // missing code is treated like any code other than "1".
                            final String errorCode = jsonResult.optString("ReturnNo");
                            final String errorMessage = SdkUtils.getInstance().getLocalizedReturnMsg(jsonResult);

                            AppLogger.logApp("ReturnNo >> " + errorCode);
                            if (!errorCode.equals("1")) {
                                AppLogger.logError("show ERROR MSG:" + errorMessage);
                                showPromptDialog(errorMessage, new MaterialDialogWrapper.DialogCallback() {
                                    @Override
                                    public void onAccept(Object param) {
                                        // Accepting the prompt closes the whole host activity.
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void onCancel(Object param) {
                                    }

                                    @Override
                                    public void onResult(Object param) {
                                    }
                                });

                                // Returning here leaves the list showing its previous items.
                                return;
                            }

                            // getString throws JSONException when a key is missing, which the
                            // catch below handles. Each field is base64 text of gzip data,
                            // decompressed to a string.
                            String pkNameBase64 = jsonResult.getString("PackageNameList");
                            final String pkNameList = GzipUtil.decompressBase64(pkNameBase64);
                            String advertiseBase64 = jsonResult.getString("AdvertisersShowPage");
                            final String advertiseResults = GzipUtil.decompressBase64(advertiseBase64);
                            AppLogger.logApp("pknList > " + pkNameList);
                            AppLogger.logApp("advShow > " + advertiseResults);

                            // The advertiser text is parsed twice: once as a JSONObject for the
                            // flag and once by Gson for the missions.
                            JSONObject advertiseResult = new JSONObject(advertiseResults);
                            // optBoolean gives false when the key is absent; the value is only
                            // logged here.
                            final boolean is113Visible = advertiseResult.optBoolean("OneOneThreeVisible");
                            AppLogger.logApp("113 visible > " + is113Visible);

                            // build mission wall list
                            Gson gson = new Gson();
                            MissionList missionWall = gson.fromJson(advertiseResults, MissionList.class);

                            // If the JSON has no missions field, this is null, and updateList's
                            // size call throws inside the try; the generic catch then runs
                            // restoreRefresh.
                            missionList = missionWall.missions;

                            if (needsRefresh) {
                                missionAdapter.clearItems();
                            }

                            updateList();

                        } catch (JSONException e) {
                            AppLogger.printException(e);
                            restoreRefresh();
                        } catch (IOException e) {
                            AppLogger.printException(e);
                            restoreRefresh();
                        } catch (Exception e) {
                            AppLogger.printException(e);
                            restoreRefresh();
                        }
                    } else {
                        // The body is read on the worker thread so the posted runnable only uses
                        // the final local copy.
                        final String responseBody = response.getResponseBody();

                        AppLogger.logError("load mission wall error");
                        AppLogger.logError("errorCode > " + response.getResponseCode());
                        AppLogger.logError("errorMsg > " + responseBody);

                        handler.post(new Runnable() {
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                                swipeRefresh.setEnabled(true);

                                showNetworkErrorDialog(responseBody, new MaterialDialogWrapper.DialogCallback() {
                                    public void onAccept(Object param) {
                                        // Retry repeats the whole load, including the connectivity
                                        // check.
                                        loadContent();
                                    }

                                    public void onCancel(Object param) {
                                    }

                                    public void onResult(Object param) {
                                    }
                                });
                            }
                        });
                    }
                }
            }).start();
        } else {
            showNetworkUnstableDialog(new MaterialDialogWrapper.DialogCallback() {
                public void onAccept(Object param) {
                    loadContent();
                }

                public void onCancel(Object param) {
                    // Cancelling the no-connection dialog closes the activity; cancelling the
                    // network-error dialog leaves the fragment idle.
                    getActivity().finish();
                }

                public void onResult(Object param) {
                }
            });
        }
    }

    private void setupListeners() {
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // A pull starts a full reload; loadContent disables the layout so another pull
                // cannot overlap it.
                loadContent();
            }
        });

    }

    /**
     * This runs on the worker thread; the list is extended there and only the adapter and spinner
     * updates are posted to the handler.
     */
    private void updateList() {
        AppLogger.logApp("size > " + missionList.size());
        AppLogger.logApp("missionList113 size > " + pendingMissions.size());

        // Pending entries follow the server entries: 5 server missions and 2 pending give the
        // adapter 7 items.
        missionList.addAll(pendingMissions);

        handler.post(new Runnable() {
            public void run() {
                // The adapter receives the same list object that later loads replace.
                missionAdapter.setItems(missionList);
                missionAdapter.notifyDataSetChanged();
                swipeRefresh.setEnabled(true);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Used only by the exception paths, which show no dialog.
     */
    private void restoreRefresh() {
        handler.post(new Runnable() {
            public void run() {
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(true);
            }
        });
    }

    /**
     * The order matters. initViews needs the content set by setContentView, and loadContent uses
     * swipeRefresh from initViews.
     */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_mission_wall);

        initViews();
        setupListeners();
        initData();
    }
}
