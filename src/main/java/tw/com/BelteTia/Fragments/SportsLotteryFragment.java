/*
 * Runs a two-team betting screen. On creation it wires the two option panels and the confirm
 * button, requests the member's bonus and profit balances, and requests the lottery details for
 * the serial taken from the host activity. The details response fills titles, counts, icons,
 * winner marks, any existing pick, the stake and the rule text, then starts a one-second countdown
 * on a Handler. The confirm button checks the balance and the pick, asks for confirmation and
 * sends the bet; a successful reply raises the shown counts locally instead of reloading. The
 * network callbacks write selectedTeam, pointsValue, bonusValue, profitValue and endDate, and the
 * click handlers read them, so the balance check only sees real values once both responses have
 * been parsed in onError.
 */
package tw.com.BelteTia.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.ImageManager;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.CustomSDK.MyCardApi.GamblingApi;
import tw.com.BelteTia.CustomSDK.MyCardApi.MemberApi;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

public class SportsLotteryFragment extends Fragment {

	// ---------------------------------------------
	// Private fields
	// ---------------------------------------------
	private MainView host = null;
	private View rootView = null;
	private RelativeLayout optionA = null;
	private RelativeLayout optionB = null;
	private ImageView confirmButton = null;
	private ImageView optionAImage = null;
	private ImageView optionBImage = null;
	private ImageView optionAWin = null;
	private ImageView optionBWin = null;
	private TextView optionATitle = null;
	private TextView optionBTitle = null;
	private TextView optionACount = null;
	private TextView optionBCount = null;
	private TextView buttonText = null;
	private TextView participateCount = null;
	private TextView totalView = null;
	private ImageView totalIcon = null;
	private TextView timeView = null;
	private TextView ruleView = null;
	private TextView titleView = null;
	private ImageManager imageLoader = null;

	// ---------------------------------------------
	// Others
	// ---------------------------------------------
	private Handler handler = new Handler();
	/**
	 * Date the countdown parses as "yyyy/MM/dd HH:mm:ss". While it is empty, the timer shows
	 * 00:00:00 and locks the bet button as finished.
	 */
	private String endDate = "";
	/**
	 * A value of 1 checks bonusValue against the stake and 2 checks profitValue. Any other value,
	 * including -99 before the details arrive, skips the balance check.
	 */
	private int lotteryType = -99;
	private int pointsValue = -99;//若為集點方案，意義為需要多少點才可以下注
	private int totalPoints = -99;//若為集點方案，意義為目前累積多少點	
	/**
	 * Stays -99 until onCreateView copies the host's serial. checkGamblingSn treats 0, -1 and -99
	 * as no serial.
	 */
	private int gamblingSN = -99;
	/**
	 * Both balances are set by loadBonus. Until that reply is parsed they stay -99, so a type 1 or
	 * 2 lottery with a positive stake fails the balance check.
	 */
	private int bonusValue = -99;
	private int profitValue = -99;
	private MaterialDialogWrapper alertDialog;
	private String currencyLabel = ""; //選項=>{集點p,bonus}
	private int selectedTeam = -99;//選中的隊伍 =>{1:A隊,2:B隊,0或-99:未選}
	/**
	 * Set on the first failed serial check and cleared on the next passing one, so repeated
	 * failures show the "retry later" dialog only once.
	 */
	private boolean retryPending = false;
	/**
	 * Multiplier applied to the server's Point value to get pointsValue. It defaults to 1 both
	 * here and when CurrencyValue is missing from the reply.
	 */
	private int currencyValue = 1;

	/**
	 * The balance is checked before the pick, so a short balance is reported even when no team is
	 * chosen.
	 */
	private boolean validateSelection() {
		if (lotteryType == 1 || lotteryType == 2) {//集點方案或Bonus方案，要檢查
			// && binds tighter than ||, so each lottery type compares its own balance. For
			// example, type 1 with bonusValue 50 and pointsValue 100 shows the not-enough-points
			// message.
			if (lotteryType == 1 && bonusValue < pointsValue || lotteryType == 2 && profitValue < pointsValue) {
				showMessage(String.format(getResources().getString(
						R.string.Sports_Lottery_sorry_not_enough_points),currencyLabel), false);
				return false;
			}
		}
		// Both 0 (a pick the user tapped off) and -99 (never picked) count as no team.
		if (selectedTeam <= 0) {
			showMessage(
					getResources().getString(R.string.Sports_Lottery_sorry_you_need_to_choose_a_team), false);
			return false;
		} else
			return true;
	}

