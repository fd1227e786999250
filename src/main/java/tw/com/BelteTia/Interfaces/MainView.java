/*
 * Defines what the home activity offers the fragments it hosts. Fragments cast their activity to
 * it, read session values and page state through the getters, and request page switches, loading
 * indicators and other UI work through the void methods. IssueReportingFifthFragment, for example,
 * reads getBaseUrl and appends a relative page path to it directly.
 */
package tw.com.BelteTia.Interfaces;

import android.os.Bundle;

import com.dalvevio.solvalix.test.MainActivity;

import org.json.JSONObject;

import java.util.List;

/**
 * The home activity as its pages see it: session values, the page switch and small UI services.
 */
public interface MainView {
    // web base URL (MyApplication.getBaseUrl)
    String getBaseUrl();

    // session
    String getToken();

    String getMyGameId();

    String getReceiveSequence();

    String getFileUrl();

    String getCatalogType();

    String getPageUrl();

    /**
     * Raw bytes, the same form as the body that postUrl takes.
     */
    byte[] getPostData();

    // the gambling serial of the open mission
    int getGamblingSn();

    int getSelectedMissionIndex();

    int getCurrentPage();

    int getPointRate();

    int getCurrentTab();

    int getPageState();

    List<JSONObject> getMissionList();

    boolean hasMissions();

    boolean hasExtraMissions();

    boolean isFragmentShown(String fragmentTag);

    boolean isReturning();

    boolean isGuest();

    boolean isRegistrationRequested();

    boolean isNotLoggedIn();

    boolean isBonusMission();

    boolean isMissionActive();

    boolean hasPostData();

    /**
     * Registers a page that receives back, reload and URL-load requests through InputCallback;
     * removeListener takes it off again.
     */
    void addListener(InputCallback listener);

    void removeListener(InputCallback listener);

    void setListener(InputCallback listener);

    void clearCache();

    void popBack();

    void dismissLoading();

    void hideKeyboard();

    void hideLayouts();

    void hideTemporaryLayout();

    void initTabs();

    void initToolbar();

    void loadMissions(String advertisersShowPage, String packageNameList);

    void onBack();

    void onChangeAccountSuccess();

    void onEmptyState();

    void onErrorConfirmed();

    void onRefresh();

    void onResultReceived(int page, String title, Bundle args);

    void onResume2();

    void onRetry();

    void openCategory(int page, String title, Bundle args);

    void openEventMission(int sn, int eventStatus, int page);

    void openMission(int sn, int page);

    void openPage(int page);

    void openProblemReport(int page, String title);

    /**
     * The data is a form body as raw bytes, the shape WebView.postUrl takes.
     */
    void postUrl(String url, byte[] data);

    void refreshList();

    /**
     * Results come back through ItemsCallback instead of a return value, because Android
     * permission requests finish asynchronously.
     */
    void requestPermissions(String[] permissions, ItemsCallback callback);

    void resetMissionState();

    void setCurrentPage(int page, String title);

    void saveUrl(String url);

    void setFileUrl(String url);

    void setBonusMission(Boolean bonusMission);

    void setCatalogType(String catalogType);

    void setCharge(double charge);

    void setReceiveSequence(String sequence);

    void setClickCallback(MainActivity.LoginTarget target);

    /**
     * Gives the activity a CommandReceiver to drive with START and STOP.
     */
    void setCommandHandler(CommandReceiver receiver);

    void setPointRate(int value);

    void showGestureDetect(String pushCode, int validTime, int shakeTime, int numTimes);

    void setExtraMissionsShown(boolean shown);

    void setFlag(String key, boolean value);

    void setIconRes(int resId);

    void setListReady(boolean ready);

    void setMissionActive(Boolean active);

    void setMissionUrl(String url);

    void setRefreshNeeded(boolean refresh);

    void setPackageNameList(String packageNameList);

    /**
     * Takes a state and a value together, while getPageState returns only the state.
     */
    void setPageState(int state, int value);

    void setScreenName(String screenName);

    void setSelectedPosition(int position);

    void setSubtitle(String name);

    void setTabIndex(int page);

    void showForgotPassword();

    void showLoading();

    void scanNetworkAbnormalities();

    void showSnack(String message);

    void syncServerTime();
}
