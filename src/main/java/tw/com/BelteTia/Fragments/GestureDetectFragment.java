/*
 * Runs a dialog that asks the user to shake the phone in a randomly chosen direction and checks
 * the motion with the accelerometer. One Handler drives three callbacks: a frame animation every
 * 100 ms, a once-a-second countdown that ends an attempt after limitSeconds, and one overall
 * timeout. While isEnded is false the sensor listener counts shakes, and at maxShake it cancels
 * the countdown and timeout and reports success. Outcomes go to the IndexListener as 16 to 19, so
 * setCallback must be called before any attempt can end. The retry button starts a new attempt
 * with a new random gesture until remainTimes reaches zero.
 */
package tw.com.BelteTia.Fragments;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvevio.solvalix.R;

import java.util.Random;

import tw.com.BelteTia.Interfaces.IndexListener;

public class GestureDetectFragment extends DialogFragment {

    private TextView resultView = null;
    private TextView timeView = null;
    private TextView rTimesView = null;
    private Button btnRetry = null;
    private View parentView = null;
    private ImageView imgBackground = null;
    /**
     * Only the length of this array is read; it is the number of gesture types randomIndex picks
     * from, so mType becomes 0 or 1.
     */
    private String[] hints = {"請將手機左右搖一搖", "請將手機前後搖晃"};

    /**
     * Animation frames shown while mType is 1; bgRunnable steps through them with bgIndex.
     */
    private int[] frontBackResId = {R.drawable.detect_frontback1,
            R.drawable.detect_frontback2,
            R.drawable.detect_frontback3};

    /**
     * Animation frames shown while mType is 0.
     */
    private int[] leftRightResId = {R.drawable.detect_leftright1,
            R.drawable.detect_leftright2,
            R.drawable.detect_leftright3};

    /**
     * One index is shared by both frame arrays. bgRunnable wraps it to 0 before use, so a gesture
     * change between frames stays in range.
     */
    private int bgIndex = 0;
    /**
     * Selects the sensor test: 0 needs X to change while Z stays small, 1 needs Z to change while
     * X stays small.
     */
    private int mType = 0;
    /**
     * Seconds elapsed in the current attempt; the retry button resets it to 0.
     */
    private int takeSeconds = 0;
    /**
     * limitSeconds is the length of one attempt, timeoutSeconds the budget for the whole dialog,
     * remainTimes the retries left; setConfig overrides all three.
     */
    private int limitSeconds = 5;
    private int timeoutSeconds = 10;
    private int remainTimes = 2;
    /**
     * True once the current attempt has succeeded, failed or timed out. It stops shake counting
     * and keeps onStart from resuming the countdown.
     */
    private boolean isEnded = false;
    /**
     * Uptime in ms at which timeoutRunnable fires; 0 means onStart has not fixed it yet.
     */
    private long deadline = 0;
    /**
     * All three runnables are posted to this one handler, so removeCallbacks on it cancels them.
     */
    private Handler handler = new Handler();
    private IndexListener listener = null;
    private SensorManager mSensorManager = null;

    /**
     * With limitSeconds 5, ticks 1 to 4 show 4 to 1 seconds left and repost. Tick 5 makes
     * takeSeconds equal the limit and ends the attempt: 18 when no retries remain, otherwise 19
     * and the retry button stays.
     */
    Runnable countRunnable = new Runnable() {
        public void run() {
            takeSeconds++;
            String hint = "請於" + (limitSeconds - takeSeconds) + "秒內完成動作";
            timeView.setText(hint);
            if (limitSeconds == takeSeconds) {
                if (remainTimes == 0) {
                    resultView.setText("失敗！");
                    // With no retries left the attempt is final, so the pending timeout is
                    // cancelled and 16 is not reported after 18.
                    handler.removeCallbacks(timeoutRunnable);
                    listener.onIndexSelected(18);
                }
                else {
                    resultView.setText("失敗，是否重來一次？");
                    listener.onIndexSelected(19);
                }
                // The countdown is not reposted, and the sensor stops counting until a retry
                // clears isEnded.
                isEnded = true;
            }
            else {
                handler.postDelayed(countRunnable, 1000);
            }
        }
    };