	/**
	 * Checks the field gamblingSN, not the value logged from the host. isFinish is passed through
	 * so that closing the dialog can pop the screen.
	 */
	private boolean checkGamblingSn(boolean isFinish) {
		DebugLog.debug("P2G_20_Sports_Lottery", "getGamblingSN:" + host.getGamblingSn());
		// 0, -1 and -99 all count as having no lottery serial. The advertising id is rejected both
		// when empty and when it holds the literal text "null".
		if (gamblingSN == 0 || gamblingSN == -1 || gamblingSN == -99 
				|| AppConfig.advertisingId.equals("null") || AppConfig.advertisingId.equals("")) {
			// onCreateView runs loadInfo, which makes this check first. When it fails there,
			// retryPending stops the later onResume check from stacking a second dialog.
			if (!retryPending)
				showMessage(getActivity().getString(R.string.please_retry_later), isFinish);
			retryPending = true;
			return false;
		} else {
			retryPending = false;
			return true;
		}
	}

	// ---------------------------------------------
	// Override methods
	// ---------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.debug("P2G_20_Sports_Lottery", "onCreateView");

		rootView = inflater.inflate(R.layout.p2g_20_sports_lottery, container, false);
		host = (MainView) getActivity();
		imageLoader = ImageManager.getInstance();
		currencyLabel = getResources().getString(R.string.Sports_Lottery_points_or_bonus);

		// Elements
		initViews();
		loadBonus();
		// The serial must be copied before loadInfo, which both validates and sends it. loadBonus
		// does not use it, so it can run first.
		this.gamblingSN = host.getGamblingSn();
		loadInfo();
		if (host.getCurrentPage() != -999) {
			host.setCurrentPage(20, "");
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Removes any pending countdown tick so the runnable does not touch views after the
		// fragment is destroyed.
		stopTimer();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checks again every time the screen comes back. If the serial is still missing, a first
		// failure here shows the dialog and leaves the screen on confirm.
		checkGamblingSn(true);
	}

	// ---------------------------------------------
	// Rest calls
	// ---------------------------------------------
	private void sendBet(final int selectedTeam) {
		// Stops without a dialog if the check already failed before, because retryPending
		// suppresses the repeat.
		if (!checkGamblingSn(false))
			return;
		SharedPreferences localToken = getActivity().getSharedPreferences(
				"DalveVio_Token", Context.MODE_PRIVATE);
		// The request timestamp uses the device's default time zone, formatted as 14 digits, for
		// example 20240102030405.
		SimpleDateFormat formattedNow = new SimpleDateFormat("yyyyMMddHHmmss");
		final String jsonContent = GamblingApi.buildAddSportsLotteryRequest(
				localToken.getString("MyToken", ""), gamblingSN,
				selectedTeam,AppConfig.advertisingId,
				formattedNow.format(new Date())); // Timestamp

		SecureServiceConfig config = GamblingApi.createGamblingService(
				getActivity(), false);
		DebugLog.verbose("P2G_20_Sports_Lottery", "confirmResult  Sending: "
				+ jsonContent);
		SdkUtils.executeTask(new SecureServiceTask(getActivity(), config, jsonContent,
				new SecureCallback() {
					@Override
					public void onResult(String result, Boolean isFail) {
						DebugLog.error("P2G_20_Sports_Lottery", "getInfo result=>" + result
								+ ", hasException=" + isFail);
						host.scanNetworkAbnormalities();
					}

					@Override
					public void onError(String result) {
						DebugLog.verbose("P2G_20_Sports_Lottery", "confirmResult result= "
								+ result);
						try {
							JSONObject json = new JSONObject(result);
							int returnNo = json.optInt("ReturnNo");
							String returnMsg = SdkUtils.getInstance().getLocalizedReturnMsg(json);
							String debugMsg = "";
							// DebugMsg is appended only when the package name equals ".test".
							// Otherwise the shown message ends with an empty line.
							if (getActivity().getPackageName().equals(".test")) {
								debugMsg = json.optString("DebugMsg");
							}
							// A ReturnNo of 1 means the bet was accepted: the button is locked as
							// already bet, and the counts are raised in place instead of reloading
							// the details.
							if (returnNo == 1) {
								setBetButton(R.drawable.button_grey_selector,false,
										getResources().getString(
												R.string.Sports_Lottery_already_bet));
								// Counts are read back from the TextViews, which loadInfo filled
								// with plain integers. For example, team A "5" becomes "6" and
								// participants "12" become "13".
								int cnt;
								if (selectedTeam == 1) {
									cnt = Integer.parseInt(optionACount.getText()
											.toString());
									optionACount.setText(String.valueOf(++cnt));
								} else if (selectedTeam == 2) {
									cnt = Integer.parseInt(optionBCount.getText()
											.toString());
									optionBCount.setText(String.valueOf(++cnt));
								}
								cnt = Integer.parseInt(participateCount.getText()
										.toString());
								participateCount.setText(String.valueOf(++cnt));
								// Adds one stake to the pool. For example, 1200 + 100 gives 1300,
								// shown as "1,300" because the US number format inserts grouping
								// commas.
								totalPoints += pointsValue;
								totalView.setText(String.valueOf(NumberFormat
										.getNumberInstance(Locale.US).format(totalPoints)));
							} else {
								// Any other ReturnNo shows the server message, and closing it
								// leaves the screen.
								showMessage(returnMsg + "\n" + debugMsg, true);
							}
						} catch (JSONException e) {
							// An unparsable reply reports a failed bet but keeps the screen open,
							// so the user can try again.
							showMessage(getResources().getString(
									R.string.Sports_Lottery_sorry_bet_failed),false);
						}

					}
				}));
	}

