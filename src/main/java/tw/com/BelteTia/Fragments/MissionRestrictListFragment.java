/*
 * Shows one mission from the host activity's mission list and sends its completion to a SOAP
 * service when the user confirms. onCreateView reads the selected mission from the MainView host,
 * fills the labels, and prebuilds both the service config and the signed request. The confirm
 * button then starts an UnusualMissionTask with those objects, passing this fragment as its
 * ChangeListener. onChange parses a JSON reply string by its ReturnNo code and shows a dialog.
 * onStart records the screen view for analytics.
 */
package tw.com.BelteTia.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;
import com.dalvevio.solvalix.test.SplashScreen;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.UnusualMissionTask;
import tw.com.BelteTia.CustomSDK.AnalyticsHelper;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.SOAP.ServiceConfig;
import tw.com.BelteTia.CustomSDK.SOAP.SoapParameter;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.ChangeListener;
import tw.com.BelteTia.Interfaces.MainView;

public class MissionRestrictListFragment extends Fragment implements ChangeListener {

	/**
	 * Sent as the screen name to AnalyticsHelper.trackScreen in onStart.
	 */
	public static String screenName = "P2G_14_RestrictList_Missions";
	private ImageView gameImage;
	private TextView missionTitle;
	private TextView pointsDescription;
	private TextView missionDesc;
	private TextView applicationText;
	private TextView confirmButton;
	private TextView doneButton;
	private TextView iconText;
	/**
	 * Shared list owned by the host; the entry shown is picked by host.getSelectedMissionIndex().
	 */
	private List<JSONObject> missions;
	private MainView host;
	/**
	 * Built in onCreateView and sent by the confirm button; it stays null if the JSON setup throws
	 * before it is assigned.
	 */
	private SoapParameter completeRequest;
	private ServiceConfig unusualDataService;
	private JSONObject mission;
	private ImageView pointsIcon;

