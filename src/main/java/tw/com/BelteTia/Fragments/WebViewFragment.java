/*
 * Hosts a WebView for the portal pages the host activity names and routes the page's navigation
 * and script calls into native actions. onCreateView takes the activity as MainView, builds the
 * loading dialog and the pending-download list, and calls initWebView, which wires a script bridge
 * named "DalveVio", a dialog-based chrome client and a navigation client. It then loads the host's
 * page URL only when a mission is active. shouldOverrideUrlLoading and onPageFinished share the
 * loadingAllowed, redirectPending and backPressed flags, which decide when the loading dialog
 * closes and how history is trimmed. Matching download links are parsed into a ReferralInfo and
 * passed to startDownload, which enqueues the file and registers receivers that onDestroy later
 * unregisters.
 */
package tw.com.BelteTia.Fragments;

import static tw.com.BelteTia.CustomSDK.DebugLog.verbose;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.SplashScreen;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tw.com.BelteTia.AsyncTasks.GetShakeInviteTask;
import tw.com.BelteTia.CustomSDK.AnalyticsHelper;
import tw.com.BelteTia.CustomSDK.MyVariants.LoadingDialog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Fragments.Deprecated.FacebookShareActivity;
import tw.com.BelteTia.Fragments.UserSettings.LoginAccountFragment;
import tw.com.BelteTia.Interfaces.InputCallback;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Services.ReferralInfo;
import tw.com.telrorix.download.ReferralDownloadReceiver;

/**
 * Implements InputCallback so the host can reload the page (onSubmit) or load a URL it supplies
 * (onInput) while this fragment is its registered listener.
 */
public class WebViewFragment extends Fragment implements InputCallback {

    /**
     * shouldOverrideUrlLoading sets loadingAllowed to false after it intercepts a link, and sets
     * redirectPending if another link arrives before that page finishes. Example: a tap makes
     * loadingAllowed false; onPageFinished finds no pending redirect, sets it back to true and
     * closes the dialog. If a redirect arrives first, redirectPending becomes true, so the first
     * finish keeps the dialog open and clears the flag, and the next finish closes it.
     */
    private boolean 					loadingAllowed 		= true,
                                        redirectPending  	= false,
                                        isDayDownload 		= false;
    /**
     * The path fragments are matched with contains, after lowercasing, against URLs the WebView
     * reports. payTransferPath is prefixed with the host's base URL before matching. currentUrl
     * holds the last finished page, or the host page reloaded while a mission is active.
     */
    private String 						currentUrl 			= "",
                                        payTransferPath 	= "app_pay2go/apptransfer.html",
                                        cfPlayerPath 		= "CFPlayer/CF.aspx",
                                        videoFinishedPath 	= "/videofinished.aspx",
										likesPath			= "CFPlayer/likes.aspx?";

    private WebView 					webView;
    private MainView 					host;
    private SharedPreferences 			defaultPrefs,
            							appPrefs;
    private DownloadManager 			downloadManager;
    private LoadingDialog 				loadingDialog;

	/**
	 * Holds the decoded mission ids whose download has started, so a second tap on the same link
	 * does not start another download. An id is removed when its installer is launched. The list
	 * is created in onCreateView.
	 */
	private ArrayList<String> 			pendingFileNames;

    /**
     * Each new download overwrites the id stored under this key in the default preferences.
     */
    final String 						downloadIdKey = "PREF_DOWNLOAD_ID";
	private View rootView;
	/**
	 * Set by onBackPressed and cleared by the next onPageFinished or shouldOverrideUrlLoading, so
	 * only the first page loaded after Back is treated as back navigation.
	 */
	private boolean backPressed = false;
	/**
	 * Receivers registered on the application context by startDownload are kept here so that
	 * onDestroy can unregister every one of them.
	 */
	private ArrayList<BroadcastReceiver> registeredReceivers = new ArrayList<>();

