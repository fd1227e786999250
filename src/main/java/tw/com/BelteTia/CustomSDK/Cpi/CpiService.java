/*
 * Runs as a started background service that keeps a list of pending package names and submits a
 * mission completion whenever a submit broadcast arrives. onStartCommand fills the list, either
 * replacing it with a non-empty "packages" extra or adding a single "packageName". The registered
 * receiver reads mk, sk and pkg, drops that package from the list and starts a submission. Failed
 * submissions are retried on the handler up to MAX_REQUEST_TIMES more times, and a success stops
 * the service once the list is empty. The receiver and the callbacks share the mk, sk and retry
 * fields, so a new broadcast replaces the keys and resets the count for any retry still pending.
 */
package tw.com.BelteTia.CustomSDK.Cpi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import tw.com.BelteTia.CustomSDK.DebugLog;
import utils.AppLogger;

public class CpiService extends Service
{

    private final String TAG = "CpiService";
    /**
     * Counts resends after the first attempt: requestTimes goes 0, 1, 2, 3 across failures, so one
     * call plus three resends makes four calls before retrying stops.
     */
    private final int MAX_REQUEST_TIMES = 3;

    private CPIReceiver receiver;
    /**
     * Created while the service is constructed, which happens on the main thread, and used to post
     * retries instead of calling submit from inside the failure callback.
     */
    private Handler handler = new Handler();
    private int requestTimes;
    private boolean resend;
    private String mk,sk;
    /**
     * Can be replaced outright by onStartCommand, in which case it becomes the list deserialized
     * from the intent.
     */
    private List<String> pkgs = new ArrayList<String>();

    /*
    **  for BroadCastReceiver
    */
    private final String ACTION_SUBMIT = "com.dalvevio.solvalix.cpi.submit";

    public CpiService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only by start commands
        // and broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        DebugLog.info(TAG , "onCreate()");
        super.onCreate();
        try {
            IntentFilter actionFilter = new IntentFilter(ACTION_SUBMIT);
            receiver = new CPIReceiver();
            // From API 33 a receiver registered at runtime must declare whether it is exported;
            // this one is exported, so apps other than this one can send it the submit action.
            if (android.os.Build.VERSION.SDK_INT >= 33)
                registerReceiver(receiver, actionFilter, Context.RECEIVER_EXPORTED);
            else
                registerReceiver(receiver,actionFilter);
        }catch(Exception e) {
            // Any exception from registration is caught and only logged.
            AppLogger.logApp("receiver is registered");
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.info(TAG , "onDestroy");
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /*
    **  CPIReceiver
    */

    public class CPIReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLogger.logApp("CPIReceiver onReceive");
            AppLogger.logApp("action >> " + action);
            AppLogger.logApp("PKG >> " + intent.getStringExtra("pkg"));

            if (action.equals(ACTION_SUBMIT)) {

                mk = intent.getStringExtra("mk");
                sk = intent.getStringExtra("sk");
                String missionPkg = intent.getStringExtra("pkg");

                // Removing the package before submitting means a later success sees the reduced
                // list; an unknown package leaves the list unchanged.
                if (pkgs.contains(missionPkg)) {
                    pkgs.remove(missionPkg);
                }
                // Each broadcast starts a fresh retry budget.
                requestTimes = 0;
                submit();
            }
        }
    }

    private void submit() {
        DebugLog.info("CpiService" , getPackageName() +  "submit");
        DebugLog.info("CpiService" , "submit mk > " + mk);
        DebugLog.info("CpiService" , "submit sk set > " + (sk != null));
        try{
            DebugLog.info("CpiService" , getPackageName()  +" 調用submitMission成功");
            // Initialize runs on every attempt, including retries, so the DalveVio instance exists
            // with this app context and debug logging on before the submission checks for it.
            DalveVio.Initialize(getApplicationContext(), true);
            // The boolean result is ignored; a local early return such as an unverified mission
            // file or an already-connected key fires neither callback, so it causes no retry and
            // no stop.
            DalveVio.Connect.SubmitMissionComplete(this, mk, sk, new DalveVioNotifier() {
                @Override
                public void connectFailure() {
                    DebugLog.debug("CpiService", "connectFailure()");
                    if (requestTimes < MAX_REQUEST_TIMES)
                        resend = true;
                    else
                        resend = false;
                    // Posting defers the next submit until after this callback has returned.
                    if (resend) {
                        requestTimes++;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                submit();
                            }
                        });
                    }
                }

                @Override
                public void connectSuccess() {
                    DebugLog.debug("CpiService", "connectSuccess() pkgs size >> " + pkgs.size());
                    resend = false;
                    // Success stops the service only when no packages remain; otherwise it keeps
                    // running for the remaining broadcasts.
                    if (pkgs.size() == 0)
                        stopSelf();
                }
            });
        }catch(SecurityException e){
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        DebugLog.info("CpiService" , "onStartCommand()");
        // The system passes a null intent when it restarts a sticky service, and the current list
        // is then left untouched.
        if (intent == null)
            return START_STICKY;
        List<String> _pkgs = (List<String>)intent.getSerializableExtra("packages");
        String missionPkg;
        if ((_pkgs != null) && (_pkgs.size() != 0)) {
            utils.AppLogger.logApp("_pkgs != null && _pkgs.size() != 0");
            pkgs = _pkgs;
        } else {
            missionPkg = intent.getStringExtra("packageName");
            utils.AppLogger.logApp("add missionPkg > " + missionPkg);
            // A package already listed is not added twice; a missing extra adds null, and only
            // once.
            if (!pkgs.contains(missionPkg)) {
                pkgs.add(missionPkg);
            } else
                utils.AppLogger.logApp(missionPkg + " exist , not added");
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.info(TAG , "onUnbind");
        return super.onUnbind(intent);
    }
}
