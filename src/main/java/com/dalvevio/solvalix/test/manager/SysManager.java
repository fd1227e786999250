/*
 * Static entry points that start this app's screens, other apps and the browser by building
 * Intents with named extras, read a saved token from private shared preferences, hold one current
 * Activity, and show toasts. Toast calls drop test-only messages unless the package name contains
 * "test", then go through a lazily created ToastHelper singleton whose Handler runs all toast work
 * on one thread. showRepeatedToast starts a chain: ToastRunnable shows the toast and posts
 * RepeatRunnable a second later, which bumps the shared showCount and posts another ToastRunnable
 * until the count passes 4. setActivity must run before finishActivity, which dereferences the
 * stored Activity.
 */
package com.dalvevio.solvalix.test.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.dalvevio.solvalix.test.MCLWebViewActivity;
import com.dalvevio.solvalix.test.SplashScreen;
import com.dalvevio.solvalix.test.activity.DeleteAccountActivity;
import com.dalvevio.solvalix.test.activity.LocalLotteryActivity;
import com.dalvevio.solvalix.test.activity.LocalLotteryWinnerActivity;
import com.dalvevio.solvalix.test.activity.TestUnitActivity;
import com.dalvevio.solvalix.test.activity.VponInterstitialAdActivity;

import tw.com.BelteTia.CustomSDK.DebugLog;
import utils.AppLogger;

public class SysManager {

	/**
	 * Set by setActivity and read by finishActivity; it stays null until setActivity is called, so
	 * finishActivity needs that call first.
	 */
	private static Activity currentActivity;

	public static void finishActivity() {
		currentActivity.finish();
	}

	public static String getToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
		// Returns an empty string when nothing has been saved under "MyToken" in the
		// "DalveVio_Token" preferences.
		String token = pref.getString("MyToken", "");
		DebugLog.debug("SysManager", "Token >> " + token);
		return token;
	}

	public static void setActivity(Activity activity) {
		currentActivity = activity;
	}

	public static void showRepeatToast(Context context, boolean testOnly, String message) {
		// Test-only messages go on only when the package name contains "test"; any other package
		// returns here and nothing is shown.
		if (testOnly && !context.getPackageName().contains("test")) {
			return;
		}
		ToastHelper.getInstance(context).showRepeatedToast(testOnly, message);
	}

	public static void showToast(Context context, boolean testOnly, String message) {
		if (testOnly && !context.getPackageName().contains("test")) {
			return;
		}
		ToastHelper.getInstance(context).showToast(testOnly, message);
	}

	public static void openBrowser(Context context, String url) {
		DebugLog.debug("SysManager", "startBrowser >> " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}

	public static void startDeleteAccountActivity(Context context) {
		context.startActivity(new Intent(context, DeleteAccountActivity.class));
	}

	public static void startLocalLotteryActivity(Context context, String data) {
		AppLogger.logApp("startLocalLotteryActivity >> " + data);
		Intent intent = new Intent(context, LocalLotteryActivity.class);
		intent.putExtra("data", data);
		context.startActivity(intent);
	}

	public static void startLocalLotteryWinnerActivity(Context context, String title, String[] winnerNicks) {
		AppLogger.logApp("startLocalLotteryWinnerActivity");
		Intent intent = new Intent(context, LocalLotteryWinnerActivity.class);
		// The winner nicknames travel as a String[] under "data", the same key
		// startLocalLotteryActivity uses for a plain String, so each receiving screen must read it
		// with its own type.
		intent.putExtra("data", winnerNicks);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	public static void startMCLWebViewActivity(Context context, String url, boolean removeBuyButton, boolean useCustUI) {
		DebugLog.debug("SysManager", "startMCLWebViewActivity >> " + url);
		Intent intent = new Intent();
		intent.setClass(context, MCLWebViewActivity.class);

		intent.putExtra("url", url);
		// The extras use the keys "black_button" and "lightUp" rather than the parameter names, so
		// the receiving screen has to read these keys.
		intent.putExtra("black_button", removeBuyButton);
		intent.putExtra("lightUp", useCustUI);
		context.startActivity(intent);
	}

	public static void startPackage(Context context, String packageName, String className) {
		DebugLog.debug("SysManager", "startPackage -pkg >> " + packageName);
		DebugLog.debug("SysManager", "startPackage -cls >> " + className);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The explicit component picks the target; className must be the full class name inside
		// packageName, or startActivity cannot resolve it and throws.
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName componentName = new ComponentName(packageName, className);
		intent.setComponent(componentName);
		context.startActivity(intent);
	}

	public static void startSplashScreen(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SplashScreen.class);
		context.startActivity(intent);
	}

	public static void startTestUnitActivity(Context context) {
		AppLogger.logApp("startTestUnitActivity");
		context.startActivity(new Intent(context, TestUnitActivity.class));
	}

	public static void startVponInterstitialAd(Context context, String args) {
		Intent intent = new Intent(context, VponInterstitialAdActivity.class);
		intent.putExtra("data", args);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	public static class ToastHelper {
		private static ToastHelper instance;
		Context context;
		Handler handler;
		Toast toast;
		/**
		 * Counter shared with RepeatRunnable: a chain reshows while the incremented value is at
		 * most 4 and resets it to 1 on reaching 5, so the first chain shows the toast five times
		 * (0 then 1 to 4) and each later chain four (1 then 2 to 4).
		 */
		int showCount = 0;
		/**
		 * Reshows the current toast and reposts itself every 1000 ms while showCount stays at most
		 * 5, using the same counter as the ToastRunnable chain.
		 */
		private Runnable repeatRunnable = new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.show();
				}
				showCount++;

				if (showCount <= 5) {
					handler.postDelayed(repeatRunnable, 1000);
				}
			}
		};

		public ToastHelper(Context context) {
			this.context = context;
			// new Handler() binds to the Looper of the calling thread, so the first getInstance
			// call must come from a thread with a Looper, and every toast then runs on that
			// thread.
			handler = new Handler();
		}

		public static ToastHelper getInstance(Context context) {
			// Only the first caller's context is kept; contexts passed on later calls are ignored.
			if (instance == null) {
				instance = new ToastHelper(context);
			}
			return instance;
		}

		public void showRepeatedToast(final boolean testOnly, final String message) {
			if (testOnly && !context.getPackageName().contains("test")) {
				return;
			}
			// Posting rather than showing directly keeps the toast field touched only on the
			// handler's thread.
			handler.post(new ToastRunnable(this, message, testOnly));
		}

		public void showToast(final boolean testOnly, final String message) {
			if (testOnly && !context.getPackageName().contains("test")) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Cancelling first replaces a toast still on screen instead of queueing the
					// new one behind it.
					if (toast != null) {
						toast.cancel();
					}

					toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		}
	}
}
