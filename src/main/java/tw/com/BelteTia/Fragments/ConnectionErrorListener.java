/*
 * Confirm handler for the disconnect dialog that AddPay2GoMissionCallback.onResult shows. Pressing
 * it tells the callback's fragment host to open the mission list.
 */
package tw.com.BelteTia.Fragments;

import android.content.DialogInterface;

class ConnectionErrorListener implements DialogInterface.OnClickListener {
    final AddPay2GoMissionCallback callback;

    ConnectionErrorListener(AddPay2GoMissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.fragment.missionHost.goToMissionList();
    }
}
