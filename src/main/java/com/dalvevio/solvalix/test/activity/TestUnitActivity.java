/*
 * A manual test screen whose buttons drive ad SDK loads and shows, reset locally stored ticket and
 * mission state, request and decode a Google Play Integrity token, and launch other packages.
 * initLayout inflates the layout and looks up each button, initViews routes every click to this
 * activity's single onClick, and init disables the load and show buttons that another step must
 * unlock first. onClick dispatches on the clicked view id. Ad work goes through the AdManager
 * singleton, whose listeners turn the matching show button back on once an ad is ready, while
 * Facebook ads are built directly here and shown as soon as they load. State carried between
 * clicks lives in the ad fields, the buttons' enabled flags, a button tag used as a toggle, and
 * the PreferenceStore stores.
 */
package com.dalvevio.solvalix.test.activity;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedInterstitialAd;
import com.facebook.ads.RewardedInterstitialAdListener;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.FenrimexAdActivity;
import com.dalvevio.solvalix.test.consts.AppKeys;
import com.dalvevio.solvalix.test.databinding.TestUnitBinding;
import com.dalvevio.solvalix.test.manager.AdManager;
import com.dalvevio.solvalix.test.manager.MissionScheduler;
import com.dalvevio.solvalix.test.manager.PreferenceStore;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import tw.com.BelteTia.CustomSDK.SafetyNet.SafetyNetChecker;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import utils.AppLogger;

import java.io.File;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

import javax.crypto.spec.SecretKeySpec;

import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwx.JsonWebStructure;
import org.jose4j.lang.JoseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own View.OnClickListener, so every button shares the one onClick below and is told
 * apart only by its view id.
 */