    /**
     * Shows the next frame of the current gesture's animation and reposts itself every 100 ms.
     * Success and countdown failure leave it running; the timeout, the retry button and onStop
     * remove it.
     */
    Runnable bgRunnable = new Runnable() {
        public void run() {
            if (mType == 0) {
                // Wrapping before the lookup keeps the index valid even when it grew past the end
                // during the other gesture's animation.
                if (bgIndex >= leftRightResId.length) {
                    bgIndex = 0;
                }
                imgBackground.setImageResource(leftRightResId[bgIndex]);
                bgIndex++;
            }
            else if (mType == 1) {
                if (bgIndex >= frontBackResId.length) {
                    bgIndex = 0;
                }
                imgBackground.setImageResource(frontBackResId[bgIndex]);
                bgIndex++;
            }

            handler.postDelayed(bgRunnable, 100);
        }
    };

    /**
     * Deadline for the whole dialog. It is posted at the deadline of the first onStart and retries
     * do not restart it, so timeoutSeconds covers every attempt together.
     */
    Runnable timeoutRunnable = new Runnable() {
        public void run() {
            listener.onIndexSelected(16);
            handler.removeCallbacks(countRunnable);
            handler.removeCallbacks(bgRunnable);

            // Zeroing remainTimes and hiding the retry button stop another attempt from starting
            // after the timeout.
            remainTimes = 0;
            rTimesView.setText("");
            btnRetry.setVisibility(View.GONE);
            isEnded = true;
            resultView.setText("失敗！超出時間");
        }
    };



    /**
     * lastX and lastZ hold the previous reading, so each test compares consecutive readings;
     * maxShake is the number of qualifying changes needed.
     */
    SensorEventListener sensorListener = new SensorEventListener() {
        float lastX = 0, lastZ = 0;
        int shakeCount = 0;
        int maxShake = 2;

        @Override
        public void onAccuracyChanged(Sensor sensor, int arg1) {
        }
        @Override
        public void onSensorChanged(SensorEvent event) {
            float sensorX = event.values[0];
            float sensorY = event.values[1];
            float sensorZ = event.values[2];

            // Logs every reading at error level.
            Log.e("G-Sensor", "x:" + (int)sensorX + "  y:" + (int)sensorY + "  z:" + (int)sensorZ);
            if (isEnded) {
                shakeCount = 0;
            }
            if (!isEnded) {
                switch (mType) {
                    case 0:
                        // Example: lastX 0 and a reading of x 3.5, z 1 pass both tests, giving
                        // count 1. A next reading of x -0.2 differs by 3.7, giving count 2 and
                        // success.
                        if ((Math.abs(sensorX - lastX) >= 3) &&
                                (Math.abs(sensorZ) < 4)) {
                            shakeCount++;
                        }
                        break;
                    case 1:
                        if ((Math.abs(sensorZ - lastZ) >= 3) &&
                                (Math.abs(sensorX) < 4)) {
                            shakeCount++;
                        }
                        break;
                    // Accepts a jump on either axis, then falls through to the default break.
                    case 2:
                        if ((Math.abs(sensorX - lastX) >= 3) ||
                                (Math.abs(sensorZ - lastZ) >= 3)) {
                            shakeCount++;
                        }
                    default:
                        break;
                }

                // shakeCount is cleared here and by readings that arrive while no attempt runs, so
                // a shake counted in a failed attempt does not count in the next one.
                if (shakeCount >= maxShake) {
                    shakeCount = 0;
                    // Clearing the baseline means the next attempt measures its first change from
                    // 0.
                    lastX = lastZ = 0;
                    resultView.setText("驗證成功");
                    handler.removeCallbacks(countRunnable);
                    handler.removeCallbacks(timeoutRunnable);
                    isEnded = true;
                    listener.onIndexSelected(17);
                }
                else {
                    // Without a success the current reading becomes the baseline for the next
                    // comparison.
                    lastX = sensorX;
                    lastZ = sensorZ;
                }
            }
        }
    };

