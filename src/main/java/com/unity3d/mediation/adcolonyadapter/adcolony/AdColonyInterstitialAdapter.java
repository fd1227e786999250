package com.unity3d.mediation.adcolonyadapter.adcolony;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.b;
import com.adcolony.sdk.c;
import com.adcolony.sdk.k;
import com.adcolony.sdk.l;
import com.adcolony.sdk.p;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;

/**
 * Implementation of specific ad adapters for loading and showing AdColony interstitial
 */
public class AdColonyInterstitialAdapter implements AdColonyInterstitialApi {
    /**
     * One listener per adapter instance, passed to every load, so callbacks from any load update
     * the same fields.
     */
    private final l _adColonyListener;

    private IMediationInterstitialLoadListener _loadListener;
    private IMediationInterstitialShowListener _showListener;

    /**
     * Reference to the loaded ad
     */
    private k _ad;

    /**
     * Constructor with needed adColonyInterstitialListener which will be used to
     * listen for ad load results.
     *
     */
    public AdColonyInterstitialAdapter() {

        // The callbacks read the listener fields when they fire, so they report to whatever load
        // and show last stored.
        _adColonyListener = new l() {
            /**
             * Called when an ad loaded successfully
             * @param ad the ad which has been loaded successfully
             */
            @Override
            public void i(k ad) {
                // The ad is stored before onLoaded, so a show called from inside onLoaded finds
                // it.
                _ad = ad;
                if (_loadListener != null) {
                    _loadListener.onLoaded();
                }
            }

            /**
             * Called when an ad request failed to be filled.
             */
            @Override
            public void j(@NonNull p zone) {
                // A no-fill leaves any previously stored ad in place. The zone is included in the
                // message.
                if (_loadListener != null) {
                    _loadListener.onFailed(AdapterLoadError.NO_FILL, "AdColony experienced a load error : Request not filled for zone " + zone.l());
                }
            }

            /**
             * Called when an interstitial ad is opened and takes focus.
             * @param ad  the current ad
             */
            @Override
            public void h(@NonNull k ad) {
                // onShown and onImpression always fire together, in this order.
                if (_showListener != null) {
                    _showListener.onShown();
                    _showListener.onImpression();
                }
            }

            /**
             * Called when an interstitial ad is clicked.
             * @param ad the current ad
             */
            @Override
            public void c(@NonNull k ad) {
                if (_showListener != null) {
                    _showListener.onClicked();
                }
            }

            /**
             * Called when an interstitial ad is closed.
             * @param ad the current ad
             */
            @Override
            public void d(k ad) {
                if (_showListener != null) {
                    _showListener.onClosed();
                }
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void show(@NonNull IMediationInterstitialShowListener showListener) {
        // Stored before the availability check, so it is replaced even when this show fails.
        _showListener = showListener;
        if (isAdAvailable()) {
            _ad.J();
        } else {
            // This failure is reported directly, not through the SDK callbacks.
            showListener.onFailed(ShowError.AD_NOT_LOADED, "AdColony Ad is null or has expired");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void load(@NonNull String zoneId, @NonNull IMediationInterstitialLoadListener loadListener, @Nullable AdColonyConfig config) {
        // Replaces the listener from any earlier load on this instance.
        _loadListener = loadListener;
        c adOptions = new c();

        // config may be null here. adm is only added when it is non-empty.
        if (config != null && config.getAdm()!=null && !config.getAdm().isEmpty()) {
            adOptions.c("adm", config.getAdm());
        }

        b.x(zoneId, _adColonyListener, adOptions);
    }

    /**
     * Needs a stored ad for which x() returns false.
     */
    private boolean isAdAvailable() {
        return _ad != null && !_ad.x();
    }
}