	/**
	 * Branches on the reply's ReturnNo string. Every branch shows a non-cancelable hint dialog
	 * whose message comes from SdkUtils.getLocalizedReturnMsg.
	 */
	@Override
	public void onChange(String info) {
		
		try {
			JSONObject json = new JSONObject(info);
			
			// Codes "1" and "2" get the same handling: the done label replaces the confirm button,
			// so this view offers no second submit.
			if (json.getString("ReturnNo").equals("1") ||
				json.getString("ReturnNo").equals("2")){				
				doneButton.setVisibility(View.VISIBLE);
				doneButton.setText(getResources().getString(R.string.already_done_button));				
				confirmButton.setVisibility(View.INVISIBLE);
				
				MaterialDialogWrapper dia = new MaterialDialogWrapper(getActivity());
				dia.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getResources().getString(R.string.dialog_title_hint))
					.setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(json))
					.setPositiveButton(getResources().getString(R.string.confirm_button), new android.content.DialogInterface.OnClickListener() {
						// An empty handler, so the button only closes the dialog.
						public void onClick(DialogInterface dialog, int which) {							
						}
					}).setCancelable(false);
					dia.showDialog();
			}else if (json.getString("ReturnNo").equals("15")) {
	            MaterialDialogWrapper dia = new MaterialDialogWrapper(getActivity());
	            dia.setIcon(android.R.drawable.ic_dialog_alert)
	                    .setTitle(getResources().getString(R.string.dialog_title_hint))
	                    .setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(json))
	                    .setPositiveButton(getResources().getString(R.string.confirm_button), new android.content.DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            Intent intent = new Intent();
	                            intent.setClass(getActivity(), SplashScreen.class);
	                            getActivity().startActivity(intent);
	                            host.onBack();
	                        }
	                    }).setCancelable(false);
	            dia.showDialog();
			} else {
				MaterialDialogWrapper dia = new MaterialDialogWrapper(getActivity());
				dia.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getResources().getString(R.string.dialog_title_hint))
					.setMessage(SdkUtils.getInstance().getLocalizedReturnMsg(json))
					.setPositiveButton(getResources().getString(R.string.confirm_button), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {							
						}
					}).setCancelable(false);
				dia.showDialog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The activity must implement MainView, otherwise this cast throws ClassCastException.
		host = (MainView) this.getActivity();
		host.onResume2();
		missions = host.getMissionList();
		String securityKey = "";
		String key = "";

		View rootView = inflater.inflate(
				R.layout.p2g_14_restrictlist_missions, container, false);
		// Keeps get() inside the list: with 3 missions only indexes 0 to 2 pass. If the check
		// fails, the inflated view comes back with no fields bound and no click listener.
		if (missions != null && host.getSelectedMissionIndex() <= missions.size() - 1) {
			DebugLog.verbose("Fragments", "Not NULL!!");
			mission = missions.get(host.getSelectedMissionIndex());

			if (mission != null) {
				unusualDataService = new ServiceConfig("Unusual_Data_Service/RunCommand", "RunCommand", "Unusual_Data_Service", 
											utils.ServerSetting.apply(host.getBaseUrl() + "Unusual_Data_Service/Unusual_Invisible_Service.asmx"));
				gameImage = (ImageView) rootView.findViewById(R.id.ImageGame);

				missionTitle = (TextView) rootView.findViewById(R.id.missionTitle);
				pointsDescription = (TextView) rootView
						.findViewById(R.id.mPointsDescription);
				missionDesc = (TextView) rootView.findViewById(R.id.missionDesc);
				applicationText = (TextView) rootView
						.findViewById(R.id.applicationText);
				confirmButton = (TextView) rootView
						.findViewById(R.id.ConfirmButton);
				doneButton = (TextView) rootView
						.findViewById(R.id.doneButton);

				iconText = (TextView) rootView.findViewById(R.id.iconText);
				pointsIcon = (ImageView) rootView.findViewById(R.id.mPoints);
				String string;
				try {
					gameImage.setImageResource(R.drawable.restrictlist_icon);
					missionTitle.setText(mission.optString("Game_Name"));
					missionDesc.setText(mission.optString("Mission_Description"));
					applicationText.setText(mission.optString("Mission_Bulletin"));
					// Shown points are Bonus_Distribution times the host's point rate. optInt
					// gives 0 when the field is missing, so the label then shows the product for
					// 0.
					string = "" + mission.optInt("Bonus_Distribution") * host.getPointRate();
					pointsDescription.setText(string);

					// Unlike the opt calls, getString throws when UnitPrice is missing. That skips
					// the rest of this try, including building completeRequest.
					if (mission.getString("UnitPrice").equals("0")){
						iconText.setText(getResources().getString(
								R.string.free));
					}else{
						iconText.setText(mission.optString("UnitPrice"));
					}
					// Coin_Type defaults to "1", so only an explicit "2" selects the bpoint icon.
					if(mission.optString("Coin_Type",
							"1").equals("2")){
						pointsIcon.setImageResource(R.drawable.bpoint);
					}else{
						pointsIcon.setImageResource(R.drawable.mpoint);
					}
					
					// The signed text joins the service name, game id, command and Recieve_Seq;
					// the same command and Recieve_Seq go into the JSON body. If hashing throws,
					// securityKey keeps its initial value.
					key = "Unusual_Data_Service";
					key += host.getMyGameId();
					key += "COMPLETEUNUSUALFINISH";
					key += mission.optString("Recieve_Seq");
					try {
						securityKey = SdkUtils.sha1(key);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					DebugLog.verbose("Fragments", "SecurityKey: " + key);

					JSONObject sendingJson = new JSONObject();
					sendingJson.put("Cmd",
							"COMPLETEUNUSUALFINISH");
					sendingJson.put("Recieve_Seq",
							mission.optString("Recieve_Seq"));
					sendingJson.put("SignString", securityKey);
					DebugLog.verbose("Fragments",
							"Str Sending to Sam Sample: " + sendingJson.toString());

					// The server receives the whole JSON command as the single parameter named
					// "str".
					completeRequest = new SoapParameter("str",
							sendingJson.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each tap starts a new task on the thread-pool executor, so it runs alongside
				// other AsyncTasks instead of queuing behind them.
				confirmButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						//Execute server AsyncTask
						(new UnusualMissionTask(getActivity(), unusualDataService, 
								MissionRestrictListFragment.this, completeRequest))
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

				});
			}
		}
		// Sets the current page to 13 unless the host reports -999.
		if (host.getCurrentPage() != -999)
			host.setCurrentPage(13, "");

		return rootView;
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		AnalyticsHelper.trackScreen(FirebaseAnalytics.getInstance(getActivity()),
				getActivity(), screenName, MissionRestrictListFragment.class);
		
		String cName = getActivity().getPackageName();
		String aID = AppConfig.conversionIds.get(cName);
		if (aID != null) {
			// Runs only when AppConfig holds a conversion id for this app's package name.
			com.google.ads.conversiontracking.b.c(getActivity().getApplicationContext(), aID, null);
		}
	}
}