public class TestUnitActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each button field is filled in initLayout and given this activity as its click listener in
     * initViews; the enabled flags set in init and flipped by SDK callbacks are the only gating
     * between steps.
     */
    private Button btnLoadUnityLotteryInterstitial;
    private Button btnLoadUnityScratchInterstitial;
    private Button btnLoadUnityRedeemInterstitial;
    private Button btnShowUnityInterstitial;
    private Button btnLoadUnityReward;
    private Button btnShowUnityReward;
    private Button btnClearAppLovinStorage;
    private Button btnTestAd;
    private Button btnInitVpon;
    private Button btnShowVpon;
    private Button btnInitIronsource;
    private Button btnShowIronsource;
    private Button btnLoadMopubRewarded;
    private Button btnShowMopubRewarded;
    private Button btnResetLocalTicketRemain;
    private Button btnMoveBackLocalTicketRemain;
    private Button btnShowFenrimexAd;
    private Button btnDeleteCacheFolder;
    private Button btnClearAppPreference;
    private Button btnCustomToast;
    private Button btnClearHideMissionTag;
    private Button btnStartGooglePlayIntegrity;
    private Button btnResetSafetyNetCheckDate;
    private Button btnRegisterReceiver;
    private Button btnDeleteAccountDialog;
    /**
     * Kept as a field rather than a local because the load listener's onAdLoaded reads it back to
     * show the same ad.
     */
    private RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * Replaced on every click of the Facebook load button; the InterstitialAdListener reads this
     * field in onAdLoaded to show the ad.
     */
    private InterstitialAd fbInterstitialAd;
    /**
     * Holds the view binding inflated in initLayout; its root becomes the content view, and
     * initViews reaches the showRewardInterstitial button through it.
     */
    private TestUnitBinding j;
    private Button btnInitMopub;
    private Button btnLoadMopub;
    private Button btnInitMopubInterstitial;
    private Button btnShowMopubInterstitial;
    private Button btnInitAllAds;
    private Button btnLocalPutTicket;
    private Button btnInitAppLovinSdk;
    private Button btnLoadAppLovinInterstitial;
    private Button btnShowAppLovinInterstitial;
    private Button btnLoadAppLovinReward;
    private Button btnShowAppLovinReward;
    private Button btnApplovinShowMediationDebugger;
    private Button btnInitFacebookAds;
    private Button btnLoadFacebookInterstitial;
    private Button btnInitUnity;
    private Button btnLoadUnitySplashInterstitial;

    @Override
    public void initLayout() {
        // Inflated with no parent and attachToRoot false, so the root is attached only by the
        // setContentView call that follows.
        j = TestUnitBinding.inflate(
                getLayoutInflater(),
                null,
                false);
        setContentView(j.getRoot());
        // These lookups only find views after setContentView has installed the inflated hierarchy,
        // so they must stay below it.
        btnDeleteAccountDialog = findViewById(R.id.btnDeleteAccountDialog);
        btnInitAllAds = findViewById(R.id.btnInitAllAds);
        btnLocalPutTicket = findViewById(R.id.btnLocalPutTicket);
        btnInitAppLovinSdk = findViewById(R.id.btnInitAppLovinSdk);
        btnLoadAppLovinInterstitial = findViewById(R.id.btnLoadAppLovinInterstitial);
        btnShowAppLovinInterstitial = findViewById(R.id.btnShowAppLovinInterstitial);
        btnClearAppLovinStorage = findViewById(R.id.btnClearAppLovinStorage);
        btnLoadAppLovinReward = findViewById(R.id.btnLoadAppLovinReward);
        btnShowAppLovinReward = findViewById(R.id.btnShowAppLovinReward);
        btnApplovinShowMediationDebugger = findViewById(R.id.btnApplovinShowMediationDebugger);
        btnInitMopub = findViewById(R.id.btnInitMopub);
        btnInitMopubInterstitial = findViewById(R.id.btnInitMopubInterstitial);
        btnLoadMopub = findViewById(R.id.btnLoadMopub);
        btnShowMopubInterstitial = findViewById(R.id.btnShowMopubInterstitial);
        btnInitUnity = findViewById(R.id.btnInitUnity);
        btnLoadUnitySplashInterstitial = findViewById(R.id.btnLoadUnitySplashInterstitial);
        btnLoadUnityLotteryInterstitial = findViewById(R.id.btnLoadUnityLotteryInterstitial);
        btnLoadUnityScratchInterstitial = findViewById(R.id.btnLoadUnityScratchInterstitial);
        btnLoadUnityRedeemInterstitial = findViewById(R.id.btnLoadUnityRedeemInterstitial);
        btnShowUnityInterstitial = findViewById(R.id.btnShowUnityInterstitial);
        btnLoadUnityReward = findViewById(R.id.btnLoadUnityReward);
        btnShowUnityReward = findViewById(R.id.btnShowUnityReward);
        btnTestAd = findViewById(R.id.btnTestAd);
        btnInitVpon = findViewById(R.id.btnInitVpon);
        btnShowVpon = findViewById(R.id.btnShowVpon);
        btnInitIronsource = findViewById(R.id.btnInitIronsource);
        btnShowIronsource = findViewById(R.id.btnShowIronsource);
        btnLoadMopubRewarded = findViewById(R.id.btnLoadMopubRewarded);
        btnShowMopubRewarded = findViewById(R.id.btnShowMopubRewarded);
        btnResetLocalTicketRemain = findViewById(R.id.btnResetLocalTicketRemain);
        btnMoveBackLocalTicketRemain = findViewById(R.id.btnMoveBackLocalTicketRemain);
        btnShowFenrimexAd = findViewById(R.id.btnShowFenrimexAd);
        btnDeleteCacheFolder = findViewById(R.id.btnDeleteCacheFolder);
        btnClearAppPreference = findViewById(R.id.btnClearAppPreference);
        btnInitFacebookAds = findViewById(R.id.btnInitFacebookAds);
        btnLoadFacebookInterstitial = findViewById(R.id.btnLoadFacebookInterstitial);
        btnCustomToast = findViewById(R.id.btnCustomToast);
        // The resource id is spelled btnClearHideMissoinTag, and onClick matches that same
        // spelling.
        btnClearHideMissionTag = findViewById(R.id.btnClearHideMissoinTag);
        btnStartGooglePlayIntegrity = findViewById(R.id.btnStartGooglePlayIntegrity);
        btnResetSafetyNetCheckDate = findViewById(R.id.btnResetSafetyNetCheckDate);
        btnRegisterReceiver = findViewById(R.id.btnRegisterReceiver);
    }

    @Override
    public void initViews() {
        // Dereferences fields set in initLayout, so initLayout has to run first or these calls
        // throw NullPointerException.
        btnDeleteAccountDialog.setOnClickListener(this);
        btnInitAllAds.setOnClickListener(this);
        btnLocalPutTicket.setOnClickListener(this);
        btnInitAppLovinSdk.setOnClickListener(this);
        btnLoadAppLovinInterstitial.setOnClickListener(this);
        btnShowAppLovinInterstitial.setOnClickListener(this);
        btnClearAppLovinStorage.setOnClickListener(this);
        btnLoadAppLovinReward.setOnClickListener(this);
        btnShowAppLovinReward.setOnClickListener(this);
        btnApplovinShowMediationDebugger.setOnClickListener(this);
        btnInitMopub.setOnClickListener(this);
        btnInitMopubInterstitial.setOnClickListener(this);
        btnLoadMopub.setOnClickListener(this);
        btnShowMopubInterstitial.setOnClickListener(this);
        btnInitUnity.setOnClickListener(this);
        btnLoadUnitySplashInterstitial.setOnClickListener(this);
        btnLoadUnityLotteryInterstitial.setOnClickListener(this);
        btnLoadUnityScratchInterstitial.setOnClickListener(this);
        btnLoadUnityRedeemInterstitial.setOnClickListener(this);
        btnShowUnityInterstitial.setOnClickListener(this);
        btnLoadUnityReward.setOnClickListener(this);
        btnShowUnityReward.setOnClickListener(this);
        btnTestAd.setOnClickListener(this);
        btnInitVpon.setOnClickListener(this);
        btnShowVpon.setOnClickListener(this);
        btnInitIronsource.setOnClickListener(this);
        btnShowIronsource.setOnClickListener(this);
        btnLoadMopubRewarded.setOnClickListener(this);
        btnShowMopubRewarded.setOnClickListener(this);
        btnResetLocalTicketRemain.setOnClickListener(this);
        btnMoveBackLocalTicketRemain.setOnClickListener(this);
        btnShowFenrimexAd.setOnClickListener(this);
        btnDeleteCacheFolder.setOnClickListener(this);
        btnClearAppPreference.setOnClickListener(this);
        btnInitFacebookAds.setOnClickListener(this);
        btnLoadFacebookInterstitial.setOnClickListener(this);
        btnCustomToast.setOnClickListener(this);
        btnClearHideMissionTag.setOnClickListener(this);
        btnStartGooglePlayIntegrity.setOnClickListener(this);
        btnResetSafetyNetCheckDate.setOnClickListener(this);
        btnRegisterReceiver.setOnClickListener(this);
        // This button is reached through the binding, not a findViewById field, but it shares the
        // same onClick dispatch.
        j.showRewardInterstitial.setOnClickListener(this);
    }

    @Override
    public void init() {
        // Buttons disabled here stay off until a handler re-enables them: Unity interstitial and
        // reward show buttons come back in onAdReady, the Unity reward load button and the
        // Facebook load button come back from btnInitIronsource and the Facebook init path, and
        // btnLoadMopub comes back from btnInitMopubInterstitial.
        btnLocalPutTicket.setEnabled(false);
        btnInitMopubInterstitial.setEnabled(false);
        btnLoadMopub.setEnabled(false);
        btnShowMopubInterstitial.setEnabled(false);
        btnShowUnityInterstitial.setEnabled(false);
        btnShowUnityReward.setEnabled(false);
        btnLoadMopubRewarded.setEnabled(false);
        btnShowMopubRewarded.setEnabled(false);
        btnShowIronsource.setEnabled(false);

        btnLoadFacebookInterstitial.setEnabled(false);

        btnLoadUnityReward.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        // Each case matches one button's id; a click on a view whose id has no case simply does
        // nothing.
        switch (view.getId()) {
            case R.id.btnInitAllAds:
                break;

            case R.id.btnLocalPutTicket:
                break;

            case R.id.btnInitAppLovinSdk:
                break;

            case R.id.btnLoadAppLovinInterstitial:
                break;

            case R.id.btnShowAppLovinInterstitial:
                break;

            case R.id.btnClearAppLovinStorage:
                break;
            case R.id.btnLoadAppLovinReward:
                break;
            case R.id.btnShowAppLovinReward:
                break;
            case R.id.btnApplovinShowMediationDebugger:
                break;

            case R.id.btnInitMopub:
                initMopub();
                break;

            case R.id.btnInitMopubInterstitial:
                // Switches from the init step to the load step by disabling this button and
                // enabling btnLoadMopub, so the init cannot be clicked twice.
                btnInitMopubInterstitial.setEnabled(false);
                btnLoadMopub.setEnabled(true);
                break;

            case R.id.btnLoadMopub:
                break;

            case R.id.btnShowMopubInterstitial:
                break;

            case R.id.btnInitUnity:
                // Opens the IronSource test suite with this activity as host.
                IronSource.launchTestSuite(this);
                break;

            case R.id.btnLoadUnitySplashInterstitial:
                // The listener is registered before loadInterstitial so callbacks for this load
                // already reach it; any listener set earlier through AdManager is replaced.
                AdManager.getInstance(this).setInterstitialListener(new LevelPlayInterstitialListener() {
                    @Override
                    public void onAdReady(AdInfo adInfo) {
                        AppLogger.logApp("exchange onAdReady");
                        // Unlocks the show button only once the SDK reports an interstitial is
                        // ready, which keeps show clicks from running before a load.
                        btnShowUnityInterstitial.setEnabled(true);
                    }

                    @Override
                    public void onAdLoadFailed(IronSourceError ironSourceError) {
                        AppLogger.logApp("exchange onAdLoadFailed");
                        // The SDK's error message is logged on a separate line after the fixed
                        // tag.
                        AppLogger.logApp(ironSourceError.getErrorMessage());
                    }

                    @Override
                    public void onAdOpened(AdInfo adInfo) {
                        AppLogger.logApp("exchange onAdOpened");
                    }

                    @Override
                    public void onAdClosed(AdInfo adInfo) {
                        AppLogger.logApp("exchange onAdClosed");
                    }

                    @Override
                    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                        AppLogger.logApp("exchange onAdShowFailed");
                    }

                    @Override
                    public void onAdClicked(AdInfo adInfo) {
                        AppLogger.logApp("exchange onAdClicked");
                    }

                    @Override
                    public void onAdShowSucceeded(AdInfo adInfo) {
                        AppLogger.logApp("exchange onAdShowSucceeded");
                    }
                });
                // Loads the placement named Redeem_Interstitial; the show buttons below pick a
                // placement by name when they call showInterstitial.
                AdManager.getInstance(this).loadInterstitial("Redeem_Interstitial");
                break;

            case R.id.btnLoadUnityLotteryInterstitial:
                // Asks AdManager to show the interstitial for the named placement, passing this
                // activity as the host.
                AdManager.getInstance(this).showInterstitial(this, "Lottery_Interstitial");
                break;

            case R.id.btnLoadUnityScratchInterstitial:
                AdManager.getInstance(this).showInterstitial(this, "Scratch_Interstitial");
                break;

            case R.id.btnShowUnityInterstitial:
                // Shows the Splash_Interstitial placement; this button is only enabled after
                // onAdReady from the listener registered above.
                AdManager.getInstance(this).showInterstitial(this, "Splash_Interstitial");
                break;

            case R.id.btnLoadUnityRedeemInterstitial:
                AdManager.getInstance(this).showInterstitial(this, "Redeem_Interstitial");
                break;

            case R.id.btnLoadUnityReward:
                // Same pattern as the interstitial: register the rewarded listener first, then
                // load, so onAdReady from this load can enable the show button.
                AdManager.getInstance(this).setRewardedListener(new LevelPlayRewardedVideoManualListener() {
                    @Override
                    public void onAdOpened(AdInfo adInfo) {
                        AppLogger.logApp("onAdOpened");
                    }

                    @Override
                    public void onAdClosed(AdInfo adInfo) {
                        AppLogger.logApp("onAdClosed");
                    }

                    @Override
                    public void onAdLoadFailed(@NonNull IronSourceError ironSourceError) {
                        AppLogger.logApp("onAdLoadFailed");
                    }

                    @Override
                    public void onAdReady(AdInfo adInfo) {
                        AppLogger.logApp("onAdReady");
                        // The only path shown that turns the reward show button back on.
                        btnShowUnityReward.setEnabled(true);
                    }

                    @Override
                    public void onAdShowFailed(@NonNull IronSourceError ironSourceError, @NonNull AdInfo adInfo) {
                        AppLogger.logApp("onAdShowFailed");
                    }

                    @Override
                    public void onAdRewarded(@NonNull Placement placement, @NonNull AdInfo adInfo) {
                        AppLogger.logApp("onAdRewarded");
                    }

                    @Override
                    public void onAdClicked(@NonNull Placement placement, @NonNull AdInfo adInfo) {
                        AppLogger.logApp("onAdClicked");
                    }
                });
                // Disabled before the load so a ready flag from an earlier load cannot leave the
                // show button active while a new load is pending.
                btnShowUnityReward.setEnabled(false);
                AdManager.getInstance(this).loadRewardedVideo();
                break;

            case R.id.btnShowUnityReward:
                // Shows whatever rewarded video AdManager has loaded, hosted by this activity.
                AdManager.getInstance(this).showRewardedVideo(this);
                break;
            case R.id.btnTestAd:
                break;

            case R.id.btnShowRewardInterstitial:
                // Builds, loads and, once loaded, shows a Facebook rewarded interstitial in one
                // step.
                loadRewardedInterstitial();
                break;

            case R.id.btnInitVpon:
                break;

            case R.id.btnShowVpon:
                // Starts a Vpon interstitial through SysManager with the id held in
                // AppKeys.tenthId.
                SysManager.startVponInterstitialAd(this, AppKeys.tenthId);
                break;

            case R.id.btnInitIronsource:
                // Enables the four interstitial load buttons and the reward load button before
                // AdManager.initAds runs, so they are clickable even before initialization
                // finishes.
                btnLoadUnitySplashInterstitial.setEnabled(true);
                btnLoadUnityLotteryInterstitial.setEnabled(true);
                btnLoadUnityScratchInterstitial.setEnabled(true);
                btnLoadUnityRedeemInterstitial.setEnabled(true);
                btnLoadUnityReward.setEnabled(true);
                // Initializes ads through the AdManager singleton, the same instance the load and
                // show cases use.
                AdManager.getInstance(this).initAds();
                break;

            case R.id.btnShowIronsource:
                break;

            case R.id.btnLoadMopubRewarded:
                break;

            case R.id.btnShowMopubRewarded:
                break;
            case R.id.btnResetLocalTicketRemain:
                // Writes a remaining-ticket count of 30 and clears the additional-ticket flag in
                // the default store.
                PreferenceStore.getDefaultStore(this).putInt("remain_ticket", 30);
                PreferenceStore.getDefaultStore(this).putBoolean("get_additional_ticket", false);
                break;

            case R.id.btnMoveBackLocalTicketRemain:
                // The stored time is the start of the current even-hour block, moved two hours
                // earlier. Example: at 15:37, 15/2*2 is 14, giving 14:00:00, and subtracting
                // 7200000 ms (two hours) stores 12:00:00.
                long now = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(now);
                // Integer division rounds the hour down to an even number, so odd hours map to the
                // hour before and even hours stay as they are.
                int hour = (calendar.get(Calendar.HOUR_OF_DAY) / 2) * 2;
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                long time = calendar.getTimeInMillis();
                // move back two hours
                time = time - 7200000L;
                // Overwrites update_ticket_time in the default store with the shifted time.
                PreferenceStore.getDefaultStore(this).putLong("update_ticket_time", time);
                break;
            case R.id.btnShowFenrimexAd:
                AppLogger.logApp("R.id.btnShowFenrimexAd:");
                // Opens FenrimexAdActivity as a new screen over this one.
                Intent intent = new Intent(this, FenrimexAdActivity.class);
                startActivity(intent);
                break;

            case R.id.btnCustomToast:
                // Shows a fixed message through SysManager's repeat toast, with false as the flag
                // argument.
                SysManager.showRepeatToast(this, false,
                        "\u7cfb\u7d71\u5075\u6e2c\u5230\u60a8\u7684\u4efb\u52d9 App \u4e26\u7121\u4efb\u52d9\u6a19\u8a18\uff0c\u6545\u7121\u6cd5\u7372\u5f97\u672c\u6b21\u734e\u52f5\u3002");
                break;

            case R.id.btnDeleteCacheFolder:
                // The cache directory's parent is the app's data directory; every entry in it is
                // deleted through SdkUtils except the one named lib.
                final File cacheDir = this.getCacheDir();
                final File appDir = new File(cacheDir.getParent());
                if (appDir.exists()) {
                    String[] children = appDir.list();
                    for (final String s : children) {
                        // Entries are compared by name only, so only a top-level entry named
                        // exactly lib survives; everything else in that directory goes.
                        if (!s.equals("lib")) {
                            SdkUtils.deleteFile(new File(appDir, s));
                        }
                    }
                }
                break;

            case R.id.btnClearAppPreference:
                // Clears both the mission store and the app start time store;
                // btnClearHideMissoinTag below clears only the mission store.
                PreferenceStore.getMissionStore(this).clear();
                PreferenceStore.getAppStartTimeStore(this).clear();
                break;

            case R.id.btnInitFacebookAds:
                // If the Audience Network SDK is already initialized, the load button is enabled
                // at once; otherwise it is enabled in the init callback, after a toast showing the
                // init result message.
                if (AudienceNetworkAds.isInitialized(this)) {
                    btnLoadFacebookInterstitial.setEnabled(true);
                } else {
                    AudienceNetworkAds.buildInitSettings(this).withInitListener(new AudienceNetworkAds.InitListener() {
                        @Override
                        public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                            SysManager.showToast(TestUnitActivity.this, false, "init facebook ads msg >> " + initResult.getMessage());
                            btnLoadFacebookInterstitial.setEnabled(true);
                        }
                    }).initialize();

                }
                break;
            case R.id.btnLoadFacebookInterstitial:
                // A new InterstitialAd is built on each click and stored in the field that the
                // listener reads.
                fbInterstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
                fbInterstitialAd.loadAd(
                        fbInterstitialAd.buildLoadAdConfig()
                                .withAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {
                                        AppLogger.logApp("fb onInterstitialDisplayed > ");
                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        AppLogger.logApp("fb onInterstitialDismissed > ");
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        AppLogger.logApp("fb adError > " + adError.getErrorMessage());
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        AppLogger.logApp("fb onAdLoaded > ");
                                        // Shows the ad as soon as it loads, so a single click on
                                        // the load button both loads and displays it.
                                        fbInterstitialAd.show();
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {
                                        AppLogger.logApp("fb onAdClicked > ");
                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {
                                        AppLogger.logApp("fb onLoggingImpression > ");
                                    }
                                })
                                .build()
                );
                break;

            case R.id.btnClearHideMissoinTag:
                // Clears only the mission store, leaving the app start time store untouched.
                PreferenceStore.getMissionStore(this).clear();
                break;
            case R.id.btnStartGooglePlayIntegrity:
                // The nonce from SafetyNetChecker is logged and attached to the token request.
                String nonce = SafetyNetChecker.generateNonce();
                AppLogger.logApp("nonce >>> " + nonce);
                // The request runs asynchronously and returns a Task; the outcome arrives only
                // through the success and failure listeners added below.
                Task<IntegrityTokenResponse> integrityTokenResponse = IntegrityManagerFactory.create(this)
                        .requestIntegrityToken(IntegrityTokenRequest.builder()
                                .setNonce(nonce)
                                .build());

                // On success the token is logged, unwrapped with the two keys, and its payload is
                // parsed to log the app and device verdicts.
                integrityTokenResponse.addOnSuccessListener(new OnSuccessListener<IntegrityTokenResponse>() {
                    @Override
                    public void onSuccess(IntegrityTokenResponse integrityTokenResponse) {
                        String integrityToken = integrityTokenResponse.token();
                        AppLogger.logApp("integrityToken >>> " + integrityToken);
                        try {
                            // Both keys come from Base64 strings: the first is used as an AES
                            // SecretKeySpec and the second as X.509-encoded bytes for an EC public
                            // key.
                            byte[] decodedKey = Base64.decode("YOUR_BASE64_DECRYPTION_KEY", Base64.DEFAULT);
                            SecretKeySpec secretKey = new SecretKeySpec(decodedKey, 0, decodedKey.length, "AES");
                            byte[] x509publicKeyBuf = Base64.decode("YOUR_BASE64_VERIFICATION_KEY", Base64.DEFAULT);
                            X509EncodedKeySpec x509ec = new X509EncodedKeySpec(x509publicKeyBuf);
                            // KeyFactory for EC turns the X.509 bytes into the PublicKey that is
                            // set on the signature object.
                            KeyFactory kf = KeyFactory.getInstance("EC");
                            PublicKey publicKey = kf.generatePublic(x509ec);
                            // decrypt the token, then verify the inner signature
                            JsonWebEncryption jwe = (JsonWebEncryption) JsonWebStructure.fromCompactSerialization(integrityToken);
                            jwe.setKey(secretKey);
                            // The JWE payload is itself a compact serialization, which is parsed
                            // again and cast to JsonWebSignature.
                            JsonWebSignature jws = (JsonWebSignature) JsonWebStructure.fromCompactSerialization(jwe.getPayload());
                            jws.setKey(publicKey);
                            // The inner payload is the JSON verdict document that is logged and
                            // parsed below.
                            String payload = jws.getPayload();
                            AppLogger.logApp("payload >>> " + payload);
                            JSONObject jsonObj = new JSONObject(payload);
                            // appIntegrity is optional in the payload; when present, its
                            // appRecognitionVerdict is logged, or an empty string when that field
                            // is missing.
                            if (jsonObj.has("appIntegrity")) {
                                AppLogger.logApp("appRecognitionVerdict > " + jsonObj.getJSONObject("appIntegrity").optString("appRecognitionVerdict", ""));
                            }
                            // If deviceIntegrity is absent, no success or fail line is logged at
                            // all.
                            if (jsonObj.has("deviceIntegrity")) {
                                JSONObject deviceIntegrity = jsonObj.getJSONObject("deviceIntegrity");
                                if (deviceIntegrity.has("deviceRecognitionVerdict")) {
                                    JSONArray deviceRecognitionVerdict = deviceIntegrity.getJSONArray("deviceRecognitionVerdict");
                                    // All entries of deviceRecognitionVerdict are joined and
                                    // examined together.
                                    String device = deviceRecognitionVerdict.join(",");
                                    // JSONArray.join wraps each string entry in double quotes,
                                    // e.g. "MEETS_BASIC_INTEGRITY","MEETS_DEVICE_INTEGRITY", which
                                    // is why the checks below use contains rather than equality.
                                    AppLogger.logApp("deviceRecognitionVerdict > " + device);
                                    // Any of the three integrity labels is logged as "success".
                                    // Any other list is logged as "fail", and so is a
                                    // deviceIntegrity object without deviceRecognitionVerdict.
                                    if (device.contains("MEETS_DEVICE_INTEGRITY"))
                                        AppLogger.logApp("success");
                                    else if (device.contains("MEETS_STRONG_INTEGRITY"))
                                        AppLogger.logApp("success");
                                    else if (device.contains("MEETS_VIRTUAL_INTEGRITY"))
                                        AppLogger.logApp("success");
                                    else
                                        AppLogger.logApp("fail");
                                } else
                                    AppLogger.logApp("fail");
                            }
                        } catch (InvalidKeySpecException ikse) {
                            // Key, algorithm, JOSE and JSON errors are each caught separately and
                            // only printed, so the click handler continues and nothing else is
                            // logged for this token.
                            ikse.printStackTrace();
                        } catch (NoSuchAlgorithmException nsae) {
                            nsae.printStackTrace();
                        } catch (JoseException je) {
                            je.printStackTrace();
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                });
                // A failed token request logs the exception message as an error and prints the
                // stack trace; no verdict is logged.
                integrityTokenResponse.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        AppLogger.logError(e.getMessage());
                        e.printStackTrace();
                    }
                });
                break;
            case R.id.btnDeleteAccountDialog:
                // Opens the delete account screen through SysManager.
                SysManager.startDeleteAccountActivity(this);
                break;
            case R.id.btnResetSafetyNetCheckDate:
                // Overwrites lastSafetyNetCheckDate in the emulator store.
                PreferenceStore.getEmulatorStore(this).putString("lastSafetyNetCheckDate", "");
                break;
            case R.id.btnRegisterReceiver:
                // The button's tag acts as a toggle between two packages. With no tag yet, or a
                // tag of true, it starts the CPI service for the first package, launches its
                // MainActivity and sets the tag to false. With false it does the same for the
                // second package's UnityPlayerActivity and sets the tag to true, so clicks
                // alternate first, second, first.
                if (btnRegisterReceiver.getTag() != null) {
                    if ((boolean) btnRegisterReceiver.getTag()) {
                        MissionScheduler.startCpiService(this, "com.solvalix.freemycardcpimission");
                        SysManager.startPackage(this, "com.solvalix.freemycardcpimission",
                                "com.solvalix.freemycardcpimission.MainActivity");
                        btnRegisterReceiver.setTag(false);
                    } else {
                        MissionScheduler.startCpiService(this, "com.solvalix.SDKApplication");
                        SysManager.startPackage(this, "com.solvalix.SDKApplication", "com.unity3d.player.UnityPlayerActivity");
                        btnRegisterReceiver.setTag(true);
                    }
                } else {
                    MissionScheduler.startCpiService(this, "com.solvalix.freemycardcpimission");
                    SysManager.startPackage(this, "com.solvalix.freemycardcpimission",
                            "com.solvalix.freemycardcpimission.MainActivity");
                    btnRegisterReceiver.setTag(false);
                }

                break;
        }
    }

    /**
     * Each call builds a new RewardedInterstitialAd into the field, attaches a listener that only
     * logs except on load, and starts an asynchronous load.
     */
    private void loadRewardedInterstitial() {
        // Instantiate a RewardedInterstitialAd object.
        // Note that the activity context is passed in as the first parameter.
        rewardedInterstitialAd = new RewardedInterstitialAd(this, "YOUR_REWARDED_INTERSTITIAL_PLACEMENT_ID");

        RewardedInterstitialAdListener rewardedInterstitialAdListener =
                new RewardedInterstitialAdListener() {

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // RewardedInterstitialAd failed to load.
                        AppLogger.logApp("Rewarded interstitial ad failed to load: " + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Showing happens inside the load callback, so nothing is displayed until
                        // the load succeeds, and a failed load only logs its error.
                        AppLogger.logApp("Rewarded interstitial ad is loaded and ready to be displayed!");
                        // Show the ad.
                        rewardedInterstitialAd.show(rewardedInterstitialAd.buildShowAdConfig()
                                .withAppOrientation(-1)
                                .build());
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // RewardedInterstitialAd was clicked.
                        AppLogger.logApp("Rewarded interstitial ad clicked!");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // RewardedInterstitialAd impression is logged.
                        AppLogger.logApp("Rewarded interstitial ad impression logged!");
                    }

                    @Override
                    public void onRewardedInterstitialCompleted() {
                        AppLogger.logApp("Rewarded interstitial completed!");
                    }

                    @Override
                    public void onRewardedInterstitialClosed() {
                        AppLogger.logApp("Rewarded interstitial ad closed!");
                    }
                };

        // Load ads into Rewarded Interstitial Ads

        rewardedInterstitialAd.loadAd(
                rewardedInterstitialAd.buildLoadAdConfig()
                        .withAdListener(rewardedInterstitialAdListener)
                        .build());
    }

    private void initMopub() {
    }

}
