/*
 * Joins the mediation core pieces the way the SDK joins them. Adapter initialization feeds the
 * header-bidding token manager, the configuration is fetched through a stub instantiation service,
 * a waterfall load runs over line items, and the loaded ad is shown through
 * InterstitialShowCallback. The AdTracker and the AdEventTracker are fields shared by every helper
 * within a test. They record events as strings, and assertions compare the event names in order.
 * Other tests cover which networks yield tokens, unknown adapters and network names, configuration
 * errors, waterfall fall-through, and the show failure that leaves the ad unloaded.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Parcel;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.adcolonyadapter.AdColonyInterstitialAdapter;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.instantiationservice.AdNetworkInfo;
import com.unity3d.mediation.instantiationservice.StubInstantiationService;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;
import com.unity3d.mediation.tracking.AdEventTracker;
import com.unity3d.mediation.tracking.AdInstanceHolder;
import com.unity3d.mediation.tracking.AdTracker;
import com.unity3d.mediation.tracking.v2.proto.TrackingEnums;
import com.unity3d.mediation.utilities.AdvertisingIdClient2;
import com.unity3d.mediation.vungleadapter.VungleInterstitialAdapter;
import com.unity3d.mediation.waterfallservice.WaterfallRequest2;
import com.unity3d.mediation.waterfallservice.WaterfallServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** G3: the mediation core helpers, joined as the SDK joins them. */
@RunWith(RobolectricTestRunner.class)
public class MediationCoreTest {
    /**
     * JUnit builds a new test object for each test method, so both trackers below start with empty
     * event lists in every test.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final AdTracker tracker = new AdTracker();
    private final AdEventTracker eventTracker = new AdEventTracker();

    /**
     * The fixed unit id "unit1" must match the key the tests put into the stub service's adUnits,
     * or the configuration fetch finds nothing.
     */
    private AdInstance<IMediationInterstitialLoadListener, IMediationInterstitialShowListener, IMediationInterstitialAd> instance(
            AdNetworkAdapter adapter, TrackingEnums format, WaterfallRequest2.LineItem... waterfall) {
        return new AdInstance<>(context, adapter, "instance1", "unit1", format, new AdInstance.Placement("placement1"), Arrays.asList(waterfall));
    }

    private static WaterfallRequest2.LineItem lineItem(AdNetwork network, Object adapter, String... params) {
        // The source name is "source-" plus the network, for example "source-VUNGLE". The
        // parameters go through MediationAdaptersTest.config, so they follow the same pairing rule
        // and GDPR consent.
        return new WaterfallRequest2.LineItem(network, Enums.UsageType.WATERFALL, "source-" + network, adapter, MediationAdaptersTest.config(params));
    }

    private AdLoadRequest loadWaterfall(AdInstance<IMediationInterstitialLoadListener, IMediationInterstitialShowListener, IMediationInterstitialAd> instance) {
        // The loader writes its outcome into this request: callers read request.result.details and
        // request.loadedAd after it returns.
        AdLoadRequest request = new AdLoadRequest();
        // A minimal InitializationManager that answers only the SDK version "1" and the
        // installation id "install1"; it registers no listeners and reports a null state.
        InitializationManager installation = new InitializationManager() {
            @Override public void addInitializationListener(IInitializationListener listener) { }
            @Override public String getSdkVersion() { return "1"; }
            @Override public void initialize(InitializationConfiguration configuration) { }
            @Override public String getInstallationId() { return "install1"; }
            @Override public InitializationState getState() { return null; }
        };
        new WaterfallAdLoader(tracker, eventTracker, new WaterfallServiceImpl(), installation).loadAd(new WaterfallRequest2(context), request,
                instance, new AdInstanceHolder("request1", instance), "label", AdUtils.elapsedRealtime());
        // Idling the main looper lets the adapters' posted load callbacks run, so the request is
        // complete when it is returned.
        ShadowLooper.idleMainLooper();
        return request;
    }

