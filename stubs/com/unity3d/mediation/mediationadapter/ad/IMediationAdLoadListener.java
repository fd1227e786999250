package com.unity3d.mediation.mediationadapter.ad;

import com.unity3d.mediation.errors.AdapterLoadError;

/** Stand-in for the Unity mediation SDK's mediated ad load listener interface. */
public interface IMediationAdLoadListener {
    void onLoaded();

    void onFailed(AdapterLoadError error, String message);
}
