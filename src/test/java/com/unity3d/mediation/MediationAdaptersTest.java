/*
 * Drives the AdColony and Vungle interstitial and rewarded adapters through load and then show,
 * using one recording listener, and compares the callback sequence each produces. Configurations
 * are built from key-value pairs, and each one carries GDPR consent as given. Further checks cover
 * AdColony rejecting missing parameters and unconfigured zones, its re-initialization from stored
 * zones, adapter info registration and a double show. For Vungle they cover one pending load per
 * placement and the mapping of its errors.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.adcolonyadapter.AdColonyInterstitialAdapter;
import com.unity3d.mediation.adcolonyadapter.AdColonyRewardedAdapter;
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyConfig;
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyMediationAdapter;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.ad.IMediationAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationReward;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;
import com.unity3d.mediation.vungleadapter.VungleInterstitialAdapter;
import com.unity3d.mediation.vungleadapter.VungleRewardedAdapter;
import com.unity3d.mediation.vungleadapter.vungle.VungleErrors;
import com.vungle.warren.error.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** G2: the AdColony and Vungle adapters, driven as the mediation SDK drives them. */
@RunWith(RobolectricTestRunner.class)
public class MediationAdaptersTest {
    /**
     * The application context that every adapter here is created and shown with.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    static MediationAdapterConfiguration config(String... keyValues) {
        // keyValues is read in pairs, so config("appId", "app1", "zoneId", "z1") gives
        // {appId=app1, zoneId=z1}. A repeated key keeps its last value, and an odd count throws
        // ArrayIndexOutOfBoundsException on the final key. MediationCoreTest builds its line item
        // parameters through this method too.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // Every configuration carries one privacy entry, GDPR with consent given; no test here
        // varies it.
        return new MediationAdapterConfiguration(params, Collections.singletonMap(DataPrivacyLaw.GDPR, ConsentStatus.GIVEN));
    }

    /** Records what an ad reports, for interstitial and rewarded ads alike. */
    static class Listener implements IMediationInterstitialLoadListener, IMediationInterstitialShowListener,
            IMediationRewardedLoadListener, IMediationRewardedShowListener {
        /**
         * One list serves all four listener interfaces, so load and show events appear in a single
         * order. The two onFailed overloads are told apart by parameter type and recorded as
         * "loadFailed" or "showFailed".
         */
        final List<String> events = new ArrayList<>();

        @Override public void onLoaded() { events.add("loaded"); }
        @Override public void onFailed(AdapterLoadError error, String message) { events.add("loadFailed " + error); }
        @Override public void onShown() { events.add("shown"); }
        @Override public void onImpression() { events.add("impression"); }
        @Override public void onClicked() { events.add("clicked"); }
        @Override public void onClosed() { events.add("closed"); }
        @Override public void onFailed(ShowError error, String message) { events.add("showFailed " + error); }
        /**
         * The amount is printed as returned, which is why AdColony's reward reads "rewarded 1" and
         * Vungle's reads "rewarded 1.0".
         */
        @Override public void onUserRewarded(IMediationReward reward) { events.add("rewarded " + reward.getAmount()); }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<String> loadAndShow(IMediationAd ad) {
        Listener listener = new Listener();
        // Idling the main looper after load delivers any posted load callbacks before show is
        // called. Show is called even after a failed load, which produces the "showFailed
        // AD_NOT_LOADED" entries in the rejection tests.
        ad.load(listener);
        ShadowLooper.idleMainLooper();
        ad.show(context, listener);
        ShadowLooper.idleMainLooper();
        return listener.events;
    }

    @Test
    public void adaptersLoadAndShowThroughTheirNetworks() {
        // Both interstitial adapters must produce this same four-step sequence.
        List<String> interstitial = Arrays.asList("loaded", "shown", "impression", "closed");
        assertEquals(interstitial, loadAndShow(new AdColonyInterstitialAdapter().createAd(context,
                config("appId", "app1", "zoneId", "z1", "configuredZoneIds", "z1,z2"))));
        // The rewarded sequence is the interstitial one with the reward inserted just before
        // "closed".
        assertEquals(Arrays.asList("loaded", "shown", "impression", "rewarded 1", "closed"), loadAndShow(new AdColonyRewardedAdapter().createAd(context,
                config("appId", "app1", "zoneId", "z2", "configuredZoneIds", "z1,z2", "confirmationDialogEnabled", "true"))));
        assertEquals(interstitial, loadAndShow(new VungleInterstitialAdapter().createAd(context,
                config("appId", "v1", "placementId", "p1"))));
        assertEquals(Arrays.asList("loaded", "shown", "impression", "rewarded 1.0", "closed"), loadAndShow(new VungleRewardedAdapter().createAd(context,
                config("appId", "v1", "placementId", "p2", "adm", "markup"))));
    }

    @Test
    public void adColonyRejectsWhatItCannotServeAndLogsItsInfo() {
        // Without appId the load fails with a parameter error, and the show that follows finds
        // nothing loaded.
        assertEquals(Arrays.asList("loadFailed ADAPTER_PARAM_FAILURE", "showFailed AD_NOT_LOADED"),
                loadAndShow(new AdColonyInterstitialAdapter().createAd(context, config("zoneId", "z1"))));
        // Zone "z3" is not in configuredZoneIds ("z1"), so the load reports NO_FILL.
        assertEquals(Arrays.asList("loadFailed NO_FILL", "showFailed AD_NOT_LOADED"), loadAndShow(new AdColonyInterstitialAdapter().createAd(context,
                config("appId", "app1", "zoneId", "z3", "configuredZoneIds", "z1"))));

        // After a failed configuration, the zones stored must be those AdColony was configured with.
        AdColonyMediationAdapter mediation = new AdColonyMediationAdapter();
        // This wrapper returns null from getApplicationContext for this initialize only. The call
        // to initializeWithStoredZones with "z6" and the load in zone "z6" then check which zones
        // remain stored.
        mediation.initialize(new ContextWrapper(context) {
            @Override
            public Context getApplicationContext() {
                return null;
            }
        }, AdColonyConfig.fromConfiguration(config("appId", "app1", "configuredZoneIds", "z5")), null);
        mediation.initializeWithStoredZones(context, AdColonyConfig.fromConfiguration(config("appId", "app1", "configuredZoneIds", "z6")), null);
        assertEquals(Arrays.asList("loaded", "shown", "impression", "closed"), loadAndShow(new AdColonyInterstitialAdapter().createAd(context,
                config("appId", "app1", "zoneId", "z6", "configuredZoneIds", "z6"))));

        // Clearing the registered adapter infos means the title read next can only come from the
        // initialize that follows.
        MediationAdaptersManager.INSTANCE.adapterInfos.clear();
        new AdColonyMediationAdapter().initialize(context, AdColonyConfig.fromConfiguration(config("appId", "app1", "configuredZoneIds", "z4")), null);
        assertEquals("AdColony Adapter 1.0.0", AdUtils.getAdNetworkTitle(Enums.AdNetworkName.ADCOLONY));

        Listener listener = new Listener();
        IMediationInterstitialAd ad = new AdColonyInterstitialAdapter().createAd(context,
                config("appId", "app1", "zoneId", "z4", "configuredZoneIds", "z4"));
        ad.load(listener);
        ShadowLooper.idleMainLooper();
        // Two shows are issued before the looper idles, but only one show sequence plays. The
        // AD_NOT_LOADED failure is recorded ahead of "shown" because the show callbacks arrive
        // only once the main looper runs.
        ad.show(context, listener);
        ad.show(context, listener);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("loaded", "showFailed AD_NOT_LOADED", "shown", "impression", "closed"), listener.events);
    }

