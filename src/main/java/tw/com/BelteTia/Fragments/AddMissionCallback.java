/*
 * Handles the server's reply to the add-mission request sent by
 * MissionCatalogFragment.addPay2GoMission, keeping the tapped row's details so the launch can
 * continue. Transport failures reach onResult, which shows the disconnected-network dialog and
 * hides the loading indicator. The reply body reaches onError, which first writes a marker file
 * when the reply carries a Memo and then acts on ReturnNo. On success it either waits for the user
 * to confirm the server's DialogMsg through MissionDialogClickListener, or goes straight on: SDK
 * rows request the single mission and other rows go through prepareMissionLaunch.
 */
package tw.com.BelteTia.Fragments;

import android.os.Environment;

import com.dalvevio.solvalix.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;

class AddMissionCallback implements SecureCallback {
    final MissionCatalogFragment owner;
    final String source;
    /**
     * addPay2GoMission passes its tabIndex (the list row) as position and its position argument as
     * missionCode, so the 8 or 14 chosen by the click handler ends up in missionCode.
     */
    final int position;
    final String missionType;
    final String sn;
    final int missionCode;
    final Boolean redirect;
    final Boolean bonus;

    AddMissionCallback(MissionCatalogFragment owner, String source, int position, String missionType, String sn, int missionCode, Boolean redirect, Boolean bonus) {
        this.owner = owner;
        this.source = source;
        this.position = position;
        this.missionType = missionType;
        this.sn = sn;
        this.missionCode = missionCode;
        this.redirect = redirect;
        this.bonus = bonus;
    }

    @Override
    public void onResult(String result, Boolean hasException) {
        owner.showErrorDialog(owner.getResources().getString(R.string.your_internet_disconnected_please_try_again_later), false);
        owner.host.dismissLoading();
    }

    @Override
    public void onError(String result) {
        DebugLog.verbose(MissionCatalogFragment.logTag, "AddPay2GoMission Response: " + result);

        //Parse JSON Input
        try {
            // Try creating a file for mission tab - Indicates mission was added
            JSONObject jsonMid = new JSONObject(result);
            // A missing Memo makes getString throw, and the catch below skips the marker; this
            // block never stops the ReturnNo handling, which parses the reply again.
            String memo = jsonMid.getString("Memo");
            if (!memo.equals("")) {
                File docsPath = new File(owner.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/DalveVio/data/");
                utils.AppLogger.logApp("[StorageEdition] file path > " + docsPath.getAbsolutePath());
                if (!docsPath.exists()) {
                    docsPath.mkdirs();
                }
                // The name is mission plus the SHA-1 of the memo, so a repeated memo maps to the
                // existing file, createNewFile returns false and the failure message is logged.
                File missionFlag = new File(docsPath, "mission" + tw.com.BelteTia.CustomSDK.Cpi.Utils.SHA1(jsonMid.getString("Memo")) + ".dat");
                DebugLog.error(MissionCatalogFragment.logTag, "File Memo: " + jsonMid.getString("Memo") + docsPath.toString() + "mission" + tw.com.BelteTia.CustomSDK.Cpi.Utils.SHA1(jsonMid.getString("Memo")) + ".dat");
                // Create File logging
                Boolean createSuccess = missionFlag.createNewFile();
                if (createSuccess) {
                    DebugLog.error(MissionCatalogFragment.logTag, "Mission File Successfully Created");
                } else {
                    DebugLog.error(MissionCatalogFragment.logTag, "Mission File Failed to Create");
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            JSONObject json = new JSONObject(result);
            //Set status Return No
            int errNo = json.getInt("ReturnNo");

            // ReturnNo 1 continues the launch, 18 asks the user to log in, and anything else shows
            // the localized message with retry on, whose confirmation reloads the list.
            if (errNo == 1) {

                String DialogMsg = json.optString("DialogMsg", "");
                // An empty or missing DialogMsg skips the confirmation, so the continuation that
                // MissionDialogClickListener would run happens at once.
                if (!DialogMsg.equals("")) {
                    owner.dialogBuilder.setTitle(owner.getResources().getString(R.string.dialog_title_hint))
                            .setMessage(json.optString("DialogMsg"))
                            .setPositiveButton(owner.getResources().getString(R.string.confirm_button),
                                    new MissionDialogClickListener(this));
                    owner.dialogBuilder.showDialog();
                } else if (source.equals("SDK")) {
                    owner.host.setSelectedPosition(position);
                    owner.requestSingleMission(missionType, sn, missionCode);
                } else {
                    owner.prepareMissionLaunch(redirect, bonus, position, missionCode);
                }
            }
            else if (errNo == 18) {
                String errStr = SdkUtils.getInstance().getLocalizedReturnMsg(json);
                owner.showLoginDialog(errStr);
            }
            // Other Errors
            else {
                String errStr = SdkUtils.getInstance().getLocalizedReturnMsg(json);
                owner.showErrorDialog(errStr, true);
            }
        } catch (JSONException e) {
            // A reply that is not JSON, or has no ReturnNo, is handled like a network failure.
            e.printStackTrace();

            // Server Error
            owner.showErrorDialog(owner.getResources().getString(R.string.your_internet_disconnected_please_try_again_later), false);
            owner.host.dismissLoading();
        }
    }
}
