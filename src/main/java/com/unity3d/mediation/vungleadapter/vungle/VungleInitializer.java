/*
 * Single shared entry point that applies privacy consent and starts the Vungle SDK once, even when
 * several callers ask at the same time. Each initialize call queues its listener, and the caller
 * that flips the initializing flag runs Vungle.init. The callback handed to Vungle.init drains the
 * queue, calling onInitialized or onFailed for each queued listener. It also creates the
 * placement-bound rewarded and interstitial ad objects.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import android.content.Context;

import androidx.annotation.NonNull;

import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.a;
import com.vungle.warren.n;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

public class VungleInitializer implements VungleSdkFacade
{
    public static final VungleInitializer instance = new VungleInitializer();

    /**
     * Starts as null, so both null and false mean no init is in progress; true means a Vungle.init
     * call is outstanding.
     */
    private final AtomicReference<Boolean> initializing = new AtomicReference<>();
    private final ConcurrentLinkedQueue<IMediationInitializationListener> pendingListeners = new ConcurrentLinkedQueue<>();

    private void failPendingListeners(a error)
    {
        // Cleared before draining, so a listener queued meanwhile is still answered, and the next
        // initialize call after a failure starts a fresh Vungle.init.
        initializing.set(false);
        while (!pendingListeners.isEmpty())
        {
            IMediationInitializationListener listener = pendingListeners.poll();
            if (listener != null)
            {
                listener.onFailed(AdapterInitializationError.ADAPTER_AD_NETWORK_ERROR, error.getLocalizedMessage());
            }
        }
    }

    private void succeedPendingListeners()
    {
        // poll can still return null if another thread empties the queue between the isEmpty check
        // and the poll, hence the null check.
        while (!pendingListeners.isEmpty())
        {
            IMediationInitializationListener listener = pendingListeners.poll();
            if (listener != null)
            {
                listener.onInitialized();
            }
        }
        initializing.set(false);
    }

    private void applyConsent(@NonNull VungleAdapterConfig config)
    {
        if (config.getGdprConsent() != null)
            Vungle.updateConsentStatus(config.getGdprConsent(), config.getVersion());

        if (config.getCcpaConsent() != null)
            Vungle.updateCCPAStatus(config.getCcpaConsent());
    }

    @Override
    public boolean isInitialized()
    {
        return Vungle.isInitialized();
    }

    @NonNull
    @Override
    public RewardedAdapter createRewardedAd(String id)
    {
        return new VungleRewardedAd(id);
    }

    @NonNull
    @Override
    public InterstitialAdapter createInterstitialAd(String id)
    {
        return new VungleInterstitialAd(id);
    }

    @Override
    public void initialize(@NonNull Context context, @NonNull VungleAdapterConfig config, @NonNull IMediationInitializationListener listener)
    {
        // Consent is pushed on every call, even when the SDK is already up, so later consent
        // changes still reach Vungle.
        applyConsent(config);

        if (isInitialized())
        {
            listener.onInitialized();
            return;
        }

        // The listener is queued before the flag check, so a caller that loses the race is still
        // answered by the init that is already running.
        pendingListeners.add(listener);

        // The two compareAndSet calls accept either idle state. If both fail, an init is running
        // and this listener simply waits in the queue.
        if (!initializing.compareAndSet(null, true) && !initializing.compareAndSet(false, true))
        {
            return;
        }

        // The application context is passed rather than the caller's. The a override fails every
        // queued listener, onSuccess succeeds them, and b ignores its argument.
        Vungle.init(config.getAppId(), context.getApplicationContext(), new n()
        {
            @Override
            public void a(a error)
            {
                failPendingListeners(error);
            }

            @Override
            public void b(String s)
            {

            }

            @Override
            public void onSuccess()
            {
                succeedPendingListeners();
            }
        });
    }
}
