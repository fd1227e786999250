package com.dalvevio.solvalix.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.fenrimex.core.FenrimexAdFetchListener;
import com.fenrimex.core.FenrimexCore;
import com.fenrimex.core.FenrimexCoreStatusListener;
import com.fenrimex.core.FenrimexInterstitial;
import com.fenrimex.core.listener.InterstitialListener;

import utils.AppLogger;

/**
 * Full-screen host for one Fenrimex interstitial: starts the Fenrimex SDK on first use, fetches an
 * interstitial and shows it, and finishes when the ad closes or anything fails.
 */
public class FenrimexAdActivity extends Activity {

    /**
     * The app's key on the Fenrimex ad server; it also names the SDK's cache folder.
     */
    static final String FENRIMEX_KEY = "solvalix-ads";

    private final Handler handler = new Handler();
    private FenrimexInterstitial interstitial;

    private final InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onFail(int code, String message) {
            AppLogger.logError("Fenrimex onFail > " + code + " " + message);
            finish();
        }

        @Override
        public void onLoaded() {
            AppLogger.logApp("Fenrimex onLoaded");
        }

        @Override
        public void onLoadFail() {
            AppLogger.logApp("Fenrimex onLoadFail");
            finish();
        }

        @Override
        public void onShow() {
            AppLogger.logApp("Fenrimex onShow");
        }

        @Override
        public void onClick() {
            AppLogger.logApp("Fenrimex onClick");
        }

        @Override
        public void onClose() {
            AppLogger.logApp("Fenrimex onClose");
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            FenrimexCore.getInstance();
            loadInterstitial();
        } catch (ExceptionInInitializerError e) {
            // First use in this process: the interstitial is fetched once the config is loaded.
            new FenrimexCore.Builder(getApplicationContext(), FENRIMEX_KEY)
                    .withCoreStatusListener(new FenrimexCoreStatusListener() {
                        @Override
                        public void onSuccess() {
                            // Comes before build() returns when the config is cached, and again
                            // from providers that report their own init: fetch once, afterwards.
                            handler.post(() -> {
                                if (interstitial == null && !isFinishing()) {
                                    loadInterstitial();
                                }
                            });
                        }

                        @Override
                        public void onFail(int code, String message) {
                            interstitialListener.onFail(code, message);
                        }
                    })
                    .build();
        }
    }

    private void loadInterstitial() {
        interstitial = new FenrimexInterstitial();
        interstitial.setInterstitialListener(interstitialListener);
        interstitial.fetch(this, new FenrimexAdFetchListener() {
            @Override
            public void onSuccess() {
                interstitial.display(FenrimexAdActivity.this);
            }

            @Override
            public void onFail(int code, String message) {
                interstitialListener.onFail(code, message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (interstitial != null) {
            interstitial.onDestroy();
        }
        super.onDestroy();
    }
}