    @Test
    public void vungleKeepsOnePendingLoadPerPlacementAndMapsErrors() {
        Listener first = new Listener();
        Listener second = new Listener();
        VungleRewardedAdapter adapter = new VungleRewardedAdapter();
        // Both loads target placement "p3" and are issued before the looper idles. The first is
        // answered TOO_MANY_REQUESTS and only the second loads.
        adapter.createAd(context, config("appId", "v1", "placementId", "p3")).load(first);
        adapter.createAd(context, config("appId", "v1", "placementId", "p3")).load(second);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("loadFailed TOO_MANY_REQUESTS"), first.events);
        assertEquals(Collections.singletonList("loaded"), second.events);

        // A Vungle configuration without placementId fails at load with a parameter error.
        assertEquals(Arrays.asList("loadFailed ADAPTER_PARAM_FAILURE", "showFailed AD_NOT_LOADED"),
                loadAndShow(new VungleInterstitialAdapter().createAd(context, config("appId", "v1"))));
        Listener unloaded = new Listener();
        // Show without any load fails at once: the failure is recorded without idling the looper.
        new VungleInterstitialAdapter().createAd(context, config("appId", "v1", "placementId", "p4")).show(context, unloaded);
        assertEquals(Collections.singletonList("showFailed AD_NOT_LOADED"), unloaded.events);

        // The asserted mapping: an error built with 1 gives NO_FILL, 8 gives TOO_MANY_REQUESTS and
        // 9 gives ADAPTER_AD_NETWORK_ERROR on load. On show, 24 gives AD_NOT_LOADED and 10 gives
        // AD_NETWORK_ERROR.
        assertEquals(AdapterLoadError.NO_FILL, VungleErrors.toAdapterLoadError(new a(1, "")));
        assertEquals(AdapterLoadError.TOO_MANY_REQUESTS, VungleErrors.toAdapterLoadError(new a(8, "")));
        assertEquals(AdapterLoadError.ADAPTER_AD_NETWORK_ERROR, VungleErrors.toAdapterLoadError(new a(9, "")));
        assertEquals(ShowError.AD_NOT_LOADED, VungleErrors.toShowError(new a(24, "")));
        assertEquals(ShowError.AD_NETWORK_ERROR, VungleErrors.toShowError(new a(10, "")));
    }
}
