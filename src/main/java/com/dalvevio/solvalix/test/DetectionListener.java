/*
 * Handles the result id that a gesture detection fragment reports for one invitation code. Id 17
 * closes the fragment and starts a ValidateShakeInviteTask, and 19 only logs. Ids 16 and 18 close
 * the fragment and show a dialog whose confirm button hands off to TimeoutRetryListener or
 * OutOfTimesRetryListener, which read this object's activity and invitationCode to run the task
 * again.
 */
package com.dalvevio.solvalix.test;

import android.os.AsyncTask;
import android.util.Log;

import com.dalvevio.solvalix.R;

import tw.com.BelteTia.AsyncTasks.ValidateShakeInviteTask;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.Fragments.GestureDetectFragment;
import tw.com.BelteTia.Interfaces.IndexListener;

class DetectionListener implements IndexListener {

    /**
     * Package-private because the retry listeners read activity and invitationCode directly from
     * this object when their button is pressed.
     */
    final MainActivity activity;
    final GestureDetectFragment gestureFragment;
    final String invitationCode;

    DetectionListener(MainActivity activity, GestureDetectFragment gestureFragment, String invitationCode) {
        this.activity = activity;
        this.gestureFragment = gestureFragment;
        this.invitationCode = invitationCode;
    }

    @Override
    public void onIndexSelected(int id) {
        // Ids other than 16 to 19 match no branch and are ignored.
        if(id==17){
            gestureFragment.dismiss();
            Log.e("MainActivity", "Detect action is...RESULT_SUCCESS");
            // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queueing on
            // AsyncTask's serial default; this path passes "30", while both retry listeners pass
            // "20".
            new ValidateShakeInviteTask(activity, invitationCode, "30").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else if(id==19){
            Log.e("MainActivity", "Detect action is...RESULT_GESTURE_FAIL");
        }else if(id==18){
            gestureFragment.dismiss();
            Log.e("MainActivity", "Detect action is...RESULT_OUT_OF_TIMES");

            MaterialDialogWrapper materialDialog = new MaterialDialogWrapper(activity);
            // Not cancelable, so the only way out of the dialog is its confirm button and the
            // retry behind it.
            materialDialog
                    .setTitle(activity.getResources().getString(R.string.dialog_title_hint))
                    .setMessage(activity.getResources().getString(R.string.Invitation_Failure_Past_Invite_Limit))
                    .setPositiveButton(activity.getResources().getString(R.string.confirm_button), new OutOfTimesRetryListener(this))
                    .setCancelable(false);
            materialDialog.showDialog();
        }else if(id==16){
            gestureFragment.dismiss();
            Log.e("MainActivity", "Detect action is...RESULT_TIMEOUT");

            MaterialDialogWrapper materialDialog = new MaterialDialogWrapper(activity);
            materialDialog
                    .setTitle(activity.getResources().getString(R.string.dialog_title_hint))
                    .setMessage(activity.getResources().getString(R.string.Invitation_Failure_Past_Time_Limit))
                    .setPositiveButton(activity.getResources().getString(R.string.confirm_button), new TimeoutRetryListener(this))
                    .setCancelable(false);
            materialDialog.showDialog();
        }
    }
}
