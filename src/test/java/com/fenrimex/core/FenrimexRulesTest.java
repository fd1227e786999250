package com.fenrimex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The config and rule paths the jobs rest on: package check, cache fallbacks, server errors. */
@RunWith(RobolectricTestRunner.class)
public class FenrimexRulesTest extends FenrimexTestBase {

    private static File configFile(String key) {
        return new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), key), "config");
    }

    @Test
    public void packageMismatchLoadsNothingAndCachesNothing() throws Exception {
        Status status = new Status();
        FenrimexCore core = build("partner-ads", status);
        await(() -> !status.calls.isEmpty());
        assertEquals(Collections.singletonList("1003"), status.calls);
        assertTrue(core.getProvider().isEmpty());
        assertFalse(core.isInitConfig());
        assertFalse(configFile("partner-ads").exists());
    }

    @Test
    public void cachedConfigServesWithoutNetworkFreshOrStale() throws Exception {
        Status first = new Status();
        build("solvalix-ads", first);
        await(() -> first.calls.contains("ok"));
        resetCore();

        // Fresh cache: providers load inside build(), before any request.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            serveFrom(closed.getLocalPort());
        }
        try {
            Status fresh = new Status();
            FenrimexCore core = build("solvalix-ads", fresh);
            assertTrue(fresh.calls.contains("ok"));
            assertEquals(4, core.getProvider().size());
            resetCore();

            // Stale cache: the request fails and the old config is used anyway.
            assertTrue(configFile("solvalix-ads").setLastModified(System.currentTimeMillis() - 700_000));
            Status stale = new Status();
            FenrimexCore staleCore = build("solvalix-ads", stale);
            assertTrue(stale.calls.isEmpty());
            await(() -> stale.calls.contains("ok"));
            assertEquals(4, staleCore.getProvider().size());
            resetCore();

            // No cache at all: the network error reaches the listener.
            Status none = new Status();
            build("partner-ads", none);
            await(() -> !none.calls.isEmpty());
            assertEquals(Collections.singletonList("3001"), none.calls);
        } finally {
            serveFrom(server.getAddress().getPort());
        }
    }

    @Test
    public void serverErrorsAndMissingRulesReachTheListeners() throws Exception {
        Status unknown = new Status();
        build("no-such-key", unknown);
        await(() -> !unknown.calls.isEmpty());
        assertEquals(Collections.singletonList("1005"), unknown.calls);
        resetCore();

        Status status = new Status();
        FenrimexCore core = build("solvalix-ads", status);
        await(core::isInitConfig);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        FenrimexVideo video = new FenrimexVideo();
        video.fetch(activity, fetchRecorder(events));
        FenrimexInterstitial early = new FenrimexInterstitial();
        early.setInterstitialListener(recorder(events));
        early.display(activity);
        await(() -> events.size() == 2);
        // No video units are served (2001); display before any fetch picked a rule (2005).
        assertEquals(Arrays.asList("fail 2005", "2001"), events);

        // resetCache refetches the config instead of refusing a second init (2003).
        core.resetCache();
        assertFalse(core.isInitConfig());
        await(core::isInitConfig);
        assertFalse(status.calls.contains("2003"));
    }

    @Test
    @Config(qualifiers = "tr") // on a Turkish device the rule path is still ".../interstitial"
    public void namedProviderIsFetchedEvenAtZeroWeightAndReportsLoaded() throws Exception {
        Status status = new Status();
        FenrimexCore core = build("solvalix-ads", status);
        await(core::isInitConfig);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        FenrimexInterstitial interstitial = new FenrimexInterstitial();
        interstitial.setInterstitialListener(recorder(events));
        interstitial.fetch(activity, "inmobi", fetchRecorder(events));
        // The pending rule fetch must survive a collection while the request is out.
        System.gc();
        await(() -> events.contains("fetched"));
        // No status listener is set: onLoaded still reaches the interstitial listener.
        assertEquals(Arrays.asList("onLoaded", "fetched"), events);
        assertEquals("1500000000001", interstitial.provider.unitId);
    }
}
