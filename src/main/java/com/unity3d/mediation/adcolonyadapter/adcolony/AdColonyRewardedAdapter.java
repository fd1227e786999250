/*
 * Loads and shows AdColony rewarded ads for the mediation layer. One listener, built in the
 * constructor, relays load and show events to the mediation listeners most recently stored by load
 * and show, and keeps the loaded ad in _ad. load must come first, because show plays _ad only
 * while isAdAvailable holds and otherwise reports AD_NOT_LOADED. show also registers
 * onRewardReceived through b.z, which forwards rewards that pass the c() check to the show
 * listener.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import androidx.annotation.NonNull;

import com.adcolony.sdk.b;
import com.adcolony.sdk.c;
import com.adcolony.sdk.k;
import com.adcolony.sdk.l;
import com.adcolony.sdk.m;
import com.adcolony.sdk.p;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;

/**
 * Implementation of specific ad adapters for loading and showing AdColony rewarded ad
 *
 */
public class AdColonyRewardedAdapter implements AdColonyRewardedApi {
    private final l _adColonyListener;

    /**
     * Replaced on each load or show call, so later events go to the newest listener; events that
     * arrive before any call are dropped by the null checks.
     */
    private IMediationRewardedLoadListener _loadListener;
    private IMediationRewardedShowListener _showListener;

    /**
     * Reference to the loaded ad
     */
    private k _ad;

    public AdColonyRewardedAdapter() {
        _adColonyListener = new l() {
            @Override
            public void i(@NonNull k ad) {
                // The ad is stored before onLoaded fires, so a show started from inside onLoaded
                // already finds it.
                _ad = ad;
                if (_loadListener != null) {
                    _loadListener.onLoaded();
                }
            }

            @Override
            public void j(@NonNull p zone) {
                if (_loadListener != null) {
                    _loadListener.onFailed(AdapterLoadError.NO_FILL, "AdColony experienced a load error : Request not filled for zone " + zone.l());
                }
            }

            @Override
            public void h(@NonNull k ad) {
                if (_showListener != null) {
                    _showListener.onShown();
                    // Shown and impression are reported together from this one callback, with
                    // shown first.
                    _showListener.onImpression();
                }
            }

            @Override
            public void c(@NonNull k ad) {
                if (_showListener != null) {
                    _showListener.onClicked();
                }
            }

            @Override
            public void d(k ad) {
                if (_showListener != null) {
                    _showListener.onClosed();
                }
            }
        };
    }

    /**
     * Precondition: show has already run, since show sets _showListener before it registers this
     * method with b.z.
     */
    private void onRewardReceived(@NonNull m adColonyReward) {
        // Only successful rewards are reported
        if (adColonyReward.c()) {
            _showListener.onUserRewarded(new AdColonyReward(adColonyReward));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void show(@NonNull IMediationRewardedShowListener showListener) {
        _showListener = showListener;

        // Registered before the availability check, so it happens whether or not the ad plays.
        b.z(this::onRewardReceived);

        if (isAdAvailable()) {
            _ad.J();
        } else {
            showListener.onFailed(ShowError.AD_NOT_LOADED, "AdColony Ad is null or has expired");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void load(@NonNull AdColonyExtendedConfig config,
                     @NonNull IMediationRewardedLoadListener loadListener) {
        _loadListener = loadListener;

        c adOptions = new c();
        // The rewarded request takes both dialog flags from the extended config. The interstitial
        // load only adds adm.
        adOptions.a(config.isConfirmationDialogEnabled());
        adOptions.b(config.isResultDialogEnabled());

        if (config.getAdm() != null && !config.getAdm().isEmpty()) {
            adOptions.c("adm", config.getAdm());
        }

        // The zone id comes from the config, unlike the interstitial load, which takes it as a
        // separate argument; getZoneId gives an empty string when none is set.
        b.x(config.getZoneId(), _adColonyListener, adOptions);
    }

    /**
     * Both conditions must hold, an ad from the load callback and a false result from its x()
     * call; otherwise show reports a failure.
     */
    private boolean isAdAvailable() {
        return _ad != null && !_ad.x();
    }

}