    /** Records what the app's show listener hears. */
    static class ShowListener implements IInterstitialAdShowListener {
        /**
         * Records the four show callbacks by name, with a failure followed by its ShowError.
         */
        final List<String> events = new ArrayList<>();

        @Override public void onInterstitialShowed(InterstitialAd ad) { events.add("showed"); }
        @Override public void onInterstitialClicked(InterstitialAd ad) { events.add("clicked"); }
        @Override public void onInterstitialClosed(InterstitialAd ad) { events.add("closed"); }
        @Override public void onInterstitialFailedShow(InterstitialAd ad, ShowError error, String message) { events.add("failedShow " + error); }
    }

    private InterstitialShowCallback showCallback(InterstitialAd ad, ShowListener listener, Activity activity) {
        // Every callback uses the same session, ad, unit and waterfall ids and reports
        // AdNetwork.VUNGLE. Only the app-level ad, the listener and the activity vary between
        // calls.
        return new InterstitialShowCallback(ad, listener, eventTracker, tracker, "session1", AdNetwork.VUNGLE, "ad1", "unit1",
                new ImpressionData.MutableImpressionData(), new AdInstanceHolder("request1", null), true, "waterfall1",
                Enums.UsageType.WATERFALL, "token1", activity);
    }

    @Test
    public void helpersInitializeBidConfigureLoadAndShow() throws Exception {
        HeaderBiddingTokenManager tokens = new HeaderBiddingTokenManager(tracker);
        AdNetworkAdapterImpl vungle = new AdNetworkAdapterImpl(AdNetwork.VUNGLE);
        // Initializing Vungle with usage type HEADER_BIDDER registers it with the token manager,
        // so the fetch below returns exactly one bid. That bid carries the Vungle name and the
        // appId parameter "v1".
        new AdapterInitializer("game1", tracker, tokens).initializeAdapter(new Sdk.InitializationResponse.AdapterClass(
                Enums.AdNetworkName.VUNGLE, Enums.UsageType.HEADER_BIDDER), vungle, Collections.singletonMap("appId", "v1"));
        ArrayList<AdNetworkInfo> bids = tokens.fetchHeaderBiddingTokens("unit1", "session1");
        assertEquals(1, bids.size());
        assertEquals(Enums.AdNetworkName.VUNGLE, bids.get(0).adNetworkName);
        assertEquals("v1", bids.get(0).initParameters.get("appId"));

        // With these arguments the factory returns a StubInstantiationService; any other type
        // would make this cast throw.
        StubInstantiationService service = (StubInstantiationService) AdUtils.createInstantiationService(null, null, tracker, true, new AdvertisingIdClient2(), null);
        Sdk.ConfigurationResponse response = new Sdk.ConfigurationResponse(new Sdk.ConfigurationResponse.AdUnit(Enums.AdUnitFormat.INTERSTITIAL));
        service.adUnits.put("unit1", response);
        AdInstance<IMediationInterstitialLoadListener, IMediationInterstitialShowListener, IMediationInterstitialAd> instance = instance(vungle,
                TrackingEnums.AD_UNIT_FORMAT_INTERSTITIAL, lineItem(AdNetwork.VUNGLE, new VungleInterstitialAdapter(), "appId", "v1", "placementId", "p5"));
        // fetchConfiguration must return the very response stored under "unit1", since the
        // instance's format, interstitial, matches the response's ad unit format.
        assertEquals(response, new DefaultConfigurationFetcher(service, eventTracker).fetchConfiguration(instance, "session1", bids, null));

        AdLoadRequest request = loadWaterfall(instance);
        // The details give the position of the line item that loaded and the total count: one
        // Vungle item out of one.
        assertEquals("line item 1 of 1", request.result.details);

        InterstitialAd interstitialAd = new InterstitialAd();
        // The app-level ad is set to LOADED by hand, so the show callback has a state to move. It
        // reads UNLOADED once the ad closes.
        interstitialAd.stateHolder.setState(AdState.LOADED);
        ShowListener listener = new ShowListener();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((IMediationInterstitialAd) request.loadedAd).show(activity, showCallback(interstitialAd, listener, activity));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("showed", "closed"), listener.events);
        assertEquals(AdState.UNLOADED, interstitialAd.stateHolder.getState());
        // The AdTracker sees initialization, the token and the load, while the event tracker sees
        // the full configuration, load and show path.
        assertEquals(Arrays.asList("adapterInitializationStarted", "headerBiddingTokenReceived", "adLoaded"), names(tracker.events));
        assertEquals(Arrays.asList("configurationRequestStarted", "configurationRequestSucceeded", "adRequest", "adLoaded",
                "adShown", "adImpression", "adClosed"), names(eventTracker.events));

