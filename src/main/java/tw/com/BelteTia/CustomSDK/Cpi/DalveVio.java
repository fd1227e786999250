/*
 * Keeps the mission SDK state in static fields: Initialize builds the single instance, which
 * stores the context and debug flag and opens the app's private preferences, then reports success
 * only when an advertising id is stored. Connect.SubmitMissionComplete requires that instance and
 * refuses a mission already flagged as connected or whose mission file cannot be read. Otherwise
 * it starts a background DalveVio_SubmitRequest_10. That request writes the connected flag on
 * success, so later calls for the same mission key return false.
 */
package tw.com.BelteTia.CustomSDK.Cpi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import com.dalvevio.solvalix.test.manager.PreferenceStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import utils.AppLogger;

public final class DalveVio
{
	private static DalveVio freemycardinstance;
	/**
	 * Replaced by every Initialize; Connect uses this stored context for messages and for the
	 * request, rather than its own argument, in its final checks.
	 */
	private static Context Context;
	private static Boolean showDebugLog = false;
	private static Boolean TEST_SEND = true;
	private static SharedPreferences preferences;

	private DalveVio(Context context)
	{
		// Delegates with whatever debug flag is currently stored.
		this(context, showDebugLog);
	}

	public static boolean Initialize(Context context, Boolean showInfoLog)
	{
		try{
			// The constructor writes the static fields before the adid check, so a false return
			// for a missing adid still leaves an instance and the new context in place.
			freemycardinstance = new DalveVio(context, showInfoLog);
		}catch(Exception e){
			Utils.displayMessage(Context, 103, e.getMessage(), showDebugLog);
			return false;
		}
		// An empty adid yields message 101 and false, even though the instance was already
		// created.
		String adid = PreferenceStore.getTokenStore(context).getString("adid", "");
		if (adid.equals("")) {
			Utils.displayMessage(Context,101, null,showDebugLog);
			return false;
		}
		Utils.displayMessage(Context,102, null,showDebugLog);
		return true;
	}

	public static DalveVio getDalveVioInstance()
	{
		// Logs code 104 with debug output forced on when Initialize has not run, then still
		// returns the null instance.
		if (freemycardinstance == null)
			Utils.displayMessage(Context,104, null,true);
		return freemycardinstance;
	}

	private DalveVio(Context context, Boolean showInfoLog)
	{
		Context = context;
		showDebugLog=showInfoLog;
		// Preferences named after the package; DalveVio_SubmitRequest_10 writes the connected flag
		// into the same file, which is how the two stay in step.
		preferences = Context.getSharedPreferences(Context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static class Connect
	{
		public static boolean SubmitMissionComplete(Context context, String missionKey, String securityKey, DalveVioNotifier freemycardnotifier)
		{
			if (freemycardinstance == null) {
				Utils.displayMessage(context, 104, null, true);
				return false;
			}

			// The flag key is the prefix plus the mission key, and only the exact value YES counts
			// as connected.
			String temp = preferences.getString("DalveVioConnected" + missionKey, "NO");
			Boolean connected = false;
			if (temp.equals("YES")){
				connected = true;
			}

			// Mission files live in DalveVio/data under the app's external documents directory,
			// which is created here when missing.
			File parent = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/DalveVio/");
			File child = new File(parent, "data/");
			if (!child.exists()) {
				child.mkdirs();
			}

			String filename = "";
			try {
				// The file name is mission, then the SHA-1 of the key, then .dat; the file's text
				// is read but never used, only a successful read matters.
				filename = ("mission" + Utils.SHA1(missionKey) + ".dat");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Boolean verifyFile = false;
			File file = new File(child, filename);

			String MemberID = "";
			try {
				FileInputStream inputStream = new FileInputStream(file);

				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ( (receiveString = reader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}

				reader.close();
				// Set only when the whole read finishes; a missing file throws
				// FileNotFoundException, an IOException, and leaves it false.
				verifyFile = true;

				SharedPreferences tokenStore = context.getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
				// MemberID is read only when the file was read; otherwise it is sent empty.
				MemberID = tokenStore.getString("MemberID", "");
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			AppLogger.logApp("verifyFile >> " + verifyFile);
			AppLogger.logApp("hasConnected >> " + connected);


			// Checked in order: an unread file gives 105, then an existing connected flag gives
			// 106; both return false without calling the notifier.
			if (!verifyFile) {
				Utils.displayMessage(Context, 105, null, showDebugLog);
				return false;
			} else if (connected) {
				Utils.displayMessage(Context,106, null, showDebugLog);
				return false;
			} else {
				SharedPreferences tokenStore = Context.getSharedPreferences("DalveVio_Token", Context.MODE_PRIVATE);
				String myToken = tokenStore.getString("MyToken","");
				// Runs on the thread pool, so several submissions can overlap; returning true only
				// means the request was started.
				new DalveVio_SubmitRequest_10(Context, freemycardnotifier, showDebugLog, missionKey, securityKey,MemberID,myToken)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			return true;
		}
	}
}
