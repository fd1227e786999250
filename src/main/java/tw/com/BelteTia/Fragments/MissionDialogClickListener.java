/*
 * Continues a mission launch after the user confirms the server's DialogMsg from
 * AddMissionCallback, repeating its continuation: SDK rows request the single mission, and others
 * go through prepareMissionLaunch.
 */
package tw.com.BelteTia.Fragments;

import android.content.DialogInterface;

class MissionDialogClickListener implements DialogInterface.OnClickListener {
    final AddMissionCallback callback;

    MissionDialogClickListener(AddMissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback.source.equals("SDK")) {
            callback.owner.host.setSelectedPosition(callback.position);
            callback.owner.requestSingleMission(callback.missionType, callback.sn, callback.missionCode);
        } else {
            callback.owner.prepareMissionLaunch(callback.redirect, callback.bonus, callback.position, callback.missionCode);
        }
    }
}
