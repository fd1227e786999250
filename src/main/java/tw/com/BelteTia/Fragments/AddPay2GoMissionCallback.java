/*
 * Handles the reply to the add-mission request sent by MissionFragment2.addPay2GoMission, and
 * keeps the fragment, catalog type and serial number for the follow-up steps. onResult shows a
 * disconnect dialog and pops back. onError parses the server text twice. The first pass creates an
 * empty marker file named from the Memo field. The second pass branches on ReturnNo, and its
 * success path may call getSingleMission. Its other paths show login or error dialogs whose
 * confirm buttons lead to the mission list.
 */
package tw.com.BelteTia.Fragments;

import android.os.Environment;

import com.dalvevio.solvalix.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;

class AddPay2GoMissionCallback implements SecureCallback {
    /**
     * These fields are package-visible so the dialog listeners can reach the fragment and repeat
     * getSingleMission with the same catalogType and sn.
     */
    final MissionFragment2 fragment;
    final String catalogType;
    final String sn;
    AddPay2GoMissionCallback(
            MissionFragment2 fragment, String catalogType, String sn) {
        this.fragment = fragment;
        this.catalogType = catalogType;
        this.sn = sn;
    }

    @Override
    public void onResult(String inputString, Boolean cancelled) {
        // Neither argument is read, so every call here shows the same disconnect message.
        fragment.showMessageDialog(fragment.getResources().getString(R.string.your_internet_disconnected_please_try_again_later),
                new ConnectionErrorListener(this));
        // The page is popped as soon as the dialog is shown, not when it is confirmed. Confirming
        // it later sends the host to the mission list through ConnectionErrorListener.
        fragment.missionHost.popBack();  //No Internet, pop back to previous page
    }

    @Override
    public void onError(String serverResponse) {
        DebugLog.info(MissionFragment2.TAG, "AddPay2GoMission Response: "+serverResponse);

        // This parse is separate from the one below, so a malformed reply or a file error here is
        // only printed and the ReturnNo handling still runs.
        try {
            // Create an empty mission marker file named after the memo
            JSONObject rootObject = new JSONObject(serverResponse);
            // getString throws when Memo is absent, which skips file creation. An empty Memo also
            // skips it.
            if (!rootObject.getString("Memo").equals("")) {
                File missionDataPath = new File(fragment.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/DalveVio/data/");
                utils.AppLogger.logApp("[StorageEdition] file path > " + missionDataPath.getAbsolutePath());
                if(!missionDataPath.exists()) {
                    missionDataPath.mkdirs();
                }
                // The name is mission + SHA1(Memo) + .dat. createNewFile leaves an existing
                // file untouched and returns false.
                File gpxFile = new File(missionDataPath, "mission"+tw.com.BelteTia.CustomSDK.Cpi.Utils.SHA1(rootObject.getString("Memo"))+".dat");

                DebugLog.error(MissionFragment2.TAG, "File Memo: " + rootObject.getString("Memo") + missionDataPath.toString() + "mission" + tw.com.BelteTia.CustomSDK.Cpi.Utils.SHA1(rootObject.getString("Memo")) + ".dat");

                if(gpxFile.createNewFile()) {
                    DebugLog.error(MissionFragment2.TAG, "Mission File Successfully Created");
                } else {
                    DebugLog.error(MissionFragment2.TAG, "Mission File Failed to Create");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }



        try {
            // getInt throws JSONException when ReturnNo is missing or not numeric, which lands in
            // the catch below, the same as unparseable text.
            JSONObject rootObject = new JSONObject(serverResponse);
            if (rootObject.getInt("ReturnNo") == 1) { // Verified
                // With an empty default, a missing DialogMsg behaves like an empty one, so the
                // mission is fetched at once with no prompt.
                if (!rootObject.optString("DialogMsg", "").equals("")) {
                    MaterialDialogWrapper alert = new MaterialDialogWrapper(fragment.getActivity());
                    alert.setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(fragment.getResources().getString(R.string.dialog_title_hint))
                            .setMessage(rootObject.optString("DialogMsg"))
                            .setPositiveButton(fragment.getResources().getString(R.string.confirm_button),
                                    new RetryClickListener(this));
                    alert.showDialog();
                } else {
                    fragment.getSingleMission(catalogType, sn);
                }
            }
            else if (rootObject.getInt("ReturnNo") == 18) {
                // Only ReturnNo 18 gets the non-cancelable login dialog.
                fragment.showLoginRequiredDialog(SdkUtils.getInstance().getLocalizedReturnMsg(rootObject));
            }else { //token not verified

                fragment.showMessageDialog(SdkUtils.getInstance().getLocalizedReturnMsg(rootObject),
                        new ErrorDialogListener(this));
            }
        } catch (JSONException e) {
            fragment.showMessageDialog(fragment.getResources().getString(R.string.your_internet_disconnected_please_try_again_later), new ParseErrorListener(this));
            fragment.missionHost.popBack();  //pop back to previous page
        }

    }
}