	private void loadInfo() {
		if (!checkGamblingSn(true))
			return;
		SharedPreferences localToken = getActivity().getSharedPreferences("DalveVio_Token",
				Context.MODE_PRIVATE);
		SimpleDateFormat formattedNow = new SimpleDateFormat("yyyyMMddHHmmss");
		final String jsonContent = GamblingApi.buildSportsLotteryInfoRequest(
				localToken.getString("MyToken", ""), gamblingSN,
				formattedNow.format(new Date())); // Timestamp
		SecureServiceConfig config = GamblingApi.createGamblingService(getActivity(), false);
		DebugLog.verbose("P2G_20_Sports_Lottery", "getInfo  Sending: " + jsonContent);
		SdkUtils.executeTask(new SecureServiceTask(getActivity(), config, jsonContent, new SecureCallback() {
			@Override
			public void onResult(String result, Boolean isFail) {
				DebugLog.error("P2G_20_Sports_Lottery", "getInfo result=>" + result + ", hasException=" + isFail);
				host.scanNetworkAbnormalities();
			}

			@Override
			public void onError(String result) {
				DebugLog.verbose("P2G_20_Sports_Lottery", "getInfo result= " + result);
				try {
					JSONObject json = new JSONObject(result);
					// A missing ReturnNo defaults to -99 and takes the failure branch.
					final int returnNo = json.optInt("ReturnNo", -99);
					String returnMsg = SdkUtils.getInstance().getLocalizedReturnMsg(json);
					String debugMsg = "";
					if (getActivity().getPackageName().equals(".test")) {
						debugMsg = json.optString("DebugMsg");
					}
					if (returnNo == 1) {
						titleView.setText(json.optString("Title"));
						optionATitle.setText(json.optString("Name1"));
						optionBTitle.setText(json.optString("Name2"));
						optionACount.setText(String.valueOf(json.optInt("TeamCnt1")));
						optionBCount.setText(String.valueOf(json.optInt("TeamCnt2")));
						// The participant total is the sum of both team counts. For example, 3 and
						// 9 give 12.
						participateCount.setText(String.valueOf(json.optInt("TeamCnt1")+ json.optInt("TeamCnt2")));
						endDate = json.optString("LotteryEndDate");
						currencyValue = json.optInt("CurrencyValue",1);
						// Stopping before starting keeps a repeated details reply from running two
						// countdown loops on the same handler.
						stopTimer();
						startTimer();
						imageLoader.showImage(json.optString("Icon1"), optionAImage);
						imageLoader.showImage(json.optString("Icon2"), optionBImage);
						// Winner 1 marks team A, 2 marks team B, 3 marks both, and any other value
						// hides both marks.
						if (json.optInt("Winner") == 1) {
							optionAWin.setVisibility(View.VISIBLE);
							optionBWin.setVisibility(View.GONE);
						} else if (json.optInt("Winner") == 2) {
							optionBWin.setVisibility(View.VISIBLE);
							optionAWin.setVisibility(View.GONE);
						} else if (json.optInt("Winner") == 3) {
							optionAWin.setVisibility(View.VISIBLE);
							optionBWin.setVisibility(View.VISIBLE);
						} else {
							optionAWin.setVisibility(View.GONE);
							optionBWin.setVisibility(View.GONE);
						}
						// 0:尚未下注、1:下注A隊、2:下注B隊
						switch (json.optInt("LotteryTeam")) {
							case 0:
								optionA.setBackgroundColor(getResources().getColor(R.color.white));
								optionB.setBackgroundColor(getResources().getColor(R.color.white));
								selectedTeam = -99;
								setBetButton(R.drawable.button_green_selector, true,
										getResources().getString(R.string.Sports_Lottery_place_bet));
								break;
							case 1:
								optionA.setBackgroundColor(getResources().getColor(R.color.orange));
								optionB.setBackgroundColor(getResources().getColor(R.color.white));
								selectedTeam = 1;
								setBetButton(R.drawable.button_grey_selector, false,getResources().getString(
										R.string.Sports_Lottery_already_bet));
								break;
							case 2:
								optionA.setBackgroundColor(getResources().getColor(R.color.white));
								optionB.setBackgroundColor(getResources().getColor(R.color.orange));
								selectedTeam = 2;
								setBetButton(R.drawable.button_grey_selector, false,getResources().getString(
										R.string.Sports_Lottery_already_bet));
								break;
						}
						lotteryType = json.optInt("LotteryType");
						// The cast applies to the product, so Point is multiplied before it is
						// truncated. For example, Point 2.5 with CurrencyValue 10 gives 25.
						pointsValue = (int) (json.optDouble("Point")*currencyValue);
						// The pool is participants times stake. For example, 12 participants at
						// 100 each give 1200.
						totalPoints = (json.optInt("TeamCnt1") + json.optInt("TeamCnt2")) * pointsValue;
						totalView.setText(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(totalPoints)));
						// Types other than 1 and 2 keep whatever icon the layout sets.
						if (lotteryType == 1) {
							totalIcon.setImageResource(R.drawable.mpoint);
						} else if (lotteryType == 2) {
							totalIcon.setImageResource(R.drawable.bpoint);
						}
						// The rule text and the confirm prompt both use currencyLabel and
						// pointsValue, so they show the same stake.
						ruleView.setText(String.format(getString(R.string.Sports_Lottery_rule),currencyLabel,pointsValue));
						ruleView.setVisibility(View.VISIBLE);
					} else {
						showMessage(returnMsg + "\n" + debugMsg, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showMessage(getResources().getString(
							R.string.Sports_Lottery_data_error_try_again),true);
				}
			}
		}));
	}

	/**
	 * Needs only the stored token. A missing token is sent as an empty string.
	 */
	private void loadBonus() {
		String jsonContent = MemberApi.buildMemberInfoRequest(getActivity().getSharedPreferences(
				"DalveVio_Token", Context.MODE_PRIVATE).getString("MyToken", ""));
		SecureServiceConfig config = MemberApi.createDefaultLoginService(getActivity());
		SdkUtils.executeTask(new SecureServiceTask(getActivity(), config, jsonContent,
				new SecureCallback() {

					@Override
					public void onResult(String result, Boolean isFail) {
					}

					@Override
					public void onError(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// optInt returns 0 when a field is missing, so a reply without these
							// fields sets both balances to 0 and not -99.
							bonusValue = json.optInt("MyBonus");
							profitValue = json.optInt("MyProfit");
							DebugLog.debug("P2G_20_Sports_Lottery",
									"bonusValue: " + bonusValue + " profitValue: " + profitValue);
						} catch (JSONException e) {
							DebugLog.error("P2G_20_Sports_Lottery", e.toString());
						}
					}
				}));
	}

