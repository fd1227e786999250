/*
 * Confirm handler for the dialog shown when the add-mission reply fails JSON parsing or lacks
 * ReturnNo. Pressing it sends the host to the mission list.
 */
package tw.com.BelteTia.Fragments;

import android.content.DialogInterface;

class ParseErrorListener implements DialogInterface.OnClickListener {
    final AddPay2GoMissionCallback callback;

    ParseErrorListener(AddPay2GoMissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.fragment.missionHost.goToMissionList();
    }
}
