/*
 * Runs the invite-friend screen: it inflates the layout, wires the views, loads invite details and
 * a points summary through two secure service calls, and posts to a rules page shown in a WebView.
 * Each request reads the saved token, builds a request string and runs it as a SecureServiceTask
 * through SdkUtils.executeTask. The parsed JSON reply is handled in the callback's onError method,
 * which fills the views. A code submitted by a new player reloads the invite details once it
 * succeeds. The callbacks write into view fields, so initViews has to run before refreshData, as
 * onCreateView does.
 */
package tw.com.BelteTia.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.MyApplication;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendFragment extends Fragment{
	private tw.com.BelteTia.Interfaces.MainView hostCallback;
	private SharedPreferences preferences;
	private View rootView = null;
	private LinearLayout newPlayerInputLayout = null;
	private EditText inputCodeEdit = null;
	private TextView confirmButton = null, outOfTimeText = null, promoText = null,
					 inviteCodeText = null, pointsText = null, invitedCountText = null;
	private ImageView shareButton = null;
	private RelativeLayout parentLayout;
	private WebView webView = null;
	/**
	 * Form body built by buildRedirectBundle; it stays null if that build throws, and is then
	 * passed to postUrl as null.
	 */
	private byte[] postData;
	/**
	 * Each string starts empty and is filled only from a successful invite-info reply, so sharing
	 * before that reply sends an empty message.
	 */
	private String shareMessage = "", shareName = "", shareLink = "", shareImage = "",
			       inviteCode = "", webUrl = "";
	/**
	 * Used only to delay the invite-info reload after a code is accepted.
	 */
	private Handler handler = new Handler();

	/**
	 * Keeps the invite-code field in uppercase as the user types.
	 */
	TextWatcher inputCodeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String original = s.toString();
			// setText triggers afterTextChanged again, but the second pass finds the text already
			// uppercase, so it stops there; for example "ab1" becomes "AB1" and the next pass
			// changes nothing.
			if (!original.equals(original.toUpperCase())) {
				String upperCase = original.toUpperCase();
				inputCodeEdit.setText(upperCase);
			}
			// setText moves the cursor to the start, so it is put back at the end to let typing
			// keep appending.
			inputCodeEdit.setSelection(inputCodeEdit.getText().length());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.p2g_04_invite_friend, container, false);
		// The host activity must implement MainView, otherwise this cast throws
		// ClassCastException.
		hostCallback = (tw.com.BelteTia.Interfaces.MainView) getActivity();
		hostCallback.onResume2();

		if (hostCallback.getCurrentPage() != -999) {
			hostCallback.setCurrentPage(18, "");
		}
		hostCallback.setScreenName("11 - Invite Friend Page");
		// Views are bound first because the replies to refreshData's requests write straight into
		// them.
		initViews();
		refreshData();
		return rootView;
	}

	/**
	 * Sends the typed invite code, or shows a blank-input error dialog when nothing is left after
	 * removing spaces; for example "  " counts as blank, but a tab does not.
	 */
	private void submitInviteCode() {
		final String code = inputCodeEdit.getText().toString();
		if (!code.replace(" ", "").equals("")) {
			SharedPreferences pref = getActivity().getSharedPreferences("DalveVio_Token", 0);
			// An empty string is sent as the token when none has been saved.
			String token = pref.getString("MyToken", "");
			String data = tw.com.BelteTia.CustomSDK.MyCardApi.InviteApi.buildKeyInInviteCodeRequest(token, code);
			tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig service =
					tw.com.BelteTia.CustomSDK.MyCardApi.InviteApi.createInviteService(getActivity());
			tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.executeTask(new tw.com.BelteTia.AsyncTasks.SecureServiceTask(getActivity(),
					service, data, new tw.com.BelteTia.Interfaces.SecureServices.SecureCallback() {
				@Override
				public void onResult(String result, Boolean hasException) {
					tw.com.BelteTia.CustomSDK.DebugLog.error("P2G_04_Invite_Friend", "result=>" + result + ", hasException=" + hasException);
					hostCallback.scanNetworkAbnormalities();
				}

				@Override
				public void onError(String result) {
					tw.com.BelteTia.CustomSDK.DebugLog.verbose("P2G_04_Invite_Friend", "result=>" + result);
					try {
						JSONObject json = new JSONObject(result);
						// A missing ReturnNo becomes -1, which takes the failure branch and shows
						// the localized message.
						int returnNo = json.optInt("ReturnNo", -1);
						String returnMsg = tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.getInstance().getLocalizedReturnMsg(json);

						if (returnNo == 1) {
							// On success the invite details reload after 300 ms and scroll to the
							// top; the isAdded check skips the reload if the fragment was detached
							// meanwhile, since loadInviteInfo needs getActivity.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (isAdded()) {
										loadInviteInfo(true);
									}
								}
							}, 300);
						} else {
							tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper dialog =
									new tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper(getActivity());
							dialog
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(getResources().getString(R.string.dlg_title_prompt))
									.setMessage(returnMsg)
									.setPositiveButton(getResources().getString(R.string.confirm_button),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) { }
											}).setCancelable(false);
							dialog.showDialog();
						}
					} catch (JSONException e) {

					}
				}
			}));
		} else {
			tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper dialog =
					new tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper(getActivity());
			dialog
					.setIcon(R.drawable.error_red)
					.setTitle(getResources().getString(R.string.ErrorTitle))
					.setMessage(getActivity().getResources().getString(R.string.BlankError))
					.setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setCancelable(false);
			dialog.showDialog();
		}
	}

	/**
	 * Fetches the invite details and fills the code input area, the invite code, the promo text,
	 * the share text and the invited count; scrollToTop scrolls the page up after a successful
	 * fill.
	 */
	private void loadInviteInfo(final boolean scrollToTop) {
		String token = getActivity().getSharedPreferences("DalveVio_Token", 0).getString("MyToken", "");
		String data = tw.com.BelteTia.CustomSDK.MyCardApi.InviteApi.buildInviteInfoRequest(token);
		tw.com.BelteTia.CustomSDK.DebugLog.info("P2G_04_Invite_Friend", "initData data: " + data);
		tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig service =
				tw.com.BelteTia.CustomSDK.MyCardApi.InviteApi.createInviteService(getActivity());
		tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.executeTask(new tw.com.BelteTia.AsyncTasks.SecureServiceTask(getActivity(),
				service, data, new tw.com.BelteTia.Interfaces.SecureServices.SecureCallback() {
			@Override
			public void onResult(String result, Boolean hasException) {
				tw.com.BelteTia.CustomSDK.DebugLog.error("P2G_04_Invite_Friend", "result=>" + result + ", hasException=" + hasException);
			}

			@Override
			public void onError(String result) {
				tw.com.BelteTia.CustomSDK.DebugLog.verbose("P2G_04_Invite_Friend", "result=>" + result);
				try {
					JSONObject json = new JSONObject(result);
					int returnNo = json.optInt("ReturnNo", -1);
					String returnMsg = tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.getInstance().getLocalizedReturnMsg(json);

					if (returnNo == 1) {
						String ss = "";
						// A missing IsNewbie counts as false, which hides the code input and shows
						// the out-of-time text, using NewbieText or else the local string.
						if (json.optBoolean("IsNewbie", false)) {
							newPlayerInputLayout.setVisibility(View.VISIBLE);
							outOfTimeText.setVisibility(View.GONE);
						} else {
							newPlayerInputLayout.setVisibility(View.GONE);
							outOfTimeText.setVisibility(View.VISIBLE);
							ss = getResources().getString(R.string.invite_friend_already_exceed_time_limit);
							outOfTimeText.setText(json.optString("NewbieText", ss));
						}
						inviteCode = json.optString("InviteCode");
						inviteCodeText.setText(inviteCode);
						promoText.setText(json.optString("PromoText"));
						// The share template gets three values in order: the app name, the invite
						// code and the package name.
						shareMessage = String.format(MyApplication.getInstance().getResources().getString(R.string.invite_friend_share_text),
								MyApplication.getInstance().getResources().getString(com.fenrimex.sdk.R.string.app_name), inviteCode, MyApplication.getInstance().getPackageName());
						shareImage = json.optString("ShareImg");
						shareLink = json.optString("ShareLink");
						shareName = json.optString("ShareName");

						// optString gives "" for a missing key, so both a missing and an empty
						// InviteMsg hide the count.
						String invitedCount = json.optString("InviteMsg");
						if (!invitedCount.equals("")) {
							invitedCountText.setText(invitedCount);
							invitedCountText.setVisibility(View.VISIBLE);
						} else {
							invitedCountText.setVisibility(View.GONE);
						}
						if (scrollToTop) {
							((ScrollView) rootView.findViewById(R.id.scrollView2)).fullScroll(View.FOCUS_UP);
						}
					} else {
						// Every failure shows the message and pops back; code 778 also sets the
						// host's click callback to the US_Login_Account target when confirmed.
						if (returnNo == 778) {
							tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper dialog =
									new tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper(getActivity());
							dialog
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(getResources().getString(R.string.dialog_title_message))
									.setMessage(returnMsg)
									.setPositiveButton(getResources().getString(R.string.confirm_button),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													hostCallback.popBack();
													hostCallback.setClickCallback(MainActivity.LoginTarget.US_Login_Account);
												}
											}).setCancelable(false);
							dialog.showDialog();
						} else {
							tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper dialog =
									new tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper(getActivity());
							dialog
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(getResources().getString(R.string.dialog_title_message))
									.setMessage(returnMsg)
									.setPositiveButton(getResources().getString(R.string.confirm_button),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													hostCallback.popBack();
												}
											}).setCancelable(false);
							dialog.showDialog();
						}
					}
				} catch (JSONException e) {

				}
			}
		}));
	}

	/**
	 * Fetches member info and shows the masked account with bonus and profit points in pointsText.
	 */
	private void loadPointsSummary() {
		String data;
		SharedPreferences pref = getActivity().getSharedPreferences("DalveVio_Token", 0);
		String token = pref.getString("MyToken", "");
		// Logs only whether a token is stored, never its value.
		tw.com.BelteTia.CustomSDK.DebugLog.verbose("P2G_04_Invite_Friend", "Stored MyToken: " + (pref.contains("MyToken") ? "present" : "Empty!"));

		data = tw.com.BelteTia.CustomSDK.MyCardApi.MemberApi.buildMemberInfoRequest(token);
		tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig service =
				tw.com.BelteTia.CustomSDK.MyCardApi.MemberApi.createDefaultLoginService(getActivity());

		tw.com.BelteTia.CustomSDK.DebugLog.verbose("P2G_04_Invite_Friend", "Data: " + data);
		tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.executeTask(new tw.com.BelteTia.AsyncTasks.SecureServiceTask(getActivity(), service,
				data, new tw.com.BelteTia.Interfaces.SecureServices.SecureCallback() {
			@Override
			public void onResult(String result, Boolean hasException) {
			}

			@Override
			public void onError(String result) {
				tw.com.BelteTia.CustomSDK.DebugLog.verbose("P2G_04_Invite_Friend", "Gotten Data: " + result);
				// The default text is kept when parsing fails, for example when MaskAccount is
				// absent and getString throws; a missing MyBonus or MyProfit is shown as 0.
				String summary = getResources().getString(R.string.Default_AccountNumber);

				try {
					JSONObject json = new JSONObject(result);
					summary = json.getString("MaskAccount") + getResources().getString(R.string.Points_Blank) +
							json.optInt("MyBonus") + getResources().getString(R.string.Points_And_Bonus) +
							json.optInt("MyProfit") + getResources().getString(R.string.point);
				} catch (JSONException e) {
					tw.com.BelteTia.CustomSDK.DebugLog.error("P2G_04_Invite_Friend", e.toString());
				}
				pointsText.setText(summary);
			}
		}));
	}

	private void initViews() {
		// This preferences file is separate from the token file that the requests read.
		preferences = getActivity().getSharedPreferences("DalveVio", 0);
		newPlayerInputLayout = (LinearLayout) rootView.findViewById(R.id.newplayer_inputcode_layout);
		// Stays hidden until the invite-info reply decides which of the two views to show.
		newPlayerInputLayout.setVisibility(View.GONE);
		inputCodeEdit = (EditText) rootView.findViewById(R.id.newplayer_inputcode);
		inputCodeEdit.addTextChangedListener(inputCodeWatcher);
		confirmButton = (TextView) rootView.findViewById(R.id.newplayer_inputcode_confirm);
		outOfTimeText = (TextView) rootView.findViewById(R.id.newplayer_outoftime_txt);
		outOfTimeText.setVisibility(View.GONE);
		promoText = (TextView) rootView.findViewById(R.id.newplayer_promo_txt);
		promoText.setText("");
		pointsText = (TextView) rootView.findViewById(R.id.currentPoints);
		inviteCodeText = (TextView) rootView.findViewById(R.id.invite_code_txt);
		invitedCountText = (TextView) rootView.findViewById(R.id.invited_count);
		invitedCountText.setVisibility(View.GONE);
		shareButton = (ImageView) rootView.findViewById(R.id.invite_code_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareText(shareMessage);
			}
		});
		parentLayout = (RelativeLayout) rootView.findViewById(R.id.ParentLayout);
		parentLayout.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on each touch-down, and returning false leaves the touch to
				// the normal handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideKeyboard();
				}
				return false;
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is closed before the request so any dialog that follows is not
				// covered by it.
				hideKeyboard();
				submitInviteCode();
			}
		});
		webView = rootView.findViewById(R.id.invite_friend_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@SuppressLint("DefaultLocale")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		Bundle bundle = buildRedirectBundle("/nMyMember/InviteRuleInfo.aspx");
		// When the bundle is null, webUrl stays "" and postData stays null for the post below.
		if (bundle != null) {
			webUrl = bundle.getString("url");
			postData = bundle.getByteArray("data");
		}
		tw.com.BelteTia.CustomSDK.DebugLog.debug("P2G_04_Invite_Friend", "webview url > " + webUrl);
		// Sends the built body as a POST to the redirect page, which receives the token and the
		// target page.
		webView.postUrl(webUrl, postData);
	}

	private void refreshData() {
		// Both requests run independently, so their replies may arrive in either order.
		loadInviteInfo(false);
		loadPointsSummary();
	}

	// Builds the redirect page URL and its encrypted form body carrying the token and target page.
	private Bundle buildRedirectBundle(String targetUrl) {
		SharedPreferences pref = getActivity().getSharedPreferences("DalveVio_Token", 0);
		// The host's base URL plus the redirect path is passed through ServerSetting.apply before
		// use.
		String url = utils.ServerSetting.apply(hostCallback.getBaseUrl() + "Yak/MyMember/Redirect.aspx");
		JSONObject json = new JSONObject();
		Bundle bundle = null;
		try {
			json.put("MyToken", pref.getString("MyToken", ""));
			json.put("RewardURL", targetUrl);
			// The body is "p=" followed by the URL-encoded output of DesCipher.encrypt on the
			// JSON; any exception is logged and the method returns null.
			byte[] data = org.apache.http.util.EncodingUtils.getBytes("p=" + URLEncoder.encode(tw.com.BelteTia.CustomSDK.Utilities.SdkUtils.DesCipher
					.encrypt(json.toString(), "YOUR_KEY", "YOUR_IV_"), "utf8"), "UTF-8");
			bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putByteArray("data", data);
		} catch (Exception e) {
			tw.com.BelteTia.CustomSDK.DebugLog.error("P2G_04_Invite_Friend", e.toString());
		}
		return bundle;
	}

	/**
	 * Opens the system chooser to share the text as plain text.
	 */
	private void shareText(String text) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, MyApplication.getInstance().getResources().getString(R.string.catalog_share)));
	}

	/**
	 * Hides the soft keyboard using the focused view's window token; it does nothing when no view
	 * has focus, and any exception, such as a detached fragment, is logged.
	 */
	public void hideKeyboard() {
		try {
			View view = getActivity().getCurrentFocus();
			if (view != null) {
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e) {
			utils.AppLogger.printException(e);
		}
	}
}
