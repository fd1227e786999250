/*
 * Each test sets up AdManager or an ad activity under Robolectric, drives it through facade calls
 * or panel clicks, and uses waitFor to wait for the asynchronous ad callbacks or for the activity
 * to finish. Listener callbacks are captured by dynamic proxies that append method names, so each
 * asserted list fixes which callbacks fire and in what order. The IronSource statics are reset
 * before every test, along with the base class's resets, so readiness from one test does not carry
 * into the next.
 */
package com.dalvevio.solvalix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.activity.TestUnitActivity;
import com.dalvevio.solvalix.test.activity.VponInterstitialAdActivity;
import com.dalvevio.solvalix.test.consts.AppKeys;
import com.dalvevio.solvalix.test.manager.AdManager;
import com.dalvevio.solvalix.test.manager.PreferenceStore;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs F1 (AdManager), F2 (VponInterstitialAdActivity), F3 (InterstitialAdActivity), F5 (TestUnitActivity), F6 (UnityAdActivity). */
public class AdsTest extends AppTest {

    /** The IronSource stand-in keeps its state for the process, as the SDK would for one app run. */
    @Before
    public void freshIronSource() throws Exception {
        // Booleans are set to false because a primitive field cannot take null, and all other
        // non-final statics become null; final fields are skipped because they cannot be set
        // through reflection.
        for (Field f : IronSource.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    /** A listener that records the names of the callbacks it gets. */
    private static <T> T recorder(Class<T> type, List<String> events) {
        // Each callback appends only its method name, whatever its arguments, and returns null,
        // which fits these void listener methods.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName());
            return null;
        }));
    }

    private static void idle() {
        // waitFor idles the main looper before it checks, so a condition that is already true runs
        // exactly one idle pass.
        waitFor(() -> true);
    }

    @Test
    public void f1_interstitialAndRewardedLoadThenShowThroughFacade() {
        // A plain Activity is enough as host; the base class clears the shared AdManager instance
        // before each test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = AdManager.getInstance(activity);
        ads.initAds();
        List<String> events = new ArrayList<>();
        ads.setInterstitialListener(recorder(LevelPlayInterstitialListener.class, events));
        ads.loadInterstitial("Scratch_Interstitial");
        // Showing waits until the interstitial is ready; the recorder then sees the full sequence
        // asserted below.
        waitFor(ads::isInterstitialReady);
        ads.showInterstitial(activity, "Scratch_Interstitial");
        waitFor(() -> events.contains("onAdClosed"));
        assertEquals(Arrays.asList("onAdReady", "onAdOpened", "onAdShowSucceeded", "onAdClosed"), events);
        // A shown interstitial is used up, so the manager no longer reports it as ready.
        assertFalse(ads.isInterstitialReady());

        List<String> rewarded = new ArrayList<>();
        ads.setRewardedListener(recorder(LevelPlayRewardedVideoManualListener.class, rewarded));
        // The rewarded flow is checked on the same manager after the interstitial, with its own
        // recorder.
        ads.loadRewardedVideo();
        waitFor(ads::isRewardedVideoReady);
        ads.showRewardedVideo(activity);
        waitFor(() -> rewarded.contains("onAdClosed"));
        assertEquals(Arrays.asList("onAdReady", "onAdOpened", "onAdRewarded", "onAdClosed"), rewarded);
    }

    @Test
    public void f1_rewardedVideoLoadsOnceAndShowsOnlyWhenAvailable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = AdManager.getInstance(activity);
        List<String> rewarded = new ArrayList<>();
        ads.setRewardedListener(recorder(LevelPlayRewardedVideoManualListener.class, rewarded));
        // Showing before any load must produce no callback at all, which the empty list confirms
        // after an idle pass.
        ads.showRewardedVideo(activity);
        idle();
        assertTrue(rewarded.isEmpty());
        ads.loadRewardedVideo();
        waitFor(ads::isRewardedVideoReady);
        // A second load once the video is ready adds no second onAdReady, hence the one-element
        // list.
        ads.loadRewardedVideo();
        idle();
        assertEquals(Arrays.asList("onAdReady"), rewarded);
    }

    @Test
    public void f2_vponInterstitialFromPanelShowsAndCloses() {
        TestUnitActivity panel = launch(TestUnitActivity.class, new Intent());
        panel.findViewById(R.id.btnShowVpon).performClick();
        // The Vpon button starts the ad activity with AppKeys.tenthId as its data extra.
        Intent intent = shadowOf(panel).getNextStartedActivity();
        assertEquals(VponInterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppKeys.tenthId, intent.getStringExtra("data"));
        VponInterstitialAdActivity ad = launch(VponInterstitialAdActivity.class, intent);
        waitFor(ad::isFinishing);
        // A successful show finishes the activity without starting any fallback activity.
        assertEquals(null, shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void f2_vponLoadFailureFallsBackToFenrimexAd() {
        // Started with no data extra, the activity is expected to take the load-failure path and
        // finish.
        VponInterstitialAdActivity ad = launch(VponInterstitialAdActivity.class, new Intent());
        waitFor(ad::isFinishing);
        // The fallback is the Fenrimex ad activity, started with FLAG_ACTIVITY_NEW_TASK.
        Intent fallback = shadowOf(ad).getNextStartedActivity();
        assertEquals(FenrimexAdActivity.class.getName(), fallback.getComponent().getClassName());
        assertTrue((fallback.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void f3_audienceNetworkInterstitialShowsThenFinishesOk() {
        InterstitialAdActivity ad = launch(InterstitialAdActivity.class, new Intent().putExtra("data", "YOUR_INTERSTITIAL_PLACEMENT_ID"));
        waitFor(ad::isFinishing);
        // After the ad shows and closes, the activity finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
    }

    @Test
    public void f5_debugPanelEnablesLoadsAndShowsIronSourceAndResetsTickets() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Going through SysManager checks that the panel opens from the intent the app itself
        // builds.
        SysManager.startTestUnitActivity(caller);
        TestUnitActivity panel = launch(TestUnitActivity.class, shadowOf(caller).getNextStartedActivity());
        Button show = panel.findViewById(R.id.btnShowUnityInterstitial);
        // Before IronSource is initialised, the show and load buttons are disabled; the init
        // button enables the load buttons.
        assertFalse(show.isEnabled());
        assertFalse(panel.findViewById(R.id.btnLoadUnityReward).isEnabled());
        panel.findViewById(R.id.btnInitIronsource).performClick();
        assertTrue(panel.findViewById(R.id.btnLoadUnityReward).isEnabled());
        panel.findViewById(R.id.btnLoadUnitySplashInterstitial).performClick();
        // The show button becomes enabled only once an interstitial has loaded.
        waitFor(show::isEnabled);
        show.performClick();
        idle();
        // Showing from the panel uses up the loaded interstitial.
        assertFalse(IronSource.isInterstitialReady());

        // A seed of 3 makes the reset visible, because the reset button sets remain_ticket to 30.
        PreferenceStore.getDefaultStore(panel).putInt("remain_ticket", 3);
        panel.findViewById(R.id.btnResetLocalTicketRemain).performClick();
        assertEquals(30, PreferenceStore.getDefaultStore(panel).getInt("remain_ticket", 0));
        panel.findViewById(R.id.btnShowFenrimexAd).performClick();
        assertEquals(FenrimexAdActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void f5_ticketTimeMovesToEvenHourMinusTwoAndPackageButtonAlternates() {
        TestUnitActivity panel = launch(TestUnitActivity.class, new Intent());
        // The stored time plus two hours must fall on an even hour at minute 0 within the past two
        // hours: at 15:40 the stored value is 12:00, and 12:00 + 2 h = 14:00 is even and 1 h 40
        // min ago.
        panel.findViewById(R.id.btnMoveBackLocalTicketRemain).performClick();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(PreferenceStore.getDefaultStore(panel).getLong("update_ticket_time", 0) + 7200000L);
        assertEquals(0, time.get(Calendar.HOUR_OF_DAY) % 2);
        assertEquals(0, time.get(Calendar.MINUTE));
        assertTrue(System.currentTimeMillis() - time.getTimeInMillis() < 7200000L);

        List<String> started = new ArrayList<>();
        // Each press starts an activity in one package and a service whose packageName extra names
        // the same package; three presses alternate between the two packages, starting with the
        // first.
        for (int press = 0; press < 3; press++) {
            panel.findViewById(R.id.btnRegisterReceiver).performClick();
            started.add(shadowOf(panel).getNextStartedActivity().getComponent().getPackageName());
            assertEquals(started.get(press), shadowOf(panel).getNextStartedService().getStringExtra("packageName"));
        }
        assertEquals(Arrays.asList("com.solvalix.freemycardcpimission", "com.solvalix.SDKApplication", "com.solvalix.freemycardcpimission"), started);
    }

    @Test
    public void f6_unityAdActivityIsDeclaredAndRuns() throws Exception {
        // After setup the activity is expected to stay open.
        UnityAdActivity activity = launch(UnityAdActivity.class, new Intent());
        assertFalse(activity.isFinishing());
        // getActivityInfo throws NameNotFoundException for an activity missing from the manifest,
        // so this line is the declaration check.
        RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(new ComponentName(activity, UnityAdActivity.class), 0);
    }
}