    /**
     * Compares canonical paths, which resolves "..", so a name such as "../x.apk" under the
     * documents folder resolves outside it and returns false. A separator is appended to the base
     * path so that "/a/Documents2/x" does not count as inside "/a/Documents". A null base falls
     * back to the canonical form of the empty path, and any IOException returns false.
     */
    private static boolean staysInFolder(File base, File file) {
        try {
            String basePath = (base != null ? base : new File("")).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Clones the intent so the caller's copy is unchanged, and pins both package and activity
     * class so the system opens that exact screen instead of showing a chooser.
     */
    private Intent retargetIntent(Intent source, String appName, String className) {
        Intent pickedIntent = (Intent) source.clone();
        pickedIntent.setPackage(appName);
        pickedIntent.setClassName(appName, className);

        return pickedIntent;
    }

    /**
     * EXTRA_EMAIL and EXTRA_CC must be string arrays, so each address is wrapped in a one-element
     * array. CC is added only when non-null. The rfc822 type makes ACTION_SEND resolve to apps
     * that handle mail.
     */
    public static Intent createMailIntent(Context context, String to, String subject,
                                          String text, String cc) {
        Intent ic = new Intent(Intent.ACTION_SEND);

        ic.putExtra(Intent.EXTRA_EMAIL, new String[] {to}); // recipients
        ic.putExtra(Intent.EXTRA_TEXT, text);
        ic.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (cc != null) {
            ic.putExtra(Intent.EXTRA_CC, new String[] {cc});
        }
        ic.setType("message/rfc822");
        return ic;
    }

    /**
     * Steps back through WebView history while there is any. When none is left, it resets the
     * host's current page to 0 unless that page is -999, detaches this fragment as the host's
     * listener and pops it. backPressed lets onPageFinished detect a back step onto the wallpaper
     * set page.
     */
    @Override
    public void onBackPressed() {
        verbose("P2G_00_WebView_Fragment", "Pressing the Back Button");
        backPressed = true;

        if(webView.canGoBack()) {
            webView.goBack();
        }
        else {
            if (host.getCurrentPage() != -999)
                host.setCurrentPage(0, "");

            host.setListener(null);
            host.popBack();
        }
    }

    @Override
	public Boolean isEnabled() {
		return false;
	}

    /**
     * Returns the view inflated in onCreateView, so it is null before that call.
     */
    @Override
    public View getView() {
        return rootView;
    }

	/**
	 * Replaces the WebView's default script dialogs. Each dialog is not cancelable, so the
	 * JsResult is always settled by a button; until it is settled, the page's alert() or confirm()
	 * call stays blocked. Returning true tells the WebView that the dialog has been handled.
	 */
	private class AlertChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                final JsResult result) {

            MaterialDialogWrapper materialDialog = new MaterialDialogWrapper(getActivity());
            materialDialog.setTitle(R.string.dialog_title_hint).setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setCancelable(false);

            materialDialog.showDialog();

            return true;
        }

        /**
         * OK calls confirm, so the page's confirm() returns true. Cancel calls cancel, so it
         * returns false.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                final JsResult result) {

            MaterialDialogWrapper materialDialog = new MaterialDialogWrapper(getActivity());
            materialDialog.setTitle(R.string.dialog_title_hint).setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    }).setCancelable(false);

            materialDialog.showDialog();

            return true;
        }

    }

    /**
     * Must run after webView and host are assigned in onCreateView, because the bridge and both
     * clients read them. It also loads appPrefs, which the bridge getters and setters use.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale", "JavascriptInterface" })
    private void initWebView() {

		// Mode 0 is MODE_PRIVATE. This file holds FacebookPostStatus and the three notification
		// settings the page reads and writes.
		appPrefs = getActivity().getSharedPreferences("DalveVio", 0);

        //Setup a very basic WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);

        // Lets page scripts open windows without a user gesture and use DOM storage, and allows
        // the WebView to read file: URLs.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        // Exposed to page scripts as window.DalveVio. Only methods marked @JavascriptInterface can
        // be called, and they run on the WebView's bridge thread rather than the UI thread, so the
        // methods that show UI or start tasks post to runOnUiThread.
        webView.addJavascriptInterface(new Object() {

            //This function is for Facebook Share in Webview.
            @JavascriptInterface
            public void CallFacebookShare(String toPost, String defMsg, String link, String imgUrl) {
                verbose("P2G_00_WebView_Fragment", "CallFacebookShare Called");

                //checking facebook posting status
                String fbStatus = appPrefs.getString("FacebookPostStatus", "Nope");

                verbose("P2G_00_WebView_Fragment", "Status: " + fbStatus);

                host.setScreenName("13_FB_Share");

                if(!fbStatus.equals("Running")) {
                        Intent fbIntent = new Intent();
                        fbIntent.putExtra("name", toPost);
                        fbIntent.putExtra("text", defMsg);
                        fbIntent.putExtra("link", link);
                        fbIntent.putExtra("img", imgUrl);
                        fbIntent.setClass(getActivity(), FacebookShareActivity.class);
                        getActivity().startActivity(fbIntent);
                } else {
                    Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.news_currently_displaying), Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
            }

            //This function is for LINE Share in Webview.
            @JavascriptInterface
            public void CallLineShare(String defMsg) {
				if (SdkUtils.doesPackageExist("jp.naver.line.android", getActivity())) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, defMsg);
					intent.putExtra(Intent.EXTRA_SUBJECT, "");

					host.setScreenName("12_LINE_Share");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					//Reroute the ACTION_SEND intent to connect directly to LINE Select Friend page
					startActivity(retargetIntent(intent, "jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity"));
				} else {
					MaterialDialogWrapper materialDialog = new MaterialDialogWrapper(getActivity());
					materialDialog.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getResources().getString(R.string.dialog_title_attention))
							.setMessage(getResources().getString(R.string.redirect_need_to_install_line))
							.setPositiveButton(getResources().getString(R.string.download_button), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									try {
										// The market: scheme is tried first. When no activity
										// handles it, ActivityNotFoundException falls back to the
										// web store URL for the same package id.
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android")));
									} catch (android.content.ActivityNotFoundException anfe) {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=jp.naver.line.android")));
									}
								}
							}).setNegativeButton(getResources().getString(R.string.cancel_button), null);

					// The page calls this on the WebView's bridge thread; the dialog is shown on the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							materialDialog.showDialog();
						}
					});
				}
            }

			@JavascriptInterface
			public void openTaxPage() {
			}

			// The token is copied to a final local for the runnable. The task is started from the
			// UI thread on the thread-pool executor, so several verification tasks can run in
			// parallel instead of queueing on the serial default executor.
			@JavascriptInterface
			public void CallVerifyGesture(String verifyToken) {
				verbose("P2G_00_WebView_Fragment", "CallVerifyGesture Called");
				final String token = verifyToken;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						new GetShakeInviteTask(getActivity(), token).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}
				});

			}

            // Returns the static AppConfig value as it stands at the moment of the call.
            // Get_AD_Status below works the same way.
            @JavascriptInterface
            public String Get_AD_ID() {
                verbose("P2G_00_WebView_Fragment", "GET_AD_ID Called");
                return AppConfig.advertisingId;
            }

			// When nothing is stored, sound and vibrate default to "0" and push defaults to "1",
			// so the page sees push as on before any setter runs.
			@JavascriptInterface
			public String getSoundNotification() {
				verbose("P2G_00_WebView_Fragment", "getSoundNotification Called");

				String soundNotifStatus = appPrefs.getString("FreeWallpaper_Sound_Setting", "0");

				verbose("P2G_00_WebView_Fragment", "Sound Setting is: " + soundNotifStatus);

				return soundNotifStatus;
			}

			@JavascriptInterface
			public String getVibrateNotification() {
				verbose("P2G_00_WebView_Fragment", "getVibrateNotification Called");

				//設定震動通知
				String vibrateNotifStatus = appPrefs.getString("FreeWallpaper_Vibrate_Setting", "0");

				verbose("P2G_00_WebView_Fragment", "Vibrate Setting is: " + vibrateNotifStatus);

				return vibrateNotifStatus;
			}

			@JavascriptInterface
			public String getPushNotification() {
				verbose("P2G_00_WebView_Fragment", "getPushNotification Called");

				String pushNotifStatus = appPrefs.getString("FreeWallpaper_Push_Setting", "1");

				verbose("P2G_00_WebView_Fragment", "Push Setting is: " + pushNotifStatus);

				return pushNotifStatus;
			}

			// Stores only "1" or "0"; any other value is logged and ignored. commit writes
			// synchronously on the bridge thread. The vibrate and push setters follow the same
			// rule.
			@JavascriptInterface
			public void setSoundNotification(String val) {
				verbose("P2G_00_WebView_Fragment", "setSoundNotification Called");

				if(!val.equals("1") && !val.equals("0")) {
					verbose("P2G_00_WebView_Fragment", "Error: Not valid Input. Received: " + val);
				} else {
					appPrefs.edit().putString("FreeWallpaper_Sound_Setting", val).commit();
				}
			}

			@JavascriptInterface
			public void setVibrateNotification(String val) {
				verbose("P2G_00_WebView_Fragment", "setVibrateNotification Called");

				if(!val.equals("1") && !val.equals("0")) {
					verbose("P2G_00_WebView_Fragment", "Error: Not valid Input. Received: " + val);
				} else {
					appPrefs.edit().putString("FreeWallpaper_Vibrate_Setting", val).commit();
				}
			}

			@JavascriptInterface
			public void setPushNotification(String val) {
				verbose("P2G_00_WebView_Fragment", "setPushNotification Called");

				if(!val.equals("1") && !val.equals("0")) {
					verbose("P2G_00_WebView_Fragment", "Error: Not valid Input. Received: " + val);
				} else {
					appPrefs.edit().putString("FreeWallpaper_Push_Setting", val).commit();
				}
			}

            // Starts SplashScreen first and then asks the host to go back.
            @JavascriptInterface
			public void RestartDalveVio(){

				Intent intent = new Intent();
				intent.setClass(getActivity(), SplashScreen.class);
				startActivity(intent);
				host.onBack();
			}

            @JavascriptInterface
            public String getPackageName(){

                verbose("P2G_00_WebView_Fragment", "getPackageName Called");

                return getActivity().getPackageName();
            }

            @JavascriptInterface
            public String Get_AD_Status() {
                verbose("P2G_00_WebView_Fragment", "GET_AD_Status Called");
                return AppConfig.adIdStatus;
            }

        }, "DalveVio");

		// Requests focus on press and release so the WebView, and the text fields in its page, can
		// take keyboard input. Returning false leaves the touch for the WebView to handle as
		// usual.
		webView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
				}
				return false;
			}
		});
		webView.setWebChromeClient(new AlertChromeClient());
		// Returns true from shouldOverrideUrlLoading on every path, so the WebView never follows a
		// link by itself; every load comes from an explicit loadUrl or postUrl here, or from
		// another activity.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Flushes cookies to storage after each finished page. The instance was created in
				// onCreateView.
				CookieSyncManager.getInstance().sync();
				verbose("P2G_00_WebView_Fragment", "On page finished: " + url);

				//如果按了 Back()
				if(url.contains("MobileSDK/wallpaper/set.aspx") && backPressed) {
					verbose("P2G_00_WebView_Fragment", "Hmm, pressed Back");

					WebBackForwardList hist = webView.copyBackForwardList();

					verbose("P2G_00_WebView_Fragment", "Loading First: " + hist.getItemAtIndex(0).getUrl());

					// Clear history and reload the original webpage
					webView.clearHistory();
					webView.loadUrl(hist.getItemAtIndex(0).getUrl());
				}

				backPressed = false;

				currentUrl = url;

				// With no history left on these pages, the next Back finds canGoBack false and
				// closes the fragment.
				if(url.contains("MobileSDK/Front1.aspx") || url.contains("MobileSDK/Default.aspx")){
					verbose("P2G_00_WebView_Fragment", "HERE HERE HERE!");
					// Clear history
					webView.clearHistory();
				}

				//如果從 InviteFriend/Invite.aspx 按返回, 一律讓 InviteFriend/Invite.aspx 從 history 移除
				if(url.contains("id/Login.aspx")) {
					WebBackForwardList hist = webView.copyBackForwardList();

					if(hist.getSize() == 2) {
						if(hist.getItemAtIndex(0).getUrl().contains("InviteFriend/Invite.aspx")) {
							verbose("P2G_00_WebView_Fragment", "Meets this exact clause!");

							// Clear history
							webView.clearHistory();
						}
					}
				}

				if (url.toLowerCase(Locale.ENGLISH).contains("intent://open/".toLowerCase())) {
					webView.clearHistory();
					host.setListener(null);
					host.popBack();
				}

				if (url.toLowerCase(Locale.ENGLISH).contains(videoFinishedPath.toLowerCase())) {
					webView.clearHistory();
					host.setListener(null);
					host.popBack();
				}

				if (url.toLowerCase(Locale.ENGLISH).contains((host.getBaseUrl()+payTransferPath).toLowerCase())) {
					webView.clearHistory();
					host.setListener(null);
					host.popBack();
				}

				// The host list is refreshed after every finished page, including those that close
				// the fragment above.
				host.refreshList();

				// No pending redirect means the chain has ended, so loading is allowed again and
				// the dialog can close. With a redirect pending, only the flag is cleared, and the
				// dialog waits for the next finish.
				if(!redirectPending) {
					loadingAllowed = true;
				}

				if(loadingAllowed && !redirectPending) {
					if(loadingDialog.isShowing()) {
						loadingDialog.closeDialog();
					}
				} else {
					redirectPending = false;
				}
			}

			// Both branches show the dialog. The timed close is added only when the dialog is
			// already showing or the URL is the get-content page. Example: starting the
			// get-content page with no dialog shown lands in the second branch, and the dialog is
			// closed after 2000 ms if it is still up.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				verbose("P2G_00_WebView_Fragment", "On Page Started URL: " + url);

				if (!loadingDialog.isShowing() && !url.contains("/app_pay2go/app_pay2go/get-content.aspx")) {
					loadingDialog.show();
					loadingDialog.setContentView(R.layout.loading);
				} else{
					loadingDialog.show();
					loadingDialog.setContentView(R.layout.loading);
					closeDialogAfterDelay(2000, loadingDialog);
				}

                // On the exchange page, history is cleared, an empty URL is loaded and the host
                // switches to the mission tab.
                if(url.toLowerCase(Locale.ENGLISH).contains("bonus/exchange/exchange.aspx")){
                    // 清空歷史任務堆疊
                    webView.clearHistory();
					webView.loadUrl("");
                    host.setTabIndex(MainActivity.missionTabIndex);
                }
            }

			@SuppressLint("DefaultLocale")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    verbose("P2G_00_WebView_Fragment", "On Page URL Loading: " + url);
			    verbose("P2G_00_WebView_Fragment", "Current URL: " + currentUrl);
                verbose("P2G_00_WebView_Fragment", "Comes here After pressing Back?");

                // A link tap right after Back is a new navigation, so the back marker is cleared
                // before onPageFinished can act on it.
                backPressed = false;
                
                // MailTo splits the link into to, subject, body and cc for the mail intent. The
                // page is reloaded, and returning true stops the mailto URL itself from loading.
                // This check runs before the redirect flags are touched.
                if (url.startsWith("mailto:")) {            //Handle "mailto:"
                    MailTo mt = MailTo.parse(url);
                    Intent i = createMailIntent(getActivity(), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    startActivity(i);
                    view.reload();
                    return true;
                }

				// A new link while the previous one is still loading marks a redirect, so
				// onPageFinished keeps the dialog open.
				if (!loadingAllowed) {
					redirectPending = true;
				}

				if(url.toLowerCase().contains("channel_promotion_gift.aspx")) {
                    host.setTabIndex(23);
					return true;
				}

				// Opens the login dialog fragment in a transaction added to the back stack, so
				// Back dismisses the dialog and leaves this page in place.
				String loginUrl = "redirectguestlogin.aspx";
				if(url.toLowerCase().contains(loginUrl)) {
					LoginAccountFragment loginFragment = new LoginAccountFragment();
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.addToBackStack(null);
					loginFragment.show(ft, "US_Login_Account");
					return true;
				}

				// 登出帳號時，清空 Token data
				if(url.toLowerCase().contains("logout.aspx")) {
					// Clear Token data
					getActivity().getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE).edit().clear().apply();
					// The token preferences file is cleared (apply writes in the background)
					// before the host retries.
					host.onRetry();
					return true;
				}

                String forgetPasswordUrl = "forgetmypassword.aspx";
                if(url.toLowerCase().contains(forgetPasswordUrl)) {
                    host.showForgotPassword();
                    return true;
                }

				// Any of the three download pages, each prefixed with the host base URL, starts
				// the install flow. This branch does not return, so after it the URL still goes
				// through the routing below.
				if (url.toLowerCase(Locale.ENGLISH).contains((host.getBaseUrl()+"app_pay2go/app_pay2go/download.aspx").toLowerCase())
						|| url.toLowerCase(Locale.ENGLISH).contains((host.getBaseUrl()+"bonus/get/download.aspx").toLowerCase())
						|| url.toLowerCase(Locale.ENGLISH).contains((host.getBaseUrl()+"/app_pay2go/app_pay2go/download_day.aspx").toLowerCase())) {

					if(url.toLowerCase(Locale.ENGLISH).contains((host.getBaseUrl()+"/app_pay2go/app_pay2go/download_day.aspx").toLowerCase())){
						isDayDownload = true;
					}

					host.setScreenName("04_Start_Mission");

					// Takes everything after the first '?'. With no '?', indexOf returns -1 and
					// the whole URL is used.
					String query = url.substring(url.indexOf('?') + 1);

					String[] infoBlocks = query.split("&");

					for(int i = 0; i < infoBlocks.length; i++) {}

					String downUrl = "Default",
                            pkgId = "Default",
                            city = "Default",
                            missionId = "Default";

					// Parameters are read by position, and only when there are at least five
					// blocks; otherwise all four values stay "Default". Each value is cut after a
					// fixed number of characters (5, 7, 4 and 10), so the URL must keep this
					// parameter order. The fifth block is not read.
					if(infoBlocks.length >= 5) {
						city		= infoBlocks[0].substring(5);
						pkgId		= infoBlocks[1].substring(7);
						downUrl		= infoBlocks[2].substring(4);
						missionId	= infoBlocks[3].substring(10);
					}

					// If decoding throws, decoded stays "". Spaces are then stripped, including
					// those decoded from '+'. Example: "ab+cd%20e" becomes "ab cd e" and then
					// "abcde".
					String decoded = "";
					try {
						decoded = URLDecoder.decode(missionId, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					decoded = decoded.replaceAll(" ", "");

					ReferralInfo ri = new ReferralInfo(host.getReceiveSequence(), city, "", "", pkgId, decoded);

					try {
						downUrl = URLDecoder.decode(downUrl, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// A download starts only when the package is not installed and this mission id
					// is not already pending. Any old file named by ri.extra is deleted first, but
					// only if it resolves inside the documents folder. When the package is
					// installed or the download is pending, the fragment closes instead.
					if(!SdkUtils.doesPackageExist(pkgId, getActivity()) && !pendingFileNames.contains(decoded)) {	//如果未安装此application 则开始下载并安装
                        File temp = new File(Uri.parse("file://"+ getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) +"/"+ ri.extra).getPath());

						if(temp.exists() && staysInFolder(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), temp)) {
							temp.delete();
						}

						// The email argument is passed as "0".
						startDownload(downUrl, decoded, "0", ri);

						pendingFileNames.add(decoded);
					} else {
						if(SdkUtils.doesPackageExist(pkgId, getActivity())) {
							host.setListener(null);
							host.popBack();
						}

						if(pendingFileNames.contains(decoded)) {
							host.setListener(null);
							host.popBack();
						}
					}

				}

				// Every link that reaches this point counts as intercepted, which sets up the
				// redirect tracking in onPageFinished.
				loadingAllowed = false;
				
				// Document links and the player path open in an external viewer. The WebView loads
				// nothing, so the dialog is closed here.
				if(url.contains("docs.google.com")) {
					Uri webPage = Uri.parse(url);
					
					Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
		    		getActivity().startActivity(intent);
		    		
		    		loadingDialog.closeDialog();
				} else if(url.contains(cfPlayerPath)){
		    		Uri webPage = Uri.parse(url);
		    		
		    		Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
		    		getActivity().startActivity(intent);
		    		
		    		loadingDialog.closeDialog();
				} else {
					// While a mission is active, every link is replaced by the host's page, sent
					// as a POST when the host has post data, after the host clears its cache.
					if(!host.isMissionActive()) {
						verbose("P2G_00_WebView_Fragment", "Getting there!");
						verbose("P2G_00_WebView_Fragment", "URL: " + host.getPageUrl());
						verbose("P2G_00_WebView_Fragment", "Loaded: " + url);
						String linkHost = Uri.parse(url).getHost();

						// The confirm page is loaded with an explicit Referer taken from the
						// current history item, which is the page that holds the link. currentUrl
						// is used when there is no item.
						if(url.contains("Yak/MyMember/MyVerifyConfirm.aspx")) {
							//取得上一頁認證頁的Referrer
							WebBackForwardList hist = webView.copyBackForwardList();
							String prePageReferrer = hist.getCurrentItem() != null ? hist.getCurrentItem().getUrl() : currentUrl;

							verbose("P2G_00_WebView_Fragment", "MyVerifyConfirm.aspx referer url = "+ prePageReferrer);

							//make a Map to set Referer
							Map<String, String> headers = new HashMap<String, String>();
							headers.put("Referer", prePageReferrer);

							//Load MyVerifyConfirm.aspx with current URL
                            webView.loadUrl(url, headers);

						} else if (url.startsWith("http") && !Uri.parse(host.getBaseUrl()).getHost().equals(linkHost)
								&& !Uri.parse(host.getPageUrl()).getHost().equals(linkHost)) {
							// A page of a site other than the portal's or the opened page's goes to the browser,
							// out of reach of the DalveVio bridge.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} else {
							verbose("P2G_00_WebView_Fragment", "一般連結 url = "+ url);
							webView.loadUrl(url);
						}
					} else {
						verbose("P2G_00_WebView_Fragment", "Has Redirect, Turning it off.");
                        host.clearCache();

						if(host.hasPostData()) {
							webView.postUrl(host.getPageUrl(), host.getPostData());
						} else {
							webView.loadUrl(host.getPageUrl());
						}

						currentUrl = host.getPageUrl();
					}
		    		
		    		return true;
				}
		    	
		    	return true;
			}
			
		});
	}
	
	/**
	 * new Handler() binds to the calling thread's looper; this is the UI thread when called from
	 * onPageStarted. The runnable fires once and does nothing if the dialog has already closed.
	 */
	public void closeDialogAfterDelay(long ms, final LoadingDialog dialog) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

	        public void run() {
	        	if(dialog.isShowing()) {
	        		dialog.closeDialog();
	        		
	        		verbose("P2G_00_WebView_Fragment", "Force Closed - Passed Time Limit");
	        	}
	        }
	   }, ms);
	}

    @Override
    public void onSubmit() {
        webView.reload();
    }

    @Override
    public void onInput(String s) {
        webView.loadUrl(s);
    }

    /**
     * Fetches the preferences and DownloadManager on each call. The extension is the last four
     * characters, compared case-sensitively: "x/app.apk" gives ".apk", but ".APK" does not match.
     * An empty URL does nothing, and a URL shorter than four characters takes the non-apk branch.
     */
    public void startDownload(String url, final String filename, String email, final ReferralInfo info) {
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		downloadManager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        // Last four characters of the URL give the file extension
        String fileType = url.length() >= 4 ? url.substring(url.length()-4, url.length()) : "";

        if (url.length() != 0) {

            if (fileType.equals(".apk")) {

                //Create a DownloadManager.Request with all the information necessary to start the download
                File downloadDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                // Stops without enqueuing when the file name resolves outside the documents
                // folder, for example "../x.apk".
                File destination = new File(downloadDir, filename);
                if (!staysInFolder(downloadDir, destination)) {
                    return;
                }

                Uri uri = Uri.parse(url);
                DownloadManager.Request req = new DownloadManager.Request(uri);
                req.setDestinationUri(Uri.fromFile(destination));
                long id = downloadManager.enqueue(req);

                SharedPreferences.Editor editor = defaultPrefs.edit();
                editor.putLong(downloadIdKey, id);
                editor.commit();

                //Register receiver for when .apk download is compete
                final IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                final IntentFilter installFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                installFilter.addDataScheme("package");

                // Queries the status of its own downloadId because the broadcast is not limited to
                // this download. On success it checks that the file opens, removes the name from
                // the pending list and starts the installer for the file named by info.extra. The
                // completed and started fields then block a second launch; an IOException leaves
                // them false so a later broadcast can retry. On failure it passes the file URL to
                // the host. The cursor is closed in both cases.
                final ReferralDownloadReceiver receiver = new ReferralDownloadReceiver(id, info, uri) {

                    @Override
                    public void onReceive(Context context, Intent intent) {

                        if (!completed) {
                            DownloadManager.Query req = new DownloadManager.Query();
                            req.setFilterById(downloadId);

                            Cursor search = downloadManager.query(req);

                            if (search.moveToFirst()) {
                                int status = search.getInt(search.getColumnIndex(DownloadManager.COLUMN_STATUS));

                                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                    if (!started) {
                                        try {
                                            downloadManager.openDownloadedFile(downloadId).close();

                                            Uri localFilename = Uri.parse("file://" + getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) +"/"+ info.extra);
                                            Intent install = new Intent(Intent.ACTION_VIEW);
                                            install.setDataAndType(localFilename, "application/vnd.android.package-archive");
                                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            pendingFileNames.remove(info.extra);

                                            getActivity().startActivity(install);

                                            completed = true;
                                            started = true;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (status == DownloadManager.STATUS_FAILED) {
                                    host.setFileUrl("file://" + getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) +"/"+ info.extra);
                                }

                            }
                            search.close();
                        }
                    }

                };

                // Fires for any installed package, not only the one downloaded, and hands the host
                // the local file URL.
                final ReferralDownloadReceiver listener = new ReferralDownloadReceiver(id, info, uri) {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        host.setFileUrl("file://" + getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) +"/"+ info.extra);
                    }

                };

                // Registered on the application context, which is the same context onDestroy uses
                // to unregister them.
                getActivity().getApplicationContext().registerReceiver(receiver, downloadFilter);
                registeredReceivers.add(receiver);

                getActivity().getApplicationContext().registerReceiver(listener, installFilter);
                registeredReceivers.add(listener);

                if (isDayDownload) {
					host.setTabIndex(8);
				} else {
					host.setTabIndex(8);
				}

			} else {
				// A non-apk link is passed to the host as result 11, with the URL and a return tab
				// of 8 in the bundle.
				Bundle b = new Bundle();
				b.putString("redirectURL", url);
				b.putInt("returnToTab", 8);
				host.onResultReceived(11, "", b);
			}
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

	/**
	 * The activity must implement MainView, or the cast throws. The host, the loading dialog and
	 * the pending list are set before initWebView so that no client callback finds them null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.p2g_00_webview_fragment, container, false);
		
		webView = (WebView) rootView.findViewById(R.id.webPlayer);
		
		host = (MainView) getActivity();
		host.setListener(this);
		host.onResume2();

		// Creates the cookie sync instance that onPageFinished, onPause and onResume fetch with
		// getInstance.
		CookieSyncManager.createInstance(getActivity());
		
		loadingDialog = new LoadingDialog(getActivity());
		
		pendingFileNames= new ArrayList<>();
		
		initWebView();
		
		if(host.isMissionActive()) {
			webView.setVisibility(View.VISIBLE);
			
			// A page of -999 is kept; any other value is replaced by 36. Both store the host's
			// current page URL.
			if (host.getCurrentPage() != -999) {
				verbose("P2G_00_WebView_Fragment", "Back URL: " + host.getPageUrl() + ": set 5 (Back)");
				host.setCurrentPage(36, host.getPageUrl());
			} else {
				verbose("P2G_00_WebView_Fragment", "Back URL: " + host.getPageUrl() + ": set -999 (Back)");
				host.setCurrentPage(-999, host.getPageUrl());
			}
			
			if(host.hasPostData()) {
				webView.postUrl(host.getPageUrl(), host.getPostData());
			} else {
				webView.loadUrl(host.getPageUrl());
			}
			
			currentUrl = host.getPageUrl();
		}

		return rootView;
	}

    /**
     * Unregisters every receiver that startDownload added, clears the list so none is unregistered
     * twice, and destroys the WebView before the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        for (BroadcastReceiver r : registeredReceivers) {
            getActivity().getApplicationContext().unregisterReceiver(r);
        }
        registeredReceivers.clear();
        if(webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
		// Cookie syncing is paused with the fragment and restarted in onResume.
		CookieSyncManager.getInstance().stopSync();
    }
    
    @Override
    public void onResume() {
        super.onResume();

		CookieSyncManager.getInstance().startSync();
    }

	/**
	 * Logs the screen view with Firebase Analytics, then makes the tracking call only when
	 * AppConfig.conversionIds holds a code for this app's package.
	 */
	@Override
	public void onStart() {
		super.onStart();

		//設定螢幕名稱
		AnalyticsHelper.trackScreen(FirebaseAnalytics.getInstance(getActivity()), getActivity(), "P2G_00_WebView_Fragment", WebViewFragment.class);

		String packageName = getActivity().getPackageName();

		String adWordsRmCode = AppConfig.conversionIds.get(packageName);

		if (adWordsRmCode != null) {
			verbose("Tracking", "Setting up Remarketing Data for: " + packageName + ", Data: " + adWordsRmCode);
			com.google.ads.conversiontracking.b.c(getActivity().getApplicationContext(), adWordsRmCode, null);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
