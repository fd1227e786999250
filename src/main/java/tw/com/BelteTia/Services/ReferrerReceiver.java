/*
 * Handles the install referrer broadcast. After passing the intent to two other receivers, it
 * URL-decodes the referrer extra, records a receipt marker in preferences, then routes by content.
 * An SDK=true referrer stores two comma-separated values, and a link_click_id referrer stops
 * there. A referrer without redloc=gcintro is split into key/value preferences. A redloc=gcintro
 * referrer is parsed as a query string whose action and code become deep-link state on
 * MyApplication. Exceptions are caught and logged, and failures in the deep-link branch reset that
 * state to empty and inactive.
 */
package tw.com.BelteTia.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.dalvevio.solvalix.test.MyApplication;

import java.net.URLDecoder;

import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.ConfigStore;
import tw.com.BelteTia.CustomSDK.DebugLog;

public class ReferrerReceiver extends BroadcastReceiver {

    /**
     * Decoded referrer; later steps rewrite it in place (a second decode, lowercasing or plus
     * substitution) depending on the branch.
     */
    String referrer = "";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Both receivers get the intent before any filtering, so they see every broadcast this
        // receiver gets, including ones that return early below.
        new io.branch.referral.n().onReceive(context, intent);
        new com.kochava.base.ReferralReceiver().onReceive(context,intent);

        if (null != intent) {
            try {
                String action = intent.getAction();

                if (!action.equals("com.android.vending.INSTALL_REFERRER")) {
                    return;
                }

                String rawReferrer = intent.getStringExtra("referrer");
                if (null == rawReferrer) {
                    return;
                }

                // First decode of the raw extra. The generic branch decodes a second time, so
                // "a%253Db" becomes "a%3Db" here and "a=b" there.
                referrer = URLDecoder.decode(rawReferrer, "UTF-8");
                Log.i("ReferrerReceiver", "raw referrer: "+ referrer);
                ConfigStore store = new ConfigStore(context);
                DebugLog.info("ReferrerReceiver","delete file");
                store.clearConfig();
                SharedPreferences preferences = context.getSharedPreferences("WriteConfig", context.MODE_PRIVATE);
                // The 'referrer' marker stays set only while 'bnc' lacks its own marker. Otherwise
                // the saved mode int (default 0) is passed to writeMode and the marker is removed
                // again.
                preferences.edit().putString("referrer","referrer_already_received").apply();
                if(preferences.getString("bnc","").contains("bnc_already_received")) {
                    store.writeMode(preferences.getInt("mode",0));
                    preferences.edit().remove("referrer").apply();
                }
                if(referrer.contains("SDK=true")) {
                    // Expects at least four comma-separated items. For "SDK=true,p=1,d=abc,s=def",
                    // the third and fourth items give Came_From "abc" and Came_From2 "def".
                    String[] sdk_system = referrer.split(",");
                    if (sdk_system.length >= 4) {
                        String[] beforeDevice = sdk_system[2].split("=");
                        String[] beforeSystem = sdk_system[3].split("=");
                        if (beforeDevice.length >= 2) {
                            context.getSharedPreferences("DalveVio", Context.MODE_PRIVATE).edit().putString("Came_From", beforeDevice[1]).apply();
                        }
                        if (beforeSystem.length >= 2) {
                            context.getSharedPreferences("DalveVio", Context.MODE_PRIVATE).edit().putString("Came_From2", beforeSystem[1]).apply();
                        }
                    }
                } else if(referrer.contains("link_click_id")){//for branch.io
                    return;
                } else if(!referrer.contains("redloc=gcintro")){
                    referrer = URLDecoder.decode(referrer, "UTF-8");
                    // Lowercasing covers keys as well as values, so every stored preference key is
                    // lower case.
                    referrer = referrer.toLowerCase();
                    DebugLog.info("ReferrerReceiver", "user save: " + referrer);

                    String[] referrer_tmp = referrer.split("&");
                    SharedPreferences referrerPreferences = context.getSharedPreferences("ReferrerData", Context.MODE_PRIVATE);
                    for (int i = 0; i < referrer_tmp.length; i++) {
                        // Only pairs that split into exactly two parts are stored. "k=v=w" is
                        // skipped, and so is "k=", because split drops the trailing empty string.
                        String[] data = referrer_tmp[i].split("=");
                        if(data.length==2){
                            referrerPreferences.edit().putString(data[0],data[1]).apply();
                        }
                    }
                    // Reset to false each time this branch handles a referrer.
                    referrerPreferences.edit().putBoolean("exchanged",false).apply();
                }else{
                    try{
                        referrer = referrer.replace("softworldplus","+");

                        Uri referrerUrl = Uri.parse("soft-world://openpage?" + referrer);

                        if (referrerUrl == null) {
                            return;
                        }
                        DebugLog.error("ReferrerReceiver", "receive referrer url: " + referrerUrl);
                        JSONObject mJsonObject = new JSONObject();
                        try {
                            // Only the first value of each parameter is used; action is also
                            // stored directly on MyApplication.
                            if(!referrerUrl.getQueryParameters("action").isEmpty()){
                                DebugLog.error("ReferrerReceiver", "receive referrer action: " + referrerUrl.getQueryParameters("action").get(0));
                                MyApplication.getInstance().setDeepLinkAction(referrerUrl.getQueryParameters("action").get(0));
                                mJsonObject.put("action",referrerUrl.getQueryParameters("action").get(0));
                            }
                            if(!referrerUrl.getQueryParameters("code").isEmpty()){
                                DebugLog.error("ReferrerReceiver", "receive referrer action: " + referrerUrl.getQueryParameters("code").get(0));
                                mJsonObject.put("code",referrerUrl.getQueryParameters("code").get(0));
                            }

                            // Activation checks MyApplication's current action. An action stored
                            // earlier can therefore activate the deep link even when this referrer
                            // carried none, and the JSON then holds only code.
                            if(!(MyApplication.getInstance().getDeepLinkAction().equals(""))){
                                MyApplication.getInstance().setDeepLinkActive(true);
                                MyApplication.getInstance().setDeepLinkData(mJsonObject.toString());
                            }
                        } catch (Exception e){
                            // Resetting all three fields keeps deep-link state consistent after a
                            // partial update.
                            DebugLog.error("ReferrerReceiver", "receive referrer error: " + e.toString());
                            MyApplication.getInstance().setDeepLinkAction("");
                            MyApplication.getInstance().setDeepLinkActive(false);
                            MyApplication.getInstance().setDeepLinkData("");
                        }
                    } catch (Exception ex){
                        DebugLog.error("ReferrerReceiver", "receive referrer error: " + ex.toString());
                        MyApplication.getInstance().setDeepLinkAction("");
                        MyApplication.getInstance().setDeepLinkActive(false);
                        MyApplication.getInstance().setDeepLinkData("");
                    }
                }
            } catch (Exception e) {
                DebugLog.error("ReferrerReceiver", "receive referrer error: " + e.toString());
            }
        }
    }
}