        AdvertisingIdClient2 advertisingId = new AdvertisingIdClient2();
        boolean[] limited = new boolean[1];
        // Robolectric hands the bind call straight to this Binder. The binder checks the interface
        // token, answers transaction code 1 with the id string, and for any other code stores
        // whether the int it read is non-zero, then replies 1.
        shadowOf(context).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString("advertising-id-1");
                } else {
                    limited[0] = data.readInt() != 0;
                    reply.writeInt(1);
                }
                return true;
            }
        });
        advertisingId.fetchAdvertisingInfo(context);
        assertEquals("advertising-id-1", advertisingId.getAdvertisingId());
        // True here shows that the client wrote a non-zero int into the second transaction.
        assertTrue(limited[0]);
    }

    private static List<String> names(List<String> events) {
        // Keeps each event's text up to its first space, so "adLoaded [unit1, ...]" becomes
        // "adLoaded". An event with no space would make substring throw.
        List<String> names = new ArrayList<>();
        for (String event : events) {
            names.add(event.substring(0, event.indexOf(' ')));
        }
        return names;
    }

    private static AdNetworkAdapter network(Enums.AdNetworkName name, AdNetworkInitState state, String token) {
        // A stub network with a fixed name and init state. It answers a token request
        // synchronously with its token and ignores timeoutMillis; with a null token it never calls
        // the listener.
        return new AdNetworkAdapter() {
            @Override public Enums.AdNetworkName getAdNetworkName() { return name; }
            @Override public Map<String, String> getInitParameters() { return Collections.emptyMap(); }
            @Override public AdNetworkInitState getInitState() { return state; }
            @Override public void requestHeaderBiddingToken(IHeaderBiddingTokenFetchListener listener, long timeoutMillis) {
                if (token != null) {
                    listener.onHeaderBiddingTokenReceived(token);
                }
            }
        };
    }

    @Test
    public void tokensComeOnlyFromReadyNetworksWithinTheTimeout() {
        HeaderBiddingTokenManager tokens = new HeaderBiddingTokenManager(tracker);
        tokens.setTokenTimeout(50);
        // After setting 50, the timeout field reads 100.
        assertEquals(100, tokens.tokenTimeoutMs);
        // Five networks, each covering one case: not initialized, initializing, initialized with
        // an empty token, initialized with no answer, and initialized with token "v". Only the
        // last one yields a bid.
        tokens.addAdapter("ADMOB", network(Enums.AdNetworkName.ADMOB, AdNetworkInitState.NOT_INITIALIZED, "a"));
        tokens.addAdapter("FACEBOOK", network(Enums.AdNetworkName.FACEBOOK, AdNetworkInitState.INITIALIZING, "b"));
        tokens.addAdapter("UNITY", network(Enums.AdNetworkName.UNITY, AdNetworkInitState.INITIALIZED, ""));
        tokens.addAdapter("APPLOVIN", network(Enums.AdNetworkName.APPLOVIN, AdNetworkInitState.INITIALIZED, null));
        tokens.addAdapter("VUNGLE", network(Enums.AdNetworkName.VUNGLE, AdNetworkInitState.INITIALIZED, "v"));
        ArrayList<AdNetworkInfo> bids = tokens.fetchHeaderBiddingTokens("unit1", "session1");
        assertEquals(1, bids.size());
        assertEquals("v", bids.get(0).token);
        String events = tracker.events.toString();
        assertTrue(events.contains("ADMOB, AD_NETWORK_FAILED_TO_INITIALIZE"));
        assertTrue(events.contains("FACEBOOK, AD_NETWORK_INITIALIZING"));
        assertTrue(events.contains("UNITY, NO_TOKEN"));
        // A network that never answers leaves no tracker event at all, unlike the empty-token and
        // uninitialized cases.
        assertFalse(events.contains("APPLOVIN"));
    }

    @Test
    public void initializerAndNetworkNamesFollowTheConfiguration() {
        HeaderBiddingTokenManager tokens = new HeaderBiddingTokenManager(tracker);
        AdapterInitializer initializer = new AdapterInitializer("game1", tracker, tokens);
        // MOPUB with a null adapter is logged as adapterInitializationFailed with
        // ADAPTER_NOT_FOUND and empty parameters.
        initializer.initializeAdapter(new Sdk.InitializationResponse.AdapterClass(Enums.AdNetworkName.MOPUB, Enums.UsageType.WATERFALL),
                null, Collections.emptyMap());
        AdNetworkAdapterImpl adColony = new AdNetworkAdapterImpl(AdNetwork.ADCOLONY);
        initializer.initializeAdapter(new Sdk.InitializationResponse.AdapterClass(Enums.AdNetworkName.ADCOLONY, Enums.UsageType.WATERFALL),
                adColony, Collections.emptyMap());
        assertEquals(2, tracker.events.size());
        assertTrue(tracker.events.get(0).startsWith("adapterInitializationFailed [game1, MOPUB, {}, ADAPTER_NOT_FOUND"));
        assertTrue(tracker.events.get(1).startsWith("adapterInitializationStarted [game1, ADCOLONY"));
        assertEquals(AdNetworkInitState.INITIALIZED, adColony.getInitState());
        // Usage type WATERFALL leaves the token manager's adapters empty, unlike the HEADER_BIDDER
        // initialization in the first test.
        assertTrue(tokens.adapters.isEmpty());

        assertEquals(AdNetwork.APPLOVIN, AdUtils.toAdNetwork(Enums.AdNetworkName.APPLOVIN));
        // Both UNRECOGNIZED and null map to AdNetwork.UNKNOWN, and an unrecognized network's SDK
        // version reads "N/A".
        assertEquals(AdNetwork.UNKNOWN, AdUtils.toAdNetwork(Enums.AdNetworkName.UNRECOGNIZED));
        assertEquals(AdNetwork.UNKNOWN, AdUtils.toAdNetwork(null));
        assertEquals("N/A", AdUtils.getAdNetworkSdkVersion(Enums.AdNetworkName.UNRECOGNIZED));
        assertEquals(0, AdUtils.elapsedSince(0));
    }

    @Test
    public void configurationFetchFailsOnWrongFormatOrUnreachableServer() {
        StubInstantiationService service = new StubInstantiationService();
        // The stored unit is REWARDED, so the interstitial instance fails with NETWORK_ERROR and
        // the rewarded one succeeds. Once the map is cleared, the rewarded instance fails with
        // NETWORK_ERROR as well.
        service.adUnits.put("unit1", new Sdk.ConfigurationResponse(new Sdk.ConfigurationResponse.AdUnit(Enums.AdUnitFormat.REWARDED)));
        DefaultConfigurationFetcher fetcher = new DefaultConfigurationFetcher(service, eventTracker);
        AdNetworkAdapter unity = network(Enums.AdNetworkName.UNITY, AdNetworkInitState.INITIALIZED, null);
        assertEquals(LoadError.NETWORK_ERROR, fetchError(fetcher, instance(unity, TrackingEnums.AD_UNIT_FORMAT_INTERSTITIAL)));
        assertNull(fetchError(fetcher, instance(unity, TrackingEnums.AD_UNIT_FORMAT_REWARDED)));
        service.adUnits.clear();
        assertEquals(LoadError.NETWORK_ERROR, fetchError(fetcher, instance(unity, TrackingEnums.AD_UNIT_FORMAT_REWARDED)));
        // The format mismatch logs only a start event, with neither success nor failure, while the
        // missing unit logs configurationRequestFailed.
        assertEquals(Arrays.asList("configurationRequestStarted", "configurationRequestStarted", "configurationRequestSucceeded",
                "configurationRequestStarted", "configurationRequestFailed"), names(eventTracker.events));
    }

    private static LoadError fetchError(DefaultConfigurationFetcher fetcher, AdInstance<?, ?, ?> instance) {
        // Returns null when the fetch succeeds, otherwise the LoadError carried by the
        // LoadException; null bids and a null last argument are passed.
        try {
            fetcher.fetchConfiguration(instance, "session1", null, null);
            return null;
        } catch (LoadException e) {
            return e.loadError;
        }
    }

    @Test
    public void waterfallPassesFailedSourcesAndShowFailureUnloadsTheAd() {
        // The AdColony item asks for zone "z9", which its configuredZoneIds ("z1") lacks, so it
        // fails and the waterfall moves on to the Vungle item. That item loads, giving "line item
        // 2 of 2".
        AdLoadRequest request = loadWaterfall(instance(null, TrackingEnums.AD_UNIT_FORMAT_INTERSTITIAL,
                lineItem(AdNetwork.ADCOLONY, new AdColonyInterstitialAdapter(), "appId", "app1", "zoneId", "z9", "configuredZoneIds", "z1"),
                lineItem(AdNetwork.VUNGLE, new VungleInterstitialAdapter(), "appId", "v1", "placementId", "p6")));
        assertEquals("line item 2 of 2", request.result.details);
        assertEquals(Arrays.asList("adRequest", "adLoadFailed", "adLoaded"), names(eventTracker.events));
        // The adLoadFailed event names ADCOLONY, the source that failed.
        assertTrue(eventTracker.events.get(1).contains("ADCOLONY"));
        // The failed source reaches only the event tracker; the AdTracker records just the final
        // load.
        assertEquals(Collections.singletonList("adLoaded"), names(tracker.events));

        AdLoadRequest unfilled = loadWaterfall(instance(null, TrackingEnums.AD_UNIT_FORMAT_INTERSTITIAL,
                lineItem(AdNetwork.VUNGLE, new VungleInterstitialAdapter(), "appId", "v1")));
        assertNull(unfilled.loadedAd);

        InterstitialAd interstitialAd = new InterstitialAd();
        interstitialAd.stateHolder.setState(AdState.LOADED);
        ShowListener listener = new ShowListener();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMediationInterstitialAd ad = (IMediationInterstitialAd) request.loadedAd;
        ad.show(activity, showCallback(interstitialAd, listener, activity));
        ShadowLooper.idleMainLooper();
        // The app-level state is set back to LOADED, yet a second show of the same adapter ad
        // fails with AD_NOT_LOADED. The state then ends UNLOADED again.
        interstitialAd.stateHolder.setState(AdState.LOADED);
        ad.show(activity, showCallback(interstitialAd, listener, activity));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("showed", "closed", "failedShow AD_NOT_LOADED"), listener.events);
        assertEquals(AdState.UNLOADED, interstitialAd.stateHolder.getState());
        // The last AdTracker event is the show failure, naming unit "unit1" and the interstitial
        // format.
        assertTrue(tracker.events.get(tracker.events.size() - 1).startsWith("showFailed [unit1, AD_UNIT_FORMAT_INTERSTITIAL"));
    }
}
