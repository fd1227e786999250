/*
 * Callbacks a mission page makes on its host: reading the mission list, selected index, page
 * state, point rate and game id, and driving navigation, titles, redirects, refreshes and screen
 * names.
 */
package tw.com.BelteTia.Interfaces;

import org.json.JSONObject;

import java.util.List;

/** The activity that hosts the SDK mission page. */
public interface MissionHost {
    List<JSONObject> getMissionList();

    int getPageState();

    int getPointRate();

    int getSelectedMissionIndex();

    String getMyGameId();

    void goToMissionList();

    boolean isReturning();

    void popBack();

    void prepareMissionPage();

    void setCurrentPage(int page, String title);

    void setRedirectUrl(String url);

    void setRefreshNeeded(boolean refresh);

    void setScreenName(String screenName);

    void switchPage(int page);

    void updatePageState(int state, int value);
}
