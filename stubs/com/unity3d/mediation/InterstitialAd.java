package com.unity3d.mediation;

/** Stand-in for the Unity mediation SDK's public interstitial ad: here only its load state. */
public class InterstitialAd {
    public final StateHolder stateHolder = new StateHolder();

    public static class StateHolder {
        private volatile AdState state = AdState.UNLOADED;

        public void setState(AdState state) {
            this.state = state;
        }

        public AdState getState() {
            return state;
        }
    }
}
