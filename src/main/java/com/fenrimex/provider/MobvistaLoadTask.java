/*
 * A Runnable that, when run, calls load() on the provider's interstitialVideoHandler.
 */
package com.fenrimex.provider;

class MobvistaLoadTask implements Runnable {

    final MobvistaProvider provider;

    MobvistaLoadTask(MobvistaProvider p) {
        provider = p;
    }

    public void run() {
        provider.interstitialVideoHandler.load();
    }
}
