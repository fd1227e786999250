/*
 * Runs two end-to-end Fenrimex jobs against the loopback ad server from FenrimexTestBase. The
 * first builds the core and waits for its config. It then fetches an interstitial and displays it
 * from the fetch success callback, recording network-level and app-level events in one list so
 * their order can be checked. The second starts FenrimexAdActivity and uses reflection to attach a
 * status listener to its private interstitial once that field is set. It then waits until the
 * activity finishes.
 */
package com.fenrimex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalvevio.solvalix.test.FenrimexAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Jobs G1 (the SDK: init, fetch, interstitial) and F4 (FenrimexAdActivity). */
@RunWith(RobolectricTestRunner.class)
public class FenrimexJobTest extends FenrimexTestBase {

    @Test
    public void g1_coreLoadsServedProvidersAndShowsWeightedInterstitial() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Status status = new Status();
        FenrimexCore core = build("solvalix-ads", status);
        await(() -> core.isInitConfig());
        assertTrue(status.calls.contains("ok"));
        // The provider map must hold exactly these four keys, no more and no fewer.
        assertEquals(new HashSet<>(Arrays.asList("admod", "inmobi", "vpon", "mobvista")), core.getProvider().keySet());

        List<String> events = new ArrayList<>();
        FenrimexInterstitial interstitial = new FenrimexInterstitial();
        // Both listeners append to the same list, so the final assertion checks how provider
        // events and interstitial events interleave.
        interstitial.setProviderStatusListener((network, event) -> events.add(network + ":" + event));
        interstitial.setInterstitialListener(recorder(events));
        interstitial.fetch(activity, new FenrimexAdFetchListener() {
            @Override
            public void onSuccess() {
                events.add("fetched");
                // Display is issued only from onSuccess, so "fetched" always precedes
                // "admod:onAdOpened" in the expected sequence.
                interstitial.display(activity);
            }

            @Override
            public void onFail(int code, String message) {
                events.add("fail " + code);
            }
        });
        // "onClose" is the last expected event, so waiting for it means the whole sequence has
        // been recorded.
        await(() -> events.contains("onClose"));
        // The inmobi unit weighs 0, so the admod unit is always the pick.
        assertEquals("ca-app-pub-1000000000000001/2000000001", interstitial.provider.unitId);
        assertEquals(Arrays.asList("admod:onAdLoaded", "onLoaded", "fetched", "admod:onAdOpened", "onShow",
                "admod:onAdClosed", "onClose"), events);
    }

    @Test
    public void f4_activityShowsInterstitialAndFinishesOnClose() throws Exception {
        Activity activity = Robolectric.buildActivity(FenrimexAdActivity.class).create().get();
        Field field = FenrimexAdActivity.class.getDeclaredField("interstitial");
        field.setAccessible(true);
        List<String> events = new ArrayList<>();
        // The lambda doubles as the wait condition. On each round it looks up the activity's
        // interstitial and attaches a listener once, since the null check on
        // getProviderStatusListener prevents a second attachment. It then reports whether the
        // activity is finishing.
        await(() -> {
            try {
                FenrimexInterstitial interstitial = (FenrimexInterstitial) field.get(activity);
                if (interstitial != null && interstitial.getProviderStatusListener() == null) {
                    interstitial.setProviderStatusListener((network, event) -> events.add(event));
                }
            } catch (IllegalAccessException e) {
                // BooleanSupplier cannot throw checked exceptions, so a reflection failure is
                // rethrown as an AssertionError that fails the test.
                throw new AssertionError(e);
            }
            return activity.isFinishing();
        });
        // This listener records bare event names, without the network prefix the other test adds.
        assertEquals(Arrays.asList("onAdLoaded", "onAdOpened", "onAdClosed"), events);
    }
}
