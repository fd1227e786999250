/*
 * Confirm handler for the dialog shown when the add-mission reply has a ReturnNo other than 1 or
 * 18. Pressing it sends the host to the mission list.
 */
package tw.com.BelteTia.Fragments;

import android.content.DialogInterface;

class ErrorDialogListener implements DialogInterface.OnClickListener {
    final AddPay2GoMissionCallback callback;

    ErrorDialogListener(AddPay2GoMissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.fragment.missionHost.goToMissionList();
    }
}
