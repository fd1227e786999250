/*
 * Shows a pull-to-refresh list of games and launches the tapped one, either through ACTION_VIEW or
 * inside FullScreenActivity. Each row is a map read by the keys PageURL, DisplayType and
 * SmallGameSn. onCreateView inflates the layout, registers this fragment as a listener with the
 * MainView host and wires the list. onResume and each pull-down replace gameList with a new empty
 * list. Only the ACTION_VIEW path sends a play log, which is built by MyCardApi.GameCenterApi and
 * posted by a SecureServiceTask whose outcome is only logged.
 */
package tw.com.BelteTia.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.FullScreenActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.CustomSDK.RefreshableListView;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.InputCallback;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

public class OnlineGameFragment extends Fragment implements InputCallback {

	private View rootView = null;
	
	private RefreshableListView gameListView = null;
	
	private MainView mainCallback = null;
	
	/**
	 * Rows read by the item-click handler by position; resetGameList swaps in a new list rather
	 * than clearing this one in place.
	 */
	private List<HashMap<String, Object>> gameList = null;

	private TextView emptyView = null;

	/**
	 * Replaces gameList with a new empty ArrayList, so any other reference to the old list keeps
	 * the old rows.
	 */
	private void resetGameList(boolean fromPullDown) {
		gameList = new ArrayList<HashMap<String, Object>>();
	
	}

	private void setupListView() {
		gameListView = (RefreshableListView) rootView.findViewById(R.id.online_game_list);
		gameListView.setVisibility(View.VISIBLE);
		gameListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener(){
			@Override
			public void onRefresh(RefreshableListView listView) {
				resetGameList(true);
			}
		});
		
		gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The size check drops taps beyond the current rows, such as position 3 when there
				// are 3 rows, which can happen right after resetGameList empties the list.
				if(gameList != null && gameList.size() > position) {
					if(gameList.get(position).containsKey("PageURL")) {
						
						// DisplayType "1" opens PageURL with ACTION_VIEW, which leaves the choice
						// of handler to the system, and logs the play with sequence "0". Any other
						// or missing DisplayType opens FullScreenActivity with the URL and
						// SmallGameSn as extras, and sends no log from here. Both branches call
						// toString on SmallGameSn, so a row without that key throws
						// NullPointerException.
						if(gameList.get(position).containsKey("DisplayType") && (gameList.get(position).get("DisplayType").toString().equals("1"))){
							String url = gameList.get(position).get("PageURL").toString();
							Uri uri = Uri.parse(url);
							getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
							sendGameLog(gameList.get(position).get("SmallGameSn").toString(),"0");
						}
						else {
							Intent intent = new Intent();
							intent.putExtra("url", gameList.get(position).get("PageURL").toString());
							intent.putExtra("nowSn", gameList.get(position).get("SmallGameSn").toString());
							intent.setClass(getActivity(), FullScreenActivity.class);
							getActivity().startActivity(intent);
						}
						
					}
				}
			}
		});
		
		emptyView = (TextView) rootView.findViewById(R.id.online_game_empty);
		gameListView.setEmptyView(emptyView);
	}
	
	/**送出遊戲紀錄
	 * @param nowSn 遊戲的SmallGameSn
	 */
	private void sendGameLog(String nowSn, String playSeq) {
		if (nowSn.equals("")) {
			return;
		}
		
		SharedPreferences myTokenSp = getActivity().getSharedPreferences("DalveVio_Token", 0);
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String gamePlayLog = MyCardApi.GameCenterApi.buildGamePlayLogRequest(nowSn, playSeq, 
				myTokenSp.getString("MyToken", ""), df.format(new Date()));
		
		SecureServiceConfig serviceConfig = MyCardApi.GameCenterApi.createGameService(getActivity(), false) ;
		DebugLog.info("P2G_21_OnlineGame", "startGameLog  Sending: "+gamePlayLog);
		SecureServiceTask gameTask = new SecureServiceTask(getActivity(), serviceConfig, gamePlayLog, 
				new SecureCallback() {
					// Both callbacks only write to the log, so a failed post is neither retried
					// nor shown to the user.
					@Override
					public void onResult(String result, Boolean isSystemError) {
						DebugLog.warning("P2G_21_OnlineGame", "startGameLog result=>" + result + ", hasException=" + isSystemError);
					}

					@Override
					public void onError(String errMsg) {
						DebugLog.info("P2G_21_OnlineGame", "startGameLog result= " + errMsg);
					}
		}) ;
		// The task runs through SdkUtils.executeTask, and sendGameLog returns without waiting for
		// its result.
		SdkUtils.executeTask(gameTask);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.debug("P2G_21_OnlineGame", "onCreateView");
		
		rootView = inflater.inflate(R.layout.p2g_21_onlinegame, container, false);
		mainCallback = (MainView) getActivity();
		// Registering with the host is what lets it reach this fragment's InputCallback methods,
		// such as onBackPressed below.
		mainCallback.addListener(this);
		setupListView();
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.debug("P2G_21_OnlineGame", "onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugLog.debug("P2G_21_OnlineGame", "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugLog.debug("P2G_21_OnlineGame", "onResume");
		// Each resume starts from an empty list, so rows from an earlier visit are dropped.
		resetGameList(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugLog.debug("P2G_21_OnlineGame", "onStop");
	}

	/**
	 * Back pops the host's back stack, then passes -999 and an empty string to setCurrentPage, in
	 * that order.
	 */
	@Override
	public void onBackPressed() {
		mainCallback.popBack();
		mainCallback.setCurrentPage(-999, "");
	}

	/**
	 * Text input and submit events are ignored on this page.
	 */
	@Override
	public void onInput(String msg) {}

	@Override
	public void onSubmit() {}

	@Override
	public Boolean isEnabled() {
		return null;
	}
}
