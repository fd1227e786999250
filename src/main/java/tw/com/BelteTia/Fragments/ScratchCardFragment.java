/*
 * Runs a scratch-card game screen against a remote service and paces it with ads and a reset
 * countdown. onCreateView binds the views and sends a status request (id 0), whose reply sets the
 * total and remaining plays, the ad type and the reset time, after which setupScratchView wires
 * the start button and the scratch listener. Fully revealing the card opens a dialog whose OK
 * plays any ad and then sends a confirm request (id 1); its reply is stored as a pending result
 * and applied by finishScratch. When no plays remain, a Handler-driven countdown runs until the
 * reset time and then repeats the status request. Every reply body is handled in
 * SecureCallback.onError, while onResult only logs and calls host.scanNetworkAbnormalities().
 */
package tw.com.BelteTia.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MyApplication;
import com.dalvevio.solvalix.test.consts.AppKeys;
import com.dalvevio.solvalix.test.manager.AdManager;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.unity3d.mediation.IInterstitialAdLoadListener;
import com.unity3d.mediation.InterstitialAd;
import com.unity3d.mediation.errors.LoadError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import utils.AppLogger;
import utils.TimeTracer;

/**
 * The Unity mediation load callbacks at the end only log; interstitials are shown through
 * AdManager and the listener set in registerInterstitialListener.
 */
