/*
 * Confirm button of the dialog shown for detection result id 16. It starts a new
 * ValidateShakeInviteTask for the same activity and invitation code on the thread pool, passing
 * "20" where the success path passes "30".
 */
package com.dalvevio.solvalix.test;

import android.content.DialogInterface;
import android.os.AsyncTask;

import tw.com.BelteTia.AsyncTasks.ValidateShakeInviteTask;

class TimeoutRetryListener implements DialogInterface.OnClickListener {
    final DetectionListener detectionListener;

    TimeoutRetryListener(DetectionListener detectionListener) {
        this.detectionListener = detectionListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new ValidateShakeInviteTask(detectionListener.activity, detectionListener.invitationCode, "20").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
