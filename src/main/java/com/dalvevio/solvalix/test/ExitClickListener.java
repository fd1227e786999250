/*
 * Handles the confirm button of the exit dialog that LeaveClickListener shows. It clears the
 * splash screen's networkScanRunning flag, then finishes that screen.
 */
package com.dalvevio.solvalix.test;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final LeaveClickListener leaveListener;

    ExitClickListener(LeaveClickListener leaveClickListener) {
        leaveListener = leaveClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        leaveListener.splashScreen.networkScanRunning = false;
        leaveListener.splashScreen.finish();
    }
}