	private void initViews() {
		// Starts with no pick, so the first tap on either panel always selects it.
		selectedTeam = -99;
		optionA = (RelativeLayout) rootView.findViewById(R.id.sports_lottery_ans_a_select);
		optionA.setBackgroundColor(getResources().getColor(R.color.white));
		optionA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap selects A from any other state, and a second tap on A clears the pick to
				// 0. For example, B picked followed by a tap on A gives 1, and another tap on A
				// gives 0.
				if (selectedTeam == 0 || selectedTeam == 2||selectedTeam == -99) {
					optionA.setBackgroundColor(getResources().getColor(R.color.orange));
					optionB.setBackgroundColor(getResources().getColor(R.color.white));
					selectedTeam = 1;
				} else {
					optionA.setBackgroundColor(getResources().getColor(R.color.white));
					selectedTeam = 0;
				}
			}
		});

		optionB = (RelativeLayout) rootView.findViewById(R.id.sports_lottery_ans_b_select);
		optionB.setBackgroundColor(getResources().getColor(R.color.white));
		optionB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works like the A panel with the teams swapped. A tap on B from 0, 1 or -99 gives
				// 2, and a tap on B while it is picked gives 0.
				if (selectedTeam == 0 || selectedTeam == 1 ||selectedTeam == -99) {
					optionB.setBackgroundColor(getResources().getColor(R.color.orange));
					optionA.setBackgroundColor(getResources().getColor(R.color.white));
					selectedTeam = 2;
				} else {
					optionB.setBackgroundColor(getResources().getColor(R.color.white));

					selectedTeam = 0;
				}
			}
		});

		confirmButton = (ImageView) rootView.findViewById(R.id.sports_lottery_btn_confirm);
		// Starts enabled. setBetButton disables it later when a bet exists or the countdown ends.
		confirmButton.setEnabled(true);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateSelection()) {
					// The prompt shows the stake, and the bet is sent only from the confirm
					// button. The cancel listener does nothing, and the dialog cannot be dismissed
					// any other way.
					showDialog(String.format(getString(R.string.Sports_Lottery_confirmMsg),currencyLabel,pointsValue),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// Reads selectedTeam when the user confirms, which is after
									// the dialog was opened.
									sendBet(selectedTeam);
								}
							}, true, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
				}
			}
		});

		titleView = (TextView) rootView.findViewById(R.id.greenBar);

		optionAImage = (ImageView) rootView.findViewById(R.id.sports_lottery_ans_a_img);
		optionBImage = (ImageView) rootView.findViewById(R.id.sports_lottery_ans_b_img);
		optionAWin = (ImageView) rootView.findViewById(R.id.sports_lottery_ans_a_win);
		optionBWin = (ImageView) rootView.findViewById(R.id.sports_lottery_ans_b_win);
		optionATitle = (TextView) rootView.findViewById(R.id.sports_lottery_ans_a_title);
		optionBTitle = (TextView) rootView.findViewById(R.id.sports_lottery_ans_b_title);
		optionACount = (TextView) rootView.findViewById(R.id.sports_lottery_ans_a_count);
		optionBCount = (TextView) rootView.findViewById(R.id.sports_lottery_ans_b_count);
		optionAWin.setVisibility(View.GONE);
		optionBWin.setVisibility(View.GONE);

		buttonText = (TextView) rootView.findViewById(R.id.sports_lottery_btn_txt);

		participateCount = (TextView) rootView.findViewById(R.id.sports_lottery_info_participate);
		totalView = (TextView) rootView.findViewById(R.id.sports_lottery_info_total);
		totalIcon = (ImageView) rootView.findViewById(R.id.sports_lottery_info_total_icon);
		timeView = (TextView) rootView.findViewById(R.id.sports_lottery_info_time);
		ruleView = (TextView) rootView.findViewById(R.id.sports_lottery_rule);
		// Stays invisible until a successful details reply fills in the stake.
		ruleView.setVisibility(View.INVISIBLE);
	}

	// ---------------------------------------------
	// Dialog / Toast
	// ---------------------------------------------
	/**
	 * 設置按鈕狀態
	 */
	private void setBetButton(int drawableResource, boolean clickable, String text) {
		// Enables or disables the option panels together with the button. A disabled view does not
		// run its click listener, so a locked bet cannot be re-picked.
		confirmButton.setImageResource(drawableResource);
		confirmButton.setEnabled(clickable);
		buttonText.setText(text);
		optionA.setEnabled(clickable);
		optionB.setEnabled(clickable);
	}
	private void showDialog(String message,
							DialogInterface.OnClickListener listener, boolean needNegativeButton,
							DialogInterface.OnClickListener nagitiveListener) {
		// Dismisses any open dialog first, so at most one dialog from this fragment is on screen.
		if (alertDialog != null)
			alertDialog.dismissDialog();
		alertDialog = new MaterialDialogWrapper(getActivity());
		alertDialog
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getResources().getString(R.string.dialog_title_hint))
				.setMessage(message)
				.setPositiveButton(
						getResources().getString(R.string.confirm_button), listener)
				.setCancelable(false);
		if (needNegativeButton)
			alertDialog.setNegativeButton(getResources().getString(R.string.cancel_button),
					nagitiveListener);
		alertDialog.showDialog();
	}

	private void showMessage(String message, final boolean toFinish) {
		// Shows only a confirm button. When toFinish is true, that button pops the host back to
		// the previous screen.
		showDialog(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (toFinish)
					host.popBack();
			}
		}, false, null);
	}

	// ---------------------------------------------
	// Timer
	// ---------------------------------------------
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// An empty endDate counts as the event being over: the button is locked and the loop
			// is not scheduled again.
			if (endDate.equals("")) {
				timeView.setText("00:00:00");
				setBetButton(R.drawable.button_grey_selector, false,
						getResources().getString(R.string.Sports_Lottery_event_finished));
				handler.removeCallbacks(timerRunnable);
				return; // 停止計時
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// 取得現在時間
			try {
				Date endTime = format.parse(endDate);
				Calendar date = SdkUtils.getServerCalendar(getActivity());

				// Remaining time is the parsed end time minus the time from
				// SdkUtils.getServerCalendar. The end date is parsed in the device's default time
				// zone.
				long mills = endTime.getTime() - date.getTime().getTime();

				if (mills <= 0) {
					timeView.setText("00:00:00");
					setBetButton(R.drawable.button_grey_selector, false,
							getResources().getString(R.string.Sports_Lottery_event_finished));
					handler.removeCallbacks(timerRunnable);
					return; // 停止計時
				}

				// Worked example: 90,061,000 ms gives days 1, hours 25 - 24 = 1, mins 1501 - 1440
				// - 60 = 1 and seconds 90061 - 86400 - 3600 - 60 = 1. The display is "1" plus the
				// day_space string plus "1:01:01", with hours not zero-padded.
				long days = mills / (1000 * 60 * 60 * 24);
				long hours = (mills / (1000 * 60 * 60)) - (days * 24);// 取整
				long mins = (mills / (1000 * 60)) - (days * 24 * 60) - hours * 60;// 取餘數；
				long seconds = mills / 1000 - (days * 24 * 60 * 60) - (hours * 60 * 60)
						- (mins * 60);

				String timeLeft = "";
				if (days > 0)
					timeLeft = days + getResources().getString(R.string.day_space);
				timeLeft += hours + ":";
				if (mins < 10)
					timeLeft += "0" + mins + ":";
				else
					timeLeft += mins + ":";
				if (seconds < 10)
					timeLeft += "0" + seconds;
				else
					timeLeft += seconds;
				timeView.setText(timeLeft);
				// The next tick is scheduled only on this path, so the countdown ends once the
				// time runs out or an exception is caught.
				handler.postDelayed(this, 1000);
			} catch (Exception e) {
				// A parse failure is only logged and no next tick is posted, so the time display
				// stays as it was.
				DebugLog.error("P2G_20_Sports_Lottery", e.toString());
			}
		}
	};

	private void startTimer() {
		// post runs the first tick on the next loop pass. Each later tick is queued by the
		// runnable itself one second after the last.
		handler.post(timerRunnable);
	}

	private void stopTimer() {
		handler.removeCallbacks(timerRunnable);
	}
}