public class ScratchCardFragment extends Fragment
        implements IInterstitialAdLoadListener {

    /**
     * Keys read from the service's JSON reply; "times", "ReturnNo", "showMsg" and "BonusOrProfit"
     * are read as literals in the callback.
     */
    private final String advertisementKey = "Advertisement";
    private final String resetPeriodKey = "ResetPeriod";
    private final String totalTimesKey = "TotalTimes";

    private View rootView;
    private TextView startButton;
    private ImageView grayBackground;
    private TextView leftBarText;
    private TextView middleText;
    private ScratchView scratchView;
    private TextView percentageText;
    private TextView descriptionText;

    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private LinearLayout remainTimeLayout;

    private Dialog dialog = null;


    /**
     * Both counts come from each reply: total is TotalTimes, and remaining is TotalTimes - times +
     * 1, so TotalTimes 3 with times 1 gives 3 plays left and times 3 gives 1.
     */
    private int totalTimes;
    private int remainingTimes;
    /**
     * These hold the last confirm reply until finishScratch consumes it, and hasPendingResult
     * marks that such a reply is waiting; onCreateView resets all four.
     */
    private String tempMessage = "";
    private String bonusOrProfit = "";
    private String returnNo = "";
    private boolean hasPendingResult = false;

    private MainView host;

    private double charge = 0;

    /**
     * Set from each successful reply, and set to null after the reveal dialog's ads run until the
     * next confirm reply sets it again.
     */
    private AdvertisementType advertisementType = AdvertisementType.N;
    /**
     * Reset time text exactly as sent by the server, parsed as yyyy-MM-dd HH:mm:ss in Taipei time;
     * an empty value means no countdown.
     */
    private String resetPeriod = "";


    // constant names are matched by name against the server's "Advertisement" value
    public enum AdvertisementType {
        /**
         * Default when the reply has no Advertisement key; the reveal dialog plays no ad for it.
         */
        N,
        /**
         * Makes the reveal dialog call startVideoAd.
         */
        V,
        /**
         * Makes the reveal dialog call startInterstitialAd.
         */
        B
    }

    /**
     * Returns false when there is no activity, it has no resources, or it is finishing; every UI
     * and network step checks this first.
     */
    private boolean isActivityAlive() {
        if (getActivity() == null || getActivity().getResources() == null)
            return false;

        if (getActivity().isFinishing()) {
            showMessage(getActivity().getResources().getString(R.string.please_retry_later), true);
            return false;
        }
        return true;
    }

    /**
     * Epoch milliseconds at which plays reset, plus a 30-second buffer. 0 means unknown and makes
     * updateCountdown return at once; a failed parse leaves the previous value in place.
     */
    private long resetTimeMillis;

    /**
     * Parses resetPeriod in the Taipei time zone, whatever the device's zone is. Text that does
     * not match the pattern throws ParseException before resetTimeMillis is written, and each
     * caller catches it.
     */
    private void parseResetTime() throws ParseException {

        TimeZone tz = TimeZone.getTimeZone("Asia/Taipei");

        AppLogger.logApp(tz.getDisplayName());

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(tz);

        Date date = df.parse(resetPeriod);

        //add a 30-second buffer
        resetTimeMillis = date.getTime() + (30 * 1000);
    }


    /**
     * called to finish scratch process
     * 1. if a result is pending, reset state, show the remaining times and the result text,
     *    and show the response message when the response code is 597
     * 2. if no, just skip
     */
    private void finishScratch(final String responseCode, final String message) {

        TimeTracer.getInstance().recordStart();
        if (!isActivityAlive()) {
            TimeTracer.getInstance().logElapsed();
            return;
        }

        DebugLog.info("P2G_08_Scratch_Card", "finishScratch");

        // Runs both right after a confirm reply arrives and from the reveal dialog's OK; it does
        // work only while a reply is pending, so repeated calls do nothing.
        if (!hasPendingResult) {
            TimeTracer.getInstance().logElapsed();
            return;
        }

        // The flag is cleared before the UI is updated, so a second call for the same reply
        // returns early above.
        hasPendingResult = false;
        returnNo = "";

        DebugLog.info("P2G_08_Scratch_Card", "finishScratch remainingTimes:" + remainingTimes);
        DebugLog.info("P2G_08_Scratch_Card", "finishScratch tempMsg:" + tempMessage);

        leftBarText.setText(getResources().getString(R.string.scratch_card_times_left) + remainingTimes);
        middleText.setText(tempMessage);

        // Code 597 shows the message with isConfirm true, so pressing OK pops this screen.
        if (responseCode.equals("597")) {
            showMessage(message, true);
        }

        TimeTracer.getInstance().logElapsed();
    }

    /**
     * Empty hook; it receives 0 from setupScratchView and each percent reported while the card is
     * scratched.
     */
    protected void onRevealPercentChanged(float revealPercent) {

    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment; countdownTask is
     * posted here and removed in onDestroy.
     */
    private Handler handler = new Handler();


    /**
     * Replaces AdManager's interstitial listener with one that reloads "Scratch_Interstitial"
     * after a failed load, a failed show or a close, so another ad is requested for
     * startInterstitialAd; the last line starts the first load.
     */
    private void registerInterstitialListener() {

        AdManager.getInstance(getActivity()).setInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                AppLogger.logApp("Scratch onAdReady");
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                AppLogger.logApp("Scratch onAdLoadFailed");
                AppLogger.logApp(ironSourceError.getErrorMessage());
                AdManager.getInstance(getActivity()).loadInterstitial("Scratch_Interstitial");
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                AppLogger.logApp("Scratch onAdOpened");
            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                AppLogger.logApp("Scratch onAdShowSucceeded");
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                AppLogger.logApp("Scratch onAdShowFailed");
                AdManager.getInstance(getActivity()).loadInterstitial("Scratch_Interstitial");
                // After a failed show, the SysManager interstitial keyed by AppKeys.ninthId is
                // started in its place.
                SysManager.startVponInterstitialAd(getActivity(), AppKeys.ninthId);
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                AppLogger.logApp("Scratch onAdClicked");
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                AppLogger.logApp("exchange onAdClosed");
                AdManager.getInstance(getActivity()).loadInterstitial("Scratch_Interstitial");
            }
        });

        AdManager.getInstance(getActivity()).loadInterstitial("Scratch_Interstitial");
    }

    /**
     * Shows the time left until resetTimeMillis and reschedules itself; once that time has passed,
     * it sends a new status request instead.
     */
    private void updateCountdown() {

        if (resetTimeMillis == 0) {
            return;
        }

        long now = System.currentTimeMillis();
        long remainTime = resetTimeMillis - now;
        AppLogger.logApp("resetTimelong >> " + resetTimeMillis);
        AppLogger.logApp("remainTime >> " + remainTime);

        // Splits whole seconds into h:mm:ss, e.g. 3,725,500 ms gives s 3725, secs 5, mins (3720 /
        // 60) % 60 = 2 and hour (3720 - 120) / 3600 = 1, shown as 1:02:05.
        long s = remainTime / 1000;
        int secs = (int) (s % 60);
        int mins = (int) ((s - secs) / 60 % 60);
        int hour = (int) (((s - secs) - (mins * 60)) / 3600);

        remainTimeLayout.setVisibility(View.VISIBLE);
        hourText.setText(String.format("%d", hour));
        minuteText.setText(String.format("%02d", mins));
        secondText.setText(String.format("%02d", secs));


        // While time remains, the same task is posted again in 950 ms.
        if (resetTimeMillis - now > 0) {
            handler.postDelayed(countdownTask, 950);
        } else {
            // With the reset time passed, the loop stops and a status request (id 0) is sent; its
            // reply reloads the counts and calls setupScratchView.
            handler.removeCallbacks(countdownTask);
            postRequest(false, 0, false);
        }
    }

    /**
     * The same Runnable instance is used for every post, which lets removeCallbacks cancel the
     * pending run.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
        }
    };

    /**
     * Shows the scratch surface in place of the start button only while plays remain; with 0 plays
     * a click leaves the screen unchanged.
     */
    private void showScratchView() {
        AppLogger.logApp("showScratchView");
        if (remainingTimes != 0) {
            scratchView.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the loaded interstitial if AdManager has one ready; otherwise it requests a new load
     * and starts the SysManager interstitial keyed by AppKeys.ninthId.
     */
    private void startInterstitialAd() {
        TimeTracer.getInstance().recordStart();

        AppLogger.logApp("startInterstitialAdActivity");
        if (AdManager.getInstance(getActivity()).isInterstitialReady()) {
            AdManager.getInstance(getActivity()).showInterstitial(getActivity(), "Scratch_Interstitial");
        } else {
            AdManager.getInstance(getActivity()).loadInterstitial("Scratch_Interstitial");

            SysManager.startVponInterstitialAd(getActivity(), AppKeys.ninthId);
        }

        TimeTracer.getInstance().logElapsed();
    }

    /**
     * No video call is made here; it only calls showScratchView, which shows the card if plays
     * remain.
     */
    private void startVideoAd() {
        AppLogger.logApp("startVideoAdActivity");
        showScratchView();
    }

    /**
     * isConfirm goes into the request body, secure selects the service config, and id picks the
     * reply branch: 0 for a status request, 1 for a confirm request, and any other id ignores the
     * reply.
     */
    public void postRequest(final Boolean isConfirm, final int id, boolean secure) {

        if (!isActivityAlive())
            return;


        TimeTracer.getInstance().recordStart();

        // The token is read from the "DalveVio_Token" preferences; a missing token is sent as an
        // empty string.
        SharedPreferences mainSharedPreferences = getActivity().getSharedPreferences("DalveVio_Token", Activity.MODE_PRIVATE);
        String token = mainSharedPreferences.getString("MyToken", "");
        String json = MyCardApi.GamblingApi.buildScratchOffRequest(getActivity(), isConfirm, token);
        SecureServiceConfig config = MyCardApi.GamblingApi.createGamblingService(getActivity(), secure);
        AppLogger.logDebug("P2G_08_Scratch_Card", "callPost  Sending: " + json);

        // The reply body is handled in onError; onResult only logs and calls
        // host.scanNetworkAbnormalities().
        SecureCallback callbackRaw = new SecureCallback() {

            @Override
            public void onResult(String result, Boolean hasException) {
                DebugLog.error("P2G_08_Scratch_Card", "callPost result=>" + result + ", hasException=" + hasException);
                host.scanNetworkAbnormalities();
            }


            @Override
            public void onError(String result) {

                TimeTracer.getInstance().recordStart();

                AppLogger.logDebug("P2G_08_Scratch_Card", "callPost id= " + id + " result= " + result);
                // Checked again because the reply can arrive after the screen has been left.
                if (!isActivityAlive())
                    return;

                if (id == 0) {
                    try {
                        JSONObject OneResultFormat = new JSONObject(result);
                        String responseCode = OneResultFormat.optString("ReturnNo");

                        // Fills counts, ad type, reset period and message, then calls
                        // setupScratchView to wire the controls for the new state.
                        if (responseCode.equals("1")) {
                            //成功回傳資料
                            totalTimes = OneResultFormat.optInt(totalTimesKey);
                            remainingTimes = totalTimes - OneResultFormat.optInt("times") + 1;

                            leftBarText.setText(getResources().getString(R.string.scratch_card_times_left) + remainingTimes);

                            String advertType = OneResultFormat.optString(advertisementKey, AdvertisementType.N.toString());
                            AppLogger.logApp("ADVERTISEMENT type >> " + advertType);
                            // valueOf needs the value to equal N, V or B exactly; a missing key
                            // falls back to N.
                            advertisementType = AdvertisementType.valueOf(advertType);
                            AppLogger.logApp("advertisementType >> " + String.valueOf(advertisementType));

                            resetPeriod = OneResultFormat.optString(resetPeriodKey);
                            String showMsg = OneResultFormat.optString("showMsg");
                            middleText.setText(showMsg);

                            setupScratchView();

                        } else {
                            // For 598, remainingTimes is not reassigned and keeps its previous
                            // value (0 on a first load), so the later refreshTimesLeft hides the
                            // start button and starts the countdown.
                            if (responseCode.equals("598")) {
                                //已達遊戲次數上限

                                totalTimes = OneResultFormat.optInt(totalTimesKey);
                                leftBarText.setText(getResources().getString(R.string.scratch_card_times_left) + remainingTimes);

                                resetPeriod = OneResultFormat.optString(resetPeriodKey);
                                try {
                                    if (!resetPeriod.equals(""))
                                        parseResetTime();
                                    else
                                        resetTimeMillis = 0;

                                } catch (ParseException e) {
                                    AppLogger.printException(e);
                                }
                                long now = System.currentTimeMillis();
                                // A passed or unknown (0) reset time runs the countdown task in 2
                                // s; with a passed time it sends a new status request, and with 0
                                // it returns at once. A future time calls setupScratchView, whose
                                // refreshTimesLeft starts the countdown.
                                if (resetTimeMillis - now < 0) {
                                    //if reset time is passed
                                    handler.postDelayed(countdownTask, 2000);
                                } else {
                                    setupScratchView();
                                }
                            }

                            // Every code other than 1, 598 included, ends by showing the localized
                            // message; isConfirm false keeps the screen open.
                            showMessage(SdkUtils.getInstance().getLocalizedReturnMsg(OneResultFormat), false);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (id == 1) {

                    try {
                        JSONObject OneResultFormat = new JSONObject(result);

                        DebugLog.debug("P2G_08_Scratch_Card", "now returnNo = " + OneResultFormat.optString("ReturnNo"));

                        // Code 599 only shows the localized message and pops the screen on OK;
                        // nothing from the reply is stored.
                        if (OneResultFormat.optString("ReturnNo").equals("599")) {
                            DebugLog.debug("P2G_08_Scratch_Card", "show alert Dialog: " + SdkUtils.getInstance().getLocalizedReturnMsg(OneResultFormat));
                            showMessage(SdkUtils.getInstance().getLocalizedReturnMsg(OneResultFormat), true);

                        } else {
                            // Any other code is stored as the pending result, and the counts, ad
                            // type and reset time are refreshed from it.
                            tempMessage = OneResultFormat.optString("showMsg");
                            bonusOrProfit = OneResultFormat.optString("BonusOrProfit");
                            returnNo = OneResultFormat.optString("ReturnNo");
                            hasPendingResult = true;

                            totalTimes = OneResultFormat.optInt(totalTimesKey);
                            remainingTimes = totalTimes - OneResultFormat.optInt("times") + 1;

                            leftBarText.setText(getResources().getString(R.string.scratch_card_times_left) + remainingTimes);


                            String advertType = OneResultFormat.optString(advertisementKey, AdvertisementType.N.toString());
                            AppLogger.logApp("ADVERTISEMENT type >> " + advertType);
                            advertisementType = AdvertisementType.valueOf(advertType);
                            AppLogger.logApp("advertisementType >> " + String.valueOf(advertisementType));

                            resetPeriod = OneResultFormat.optString(resetPeriodKey);

                            try {
                                if (!resetPeriod.equals(""))
                                    parseResetTime();
                                else
                                    resetTimeMillis = 0;

                            } catch (ParseException e) {
                                AppLogger.printException(e);
                            }

                            AppLogger.logError("beingCalledfinish >> " + hasPendingResult);
                            // The flag set above lets finishScratch apply the reply now: it writes
                            // showMsg to middleText and, for code 597, shows the message and
                            // leaves on OK.
                            finishScratch(returnNo, SdkUtils.getInstance().getLocalizedReturnMsg(OneResultFormat));

                            // Redraws the start button or the countdown for the new remaining
                            // count.
                            refreshTimesLeft();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    TimeTracer.getInstance().logElapsed();
                }
            }

        };

        // The request runs through SdkUtils.executeTask, and each reply is handled by callbackRaw
        // above.
        SdkUtils.executeTask(new SecureServiceTask(getActivity(), config, json, callbackRaw));

        TimeTracer.getInstance().logElapsed();
    }


    /**
     * Shows the remaining count and makes the start button and gray background visible, then picks
     * between the free-scratch button and the countdown.
     */
    public void refreshTimesLeft() {
        TimeTracer.getInstance().recordStart();


        if (!isActivityAlive())
            return;

        String scratchCardTimes = MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.scratch_card_times_left);
        scratchCardTimes += remainingTimes;
        leftBarText.setText(scratchCardTimes);

        startButton.setVisibility(View.VISIBLE);
        grayBackground.setVisibility(View.VISIBLE);

        DebugLog.info("P2G_08_Scratch_Card", "remainingTimes: " + remainingTimes);
        DebugLog.info("P2G_08_Scratch_Card", "totalTimes: " + totalTimes);


        // With plays left, e.g. 2, the button is yellow and the countdown is hidden; with 0, the
        // button is hidden and the countdown starts.
        if (remainingTimes > 0) {
            startButton.setBackgroundResource(R.drawable.button_yellow_selector);
            startButton.setText(getResources().getString(R.string.scratch_card_free_scratch_button));
            startButton.setVisibility(View.VISIBLE);
            remainTimeLayout.setVisibility(View.GONE);
        } else {
            AppLogger.logApp("wait for reset time");
            startButton.setVisibility(View.GONE);
            // handler.post runs updateCountdown on the next message loop; with resetTimeMillis 0
            // it returns and the countdown stays blank.
            handler.post(countdownTask);


        }


        startButton.setEnabled(true);
        TimeTracer.getInstance().logElapsed();
    }


    /**
     * Called after a status reply with code 1 or a future reset time; each call replaces the
     * previous click and reveal listeners, then resets the reveal hook and redraws the buttons.
     */
    public void setupScratchView() {
        if (!isActivityAlive())
            return;
        TimeTracer.getInstance().recordStart();

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no play has been used yet (remaining equals total), the card is shown only
                // after the user confirms; cancel leaves it hidden.
                if (ScratchCardFragment.this.remainingTimes == ScratchCardFragment.this.totalTimes) {
                    MaterialDialogWrapper alertDialog = new MaterialDialogWrapper(ScratchCardFragment.this.getActivity());
                    alertDialog.setTitle(getResources().getString(R.string.dialog_title_hint))
                            .setMessage(getResources().getString(R.string.scratch_card_confirm_use_todays_free_scratch))
                            .setPositiveButton(getResources().getString(R.string.confirm_button),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ScratchCardFragment.this.showScratchView();
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.cancel_button), null)
                            .setCancelable(false);
                    alertDialog.showDialog();

                } else {
                    ScratchCardFragment.this.showScratchView();
                }


                leftBarText.setText(getResources().getString(R.string.scratch_card_times_left) + remainingTimes);
            }
        });

        // The first override hides the gray background as soon as any percent is reported; the
        // second hides the card and shows the current middleText in a dialog whose OK runs the ad
        // and confirm steps.
        scratchView.setRevealListener(new ScratchView.b() {
            @Override
            public void a(ScratchView scratchView, float percent) {
                AppLogger.logApp("onRevealPercentChangedListener >> " + percent);
                ScratchCardFragment.this.onRevealPercentChanged(percent);
                grayBackground.setVisibility(View.INVISIBLE);
            }

            @Override
            public void b(ScratchView view) {

                TimeTracer.getInstance().recordStart();
                AppLogger.logApp("onRevealed");
                view.setVisibility(View.INVISIBLE);
                // middleText holds the showMsg of the last reply applied, so that is the text the
                // dialog shows.
                String message = middleText.getText().toString();
                MaterialDialogWrapper alertDialog = new MaterialDialogWrapper(getActivity());
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getResources().getString(R.string.dialog_title_hint))
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.confirm_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        TimeTracer.getInstance().recordStart();
                                        AppLogger.logApp("TimeTraceByLine1 " + System.currentTimeMillis());
                                        scratchView.k();
                                        AppLogger.logApp("TimeTraceByLine2 " + System.currentTimeMillis());


                                        AppLogger.logError("beingCalledfinish >> " + hasPendingResult);
                                        // Does nothing unless a confirm reply is still pending.
                                        finishScratch(returnNo, tempMessage);

                                        refreshTimesLeft();

                                        AppLogger.logApp("advertisementType >> " + String.valueOf(advertisementType));
                                        // V calls startVideoAd, B calls startInterstitialAd, and N
                                        // plays no ad; the null check covers the value cleared
                                        // below.
                                        if (advertisementType != null) {
                                            switch (advertisementType) {
                                                case V:
                                                    startVideoAd();
                                                    break;
                                                case B:
                                                    startInterstitialAd();
                                                default:
                                                    break;
                                            }
                                        }
                                        // Cleared so no ad type is kept until the confirm reply
                                        // sets a new one.
                                        advertisementType = null;
                                        // Sends the secure confirm request (id 1), whose reply
                                        // updates the counts and the result text.
                                        postRequest(true, 1, true);
                                        TimeTracer.getInstance().logElapsed();
                                    }
                                });
                alertDialog.showDialog();
                TimeTracer.getInstance().logElapsed();

            }
        });

        // Puts totalTimes into the description text, e.g. 3 becomes "3".
        descriptionText.setText(getString(R.string.scratch_description_content, "" + totalTimes));

        onRevealPercentChanged(0.f);

        refreshTimesLeft();
        TimeTracer.getInstance().logElapsed();
    }

    /**
     * Shows d in a non-cancelable dialog, and when isConfirm is true, OK calls host.popBack() to
     * leave the screen; nothing is shown if the activity is gone or finishing.
     */
    public void showMessage(String d, final Boolean isConfirm) {
        DebugLog.info("P2G_08_Scratch_Card", "DisplayMessage:" + d);

        if (getActivity() == null || getActivity().isFinishing())
            return;

        MaterialDialogWrapper alertDialog = new MaterialDialogWrapper(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getResources().getString(R.string.dialog_title_hint))
                .setMessage(d)
                .setPositiveButton(getResources().getString(R.string.confirm_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isConfirm)
                                    host.popBack();
                            }
                        })
                .setCancelable(false);

        alertDialog.showDialog();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logApp("onActivityResult");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        TimeTracer.getInstance().recordStart();

        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.p2g_08_scratch_card, container, false);
        rootView = view;

        // With no live activity, the inflated view is returned unbound and no request is sent.
        if (!isActivityAlive())
            return rootView;

        host = (MainView) getActivity();

        // Clears any pending result from an earlier view of this fragment.
        tempMessage = "";
        bonusOrProfit = "";
        returnNo = "";
        hasPendingResult = false;

        DebugLog.info("P2G_08_Scratch_Card", "getGamblingSN:" + host.getGamblingSn());
        // A gambling SN of 0 or -1 leaves the screen; otherwise the status request (id 0) starts
        // loading the counts.
        if (host.getGamblingSn() == 0 || host.getGamblingSn() == -1) {
            host.popBack();
        } else {
            postRequest(false, 0, false);
        }

        if (host.getCurrentPage() != -999) {
            host.setCurrentPage(7, "");
        }

        scratchView = (ScratchView) view.findViewById(R.id.scratch_view);
        grayBackground = (ImageView) view.findViewById(R.id.grayBackground);
        startButton = (TextView) view.findViewById(R.id.startButton);
        percentageText = (TextView) view.findViewById(R.id.percentage);
        leftBarText = (TextView) view.findViewById(R.id.leftBarText);
        middleText = (TextView) view.findViewById(R.id.middleText);
        descriptionText = (TextView) view.findViewById(R.id.tvDescription);

        // getArguments() must not be null here; a missing "charge" key reads as 0.0.
        charge = getArguments().getDouble("charge");

        hourText = (TextView) view.findViewById(R.id.tvHour);
        minuteText = (TextView) view.findViewById(R.id.tvMinute);
        secondText = (TextView) view.findViewById(R.id.tvSeconds);
        remainTimeLayout = (LinearLayout) view.findViewById(R.id.layoutRemainTime);

        // Registered during view creation so that an interstitial starts loading before the first
        // reveal.
        registerInterstitialListener();

        TimeTracer.getInstance().logElapsed();

        return view;
    }


    @Override
    public void onDestroy() {
        DebugLog.info("P2G_08_Scratch_Card", "onDestroy");

        try {
            // Removing countdownTask stops the countdown from posting itself again after the
            // fragment is destroyed.
            handler.removeCallbacks(countdownTask);
        } catch (Exception e) {
            AppLogger.printException(e);
        }

        AppLogger.logFlow("P2G_08_Scratch_Card onDestroy");
        super.onDestroy();
    }

    /**
     * Both Unity mediation callbacks only log.
     */
    @Override
    public void onInterstitialLoaded(InterstitialAd interstitialAd) {
        AppLogger.logApp("scratch onInterstitialLoaded");
    }

    @Override
    public void onInterstitialFailedLoad(InterstitialAd interstitialAd, LoadError loadError, String errorMsg) {
        AppLogger.logApp("scratch onInterstitialFailedLoad >> " + errorMsg);
    }


}