    /**
     * Called from every onStart and undone in onStop, so updates only arrive while the dialog is
     * started.
     */
    private void registerSensor() {
        mSensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);
        mSensorManager.registerListener(sensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Returns a value from 0 to maxCount - 1; Random.nextInt throws IllegalArgumentException if
     * maxCount is not positive.
     */
    private int randomIndex(int maxCount) {
        Random r = new Random();
        int index = r.nextInt(maxCount);
        return index;
    }

    /**
     * Finds every view by resource name at runtime through getIdentifier, not through generated R
     * ids.
     */
    private void initViews() {
        imgBackground = (ImageView) parentView.findViewById(getResources().getIdentifier("frag_gesture_background", "id", getActivity().getPackageName()));
        resultView = (TextView) parentView.findViewById(getResources().getIdentifier("frag_gesture_result", "id", getActivity().getPackageName()));
        timeView = (TextView) parentView.findViewById(getResources().getIdentifier("frag_gesture_time", "id", getActivity().getPackageName()));
        rTimesView = (TextView) parentView.findViewById(getResources().getIdentifier("frag_gesture_times_str", "id", getActivity().getPackageName()));
        String timesHint = getResources().getString(getResources().getIdentifier("flag_gesture_times", "string", getActivity().getPackageName()));
        // The format string is filled with remainTimes, so a setConfig call after onCreateView
        // would not show here.
        timesHint = String.format(timesHint, remainTimes);
        rTimesView.setText(timesHint);

        btnRetry = (Button) parentView.findViewById(getResources().getIdentifier("frag_gesture_repeat", "id", getActivity().getPackageName()));
        btnRetry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no retries left, a click only shows the over-times message.
                if (remainTimes <= 0) {
                    String hint = getResources().getString(getResources().getIdentifier("flag_gesture_over_times", "string", getActivity().getPackageName()));
                    rTimesView.setText(hint);
                    return;
                }
                // Both callbacks are removed before being posted again at the end, so repeated
                // clicks never leave two copies running.
                handler.removeCallbacks(countRunnable);
                handler.removeCallbacks(bgRunnable);

                resultView.setText("結果是...");
                mType = randomIndex(hints.length);
                timeView.setText("請於" + limitSeconds + "秒內完成動作");
                takeSeconds = 0;
                // Example: remainTimes 2 becomes 1 and the text is updated; a second click makes 0
                // and hides the button, so the next countdown failure reports 18.
                remainTimes--;
                if (remainTimes == 0) {
                    rTimesView.setText("");
                    btnRetry.setVisibility(View.GONE);
                }
                else {
                    String s = getResources().getString(getResources().getIdentifier("flag_gesture_times", "string", getActivity().getPackageName()));
                    s = String.format(s, remainTimes);
                    rTimesView.setText(s);
                }
                // Reopens shake counting for the new attempt.
                isEnded = false;
                handler.postDelayed(countRunnable, 1000);
                handler.post(bgRunnable);
            }
        });

        // Pick the gesture; onStart then starts the animation, the sensor, the countdown and the
        // overall timeout. setConfig must be called before the view is created, or the defaults
        // apply.
        mType = randomIndex(hints.length);

        timeView.setText("請於" + limitSeconds + "秒內完成動作");
    }

    public void setCallback(IndexListener l) {
        listener = l;
    }

    /**
     * The arguments are, in order: overall timeout seconds, seconds per attempt and number of
     * retries.
     */
    public void setConfig(int timeLimit, int limitSecs, int retryTimes) {
        limitSeconds = limitSecs;
        remainTimes = retryTimes;
        timeoutSeconds = timeLimit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is also looked up by name.
        final int dialogNameId = (int) getResources().getIdentifier("frag_gesture_detect", "layout", getActivity().getPackageName());
        parentView = inflater.inflate(dialogNameId, container, false);
        // Requesting the feature here, before the dialog's content is set, is required by
        // Window.requestFeature.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initViews();
        return parentView;
    }

    /**
     * Starts the animation, the sensor, a running attempt's countdown and the overall timeout, and
     * starts them again after onStop. The timeout keeps the deadline of the first start.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (deadline == 0) {
            // Example: timeoutSeconds 10 puts the deadline 10000 ms after the first start. Later
            // starts keep that value.
            deadline = SystemClock.uptimeMillis() + timeoutSeconds * 1000;
        }
        handler.post(bgRunnable);
        registerSensor();
        if (!isEnded) {
            // The countdown resumes from the current takeSeconds; an ended attempt leaves it
            // stopped.
            handler.postDelayed(countRunnable, 1000);
        }
        // If the deadline passed while the dialog was stopped, the handler runs the timeout
        // immediately.
        handler.postAtTime(timeoutRunnable, deadline);
    }

    /**
     * Cancels all three callbacks and stops sensor updates until onStart.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        handler.removeCallbacks(countRunnable);
        handler.removeCallbacks(bgRunnable);
        handler.removeCallbacks(timeoutRunnable);
        // mSensorManager is assigned in registerSensor, so this depends on onStart having run
        // first.
        mSensorManager.unregisterListener(sensorListener);
    }
}
