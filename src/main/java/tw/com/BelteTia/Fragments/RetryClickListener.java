/*
 * Confirm handler for the DialogMsg dialog of a ReturnNo 1 reply. It requests the single mission
 * with the catalog type and serial number the callback was built with.
 */
package tw.com.BelteTia.Fragments;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final AddPay2GoMissionCallback callback;

    RetryClickListener(AddPay2GoMissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.fragment.getSingleMission(callback.catalogType, callback.sn);
    }
}
