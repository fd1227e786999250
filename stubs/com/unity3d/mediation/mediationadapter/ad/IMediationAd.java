package com.unity3d.mediation.mediationadapter.ad;

import android.content.Context;

/** Stand-in for the Unity mediation SDK's mediated ad interface. */
public interface IMediationAd<L extends IMediationAdLoadListener, S extends IMediationAdShowListener> {
    void load(L loadListener);

    void show(Context context, S showListener);

    String getAdSourceInstance();
}
